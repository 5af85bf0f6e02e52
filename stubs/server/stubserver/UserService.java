// Stand-in for EDHTTPInterface2.0/UserService, one case per request type.
package stubserver;

import com.welterio.data.Doctor;
import com.welterio.data.PatientBaseInfo;
import com.welterio.data.UserEnum;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserService {
	/** "My doctors" of each patient: doctor userNames by patient userName, in the order added (types 14, 17, 18). */
	public static final Map<String, Set<String>> myDoctors = new HashMap<>();
	/** Feedback texts received (type 39), "userName: text". */
	public static final List<String> feedbacks = new ArrayList<>();

	static Doctor doctor(String userName) {
		return State.doctors.stream().filter(d -> d.userName.equals(userName)).findFirst().orElse(null);
	}

	/** The part of a list that the request's from/count ask for. */
	static <T> List<T> page(List<T> l, StubServer.Req r) {
		int from = Math.min(Math.max(r.i("from", 0), 0), l.size());
		return l.subList(from, from + Math.min(l.size() - from, Math.max(r.i("count", Integer.MAX_VALUE), 0)));
	}

	static String handle(StubServer.Req r) throws Exception {
		switch (r.type()) {
		case "31": { // enum entries newer than the client's enumversion, as a flat list (parentKey links)
			int since = r.i("enumversion", 0);
			List<UserEnum> list = new ArrayList<>();
			for (UserEnum e : State.enums) {
				if (e.enumversion > since) {
					list.add(e);
				}
			}
			return State.json(list);
		}
		case "9": { // a patient's base info
			State.User u = State.users.get(r.p("patientName"));
			return u == null ? null : State.json(u.info);
		}
		case "12": { // one doctor by userName, null if unknown
			return State.json(doctor(r.p("doctorUserName")));
		}
		case "14": { // the patient's doctors, paged
			List<Doctor> list = new ArrayList<>();
			for (String name : myDoctors.getOrDefault(r.p("patientName"), new LinkedHashSet<>())) {
				list.add(doctor(name));
			}
			return State.json(page(list, r));
		}
		case "17": // add a doctor to the patient's doctors: 1 done, -1 unknown patient or doctor, or already there
		case "18": { // remove one: 1 done, -1 not there
			boolean done = State.users.containsKey(r.p("patientName")) && doctor(r.p("doctorName")) != null;
			Set<String> mine = done ? myDoctors.computeIfAbsent(r.p("patientName"), k -> new LinkedHashSet<>()) : null;
			done = done && ("17".equals(r.type()) ? mine.add(r.p("doctorName")) : mine.remove(r.p("doctorName")));
			return LoginService.result(done ? 1 : -1, done ? "操作成功" : "操作失败");
		}
		case "27": // all doctors, paged
		case "40": // recommended doctors, paged from the same list
			return State.json(page(State.doctors, r));
		case "28": { // doctors whose real name contains the search text
			List<Doctor> list = new ArrayList<>();
			for (Doctor d : State.doctors) {
				if (d.realName != null && d.realName.contains(r.params.getOrDefault("realName", ""))) {
					list.add(d);
				}
			}
			return State.json(page(list, r));
		}
		case "33": // the hospitals
			return State.json(State.hospitals);
		case "37": { // a patient's hospital: 1 with its id, -1 unknown patient
			State.User u = byId(r.i("patientId", -1));
			return u == null ? LoginService.result(-1, "用户不存在") : LoginService.result(1, String.valueOf(u.groupId));
		}
		case "34": { // change a patient's hospital: 1 done, -1 unknown patient
			State.User u = byId(r.i("patientId", -1));
			if (u != null) {
				u.groupId = r.i("groupId", 0);
			}
			return LoginService.result(u == null ? -1 : 1, u == null ? "操作失败" : "操作成功");
		}
		case "6": { // change the password: 1 done, -2 old password wrong, -1 unknown user
			State.User u = State.users.get(r.p("userName"));
			if (u == null || !u.password.equals(r.p("orgPassword"))) {
				return LoginService.result(u == null ? -1 : -2, "修改失败");
			}
			u.password = r.p("newPassword");
			return LoginService.result(1, "修改成功");
		}
		case "7": { // store the changed profile fields that are sent: 1, -1 unknown user
			State.User u = State.users.get(r.p("userName"));
			if (u == null) {
				return LoginService.result(-1, "用户不存在");
			}
			PatientBaseInfo i = u.info;
			i.realName = r.params.getOrDefault("realName", i.realName);
			i.birthday = r.params.getOrDefault("birthday", i.birthday);
			i.AH = r.params.getOrDefault("AH", i.AH);
			i.PH = r.params.getOrDefault("PH", i.PH);
			i.diabetes = r.params.getOrDefault("diabetes", i.diabetes);
			i.complications = r.params.getOrDefault("complications", i.complications);
			i.otherContent = r.params.getOrDefault("otherContent", i.otherContent);
			i.address = r.params.getOrDefault("address", i.address);
			i.height = r.i("height", i.height);
			i.weight = r.i("weight", i.weight);
			i.waistline = r.i("waistline", i.waistline);
			i.sex = r.i("sex", i.sex);
			i.FHX = r.i("FHX", i.FHX);
			i.SH = r.i("SH", i.SH);
			i.DH = r.i("DH", i.DH);
			i.high_bloodpress = r.i("highBloodPress", i.high_bloodpress);
			i.low_bloodpress = r.i("lowBloodPress", i.low_bloodpress);
			u.groupId = r.i("groupId", (int) u.groupId);
			return LoginService.result(1, "修改成功");
		}
		case "24": { // avatar upload, multipart file part "data": 1, -1 without a user or file
			State.User u = State.users.get(r.p("userName"));
			File f = r.files.get("data");
			if (u == null || f == null) {
				return LoginService.result(-1, "上传失败");
			}
			u.info.imgPath = State.url("/files/" + f.getName());
			return LoginService.result(1, u.info.imgPath);
		}
		case "39": { // feedback: recorded, 1
			feedbacks.add(r.p("userName") + ": " + r.p("feedBack"));
			System.out.println("FEEDBACK " + feedbacks.get(feedbacks.size() - 1));
			return LoginService.result(1, "");
		}
		default:
			return null;
		}
	}

	static State.User byId(long id) {
		return State.users.values().stream().filter(u -> u.info.id == id).findFirst().orElse(null);
	}
}

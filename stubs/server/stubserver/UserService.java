// Stand-in for EDHTTPInterface2.0/UserService, one case per request type.
package stubserver;

import com.welterio.data.Doctor;
import com.welterio.data.UserEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserService {
	/** "My doctors" of each patient: doctor userNames by patient userName, in the order added (types 14, 17, 18). */
	public static final Map<String, Set<String>> myDoctors = new HashMap<>();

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
		default:
			return null;
		}
	}
}

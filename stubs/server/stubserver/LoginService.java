// Stand-in for EDHTTPInterface2.0/LoginService, one case per request type.
package stubserver;

import com.welterio.data.PatientBaseInfo;
import com.welterio.data.ResultInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class LoginService {
	/** The last captcha sent to each mobile number (type 6); used up by a registration or reset. */
	public static final Map<String, String> captchas = new HashMap<>();
	private static final Random RANDOM = new Random();

	static String handle(StubServer.Req r) throws Exception {
		switch (r.type()) {
		case "3": { // log in: 1 with the user id, -1 unknown user, -3 wrong password
			State.User u = State.users.get(r.p("userName"));
			if (u == null) {
				return result(-1, "用户不存在");
			}
			return u.password.equals(r.p("password")) ? result(1, String.valueOf(u.info.id)) : result(-3, "密码错误");
		}
		case "6": { // send a captcha by SMS (printed here): 1, or -1 without a mobile number
			String mobile = r.p("mobile");
			if (mobile == null || mobile.isEmpty()) {
				return result(-1, "手机号码为空");
			}
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			captchas.put(mobile, code);
			System.out.println("SMS to " + mobile + ": 验证码 " + code);
			return result(1, "");
		}
		case "1": { // register by phone: 1, -3 captcha mismatch, -1 user name taken
			if (!checkCaptcha(r.p("mobile"), r.p("code"))) {
				return result(-3, "验证码错误");
			}
			if (State.users.containsKey(r.p("userName"))) {
				return result(-1, "该用户名已存在");
			}
			State.User u = newUser(r.p("userName"), r.p("password"), r.i("groupId", 0));
			captchas.remove(r.p("mobile"));
			return result(1, String.valueOf(u.info.id));
		}
		case "5": { // reset a forgotten password: 1, -3 unknown user, -2 captcha mismatch
			State.User u = State.users.get(r.p("userName"));
			if (u == null) {
				return result(-3, "用户不存在");
			}
			if (!checkCaptcha(r.p("userName"), r.p("code"))) {
				return result(-2, "验证码错误");
			}
			u.password = r.p("password");
			captchas.remove(r.p("userName"));
			return result(1, "");
		}
		case "18": { // WeChat: the account is the openId; registers it on first use, then 1 with the user id
			String openId = r.p("account");
			if (openId == null || openId.isEmpty()) {
				return result(-1, "account为空");
			}
			State.User u = State.users.get(openId);
			if (u == null) { // no password: such a user logs in only through WeChat
				u = newUser(openId, UUID.randomUUID().toString(), r.i("groupId", 0));
			}
			return result(1, String.valueOf(u.info.id));
		}
		default:
			return null;
		}
	}

	private static boolean checkCaptcha(String mobile, String code) {
		return code != null && code.equals(captchas.get(mobile));
	}

	/** Adds a patient with an unset profile. */
	static State.User newUser(String userName, String password, long groupId) {
		State.User u = new State.User();
		u.password = password;
		u.groupId = groupId;
		u.info = new PatientBaseInfo();
		for (State.User o : State.users.values()) {
			u.info.id = Math.max(u.info.id, o.info.id);
		}
		u.info.id++;
		u.info.userName = userName;
		u.info.ydNum = String.valueOf(100000 + u.info.id);
		u.info.birthday = "0000-00-00";
		u.info.FHX = -1;
		State.users.put(userName, u);
		return u;
	}

	static String result(int status, String description) throws Exception {
		ResultInfo ri = new ResultInfo();
		ri.status = status;
		ri.description = description;
		return State.json(ri);
	}
}

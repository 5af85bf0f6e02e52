// Stand-in for EDHTTPInterface2.0/LoginService, one case per request type.
package stubserver;

import com.welterio.data.ResultInfo;

public class LoginService {
	static String handle(StubServer.Req r) throws Exception {
		switch (r.type()) {
		case "3": { // log in: 1 with the user id, -1 unknown user, -3 wrong password
			State.User u = State.users.get(r.p("userName"));
			if (u == null) {
				return result(-1, "用户不存在");
			}
			return u.password.equals(r.p("password")) ? result(1, String.valueOf(u.info.id)) : result(-3, "密码错误");
		}
		default:
			return null;
		}
	}

	static String result(int status, String description) throws Exception {
		ResultInfo ri = new ResultInfo();
		ri.status = status;
		ri.description = description;
		return State.json(ri);
	}
}

// Stand-in for EDHTTPInterface2.0/UserService, one case per request type.
package stubserver;

import com.welterio.data.UserEnum;

import java.util.ArrayList;
import java.util.List;

public class UserService {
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
		default:
			return null;
		}
	}
}

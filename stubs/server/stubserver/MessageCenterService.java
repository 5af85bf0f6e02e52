// Stand-in for EDHTTPInterface2.0/MessageCenterService (the message centre's notices to patients), one case per request type.
package stubserver;

import com.welterio.data.MessageService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessageCenterService {
	/** Each patient's notices by userName, newest first. */
	static final Map<String, List<MessageService>> notices = new HashMap<>();
	/** Ids of notices their patient has been sent (by type 2 or 6). */
	static final Set<Long> given = new HashSet<>();
	private static long ids;	// not reset: the app keeps notice ids as a unique key in its DB

	static void reset() {
		notices.clear();
		given.clear();
	}

	static synchronized String handle(StubServer.Req r) throws Exception {
		String patient = r.p("patientUserName");
		List<MessageService> all = notices.getOrDefault(patient, new ArrayList<>()), list = new ArrayList<>();
		switch (r.type()) {
		case "1": { // how many notices are new: 1 with the count
			for (MessageService m : all) {
				if (!given.contains(m.getId())) {
					list.add(m);
				}
			}
			return LoginService.result(1, String.valueOf(list.size()));
		}
		case "2": { // the history, newest first, paged; what is sent counts as sent
			list = UserService.page(all, r);
			for (MessageService m : list) {
				given.add(m.getId());
			}
			return State.json(list);
		}
		case "6": { // the notices the patient has not been sent yet, newest first, each once
			for (MessageService m : all) {
				if (given.add(m.getId())) {
					list.add(m);
				}
			}
			return State.json(list);
		}
		case "notice": { // the system's side, which the app doesn't call: a notice (content, articleUrl, senderUserName); pushed
			if (!State.users.containsKey(patient)) {
				return LoginService.result(-1, "发送失败");
			}
			MessageService m = new MessageService();
			m.setId(++ids);
			m.setContent(r.p("content"));
			m.setMsgType(1);
			m.setSenderUserName(r.params.getOrDefault("senderUserName", "系统消息"));
			m.setArticleUrl(r.p("articleUrl"));
			m.setSendDate(new Date());
			notices.computeIfAbsent(patient, k -> new ArrayList<>()).add(0, m);
			ConsultService.push(patient, m.getSenderUserName(), "", 7, m.getContent());
			return LoginService.result(1, String.valueOf(m.getId()));
		}
		default:
			return null;
		}
	}
}

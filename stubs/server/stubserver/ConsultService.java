// Stand-in for EDHTTPInterface2.0/ConsultService (chat between a patient and a doctor), one case per request type.
package stubserver;

import com.welterio.data.Message;
import com.welterio.data.MessageAlert;
import com.welterio.message.dataImpl.DataMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ConsultService {
	/** Every chat message, in the order sent. */
	public static final List<Message> messages = new ArrayList<>();
	/** Ids of doctor messages the patient has been sent (by type 3 or 5). */
	static final Set<Long> given = new HashSet<>();
	private static long ids;

	static void reset() {
		messages.clear();
		given.clear();
	}

	static synchronized String handle(StubServer.Req r) throws Exception {
		String patient = r.p("patientUserName"), doctor = r.p("doctorUserName");
		boolean known = State.users.containsKey(patient) && UserService.doctor(doctor) != null;
		switch (r.type()) {
		case "3": { // the chat, newest first, paged; the doctor's messages in it count as sent
			List<Message> chat = chat(patient, doctor);
			Collections.reverse(chat);
			chat = UserService.page(chat, r);
			for (Message m : chat) {
				if (m.senderUserName.equals(doctor)) {
					given.add(m.id);
				}
			}
			return State.json(chat);
		}
		case "5": { // the doctor's messages the patient has not been sent yet, oldest first, each once
			List<Message> list = new ArrayList<>();
			for (Message m : chat(patient, doctor)) {
				if (m.senderUserName.equals(doctor) && given.add(m.id)) {
					list.add(m);
				}
			}
			return State.json(list);
		}
		case "4": { // text from the patient, 1..140 chars: 1 with the new message id, -1 otherwise
			String text = r.p("content");
			boolean ok = known && text != null && !text.isEmpty() && text.length() <= 140;
			return ok ? LoginService.result(1, String.valueOf(add(patient, doctor, 1, text, null).id)) : LoginService.result(-1, "发送失败");
		}
		case "23": // a picture from the patient, file part "img"; 27: a voice clip, file part "voice"
		case "27": {
			int type = r.type().equals("23") ? 2 : 3;
			File f = r.files.get(type == 2 ? "img" : "voice");
			return known && f != null ? LoginService.result(1, String.valueOf(add(patient, doctor, type, null, f).id)) : LoginService.result(-1, "发送失败");
		}
		case "doctor": { // the doctor's side, which the app doesn't call: text "content", or file part img / voice; pushed
			if (!known) {
				return LoginService.result(-1, "发送失败");
			}
			File img = r.files.get("img"), voice = r.files.get("voice");
			int type = img != null ? 2 : voice != null ? 3 : 1;
			Message m = add(doctor, patient, type, r.p("content"), img != null ? img : voice);
			push(patient, doctor, UserService.doctor(doctor).realName, type, type == 1 ? m.content : "");
			return LoginService.result(1, String.valueOf(m.id));
		}
		default:
			return null;
		}
	}

	private static List<Message> chat(String patient, String doctor) {
		List<Message> list = new ArrayList<>();
		for (Message m : messages) {
			if (m.senderUserName.equals(patient) && m.receiverUserName.equals(doctor) || m.senderUserName.equals(doctor) && m.receiverUserName.equals(patient)) {
				list.add(m);
			}
		}
		return list;
	}

	private static Message add(String sender, String receiver, int type, String text, File file) {
		Message m = new Message();
		m.id = ++ids;
		m.senderUserName = sender;
		m.receiverUserName = receiver;
		m.sendDate = new Date();
		m.msgType = type;
		m.status = 1;
		m.content = text;
		if (file != null) {
			String url = State.url("/files/" + file.getName());
			if (type == 2) {
				m.imgPath = url;
			} else {
				m.voicePath = url;
			}
		}
		messages.add(m);
		return m;
	}

	/** Queues a push to the patient: msgKind 1 text, 2 picture, 3 voice, 7 message-centre notice. */
	static void push(String patient, String sender, String senderRealName, int kind, String text) throws Exception {
		MessageAlert a = new MessageAlert();
		a.setSenderUserName(sender);
		a.setSenderRealName(senderRealName);
		a.setContent(text);
		DataMessage dm = new DataMessage();
		dm.setSender(sender);
		dm.setReceiver(patient);
		dm.setMsgKind(kind);
		dm.setContent(State.json(a));
		State.queue(patient, dm);
	}
}

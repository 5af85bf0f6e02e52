// In-memory state of the stand-in server, seeded from /stubserver/data.json on every reset().
package stubserver;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welterio.data.Doctor;
import com.welterio.data.HospitalInfo;
import com.welterio.data.PatientBaseInfo;
import com.welterio.data.UserEnum;
import com.welterio.data.VersionInfo;
import com.welterio.data.drug.DrugInfoApp;
import com.welterio.message.dataImpl.DataMessage;
import com.welterio.message.dataImpl.TransferMessage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class State {
	public static final ObjectMapper M = new ObjectMapper();

	/** A registered patient: login password and base info. */
	public static class User {
		public String password;
		public PatientBaseInfo info;
		public long groupId;	// the user's hospital (HospitalInfo.id)
	}

	public static List<HospitalInfo> hospitals;
	public static List<Doctor> doctors;
	public static List<UserEnum> enums;
	public static List<DrugInfoApp> drugs;
	public static final Map<String, User> users = new LinkedHashMap<>();	// by userName
	public static int versionCode;		// current app version
	public static boolean force;		// an older client must update
	public static VersionInfo version;	// appPath relative to the server, e.g. /files/x.apk
	public static File files;			// uploaded and served files, GET /files/<name>
	private static final Map<String, ArrayList<TransferMessage>> queues = new HashMap<>();
	private static final AtomicLong ids = new AtomicLong();

	public static synchronized void reset() throws IOException {
		JsonNode d;
		try (InputStream in = State.class.getResourceAsStream("/stubserver/data.json")) {
			d = M.readTree(in);
		}
		hospitals = M.convertValue(d.get("hospitals"), new TypeReference<List<HospitalInfo>>() {});
		doctors = M.convertValue(d.get("doctors"), new TypeReference<List<Doctor>>() {});
		enums = M.convertValue(d.get("enums"), new TypeReference<List<UserEnum>>() {});
		drugs = M.convertValue(d.get("drugs"), new TypeReference<List<DrugInfoApp>>() {});
		users.clear();
		for (User u : M.convertValue(d.get("users"), new TypeReference<List<User>>() {})) {
			users.put(u.info.userName, u);
		}
		JsonNode v = d.get("version");
		versionCode = v.get("versionCode").asInt();
		force = v.path("force").asBoolean();
		version = M.convertValue(v.get("info"), VersionInfo.class);
		queues.clear();
		ConsultService.reset();
		MessageCenterService.reset();
		LoginService.captchas.clear();
		UserService.feedbacks.clear();
		UserPayService.reset();
		BloodTestService.reset(d);
		BloodPressService.reset(d);
		UserService.myDoctors.clear();
		DrugService.records.clear();
		files = Files.createTempDirectory("stubserver").toFile();
		String apk = version.getAppPath();
		Files.write(new File(files, apk.substring(apk.lastIndexOf('/') + 1)).toPath(), "PK stand-in apk".getBytes());
		MedicalService.reset(d);
	}

	/** Absolute URL on the HTTP server for a path such as /files/x. */
	public static String url(String path) {
		return "http://" + System.getProperty("server.host", "127.0.0.1") + ":" + StubServer.PORT + path;
	}

	/** Stores an uploaded file under a new unique name; serve it at url("/files/" + name). */
	public static File saveFile(String originalName, byte[] bytes) throws IOException {
		String ext = originalName.lastIndexOf('.') < 0 ? "" : originalName.substring(originalName.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "");
		File f = new File(files, "f" + ids.incrementAndGet() + ext);
		Files.write(f.toPath(), bytes);
		return f;
	}

	public static String json(Object o) throws IOException {
		return M.writeValueAsString(o);
	}

	/** "login_success", "username_wrong" or "password_wrong". */
	public static synchronized String login(String userName, String password) {
		User u = users.get(userName);
		return u == null ? "username_wrong" : u.password.equals(password) ? "login_success" : "password_wrong";
	}

	/** Queues a push message for a user; it goes out once, at the user's next push login. */
	public static synchronized void queue(String userName, DataMessage m) {
		TransferMessage t = new TransferMessage();
		t.setMessageid("m" + ids.incrementAndGet());
		t.setDataMessage(m);
		queues.computeIfAbsent(userName, k -> new ArrayList<>()).add(t);
	}

	/** Removes and returns the user's queued messages (empty list if none). */
	public static synchronized ArrayList<TransferMessage> take(String userName) {
		ArrayList<TransferMessage> q = queues.remove(userName);
		return q == null ? new ArrayList<>() : q;
	}
}

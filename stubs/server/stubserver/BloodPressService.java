// Stand-in for EDHTTPInterface2.0/BloodPressService (blood pressure), one case per request type.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.welterio.data.bloodpress.BloodPressLimit;
import com.welterio.data.bloodpress.BloodPressRecord;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BloodPressService {
	/** Readings by userName, in upload order. */
	static final Map<String, List<BloodPressRecord>> records = new HashMap<>();
	static final Map<String, BloodPressLimit> limits = new HashMap<>();
	private static JsonNode defaults;
	private static long ids;

	static synchronized void reset(JsonNode data) {
		records.clear();
		limits.clear();
		defaults = data.get("bloodPressLimit");
		ids = 0;
	}

	/** The user's limits, the data file's defaults until changed. */
	public static synchronized BloodPressLimit limit(String userName) {
		return limits.computeIfAbsent(userName, u -> {
			BloodPressLimit l = State.M.convertValue(defaults, BloodPressLimit.class);
			l.setUserName(u);
			return l;
		});
	}

	/** The user's readings, newest first. */
	static List<BloodPressRecord> newestFirst(String userName) {
		List<BloodPressRecord> l = new ArrayList<>(records.getOrDefault(userName, new ArrayList<>()));
		l.sort(Comparator.comparing(BloodPressRecord::getTestDate).reversed());
		return l;
	}

	static synchronized String handle(StubServer.Req r) throws Exception {
		String user = r.p("userName");
		switch (r.type()) {
		case "1": { // upload a reading: 1 with "id,high,low,highUp,highDown,lowUp,lowDown", -1 unknown user or no values
			int high = r.i("highBloodPress", -1), low = r.i("lowBloodPress", -1);
			if (!State.users.containsKey(user) || high <= 0 || low <= 0) {
				return LoginService.result(-1, "上传失败");
			}
			BloodPressRecord b = new BloodPressRecord();
			b.setId(++ids);
			b.setUserName(user);
			b.setHighBloodPress(high);
			b.setLowBloodPress(low);
			b.setTestDate(new Date(r.params.containsKey("testDate") ? Long.parseLong(r.p("testDate")) : System.currentTimeMillis()));
			records.computeIfAbsent(user, k -> new ArrayList<>()).add(b);
			BloodPressLimit l = limit(user);
			return LoginService.result(1, b.getId() + "," + high + "," + low + "," + l.getHighBloodPressUp() + "," + l.getHighBloodPressDown()
					+ "," + l.getLowBloodPressUp() + "," + l.getLowBloodPressDown());
		}
		case "3": { // the latest reading (an empty record when there is none)
			List<BloodPressRecord> l = newestFirst(user);
			return State.json(l.isEmpty() ? new BloodPressRecord() : l.get(0));
		}
		case "4": { // readings with fromDate <= testDate < toDate, newest first
			long from = Long.parseLong(r.p("fromDate")), to = Long.parseLong(r.p("toDate"));
			List<BloodPressRecord> l = new ArrayList<>();
			for (BloodPressRecord b : newestFirst(user)) {
				if (b.getTestDate().getTime() >= from && b.getTestDate().getTime() < to) {
					l.add(b);
				}
			}
			return State.json(l);
		}
		case "5": // the user's limits
			return State.users.containsKey(user) ? State.json(limit(user)) : null;
		default:
			return null;
		}
	}
}

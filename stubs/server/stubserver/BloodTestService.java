// Stand-in for EDHTTPInterface2.0/BloodTestService (blood sugar), one case per request type.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.welterio.data.BloodDayRecord;
import com.welterio.data.BloodSugarLimit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BloodTestService {
	/** One stored reading: period 1..8 (v1..v8 of BloodDayRecord), value ×100, time in ms. */
	static class Reading {
		final int dataType, value;
		final long testDate;

		Reading(int dataType, int value, long testDate) {
			this.dataType = dataType;
			this.value = value;
			this.testDate = testDate;
		}
	}

	/** Readings by userName, in upload order. */
	static final Map<String, List<Reading>> readings = new HashMap<>();
	static final Map<String, BloodSugarLimit> limits = new HashMap<>();
	private static JsonNode defaults;

	static synchronized void reset(JsonNode data) {
		readings.clear();
		limits.clear();
		defaults = data.get("bloodSugarLimit");
	}

	/** The user's limits, the data file's defaults until changed. */
	public static synchronized BloodSugarLimit limit(String userName) {
		return limits.computeIfAbsent(userName, u -> {
			BloodSugarLimit l = State.M.convertValue(defaults, BloodSugarLimit.class);
			l.userName = u;
			return l;
		});
	}

	/** The {down, up} pair of the limits for period 1..8. */
	static int[] range(BloodSugarLimit l, int dataType) {
		int[][] r = {{l.dayBreakDown, l.dayBreakUP}, {l.beforeBreakfastDown, l.beforeBreakfastUp}, {l.afterBreakfastDown, l.afterBreakfastUP},
				{l.beforeLunchDown, l.beforeLunchUp}, {l.afterLunchDown, l.afterLunchUP}, {l.beforeSupperDown, l.beforeSupperUp},
				{l.afterSupperDown, l.afterSupperUP}, {l.beforeSleepDown, l.beforeSleepUp}};
		return r[dataType - 1];
	}

	static synchronized String handle(StubServer.Req r) throws Exception {
		String user = r.p("userName");
		switch (r.type()) {
		case "1": { // upload a reading: 1 with "value,down,up" (×100), -1 unknown user or period
			int dataType = r.i("dataType", -1), value = r.i("bloodSugar", -1);
			if (!State.users.containsKey(user) || dataType < 1 || dataType > 8 || value <= 0) {
				return LoginService.result(-1, "上传失败");
			}
			long time = r.params.containsKey("testDate") ? Long.parseLong(r.p("testDate")) : System.currentTimeMillis();
			readings.computeIfAbsent(user, k -> new ArrayList<>()).add(new Reading(dataType, value, time));
			int[] dr = range(limit(user), dataType);
			return LoginService.result(1, value + "," + dr[0] + "," + dr[1]);
		}
		case "3": { // one row per day from the day of "from" to the day of "to", newest first; a later reading of a period replaces an earlier one
			SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
			String from = day.format(new Date(Long.parseLong(r.p("from")))), to = day.format(new Date(Long.parseLong(r.p("to"))));
			TreeMap<String, BloodDayRecord> days = new TreeMap<>();
			List<Reading> list = new ArrayList<>(readings.getOrDefault(user, new ArrayList<>()));
			list.sort(Comparator.comparingLong(x -> x.testDate));
			for (Reading x : list) {
				String d = day.format(new Date(x.testDate));
				if (d.compareTo(from) >= 0 && d.compareTo(to) <= 0) {
					BloodDayRecord b = days.computeIfAbsent(d, k -> new BloodDayRecord());
					b.operateTime = d;
					BloodDayRecord.class.getField("v" + x.dataType).setInt(b, x.value);
				}
			}
			return State.json(new ArrayList<>(days.descendingMap().values()));
		}
		case "5": // the user's limits
			return State.users.containsKey(user) ? State.json(limit(user)) : null;
		default:
			return null;
		}
	}
}

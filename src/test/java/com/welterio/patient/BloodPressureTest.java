/*
 * Tests the blood-pressure part of MainActivity: choosing the test, binding a monitor, measuring
 * over a scripted Bluetooth link, manual entry, an upload answered late, classification against
 * the limits, and the record table and chart. It reuses BloodSugarTest's helpers and its MeterLink
 * shadow, so meter traffic comes from BpMonitor scripts. pressure posts readings to
 * BloodPressService the way another client does, so the record tests start from known data. Each
 * test opens the pressure screen with open and drives it by clicks.
 */
package com.welterio.patient;

import static com.welterio.patient.BloodSugarTest.cell;
import static com.welterio.patient.BloodSugarTest.color;
import static com.welterio.patient.BloodSugarTest.day;
import static com.welterio.patient.BloodSugarTest.draw;
import static com.welterio.patient.BloodSugarTest.enter;
import static com.welterio.patient.BloodSugarTest.floatWin;
import static com.welterio.patient.BloodSugarTest.fmt;
import static com.welterio.patient.BloodSugarTest.ok;
import static com.welterio.patient.BloodSugarTest.open;
import static com.welterio.patient.BloodSugarTest.popup;
import static com.welterio.patient.BloodSugarTest.table;
import static com.welterio.patient.BloodSugarTest.shownText;
import static com.welterio.patient.BloodSugarTest.texts;
import static com.welterio.patient.BloodSugarTest.v;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.welterio.patient.activity.bloodpressure.BpPopupActivity;
import com.welterio.patient.activity.main.MainActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import stubs.meter.BpMonitor;

/**
 * Installs BloodSugarTest.MeterLink as a shadow for every test here, so whatever MeterLink.meter
 * holds plays the monitor's side of the link.
 */
@Config(shadows = BloodSugarTest.MeterLink.class)
public class BloodPressureTest extends AppTest {
	/**
	 * The high and low input ids of BpPopupActivity, in the same order as the values passed to ok
	 * and enter.
	 */
	static final int[] BP = {R.id.high_input, R.id.low_input};

	static void pressure(int daysAgo, double hours, int high, int low) {
		// Type "1" is the upload request, the same type leaveBeforeUpload holds back; the reading
		// is dated daysAgo days back at the given hour.
		post("BloodPressService", "type", "1", "userName", USER, "highBloodPress", "" + high, "lowBloodPress", "" + low,
				"testDate", "" + day(daysAgo, hours));
	}

	/** The result's status, drawn in the circle. */
	static String status(MainActivity m) {
		List<String> t = texts(v(m, R.id.chart));
		// The status label is the last text drawn in the circle.
		return t.get(t.size() - 1);
	}

	@Test
	public void chooseBloodPressure() {
		MainActivity m = open(R.id.test_blood_pressure).get();
		assertEquals("血压管理", text(m, R.id.app_title));
		assertEquals("血压测量", shownText(m, R.id.blood_test));
		// The pressure screen hides btn1.
		assertEquals(View.INVISIBLE, v(m, R.id.btn1).getVisibility());
		assertTrue(texts(v(m, R.id.chart)).contains("血压测量"));
		v(m, R.id.blood_record).performClick();
		// With no readings posted, the record table is expected to have no rows.
		table(m, 0);
		assertEquals("血压记录", shownText(m, R.id.blood_record));
	}

	@Test
	public void bindBpMonitor() {
		MainActivity m = open(R.id.test_blood_pressure).get();
		BloodSugarTest.bind(m, "NIBP03");
		// Binding stores the device's MAC and a fixed display name in the activity's private
		// preferences.
		assertEquals(BloodSugarTest.MAC, m.getPreferences(Context.MODE_PRIVATE).getString("bondedBpBluetoothDeviceMAC", ""));
		assertEquals("电子血压计", m.getPreferences(Context.MODE_PRIVATE).getString("bondedBpBluetoothDeviceName", ""));
		assertTrue(texts(v(m, R.id.chart)).contains("已绑定"));
	}

	/** A meter that takes the connection but whose link then fails; one without data; one whose reading is taken once. */
	@Test
	public void measureWithBpMonitor() {
		MainActivity m = open(R.id.test_blood_pressure).get();
		BloodSugarTest.bind(m, "NIBP03");
		// This meter closes its command stream at once, so the link fails after connecting and the
		// read-failure toast appears.
		BloodSugarTest.MeterLink.meter = (commands, replies) -> {
			try {
				commands.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		};
		v(m, R.id.chart).performClick();
		toast("血压仪数据读取失败，请检查血压仪是否开机。");
		// A monitor holding 0/0 reports no new data.
		BloodSugarTest.MeterLink.meter = new BpMonitor(0, 0)::start;
		v(m, R.id.chart).performClick();
		waitFor("no data", () -> "没有新增的血压数据".equals(toast()));
		BloodSugarTest.MeterLink.meter = new BpMonitor(152, 95)::start;
		v(m, R.id.chart).performClick();
		waitFor("result", () -> shownText(m, R.id.target).length() > 0);
		assertEquals("上传成功", toast());
		assertEquals("高压上限：  140 mmHg  高压下限： 90 mmHg\n低压上限：  90 mmHg  低压下限： 60 mmHg", shownText(m, R.id.target));
		assertEquals("高压： 152 mmHg 低压： 95 mmHg", shownText(m, R.id.msg));
		assertEquals("高血压", status(m));
		v(m, R.id.blood_record).performClick();
		assertEquals("152", cell(table(m, 1), 0, R.id.high).getText().toString());
		// Going back and measuring again with the same monitor finds nothing new, because its
		// reading was taken once.
		v(m, R.id.blood_test).performClick();
		idle();
		v(m, R.id.chart).performClick();
		waitFor("no new data", () -> "没有新增的血压数据".equals(toast()));
	}

	@Test
	public void enterBpByHand() {
		ActivityController<MainActivity> c = open(R.id.test_blood_pressure);
		Activity p = popup(c, BpPopupActivity.class);
		// Each pair is rejected with the same toast: a non-number, 80/80, a high value of 321 and
		// a low value of 39.
		String[][] bad = {{"abc", "80"}, {"80", "80"}, {"321", "80"}, {"120", "39"}};
		for (String[] b : bad) {
			assertFalse(b[0] + "/" + b[1], ok(c, p, BP, b));
			assertEquals("请输入正确的高压和低压值", toast());
		}
		// A decimal high value is accepted, and the table shows 120 for 120.9.
		assertTrue(ok(c, p, BP, "120.9", "80"));
		MainActivity m = c.get();
		waitFor("result", () -> shownText(m, R.id.target).length() > 0);
		assertEquals("正常", status(m));
		v(m, R.id.blood_record).performClick();
		assertEquals("120", cell(table(m, 1), 0, R.id.high).getText().toString());
		assertEquals("80", cell(table(m, 1), 0, R.id.low).getText().toString());
	}

	/** The upload's reply comes after the user has left for the drugs. */
	@Test
	public void leaveBeforeUpload() {
		ActivityController<MainActivity> c = open(R.id.test_blood_pressure);
		// Holds the upload replies until the latch opens, so the user can leave the screen first.
		CountDownLatch upload = hold("BloodPressService", "1");
		assertTrue(ok(c, popup(c, BpPopupActivity.class), BP, "130", "85"));
		MainActivity m = c.get();
		m.findViewById(R.id.drug).performClick();
		idle();
		// Releasing the reply after the drug tab is open checks that the late success toast still
		// appears.
		upload.countDown();
		toast("上传成功");
		// The drug list has loaded once its progress bar is gone.
		waitFor("the drug list", () -> v(m, R.id.progressBar).getVisibility() == View.GONE);
		BloodSugarTest.into(m, R.id.test_blood_pressure);
		v(m, R.id.blood_record).performClick();
		// The held upload was still stored and appears when the pressure screen is reopened.
		assertEquals("130", cell(table(m, 1), 0, R.id.high).getText().toString());
	}

	/** Over an upper limit is high (checked first), under a lower one low; the limits themselves are normal. */
	@Test
	public void pressureLimits() {
		ActivityController<MainActivity> c = open(R.id.test_blood_pressure);
		// 141/59 counts as high blood pressure because the high check runs before the low one;
		// 89/70 and 120/59 fall below a lower limit, and the exact limits 140/90 and 90/60 count
		// as normal.
		String[][] cases = {{"141", "80", "高血压"}, {"120", "91", "高血压"}, {"141", "59", "高血压"}, {"89", "70", "低血压"},
				{"120", "59", "低血压"}, {"140", "90", "正常"}, {"90", "60", "正常"}};
		for (String[] k : cases) {
			MainActivity m = c.get();
			enter(c, BpPopupActivity.class, BP, k[0], k[1]);
			assertEquals(k[0] + "/" + k[1], k[2], status(m));
			// Returning to the test view before the next case means each entry starts from the
			// same screen.
			v(m, R.id.blood_test).performClick();
			idle();
		}
	}

	@Test
	public void pressureTable() {
		// Two readings from yesterday, at 08:00 and 20:00, and one from ten days ago.
		pressure(1, 8, 150, 85);
		pressure(1, 20, 120, 80);
		pressure(10, 8, 130, 55);
		MainActivity m = open(R.id.test_blood_pressure).get();
		v(m, R.id.blood_record).performClick();
		// The default range shows only the two recent readings, newest first, so row 0 is the
		// 20:00 one.
		ListView l = table(m, 2);
		assertEquals(fmt("yy-MM-dd", 1) + " 20:00", cell(l, 0, R.id.date).getText().toString());
		assertEquals("150", cell(l, 1, R.id.high).getText().toString());
		// 150 is over the 140 limit and is drawn in red, while 85 is within limits and stays
		// black.
		assertEquals(color(R.color.TomatoRed), cell(l, 1, R.id.high).getCurrentTextColor());
		assertEquals(color(R.color.black), cell(l, 1, R.id.low).getCurrentTextColor());
		v(m, R.id.days_tab2).performClick();
		// The second days tab adds the ten-day-old reading as row 2; its low value of 55 is under
		// 60, so it is red.
		assertEquals(color(R.color.TomatoRed), cell(table(m, 3), 2, R.id.low).getCurrentTextColor());
		// A custom range that leaves only the ten-day-old reading, so the same list shows one row
		// of 130.
		BloodSugarTest.range(m, 12, 9);
		waitFor("range", () -> ((ListView) v(m, R.id.tableLV)).getAdapter().getCount() == 1);
		assertEquals("130", cell(l, 0, R.id.high).getText().toString());
	}

	/** From the table, the floating button opens the chart: high and low series and four limit lines. */
	@Test
	public void pressureChart() {
		pressure(1, 8, 150, 85);
		pressure(2, 8, 120, 80);
		MainActivity m = open(R.id.test_blood_pressure).get();
		v(m, R.id.blood_record).performClick();
		table(m, 2);
		// The floating button switches from the table to the chart.
		floatWin().performClick();
		idle();
		ShadowLegacyCanvas chart = draw(v(m, R.id.chart));
		List<String> t = texts(v(m, R.id.chart));
		// The chart's labels include the limit values, both series names and a time label for
		// yesterday's 08:00 reading.
		assertTrue(t.toString(), t.containsAll(List.of("140", "90", "60", "高压", "低压", fmt("MM-dd", 1) + " 08:00")));
		assertEquals(4, chart.getCirclePaintHistoryCount());
		// Pressing the button again brings back the two-row table.
		floatWin().performClick();
		idle();
		table(m, 2);
	}
}

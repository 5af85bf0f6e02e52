package com.welterio.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welterio.patient.activity.blood.PopupActivity;
import com.welterio.patient.activity.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.function.BiConsumer;

import stubs.meter.GlucoseMeter;

@Config(shadows = BloodSugarTest.MeterLink.class)
public class BloodSugarTest extends AppTest {
	static final String MAC = "00:11:22:33:44:55";
	static final int[] SUGAR = {R.id.popup_input};

	/** Joins each RFCOMM socket the app opens to the meter stand-in in {@link #meter}: the shadow socket carries the bytes. */
	@Implements(BluetoothDevice.class)
	public static class MeterLink extends ShadowBluetoothDevice {
		static BiConsumer<InputStream, OutputStream> meter;

		@Implementation
		protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) {
			BluetoothSocket s = Shadow.newInstanceOf(BluetoothSocket.class);
			ShadowBluetoothSocket link = Shadow.extract(s);
			meter.accept(link.getOutputStreamSink(), link.getInputStreamFeeder());
			return s;
		}
	}

	/** A view of the screen shown in the main activity's content (ids such as msg recur in the main layout). */
	static <T extends View> T v(MainActivity m, int id) {
		View root = m.getSupportFragmentManager().findFragmentById(R.id.content).getView();
		return root == null ? null : root.<T>findViewById(id);
	}

	/** The text of a view of the screen shown in the main activity's content ("" if there is none). */
	static String shownText(MainActivity m, int id) {
		TextView t = v(m, id);
		return t == null ? "" : t.getText().toString();
	}

	/** Checks a period toggle (a click on a checked one would uncheck it). */
	static void pick(MainActivity m, int id) {
		if (!((ToggleButton) v(m, id)).isChecked()) {
			v(m, id).performClick();
		}
	}

	/** Logs the demo patient in, opens the test tab and picks the test type on IntoTestFragment. */
	static ActivityController<MainActivity> open(int testType) {
		loginDemo();
		ActivityController<MainActivity> c = openMain();
		into(c.get(), testType);
		return c;
	}

	/** Opens the test tab and picks the test type on IntoTestFragment. */
	static void into(MainActivity m, int testType) {
		m.findViewById(R.id.test).performClick();
		idle();
		m.findViewById(testType).performClick();
		idle();
	}

	/** Binds the meter: the bind button's dialog lists it when discovery finds it, and the user picks it. */
	static BluetoothDevice bind(MainActivity m, String name) {
		BluetoothAdapter a = BluetoothAdapter.getDefaultAdapter();
		shadowOf(a).setEnabled(true);
		BluetoothDevice d = a.getRemoteDevice(MAC);
		shadowOf(d).setName(name);
		shadowOf(d).setCreatedBond(true);
		v(m, R.id.bluetooth_bind_btn).performClick();
		m.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
		idle();
		ListView l = ShadowDialog.getLatestDialog().findViewById(R.id.bluetooth_listview);
		l.performItemClick(l.getAdapter().getView(0, null, l), 0, 0);
		return d;
	}

	/** Opens the to-do screen's manual entry popup (the main activity pauses under it). */
	static Activity popup(ActivityController<MainActivity> c, Class<? extends Activity> type) {
		v(c.get(), R.id.manual_input_btn).performClick();
		c.pause();
		return Robolectric.buildActivity(type, shadowOf(c.get()).getNextStartedActivity()).setup().get();
	}

	/** Types the values and presses OK; an accepted entry returns to the main activity, which resumes. */
	static boolean ok(ActivityController<MainActivity> c, Activity p, int[] ids, String... values) {
		for (int i = 0; i < ids.length; i++) {
			((EditText) p.findViewById(ids[i])).setText(values[i]);
		}
		p.findViewById(R.id.popup_ok).performClick();
		if (p.isFinishing()) {
			shadowOf(c.get()).receiveResult(p.getIntent(), shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
			c.resume();
		}
		return p.isFinishing();
	}

	/** Enters a value by hand on the to-do screen and waits for the result screen. */
	static void enter(ActivityController<MainActivity> c, Class<? extends Activity> type, int[] ids, String... values) {
		assertTrue(ok(c, popup(c, type), ids, values));
		waitFor("result", () -> shownText(c.get(), R.id.msg).length() > 0);
	}

	/** Midnight of today minus the given days, plus the given hours. */
	static long day(int daysAgo, double hours) {
		Calendar c = Calendar.getInstance();
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH) - daysAgo, 0, 0, 0);
		return c.getTimeInMillis() / 1000 * 1000 + (long) (hours * 3600000);
	}

	static void sugar(int daysAgo, double hours, int dataType, int value) {
		post("BloodTestService", "type", "1", "userName", USER, "unit", "0", "bloodSugar", "" + value, "testDate", "" + day(daysAgo, hours), "dataType", "" + dataType);
	}

	static String fmt(String pattern, int daysAgo) {
		return new SimpleDateFormat(pattern).format(day(daysAgo, 12));
	}

	/** The table as its adapter makes it, once it has the expected number of rows. */
	static ListView table(MainActivity m, int rows) {
		waitFor(rows + " rows", () -> v(m, R.id.tableLV) != null && ((ListView) v(m, R.id.tableLV)).getAdapter().getCount() == rows);
		return v(m, R.id.tableLV);
	}

	static TextView cell(ListView l, int row, int id) {
		return l.getAdapter().getView(row, null, l).findViewById(id);
	}

	static int color(int id) {
		return RuntimeEnvironment.getApplication().getResources().getColor(id);
	}

	/** Picks a custom range in the table's date dialog. */
	static void range(MainActivity m, int fromDaysAgo, int toDaysAgo) {
		v(m, R.id.days_tab4).performClick();
		int[] ids = {R.id.fromDate, R.id.toDate}, ago = {fromDaysAgo, toDaysAgo};
		for (int i = 0; i < 2; i++) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(day(ago[i], 12));
			ShadowDialog.getLatestDialog().<DatePicker>findViewById(ids[i]).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		}
		ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
	}

	/** The floating button the table and chart screens show (a window of its own). */
	static View floatWin() {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (v.findViewById(R.id.float_win) != null) {
				return v;
			}
		}
		return null;
	}

	/** What a view draws, as the shadow canvas records it. */
	static ShadowLegacyCanvas draw(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 480);
		Canvas c = new Canvas(Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888));
		v.draw(c);
		return Shadow.extract(c);
	}

	static List<String> texts(View v) {
		ShadowLegacyCanvas c = draw(v);
		List<String> l = new ArrayList<>();
		for (int i = 0; i < c.getTextHistoryCount(); i++) {
			l.add(c.getDrawnTextEvent(i).text);
		}
		return l;
	}

	@Test
	public void chooseBloodSugar() {
		MainActivity m = open(R.id.test_blood_sugar).get();
		assertEquals(m.getString(R.string.blood_mgr), text(m, R.id.app_title));
		assertTrue(texts(v(m, R.id.chart)).contains("血糖测量"));
		v(m, R.id.blood_record).performClick();
		assertEquals(fmt("yy-MM-dd", 0), cell(table(m, 7), 0, R.id.date).getText().toString());
		v(m, R.id.blood_test).performClick();
		idle();
		assertTrue(v(m, R.id.btn1).isShown());
	}

	@Test
	public void bindGlucoseMeter() {
		MainActivity m = open(R.id.test_blood_sugar).get();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		v(m, R.id.bluetooth_bind_btn).performClick();
		Intent enable = shadowOf(m).getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
		shadowOf(m).receiveResult(enable, Activity.RESULT_CANCELED, null);
		assertEquals("您取消了开启蓝牙", toast());
		assertTrue(texts(v(m, R.id.chart)).contains("未绑定"));
		// another app's discovery finds a device without a name before the list was ever opened
		m.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66")));
		idle();

		BluetoothDevice d = bind(m, "BG01");
		assertEquals(BluetoothDevice.BOND_BONDED, d.getBondState());
		assertEquals(MAC, m.getPreferences(Context.MODE_PRIVATE).getString("bondedBluetoothDeviceMAC", ""));
		assertEquals("血糖仪", m.getPreferences(Context.MODE_PRIVATE).getString("bondedBluetoothDeviceName", ""));
		assertTrue(texts(v(m, R.id.chart)).contains("已绑定"));
	}

	@Test
	public void measureWithGlucoseMeter() {
		MainActivity m = open(R.id.test_blood_sugar).get();
		bind(m, "BG01");
		MeterLink.meter = new GlucoseMeter(8.2)::start;
		pick(m, R.id.btn1); // 早餐前, 4.4-7.0
		v(m, R.id.chart).performClick();
		waitFor("result", () -> shownText(m, R.id.msg).length() > 0);
		assertTrue(ShadowToast.showedToast("血糖值：8.2"));
		assertEquals("上传成功", toast());
		assertEquals("早餐前 正常范围：4.4-7.0", shownText(m, R.id.target));
		assertEquals("高血糖", shownText(m, R.id.msg));
		assertEquals(color(R.color.red1), ((TextView) v(m, R.id.msg)).getCurrentTextColor());
		ShadowLegacyCanvas gauge = draw(v(m, R.id.chart));
		assertEquals(0xffe05f38, gauge.getDrawnCircle(gauge.getCirclePaintHistoryCount() - 1).paint.getColor());
		v(m, R.id.blood_record).performClick();
		assertEquals("8.2", cell(table(m, 7), 0, R.id.v2).getText().toString());
	}

	/** Under a locale whose decimal separator is a comma the ring still shows the reading. */
	@Test
	public void enterSugarByHand() {
		Locale.setDefault(Locale.GERMANY);
		ActivityController<MainActivity> c = open(R.id.test_blood_sugar);
		pick(c.get(), R.id.btn5); // 早餐后, 4.4-10.0
		Activity p = popup(c, PopupActivity.class);
		for (String bad : new String[] {"abc", "2", "23"}) {
			assertFalse(bad, ok(c, p, SUGAR, bad));
			assertEquals("请正确输入血糖值！", toast());
		}
		assertTrue(ok(c, p, SUGAR, "6.29"));
		MainActivity m = c.get();
		waitFor("result", () -> shownText(m, R.id.msg).length() > 0);
		assertEquals("早餐后 正常范围：4.4-10.0", shownText(m, R.id.target));
		assertEquals("血糖正常", shownText(m, R.id.msg));
		assertTrue(texts(v(m, R.id.chart)).contains("6.2"));
		v(m, R.id.blood_record).performClick();
		assertEquals("6.2", cell(table(m, 7), 0, R.id.v3).getText().toString());
	}

	/** Replies that come after the user has left: the result's limits (for the records), an upload (for the drugs). */
	@Test
	public void leaveBeforeReply() {
		ActivityController<MainActivity> c = open(R.id.test_blood_sugar);
		MainActivity m = c.get();
		pick(m, R.id.btn1);
		CountDownLatch limits = hold("BloodTestService", "5");
		assertTrue(ok(c, popup(c, PopupActivity.class), SUGAR, "6.0"));
		waitFor("the result screen", () -> v(m, R.id.target) != null);
		v(m, R.id.blood_record).performClick();
		idle();
		limits.countDown();
		table(m, 7);
		v(m, R.id.blood_test).performClick();
		idle();
		pick(m, R.id.btn1);
		CountDownLatch upload = hold("BloodTestService", "1");
		assertTrue(ok(c, popup(c, PopupActivity.class), SUGAR, "7.5"));
		m.findViewById(R.id.drug).performClick();
		idle();
		upload.countDown();
		toast("上传成功");
		waitFor("the drug list", () -> v(m, R.id.progressBar).getVisibility() == View.GONE);
		into(m, R.id.test_blood_sugar);
		v(m, R.id.blood_record).performClick();
		assertEquals("7.5", cell(table(m, 7), 0, R.id.v2).getText().toString());
	}

	/** Each toggle picks its period (one at a time), and a return from the popup keeps the user's pick. */
	@Test
	public void periodFromToggles() {
		ActivityController<MainActivity> c = open(R.id.test_blood_sugar);
		int[] toggles = {R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8};
		String[] periods = {"早餐前", "午餐前", "晚餐前", "睡前", "早餐后", "午餐后", "晚餐后", "凌晨"};
		for (int i = 0; i < 8; i++) {
			MainActivity m = c.get();
			pick(m, toggles[i]);
			c.pause().resume(); // as the popup does
			for (int t : toggles) {
				assertEquals(t == toggles[i], ((ToggleButton) v(m, t)).isChecked());
			}
			enter(c, PopupActivity.class, SUGAR, "5.0");
			assertTrue(periods[i], shownText(m, R.id.target).startsWith(periods[i] + " "));
			v(m, R.id.blood_test).performClick();
			idle();
		}
	}

	/** The result screen rates the reading against the period's limits (bounds count as normal). */
	@Test
	public void sugarLimits() {
		ActivityController<MainActivity> c = open(R.id.test_blood_sugar);
		String[][] cases = {{"4.3", "低血糖"}, {"4.4", "血糖正常"}, {"7.0", "血糖正常"}, {"7.1", "高血糖"}};
		for (String[] k : cases) {
			MainActivity m = c.get();
			pick(m, R.id.btn1); // 早餐前, 4.4-7.0
			enter(c, PopupActivity.class, SUGAR, k[0]);
			assertEquals(k[0], k[1], shownText(m, R.id.msg));
			ShadowLegacyCanvas gauge = draw(v(m, R.id.chart));
			assertEquals(k[0], k[1].equals("血糖正常") ? 0xff00b259 : 0xffe05f38, gauge.getDrawnCircle(gauge.getCirclePaintHistoryCount() - 1).paint.getColor());
			v(m, R.id.blood_test).performClick();
			idle();
		}
	}

	/** Readings fold into one row per day (a later reading of a period replaces an earlier one); cells outside the limits are red. */
	@Test
	public void sugarTable() {
		sugar(1, 7, 2, 600);
		sugar(1, 7.5, 2, 820);
		sugar(1, 9, 3, 650);
		sugar(10, 21, 8, 500);
		sugar(40, 21, 8, 900);
		MainActivity m = open(R.id.test_blood_sugar).get();
		v(m, R.id.blood_record).performClick();
		ListView l = table(m, 7);
		waitFor("readings", () -> cell(l, 1, R.id.v2).getText().length() > 0);
		assertEquals(fmt("yy-MM-dd", 1), cell(l, 1, R.id.date).getText().toString());
		assertEquals("8.2", cell(l, 1, R.id.v2).getText().toString());
		assertEquals(color(R.color.TomatoRed), cell(l, 1, R.id.v2).getCurrentTextColor());
		assertEquals("6.5", cell(l, 1, R.id.v3).getText().toString());
		assertEquals(color(R.color.black), cell(l, 1, R.id.v3).getCurrentTextColor());
		assertEquals("", cell(l, 1, R.id.v4).getText().toString());
		v(m, R.id.days_tab2).performClick();
		assertEquals("5.0", cell(table(m, 15), 10, R.id.v8).getText().toString());
		v(m, R.id.days_tab3).performClick();
		ListView month = table(m, 30);
		for (int i = 0; i < 30; i++) {
			assertFalse(cell(month, i, R.id.v8).getText().toString().equals("9.0"));
		}
		range(m, 9, 11);
		assertEquals("起始日期晚于结束日期，已为您自动转换", toast());
		waitFor("range", () -> l.getAdapter().getCount() == 3 && cell(l, 1, R.id.v8).getText().length() > 0);
		assertEquals(fmt("yy-MM-dd", 9), cell(l, 0, R.id.date).getText().toString());
		assertEquals("5.0", cell(l, 1, R.id.v8).getText().toString());
	}

	/** From the table, the floating button opens the chart of one period with its limit lines, and goes back. */
	@Test
	public void sugarChart() {
		sugar(1, 11, 4, 820);
		sugar(3, 11, 4, 560);
		MainActivity m = open(R.id.test_blood_sugar).get();
		v(m, R.id.blood_record).performClick();
		ListView l = table(m, 7);
		waitFor("readings", () -> cell(l, 1, R.id.v4).getText().length() > 0);
		floatWin().performClick();
		idle();
		v(m, R.id.t3).performClick(); // 午餐前, 4.4-7.8
		idle();
		ShadowLegacyCanvas chart = draw(v(m, R.id.chart));
		List<String> t = texts(v(m, R.id.chart));
		assertTrue(t.toString(), t.contains("7.8") && t.contains("4.4"));
		assertTrue(t.contains(fmt("MM-dd", 1)) && t.contains(fmt("MM-dd", 3)));
		assertEquals(2, chart.getCirclePaintHistoryCount());
		floatWin().performClick();
		idle();
		table(m, 7);
	}
}

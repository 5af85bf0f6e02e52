/*
 * Robolectric tests of the e-record tab: its header with profile, blood sugar, blood pressure and
 * latest symptoms, its paged timeline of progress items, and the screens it opens for details,
 * pictures, prescriptions and new items. Data is seeded through the stub server's HTTP services
 * with post, medical and upload, and then open logs in and shows the tab. The timeline list has a
 * header at position 0 and a footer at the end, so rows, row and clickRow shift indexes by one and
 * leave out two entries. The main field is set by open and read by the helpers that reach the tab,
 * so each test calls open before using them.
 */
package com.welterio.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welterio.common.utils.HttpUtils;
import com.welterio.common.utils.JsonUtils;
import com.welterio.data.ResultInfo;
import com.welterio.data.medical.PmrProgressItem;
import com.welterio.patient.activity.erecord.AddProgressItemActivity;
import com.welterio.patient.activity.erecord.ERecordFragment2nd;
import com.welterio.patient.activity.erecord.PrescribeInfoActivity;
import com.welterio.patient.activity.erecord.PrescribeListActivity;
import com.welterio.patient.activity.erecord.ProgressDetailActivity;
import com.welterio.patient.activity.im.ImagePagerActivity;
import com.welterio.patient.activity.main.MainActivity;
import com.welterio.patient.enums.EnumConfig;
import com.welterio.patient.enums.SymptomAttr;
import com.welterio.photobox.PhotoBoxActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.State;

public class ERecordTest extends AppTest {
	/**
	 * Base of the stub server's HTTP interface; only upload uses it, posting a file directly.
	 */
	static final String API = "http://203.0.113.10:28373/EDHTTPInterface2.0/";
	ActivityController<MainActivity> main;

	/** A MedicalService request for the demo patient (id 1). */
	static void medical(String type, String... kv) {
		// For example medical("3", "urine", "2,3") sends type=3, patientId=1, urine=2,3.
		List<String> a = new ArrayList<>(List.of("type", type, "patientId", "1"));
		a.addAll(List.of(kv));
		post("MedicalService", a.toArray(new String[0]));
	}

	static String upload(long inspectId, File f) {
		// The inspectId ties a picture to an inspect record; -1 creates a new record, whose id
		// comes back first in the comma-separated description.
		Map<String, String> p = Map.of("type", "2", "patientId", "1", "inspectId", "" + inspectId, "medicationtype", "1");
		return JsonUtils.decode(HttpUtils.executePostWithFile(API + "UploadService", p, "data", f),
				ResultInfo.class).description;
	}

	static byte[] get(String url) throws Exception {
		// try-with-resources closes the stream even when reading fails.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** Logs in, opens MainActivity and its e_record tab once the enum tree is in; returns the tab's fragment. */
	ERecordFragment2nd open() {
		loginDemo();
		// A one-element array lets the lambda set the flag; each poll asks EnumConfig again until
		// the callback gets a non-null list.
		boolean[] enums = {false};
		waitFor("enums", () -> {
			EnumConfig.getInstance().getDiseaseKinds(l -> enums[0] = l != null);
			return enums[0];
		});
		main = openMain();
		main.get().findViewById(R.id.e_record).performClick();
		waitFor("e-record", () -> fragment() != null && fragment().getView() != null);
		// Drains starts recorded before the tab, so getNextStartedActivity in the tests sees only
		// the starts they cause.
		while (shadowOf(main.get()).getNextStartedActivity() != null) {
			// screens started before the tab
		}
		return fragment();
	}

	ERecordFragment2nd fragment() {
		Object f = main.get().getSupportFragmentManager().findFragmentById(R.id.content);
		// Null while another tab's fragment fills the container, which open's wait relies on.
		return f instanceof ERecordFragment2nd ? (ERecordFragment2nd) f : null;
	}

	ListView list() {
		return fragment().getView().findViewById(R.id.listView);
	}

	View head() {
		return list().getAdapter().getView(0, null, list());
	}

	String footer() {
		ListView l = list();
		return text(l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l), R.id.footer_load_more_text);
	}

	int rows() {
		// Header and footer are left out: seven records give a count of 9, and rows returns 7.
		return list().getAdapter().getCount() - 2;
	}

	View row(int i) {
		return list().getAdapter().getView(i + 1, null, list());
	}

	Intent clickRow(int i) {
		// Position and id are both i+1 because of the header; the result is null when the click
		// starts nothing.
		list().performItemClick(row(i), i + 1, i + 1);
		return shadowOf(main.get()).getNextStartedActivity();
	}

	static void assertColor(int color, View v, int id) {
		assertEquals(RuntimeEnvironment.getApplication().getResources().getColor(color), ((TextView) v.findViewById(id)).getCurrentTextColor());
	}

	/** Back on the e-record tab after another screen: the tab reloads. */
	void back() {
		// Pausing and resuming makes the tab reload, so items added in another screen appear.
		main.pause().resume();
	}

	@Test
	public void homeShowsProfileDayOfSugarLatestPressureAndSymptomsAndFolds() {
		// Stored as 560 and 1500, the values show as 5.6 and 15.0, one hundredth with one decimal;
		// 15.0 and the high pressure of 150 are red, while 5.6 and 80 stay black.
		post("BloodTestService", "type", "1", "userName", USER, "dataType", "2", "bloodSugar", "560");
		post("BloodTestService", "type", "1", "userName", USER, "dataType", "3", "bloodSugar", "1500");
		post("BloodPressService", "type", "1", "userName", USER, "highBloodPress", "150", "lowBloodPress", "80");
		// Of the two symptom records the header shows only the later one, so the earlier
		// polyphagia and stool values do not appear.
		medical("3", "polyphagia", "Y", "stool", "1");
		medical("3", "urine", "2,3", "other", "乏力");
		open();
		View h = head();
		waitFor("profile", () -> text(h, R.id.realName).equals("姓名：李华"));
		assertEquals("医到号：100001", text(h, R.id.ydNum));
		assertEquals("病症类型：2型糖尿病", text(h, R.id.diagnose));
		assertEquals("并发症：视网膜病变", text(h, R.id.complication));
		waitFor("sugar", () -> text(h, R.id.v3).equals("15.0"));
		assertEquals("5.6", text(h, R.id.v2));
		assertColor(R.color.black2, h, R.id.v2);
		assertColor(R.color.TomatoRed, h, R.id.v3);
		waitFor("pressure", () -> text(h, R.id.bpHigh).equals("150"));
		assertEquals("80", text(h, R.id.bpLow));
		assertColor(R.color.TomatoRed, h, R.id.bpHigh);
		assertColor(R.color.black2, h, R.id.bpLow);
		waitFor("symptoms", () -> text(h, R.id.symptom).equals("小便(尿频、尿急)，乏力"));

		View detail = h.findViewById(R.id.introduce_detail);
		// The introduce control unfolds the detail, and clicking the detail folds it again.
		h.findViewById(R.id.introduce).performClick();
		assertEquals(View.VISIBLE, detail.getVisibility());
		detail.performClick();
		assertTrue(detail.getVisibility() != View.VISIBLE);
	}

	/** The list reports a swipe (dy > 0: the finger moves down) and then coming to rest. */
	void swipe(int dy) {
		ListView l = list();
		long t = SystemClock.uptimeMillis();
		// The pointer goes down at 300 - dy/2 and up at 300 + dy/2; a dy of -300 gives 450 then
		// 150, a finger moving up.
		fragment().onTouch(l, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300 - dy / 2, 0));
		fragment().onTouch(l, MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300 + dy / 2, 0));
		// The fragment acts on the swipe once the scroll comes to rest.
		fragment().onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void timelinePagesOlderAtTheBottomAndNewerAtTheTop() {
		// Records go in oldest first, so record 7 is the newest.
		for (int i = 1; i <= 7; i++) {
			medical("13", "medication_content", "记录" + i);
		}
		open();
		// The first page holds 5 items, records 7 down to 3.
		waitFor("first page", () -> rows() == 5);
		assertEquals("记录7", text(row(0), R.id.context));
		assertEquals("其他", text(row(0), R.id.progressType));
		assertEquals("加载更多", footer());
		ListView l = list();
		l.setSelection(l.getAdapter().getCount() - 1);
		waitFor("bottom", () -> l.getLastVisiblePosition() == l.getAdapter().getCount() - 1);
		// At the bottom, an upward swipe loads the two older records, and the footer then reports
		// no more.
		swipe(-300);
		waitFor("older", () -> rows() == 7);
		assertEquals("记录1", text(row(6), R.id.context));
		assertEquals("没有更多了", footer());

		// A record added after the first load is fetched by a downward swipe at the top and goes
		// above record 7.
		medical("13", "medication_content", "记录8");
		l.setSelection(0);
		waitFor("top", () -> l.getFirstVisiblePosition() == 0);
		swipe(300);
		waitFor("newer", () -> rows() == 8);
		assertEquals("记录8", text(row(0), R.id.context));
		assertEquals("记录7", text(row(1), R.id.context));
	}

	@Test
	public void itemOfAnotherTypeLeavesTheOthersOpen() {
		answer("MedicalService", "15", "[{\"id\":2,\"item_type\":3,\"type_id\":7,\"summary_01\":\"处方\",\"create_date\":0,\"change_date\":0},"
				+ "{\"id\":1,\"item_type\":4,\"type_id\":8,\"summary_01\":\"复查肾功能\",\"create_date\":0,\"change_date\":0}]");
		open();
		waitFor("timeline", () -> rows() == 2);
		// The type-3 item starts nothing, yet the type-4 item after it still opens its detail.
		assertNull(clickRow(0)); // a medication item opens nothing
		assertEquals(ProgressDetailActivity.class.getName(), clickRow(1).getComponent().getClassName());
	}

	@Test
	public void openSymptomOtherAndInspectItems() throws Exception {
		medical("3", "polyphagia", "Y", "urine", "2,3", "other", "乏力");
		medical("13", "medication_content", "复查肾功能");
		File a = image("a"), b = image("b");
		// The first upload creates the inspect record, the second adds a picture to it, and the
		// type-18 request puts the record on the timeline.
		String inspect = upload(-1, a).split(",")[0];
		upload(Long.parseLong(inspect), b);
		medical("18", "inspectId", inspect);
		open();
		// Three items, newest first: inspect, other, symptom.
		waitFor("timeline", () -> rows() == 3);

		ProgressDetailActivity d = Robolectric.buildActivity(ProgressDetailActivity.class, clickRow(2)).setup().get();
		waitFor("symptom", () -> text(d.getWindow().getDecorView(), R.id.type).equals("体征信息"));
		// Unlike the header, the detail lists every symptom, with the free text in brackets.
		assertEquals("多食,小便(尿频、尿急),其他(乏力)", text(d.getWindow().getDecorView(), R.id.detail));
		ProgressDetailActivity o = Robolectric.buildActivity(ProgressDetailActivity.class, clickRow(1)).setup().get();
		waitFor("other", () -> text(o.getWindow().getDecorView(), R.id.type).equals("其他信息"));
		assertEquals("复查肾功能", text(o.getWindow().getDecorView(), R.id.detail));

		list().performItemClick(row(0), 1, 1);
		// The start of the picture pager follows a reply, so the test polls for it.
		waitFor("pictures", () -> shadowOf(main.get()).peekNextStartedActivity() != null);
		Intent pager = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		List<String> urls = pager.getStringArrayListExtra("imageUrls");
		assertEquals(2, urls.size());
		// Both URLs serve the uploaded bytes, in upload order.
		assertTrue(Arrays.equals(Files.readAllBytes(a.toPath()), get(urls.get(0))));
		assertTrue(Arrays.equals(Files.readAllBytes(b.toPath()), get(urls.get(1))));
		ImagePagerActivity p = Robolectric.buildActivity(ImagePagerActivity.class, pager).setup().get();
		assertEquals(2, ((ViewPager) p.findViewById(R.id.pager)).getAdapter().getCount());
	}

	boolean dialogTableHas(String tag, String value) {
		DialogFragment d = (DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag(tag);
		// Returns false until the dialog fragment exists, shows its dialog and has a view, so
		// polling does not throw while the dialog opens.
		if (d == null || d.getDialog() == null || !d.getDialog().isShowing() || d.getView() == null) {
			return false;
		}
		ListView t = d.getView().findViewById(R.id.tableLV);
		// Only the first table row is checked, as a map of its column values.
		return t != null && t.getAdapter().getCount() > 0 && ((Map<?, ?>) t.getAdapter().getItem(0)).containsValue(value);
	}

	@Test
	public void oneDaySugarAndPressureDialogs() {
		post("BloodTestService", "type", "1", "userName", USER, "dataType", "2", "bloodSugar", "560");
		post("BloodPressService", "type", "1", "userName", USER, "highBloodPress", "150", "lowBloodPress", "80");
		open();
		head().findViewById(R.id.bsOneDay).performClick();
		waitFor("sugar dialog", () -> dialogTableHas("bsDialog", "5.6"));
		((DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag("bsDialog")).dismiss();
		head().findViewById(R.id.bpOneDay).performClick();
		waitFor("pressure dialog", () -> dialogTableHas("bpDialog", "150"));
	}

	@Test
	public void myPrescriptionsAndOnePrescription() throws Exception {
		open();
		head().findViewById(R.id.goToPrescribe).performClick();
		PrescribeListActivity p = Robolectric.buildActivity(PrescribeListActivity.class,
				shadowOf(main.get()).getNextStartedActivity()).setup().get();
		ListView l = p.findViewById(R.id.listView);
		waitFor("prescriptions", () -> l.getAdapter().getCount() == 2);
		View r = l.getAdapter().getView(0, null, l);
		assertEquals("张明", text(r, R.id.name));
		assertEquals("2024年03月18日", text(r, R.id.date));
		assertEquals("2型糖尿病，血糖控制欠佳", text(r, R.id.diagnose));
		l.performItemClick(r, 0, 0);
		PrescribeInfoActivity info = Robolectric.buildActivity(PrescribeInfoActivity.class,
				shadowOf(p).getNextStartedActivity()).setup().get();
		String url = shadowOf((WebView) info.findViewById(R.id.web_view)).getLastLoadedUrl();
		// The info screen loads the prescription page from the stub server into its WebView.
		assertEquals(State.url("/files/prescribe7"), url);
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals("text/html; charset=UTF-8", c.getContentType());
		assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("2型糖尿病，血糖控制欠佳"));
	}

	AddProgressItemActivity add() {
		head().findViewById(R.id.add).performClick();
		return Robolectric.buildActivity(AddProgressItemActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
	}

	static void pick(Spinner s, int position) {
		s.setSelection(position);
		// Waits until the spinner reports the position, then idles, so the selection's handling is
		// done before the caller clicks confirm.
		waitFor("selected", () -> s.getSelectedItemPosition() == position);
		idle();
	}

	@Test
	public void addSymptomsWithStoolUrineAndText() {
		open();
		AddProgressItemActivity a = add();
		a.findViewById(R.id.submit).performClick();
		assertEquals("请添加症状信息", toast());
		Spinner s = a.findViewById(R.id.symptomSpinner);
		View confirm = a.findViewById(R.id.confirm);
		pick(s, 1);
		pick(s, 4);	// one name for a symptom in the picker, the chosen list, the header, the row and the detail
		String thin = s.getSelectedItem().toString();
		// Only four confirms below succeed, yet five entries are listed, so the position-1 pick
		// adds one without a confirm.
		confirm.performClick();
		pick(s, 25);
		a.findViewById(R.id.stoolRB0).performClick();
		confirm.performClick();
		pick(s, 26);
		confirm.performClick();
		assertEquals("请选择小便详情", toast());
		a.findViewById(R.id.urineCB1).performClick();
		a.findViewById(R.id.urineCB2).performClick();
		confirm.performClick();
		pick(s, 27);
		confirm.performClick();
		assertEquals("请输入症状描述", toast());
		((EditText) a.findViewById(R.id.symtomET)).setText("乏力");
		confirm.performClick();
		ListView chosen = a.findViewById(R.id.symptomLV);
		assertEquals(5, chosen.getAdapter().getCount());
		// The first stool option is stored as code 1.
		String dry = SymptomAttr.getStoolDetail("1");
		assertEquals(thin, text(chosen.getAdapter().getView(1, null, chosen), R.id.name));
		assertEquals("大便(" + dry + ")", text(chosen.getAdapter().getView(2, null, chosen), R.id.name));
		assertEquals("小便(尿频、尿急)", text(chosen.getAdapter().getView(3, null, chosen), R.id.name));
		a.findViewById(R.id.submit).performClick();
		waitFor("saved", a::isFinishing);
		assertEquals("体征添加成功", toast());
		back();
		waitFor("new item", () -> rows() == 1);
		String names = "多食," + thin + ",大便(" + dry + "),小便(尿频、尿急)";
		// The header joins the names with full-width commas and appends the free text.
		waitFor("latest symptoms", () -> text(head(), R.id.symptom).equals(names.replace(',', '，') + "，乏力"));
		// A timeline row shows the first three names.
		assertEquals("多食," + thin + ",大便(" + dry + ")", text(row(0), R.id.context));	// the first three
		ProgressDetailActivity d = Robolectric.buildActivity(ProgressDetailActivity.class, clickRow(0)).setup().get();
		// The detail uses plain commas and wraps the free text as other.
		waitFor("detail", () -> text(d.getWindow().getDecorView(), R.id.detail).equals(names + ",其他(乏力)"));
	}

	@Test
	public void addInspectPhotosUploadDeleteOneAndFinish() throws Exception {
		File a = image("a"), b = image("b");
		Media.paths = List.of(a.getPath(), b.getPath(), image("c").getPath());
		Robolectric.setupContentProvider(Media.class, "media");
		open();
		AddProgressItemActivity add = add();
		add.findViewById(R.id.inspectRB).performClick();
		add.findViewById(R.id.submit).performClick();
		assertEquals("请添加体检图片", toast());
		add.findViewById(R.id.addImg).performClick();
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		ActivityController<PhotoBoxActivity> box = Robolectric.buildActivity(PhotoBoxActivity.class, pick).setup();
		GridView g = box.get().findViewById(R.id.photoBox);
		// Waits until the grid has laid out at least four cells before touching its children.
		waitFor("grid", () -> g.getLastVisiblePosition() >= 3);
		g.getChildAt(1).findViewById(R.id.photobox_chkBox).performClick();
		g.getChildAt(2).findViewById(R.id.photobox_chkBox).performClick();
		box.get().findViewById(R.id.finishBtn).performClick();
		shadowOf(add).receiveResult(pick, shadowOf(box.get()).getResultCode(), shadowOf(box.get()).getResultIntent());
		LinearLayout strip = add.findViewById(R.id.imgContainer);
		assertEquals(3, strip.getChildCount()); // two pictures and the add button

		byte[] bBytes = Files.readAllBytes(b.toPath());
		// With the first file gone the first upload fails, the toast shows and the progress dialog
		// closes.
		a.delete(); // gone from the phone before the upload: the first picture fails, and no other goes up
		add.findViewById(R.id.submit).performClick();
		waitFor("first upload failed", () -> "网络异常".equals(toast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The first file comes back with the second's bytes, and toasts are cleared so the next
		// wait needs a new one.
		Files.write(a.toPath(), bBytes);
		ShadowToast.reset();
		b.delete(); // now the first picture goes up, the second fails
		add.findViewById(R.id.submit).performClick();
		waitFor("upload failed", () -> "网络异常".equals(toast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// A long click asks to delete the first picture; after the confirm, one picture and the
		// add button remain.
		strip.getChildAt(0).findViewById(R.id.img).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("deleted", () -> strip.getChildCount() == 2);
		Files.write(b.toPath(), bBytes);
		add.findViewById(R.id.submit).performClick();
		waitFor("saved", add::isFinishing);
		assertEquals("添加成功", toast());

		back();
		waitFor("new item", () -> rows() == 1);
		// Adapter position 1 is the first item after the header: type 2, with one picture URL and
		// no second.
		PmrProgressItem it = (PmrProgressItem) list().getAdapter().getItem(1);
		assertEquals(2, it.item_type);
		// Both files held these bytes at the end, so this checks the content, not which file was
		// sent.
		assertTrue(Arrays.equals(bBytes, get(it.summary_01)));
		assertNull(it.summary_02);
	}

	@Test
	public void addOtherText() {
		open();
		AddProgressItemActivity a = add();
		a.findViewById(R.id.otherRB).performClick();
		a.findViewById(R.id.submit).performClick();
		assertEquals("请填写其他描述", toast());
		((EditText) a.findViewById(R.id.otherET)).setText("复查肾功能");
		a.findViewById(R.id.submit).performClick();
		waitFor("saved", a::isFinishing);
		assertEquals("添加成功", toast());
		back();
		waitFor("new item", () -> rows() == 1);
		assertEquals("复查肾功能", text(row(0), R.id.context));
	}
}

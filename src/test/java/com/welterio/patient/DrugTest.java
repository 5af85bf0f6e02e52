/*
 * Robolectric tests of the medication tab, the add-medication screen and the drug catalogue
 * picker, run against a stub DrugService whose per-user records list is seeded directly. They
 * reuse the doctor tests' fragment and list helpers and clear both the doctor statics and
 * DrugDAL's cached list before each test. Screens the app starts are built by hand from the
 * recorded Intents, and a picker's result is handed back with receiveResult.
 */
package com.welterio.patient;

import static com.welterio.patient.DoctorTest.list;
import static com.welterio.patient.DoctorTest.rows;
import static com.welterio.patient.DoctorTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welterio.data.DrugPatientInfo;
import com.welterio.patient.activity.drug.AlphaView;
import com.welterio.patient.activity.drug.DrugAddActivity;
import com.welterio.patient.activity.drug.DrugDAL;
import com.welterio.patient.activity.drug.DrugListFragment;
import com.welterio.patient.activity.drug.DrugQueryActivity;
import com.welterio.patient.activity.main.MainActivity;
import com.welterio.patient.activity.msg.MsgListFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import stubserver.DrugService;

public class DrugTest extends AppTest {
	@Before
	public void resetDrugs() {
		DoctorTest.reset();
		// The DAL keeps its drug list in a static, which would otherwise carry the previous test's
		// entries.
		DrugDAL.DRUG_INFO_APPS = null;
	}

	static DrugPatientInfo drug(String name, String dose, String cycle, String date) {
		DrugPatientInfo d = new DrugPatientInfo();
		d.setDrugName(name);
		d.setDose(dose);
		d.setCycle(cycle);
		// java.sql.Date.valueOf takes yyyy-mm-dd text and throws IllegalArgumentException on any
		// other form.
		d.setCreateDate(java.sql.Date.valueOf(date));
		return d;
	}

	/** Logs in and opens the drug tab of MainActivity. */
	static ActivityController<MainActivity> drugTab() {
		loginDemo();
		ActivityController<MainActivity> c = openMain();
		MainTabsTest.tab(c.get(), R.id.drug, DrugListFragment.class);
		return c;
	}

	/** The add button with a field left empty: a toast, and nothing sent. */
	static void refused(DrugAddActivity add) {
		// The count shows that exactly one new toast came from this click; checking the text alone
		// could match an older toast.
		int toasts = ShadowToast.shownToastCount();
		add.findViewById(R.id.add).performClick();
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("内容不能为空! ", toast());
	}

	@Test
	public void medicationListNewestFirst() {
		// The records are seeded with the earlier date first, yet the list puts the later one on
		// top.
		DrugService.records.put(USER, new ArrayList<>(List.of(drug("二甲双胍缓释片", "2", "90", "2024-01-05"), drug("阿卡波糖片", "3", "30", "2024-03-01"))));
		MainActivity m = drugTab().get();
		ListView l = list(shown(m));
		waitFor("drugs", () -> rows(l) == 2);
		assertEquals("阿卡波糖片", text(row(l, 0), R.id.drug_name));
		assertEquals("3", text(row(l, 0), R.id.drug_by_times));
		assertEquals("30", text(row(l, 0), R.id.drug_by_day));
		assertEquals("2024-03-01", text(row(l, 0), R.id.add_drug_date));
		assertEquals("二甲双胍缓释片", text(row(l, 1), R.id.drug_name));
	}

	@Test
	public void addMedicationPickedFromCatalogueIsSuggestedNextTime() {
		DrugService.records.put(USER, new ArrayList<>(List.of(drug("二甲双胍缓释片", "2", "90", "2024-01-05"))));
		ActivityController<MainActivity> mc = drugTab();
		MainActivity m = mc.get();
		waitFor("drugs", () -> rows(list(shown(m))) == 1);
		m.findViewById(R.id.app_action).performClick(); // 添加用药
		Intent addIntent = shadowOf(m).getNextStartedActivity();
		ActivityController<DrugAddActivity> c = Robolectric.buildActivity(DrugAddActivity.class, addIntent).setup();
		DrugAddActivity add = c.get();
		((EditText) add.findViewById(R.id.drug_by_times)).setText("3");
		// A dose alone is refused because the name is still empty.
		refused(add); // no name

		add.findViewById(R.id.drug_query).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
		DrugQueryActivity query = Robolectric.buildActivity(DrugQueryActivity.class, pick.intent).setup().get();
		ListView l = query.findViewById(R.id.list_view);
		// The catalogue loads later; it has 9 entries, and the first row carries its letter
		// header.
		waitFor("catalogue", () -> l.getAdapter() != null && l.getAdapter().getCount() == 9);
		assertEquals("A", text(row(l, 0), R.id.alpha_text));
		AlphaView alpha = query.findViewById(R.id.alphaView);
		waitFor("layout", () -> alpha.getHeight() > 0);
		// The strip is split into 27 equal bands; 7.5/27 of its height is the middle of band 7,
		// away from either edge, and the list should then jump to position 3.
		float y = alpha.getHeight() * 7.5f / 27; // "G"
		alpha.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
		waitFor("jump to G", () -> l.getFirstVisiblePosition() == 3);

		((EditText) query.findViewById(R.id.search_content)).setText("缓释");
		query.findViewById(R.id.search_btn).performClick();
		// Search filters the adapter at once, with no reply to wait for.
		assertEquals(2, l.getAdapter().getCount());
		((EditText) query.findViewById(R.id.search_content)).setText("胰岛素");
		query.findViewById(R.id.search_btn).performClick();
		assertEquals(1, l.getAdapter().getCount());
		row(l, 0).findViewById(R.id.select).performClick();
		assertTrue(query.isFinishing());
		// Robolectric does not deliver the picker's result by itself, so the picker's code and
		// Intent are passed to the add screen.
		shadowOf(add).receiveResult(pick.intent, shadowOf(query).getResultCode(), shadowOf(query).getResultIntent());
		assertEquals("胰岛素注射液", text(add, R.id.drug_name));
		// The name is now set, but the days field is still empty.
		refused(add); // no days
		((EditText) add.findViewById(R.id.drug_by_day)).setText("30");
		add.findViewById(R.id.add).performClick();
		waitFor("added", () -> "添加成功".equals(toast()));
		// The new record is appended after the seeded one, at index 1 of the server list.
		DrugPatientInfo d = DrugService.records.get(USER).get(1);
		assertEquals(List.of("胰岛素注射液", "3", "30"), List.of(d.getDrugName(), d.getDose(), d.getCycle()));
		// A successful add clears the form.
		assertEquals("", text(add, R.id.drug_name));

		c.pause().stop().destroy();
		ListView drugs = list(shown(m));
		// Resuming reloads the tab, and the new record, as the newest, is listed first.
		mc.pause().resume(); // back on the drug tab
		waitFor("listed", () -> rows(drugs) == 2);
		assertEquals("胰岛素注射液", text(row(drugs, 0), R.id.drug_name));
		// A fresh add screen suggests only the name added here, not the seeded record's name.
		ListAdapter hints = ((AutoCompleteTextView) Robolectric.buildActivity(DrugAddActivity.class).setup().get().findViewById(R.id.drug_name)).getAdapter();
		assertEquals(1, hints.getCount());
		assertEquals("胰岛素注射液", hints.getItem(0));
	}

	@Test
	public void reloadWithNoMedicationEmptiesTheListAndAReplyAfterLeavingIsDropped() {
		DrugService.records.put(USER, new ArrayList<>(List.of(drug("二甲双胍缓释片", "2", "90", "2024-01-05"))));
		ActivityController<MainActivity> c = drugTab();
		ListView l = list(shown(c.get()));
		waitFor("drugs", () -> rows(l) == 1);
		// Once the server list is empty, the next reload's reply has no records.
		DrugService.records.get(USER).clear();
		c.pause().resume(); // back on the drug tab
		toast("无用药信息");
		DoctorTest.settle();
		assertEquals(0, rows(l));
		// Only footer views remain as children, so no old row view stays on screen.
		assertEquals(l.getFooterViewsCount(), l.getChildCount()); // no row left on the screen
		// The returned latch holds back the type-14 reply until it is counted down.
		CountDownLatch reply = hold("DrugService", "14");
		c.pause().resume(); // the tab asks again, and the user leaves it before the reply
		MainTabsTest.tab(c.get(), R.id.msg, MsgListFragment.class);
		// The reply is let go only after the messages tab has replaced the drug tab, and settle
		// lets it run against the fragment that is gone.
		reply.countDown();
		DoctorTest.settle();
	}

	@Test
	public void catalogueThatDoesNotDecodeThenSearch() {
		answer("DrugService", "13", "<html>error</html>");
		DrugQueryActivity query = Robolectric.buildActivity(DrugQueryActivity.class).setup().get();
		// An undecodable catalogue gives a toast and an empty list, and a later search still finds
		// nothing.
		toast("暂无药品查询目录！");
		((EditText) query.findViewById(R.id.search_content)).setText("缓释");
		query.findViewById(R.id.search_btn).performClick();
		assertEquals(0, ((ListView) query.findViewById(R.id.list_view)).getAdapter().getCount());
	}
}

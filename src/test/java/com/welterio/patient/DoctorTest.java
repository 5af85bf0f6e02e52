/*
 * Robolectric tests of the patient app's doctor screens, run against a stub server that keeps each
 * user's doctor set in UserService.myDoctors and its doctor data in State. Each test seeds that
 * state, logs in, builds an activity and then polls the UI with waitFor, because replies reach the
 * views on the main looper. The app caches its doctor lists in PATIENT_STATIC_VALUES, so reset
 * runs before every test and again mid-test wherever a new MainActivity must reload. The helpers
 * shown, list, rows, reset and settle are package-level because the drug tests import them.
 */
package com.welterio.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;

import com.welterio.data.Doctor;
import com.welterio.patient.activity.doctor.AllDoctorListFragment;
import com.welterio.patient.activity.doctor.DoctorInfoActivity;
import com.welterio.patient.activity.doctor.MyDoctorListFragment;
import com.welterio.patient.activity.doctor.RecommendedDoctorActivity;
import com.welterio.patient.activity.im.TalkActivity;
import com.welterio.patient.activity.main.MainActivity;
import com.welterio.patient.activity.user.LoginActivity;
import com.welterio.patient.util.PATIENT_STATIC_VALUES;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import stubserver.State;
import stubserver.UserService;

public class DoctorTest extends AppTest {
	@Before
	public void resetDoctors() {
		// Runs before each test so that a list cached by an earlier test cannot stand in for the
		// stub server's reply.
		reset();
	}

	/** The app keeps the doctor lists in statics, which outlive a test. */
	static void reset() {
		// Null lists force a new request, and has-more flags set to true let the first page's
		// reply decide whether paging goes on.
		PATIENT_STATIC_VALUES.IS_ALL_DOCTOR = false;
		PATIENT_STATIC_VALUES.MY_DOCTOR_LIST = null;
		PATIENT_STATIC_VALUES.MY_DOCTOR_USER_NAME_LIST = null;
		PATIENT_STATIC_VALUES.MY_DOCTOR_LIST_HAS_MORE = true;
		PATIENT_STATIC_VALUES.MY_DOCTOR_LIST_FIRST_SHOW = true;
		PATIENT_STATIC_VALUES.ALL_DOCTOR_LIST = null;
		PATIENT_STATIC_VALUES.ALL_DOCTOR_LIST_HAS_MORE = true;
	}

	static Fragment shown(MainActivity m) {
		// The fragment in the content container belongs to the current tab and changes when
		// MainActivity switches between my doctors and all doctors, so callers look it up again
		// instead of keeping it.
		return m.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	static ListView list(Fragment f) {
		return (ListView) f.getView().findViewById(R.id.listview);
	}

	static int rows(ListView l) {
		// The adapter also counts the footer, so 10 doctors plus the load-more footer give 11 and
		// rows returns 10; the footer then sits at position rows(l).
		return l.getAdapter().getCount() - l.getFooterViewsCount();
	}

	/** Runs the main looper for half a second, for replies that should change nothing. */
	static void settle() {
		// The deadline is fixed once, so the condition turns true only after 500 ms of polling,
		// during which any late reply can land.
		long end = System.currentTimeMillis() + 500;
		waitFor("settle", () -> System.currentTimeMillis() > end);
	}

	static Set<String> myDoctors() {
		// A user with no entry gets a new empty set that is not stored in the map, so it reads as
		// empty without changing server state.
		return UserService.myDoctors.getOrDefault(USER, new LinkedHashSet<>());
	}

	/** Shows the end of the list, as a user scrolling down and stopping there. */
	static void scrollToEnd(ListView l, AbsListView.OnScrollListener f) {
		// Position rows(l) is the footer, so selecting it brings the end of the list on screen.
		l.setSelection(rows(l));
		// Layout must make the footer the last visible position before the idle event, or the
		// fragment's end-of-list check would not see it.
		waitFor("layout", () -> l.getLastVisiblePosition() == rows(l));
		// The idle state goes straight to the fragment, the scroll listener that decides whether
		// to load the next page.
		f.onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void recommendedDoctorsAfterLoginThenMain() {
		LoginActivity login = login(USER, PASSWORD);
		// The login reply arrives later, so peek, which leaves the start recorded, is polled
		// before getNextStartedActivity takes it.
		waitFor("login", () -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(RecommendedDoctorActivity.class.getName(), next.getComponent().getClassName());
		// Robolectric only records the start, so the next screen is built from the recorded
		// Intent.
		RecommendedDoctorActivity rec = Robolectric.buildActivity(RecommendedDoctorActivity.class, next).setup().get();
		Gallery gallery = rec.findViewById(R.id.gallery);
		waitFor("recommended", () -> gallery.getAdapter().getCount() == 10);
		// The text under the gallery must match the first doctor's description in State.
		waitFor("description", () -> State.doctors.get(0).description.equals(text(rec, R.id.description)));
		assertEquals("张明", text(gallery.getAdapter().getView(0, null, gallery), R.id.name));
		rec.findViewById(R.id.goToMain).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(rec).getNextStartedActivity().getComponent().getClassName());
		// Going to main also finishes the recommended screen.
		assertTrue(rec.isFinishing());
	}

	@Test
	public void myDoctorsListAndRemoveKeepsTheRest() {
		// The LinkedHashSet keeps the seeded order, which the list shows.
		UserService.myDoctors.put(USER, new LinkedHashSet<>(List.of("13800000001", "13800000002")));
		loginDemo();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		ListView l = list(shown(c.get()));
		waitFor("my doctors", () -> rows(l) == 2);
		assertEquals("张明", text(row(l, 0), R.id.name));
		// On a my-doctors row this control removes, after a confirm dialog whose title names the
		// doctor.
		row(l, 0).findViewById(R.id.add_del).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除我的医生 张明？", shadowOf(confirm).getTitle());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("removed", () -> rows(l) == 1);
		assertEquals(Set.of("13800000002"), myDoctors());
		// Coming back to the tab must not bring the removed doctor back from the cached static
		// list.
		c.pause().resume(); // back to the tab
		settle();
		assertEquals(1, rows(l));
		assertEquals("王芳", text(row(l, 0), R.id.name));
	}

	@Test
	public void emptyMyDoctorsSwitchOnceToAllDoctors() {
		// With no doctors seeded, the empty my-doctors list makes MainActivity switch to all
		// doctors.
		loginDemo();
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("all doctors", () -> shown(m) instanceof AllDoctorListFragment);
		m.findViewById(R.id.app_action).performClick(); // back to my doctors
		waitFor("my doctors", () -> shown(m) instanceof MyDoctorListFragment);
		View progress = shown(m).getView().findViewById(R.id.progressBar);
		// With no rows, position 0 is the footer, whose text acts as the refresh button.
		row(list(shown(m)), 0).findViewById(R.id.footer_load_more_text).performClick(); // refresh_list: asks again
		assertEquals(View.VISIBLE, progress.getVisibility());
		waitFor("empty again", () -> progress.getVisibility() == View.GONE);
		// After the second empty reply the tab must stay on my doctors, so the switch happens only
		// once.
		settle();
		assertTrue(shown(m) instanceof MyDoctorListFragment);
		assertEquals(0, rows(list(shown(m))));
	}

	@Test
	public void allDoctorsPagesOf10UntilNoMoreAndSearchByRealName() {
		loginDemo();
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("all doctors", () -> shown(m) instanceof AllDoctorListFragment);
		AllDoctorListFragment f = (AllDoctorListFragment) shown(m);
		ListView l = list(f);
		// Page 1 holds 10 doctors, and the footer at position 10 offers to load more.
		waitFor("page 1", () -> rows(l) == 10);
		assertEquals("加载更多", text(row(l, 10), R.id.footer_load_more_text));
		scrollToEnd(l, f);
		// The second page adds 5, giving 15 in all, and the footer now reports there are no more.
		waitFor("page 2", () -> rows(l) == 15);
		assertEquals("胡斌", text(row(l, 14), R.id.name));
		assertEquals("没有更多了", text(row(l, 15), R.id.footer_load_more_text));
		// With no more pages, scrolling to the end sends nothing.
		scrollToEnd(l, f);
		settle();
		assertEquals(15, rows(l));

		EditText search = f.getView().findViewById(R.id.search_content);
		search.setText("张");
		f.getView().findViewById(R.id.search_btn).performClick();
		waitFor("search", () -> rows(l) == 2);
		assertEquals("张明", text(row(l, 0), R.id.name));
		assertEquals("张丽", text(row(l, 1), R.id.name));
		scrollToEnd(l, f); // no paging while searching
		settle();
		assertEquals(2, rows(l));
		// An empty search restores all 15 rows.
		search.setText("");
		f.getView().findViewById(R.id.search_btn).performClick();
		waitFor("all again", () -> rows(l) == 15);
	}

	@Test
	public void addDoctorFromAllDoctors() {
		loginDemo();
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("all doctors", () -> shown(m) instanceof AllDoctorListFragment);
		ListView l = list(shown(m));
		waitFor("page 1", () -> rows(l) == 10);
		// No doctor is seeded, so row 1 offers to add.
		assertEquals("添加医生", text(row(l, 1), R.id.add_del_text));
		View item = row(l, 1);
		item.findViewById(R.id.add_del).performClick();
		// The label changes at the click, before the server replies, so completion is judged from
		// the cached list below.
		assertEquals("已添加", text(item, R.id.add_del_text));
		waitFor("added", () -> PATIENT_STATIC_VALUES.MY_DOCTOR_USER_NAME_LIST != null
				&& PATIENT_STATIC_VALUES.MY_DOCTOR_USER_NAME_LIST.contains("13800000002"));
		assertEquals(Set.of("13800000002"), myDoctors());
		assertEquals("已添加", text(row(l, 1), R.id.add_del_text));
		// An added doctor's control stops taking clicks, so a second add cannot be sent.
		assertFalse(row(l, 1).findViewById(R.id.add_del).isClickable());
		m.findViewById(R.id.app_action).performClick(); // my doctors
		waitFor("my doctors", () -> shown(m) instanceof MyDoctorListFragment && rows(list(shown(m))) == 1);
		assertEquals("王芳", text(row(list(shown(m)), 0), R.id.name));
	}

	@Test
	public void doctorDetailAddRemoveAndTalk() {
		// One doctor is seeded, so the detail screen opens in the remove state.
		UserService.myDoctors.put(USER, new LinkedHashSet<>(List.of("13800000003")));
		loginDemo();
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView l = list(shown(m));
		waitFor("my doctors", () -> rows(l) == 1);
		row(l, 0).findViewById(R.id.describe).performClick();
		Intent next = shadowOf(m).getNextStartedActivity();
		DoctorInfoActivity info = Robolectric.buildActivity(DoctorInfoActivity.class, next).setup().get();
		assertEquals("刘强", text(info, R.id.realName));
		assertEquals("( 主治医师 )", text(info, R.id.rank));
		assertEquals("市中医院  内分泌科", text(info, R.id.hospitalInfo));
		assertEquals("删除医生", text(info, R.id.addDel));
		// The same button toggles between remove and add, and each step waits for the label to
		// flip after the reply.
		info.findViewById(R.id.addDel).performClick();
		waitFor("removed", () -> "添加医生".equals(text(info, R.id.addDel)));
		assertTrue(myDoctors().isEmpty());
		info.findViewById(R.id.addDel).performClick();
		waitFor("added", () -> "删除医生".equals(text(info, R.id.addDel)));
		assertEquals(Set.of("13800000003"), myDoctors());
		info.findViewById(R.id.talk).performClick();
		Intent talk = shadowOf(info).getNextStartedActivity();
		assertEquals(TalkActivity.class.getName(), talk.getComponent().getClassName());
		// The talk screen gets the Doctor object as a serializable extra.
		assertEquals("13800000003", ((Doctor) talk.getSerializableExtra("doctor")).userName);
	}

	@Test
	public void recommendedDoctorsKeptWhenAReloadDoesNotDecode() {
		loginDemo();
		ActivityController<RecommendedDoctorActivity> c = Robolectric.buildActivity(RecommendedDoctorActivity.class).setup();
		Gallery gallery = c.get().findViewById(R.id.gallery);
		waitFor("recommended", () -> gallery.getAdapter().getCount() == 10);
		// From here the type-40 request is answered with an HTML page, so the reload's reply does
		// not decode.
		answer("UserService", "40", "<html>error</html>");
		c.pause().resume();
		toast("返回值异常");
		// Forces a layout pass so any change to the adapter would show before the asserts.
		gallery.requestLayout();
		settle();
		assertEquals(10, gallery.getAdapter().getCount());
		assertEquals("张明", text(gallery.getSelectedView(), R.id.name));
	}

	@Test
	public void myDoctorsRefreshOnAFailingServerShowsTheListAgain() {
		UserService.myDoctors.put(USER, new LinkedHashSet<>(List.of("13800000001", "13800000002")));
		loginDemo();
		MainActivity m = openMain().get();
		ListView l = list(shown(m));
		waitFor("my doctors", () -> rows(l) == 2);
		// A null answer makes the type-14 refresh fail; after the toast the progress bar must be
		// hidden and the list shown again.
		answer("UserService", "14", null);
		View progress = shown(m).getView().findViewById(R.id.progressBar);
		// With two rows, the footer sits at position 2.
		row(l, 2).findViewById(R.id.footer_load_more_text).performClick(); // refresh_list
		toast("网络异常");
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals(View.VISIBLE, l.getVisibility());
	}

	/** Waits for the next toast (the reply comes back on the main looper) and returns its text. */
	static String nextToast() {
		// The same failure text can appear several times in one test, so a new toast is detected
		// by the count going up, not by its text.
		int n = ShadowToast.shownToastCount();
		waitFor("toast", () -> ShadowToast.shownToastCount() > n);
		return toast();
	}

	@Test
	public void removeOrAddWithRepliesThatDoNotDecodeFails() {
		UserService.myDoctors.put(USER, new LinkedHashSet<>(List.of("13800000001")));
		// Both types are answered with HTML before login, so the remove and add requests that
		// follow fail to decode.
		answer("UserService", "18", "<html>error</html>");
		answer("UserService", "17", "<html>error</html>");
		loginDemo();
		MainActivity m = openMain().get();
		ListView l = list(shown(m));
		waitFor("my doctors", () -> rows(l) == 1);
		row(l, 0).findViewById(R.id.add_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("操作失败", nextToast());
		assertEquals(1, rows(l));

		row(l, 0).findViewById(R.id.describe).performClick();
		DoctorInfoActivity info = Robolectric.buildActivity(DoctorInfoActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
		info.findViewById(R.id.addDel).performClick();
		assertEquals("操作失败", nextToast());
		assertEquals("删除医生", text(info, R.id.addDel));

		m.findViewById(R.id.app_action).performClick(); // all doctors
		waitFor("all doctors", () -> shown(m) instanceof AllDoctorListFragment && rows(list(shown(m))) == 10);
		row(list(shown(m)), 1).findViewById(R.id.add_del).performClick();
		assertEquals("操作失败", nextToast());
		// On the all-doctors list the label changes at the click, so after the failure it must
		// read add again.
		assertEquals("添加医生", text(row(list(shown(m)), 1), R.id.add_del_text));
	}

	@Test
	public void leavingBeforeTheRemoveOrAddReply() {
		UserService.myDoctors.put(USER, new LinkedHashSet<>(List.of("13800000001")));
		loginDemo();
		ActivityController<MainActivity> c = openMain();
		ListView l = list(shown(c.get()));
		waitFor("my doctors", () -> rows(l) == 1);
		row(l, 0).findViewById(R.id.add_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The screen is destroyed before the remove reply, yet the server still applies the
		// removal.
		c.pause().stop().destroy();
		waitFor("removed", () -> myDoctors().isEmpty());
		settle();

		// The cached lists still hold the doctor from before the removal; clearing them makes the
		// new MainActivity ask again, find none and open all doctors.
		reset();
		ActivityController<MainActivity> all = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor("all doctors", () -> shown(all.get()) instanceof AllDoctorListFragment && rows(list(shown(all.get()))) == 10);
		row(list(shown(all.get())), 1).findViewById(R.id.add_del).performClick();
		all.pause().stop().destroy();
		waitFor("added", () -> myDoctors().equals(Set.of("13800000002")));
		// Runs the looper long enough for the add reply to reach the destroyed screen.
		settle(); // the late replies find their screens gone
	}
}

/*
 * Tests the message centre. It covers notices posted for the demo patient, the history fetched
 * when the main screen opens, notices that arrive later, and how both appear in the msg tab and in
 * MsgListActivity. It also covers opening a notice's article and clearing the list. PushTest
 * shares the static helpers. resetMessageCentre wipes process-wide message state. notice posts to
 * MessageCenterService. shown, msgTab and msgTabRows read what a list displays. Loading happens in
 * the background, so the tests poll with waitFor rather than asserting right after a click.
 */
package com.welterio.patient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.welterio.patient.activity.doctor.AllDoctorListFragment;
import com.welterio.patient.activity.drug.DrugListFragment;
import com.welterio.patient.activity.main.MainActivity;
import com.welterio.patient.activity.main.SettingsActivity;
import com.welterio.patient.activity.msg.MsgListActivity;
import com.welterio.patient.activity.msg.MsgListFragment;
import com.welterio.patient.activity.msg.WebActivity;
import com.welterio.patient.db.DBHelper;
import com.welterio.patient.db.DBManager;
import com.welterio.patient.util.PATIENT_STATIC_VALUES;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.IntStream;

import stubserver.StubServer;


/** The message centre: notices the system posts to the patient. */
public class MessageTest extends AppTest {
	static final String ARTICLE = "http://127.0.0.1:28373/files/article.html";

	@Before
	public void resetMessages() {
		resetMessageCentre();
	}

	static void resetMessageCentre() {
		PATIENT_STATIC_VALUES.MSG_LIST = null;
		PATIENT_STATIC_VALUES.MSG_HISTORY_LIST.clear();
		PATIENT_STATIC_VALUES.HAS_NEW_MSG = false;
		PATIENT_STATIC_VALUES.IS_GO_MSG_TAB = false;
		PATIENT_STATIC_VALUES.HAS_MSG_CENTER_NOTICE_BY_MSG_COMPONENT = false;
		DBHelper.dbHelper = null;	// the app's DB of this test's data dir
	}

	/** The system posts a notice to the demo patient ("" for no article). */
	static void notice(String content, String articleUrl) {
		// The arguments after the service name are name/value pairs. Here they make a notice
		// addressed to USER, and its articleUrl may be empty.
		post("MessageCenterService", "type", "notice", "patientUserName", USER, "content", content, "articleUrl", articleUrl);
	}

	/** The contents of the notices a message list shows. */
	static Set<String> shown(ListView l) {
		// A TreeSet makes comparisons ignore row order. It also merges duplicates, so two notices
		// with the same content count as one.
		Set<String> s = new TreeSet<>();
		// The adapter's count includes footer views, so subtracting getFooterViewsCount keeps
		// footers out. For example, 3 notices plus 1 footer give a count of 4, and rows 0 to 2 are
		// read.
		for (int i = 0; i < l.getAdapter().getCount() - l.getFooterViewsCount(); i++) {
			s.add(text(row(l, i), R.id.msg_content));
		}
		return s;
	}

	/** Logs in, opens the main screen, which fetches the notice history (type 2), and waits for it. */
	static MainActivity mainWithHistory(int notices) {
		loginDemo();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The wait ends only when the size equals notices exactly. Callers therefore pass the
		// number of notices posted before this call.
		waitFor("history", () -> PATIENT_STATIC_VALUES.MSG_HISTORY_LIST.size() == notices);
		return main;
	}

	@Test
	public void historyAndNewNoticesInMsgTabAndMsgListWithArticle() {
		notice("按时测量血糖", "");
		notice("控糖饮食知识", ARTICLE);
		MainActivity main = mainWithHistory(2);
		// This notice is posted after the history has loaded, so it can only reach the lists as a
		// new notice and not through the history fetch.
		notice("下周复诊", "");
		Set<String> all = new TreeSet<>(List.of("按时测量血糖", "控糖饮食知识", "下周复诊"));

		ListView tab = msgTab(main).findViewById(R.id.listview);	// the msg tab: history plus the new notice (type 6)
		waitFor("new notice", () -> shown(tab).equals(all));
		assertEquals(3, new DBManager(main).queryHistoryMsgCenter().size());	// stored in message_center

		// MsgListActivity is built from the intent the settings screen's message entry actually
		// started, so the test follows the real navigation.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.setting_msg).performClick();
		MsgListActivity msgs = Robolectric.buildActivity(MsgListActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		ListView l = msgs.findViewById(R.id.listview);
		waitFor("message centre", () -> shown(l).equals(all));
		// Takes the first of the three rows whose msg_more marker is visible. findFirst().get()
		// throws if no row has it, which fails the test.
		IntStream.range(0, 3).mapToObj(i -> row(l, i)).filter(r -> r.findViewById(R.id.msg_more).getVisibility() == View.VISIBLE)
				.findFirst().get().findViewById(R.id.describe).performClick();	// the one with an article
		WebActivity article = Robolectric.buildActivity(WebActivity.class, shadowOf(msgs).getNextStartedActivity()).setup().get();
		assertEquals("控糖饮食知识", text(article, R.id.app_title));
		assertEquals(ARTICLE, shadowOf((WebView) article.findViewById(R.id.web_view)).getLastLoadedUrl());
	}

	/** Opens the msg tab and returns its fragment's view. */
	static View msgTab(MainActivity main) {
		MainTabsTest.tab(main, R.id.msg, MsgListFragment.class);
		// Returns the fragment's root view, so callers can look up the list and progress bar
		// inside it.
		return DoctorTest.shown(main).getView();
	}

	/** The rows of the msg tab's list, once it has loaded. */
	static int msgTabRows(MainActivity main) {
		View tab = msgTab(main);
		// Rows are counted only after the progress bar is GONE. Otherwise a list still loading
		// would read as zero rows.
		waitFor("loaded", () -> tab.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		ListView l = tab.findViewById(R.id.listview);
		return l.getAdapter().getCount() - l.getFooterViewsCount();
	}

	@Test
	public void historyThatFailedOnTheFirstOpenIsFetchedOnTheNext() {
		notice("按时测量血糖", "");
		// The real handler is saved before answer replaces it, so it can be put back once the
		// first open has failed.
		StubServer.Service real = StubServer.SERVICES.get("/EDHTTPInterface2.0/MessageCenterService");
		// Request type 2, the history fetch, gets a null answer, so the first open's fetch fails.
		answer("MessageCenterService", "2", null);
		loginDemo();
		ActivityController<MainActivity> c = openMain();
		// A failed fetch leaves nothing visible to wait on, so the test waits for the
		// QueryHistoryMsg thread to end. Only then does it restore the server, so the failing
		// request cannot see the real handler.
		waitFor("the failed history request", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().endsWith("MainActivity$QueryHistoryMsg")));
		StubServer.SERVICES.put("/EDHTTPInterface2.0/MessageCenterService", real);	// the server answers again
		// Pausing and resuming starts the second fetch. It then returns the single notice posted
		// before the failure.
		c.pause().resume();
		waitFor("history", () -> PATIENT_STATIC_VALUES.MSG_HISTORY_LIST.size() == 1);
	}

	@Test
	public void noticesOfThisSessionShowOnceAndClearFromTheMsgTabAfterAnotherTab() {
		loginDemo();
		ActivityController<MainActivity> c = openMain();
		notice("按时测量血糖", "");
		notice("下周复诊", "");
		// The drug tab is opened first, so the msg tab is entered from another tab rather than
		// being the one already shown.
		MainTabsTest.tab(c.get(), R.id.drug, DrugListFragment.class);
		assertEquals(2, msgTabRows(c.get()));
		c.pause().stop().restart().start().resume();	// to settings and back
		waitFor("history", () -> PATIENT_STATIC_VALUES.MSG_HISTORY_LIST.size() == 2);
		MainTabsTest.tab(c.get(), R.id.doctor, AllDoctorListFragment.class);
		// The count is still 2, not 4: the session's notices and the history fetched again on
		// resume are not listed twice.
		assertEquals(2, msgTabRows(c.get()));

		c.get().findViewById(R.id.app_action).performClick();	// 清空消息
		// The clear is confirmed with the dialog's positive button. Clearing finishes in the
		// background, so the test polls the static history until it is empty.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("cleared", () -> PATIENT_STATIC_VALUES.MSG_HISTORY_LIST.isEmpty());
		assertEquals(0, msgTabRows(c.get()));
	}

	@Test
	public void clearedMessagesStayClearedAfterReturn() {
		notice("按时测量血糖", "");
		mainWithHistory(1);
		notice("下周复诊", "");
		ActivityController<MsgListActivity> c = Robolectric.buildActivity(MsgListActivity.class).setup();
		ListView l = c.get().findViewById(R.id.listview);
		waitFor("notices", () -> shown(l).size() == 2);

		c.get().findViewById(R.id.app_action).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("cleared", () -> shown(l).isEmpty());

		c.pause().stop().restart().start().resume();	// back to the list
		View progress = c.get().findViewById(R.id.progressBar);
		waitFor("reload", () -> progress.getVisibility() == View.GONE);
		assertEquals(0, shown(l).size());
		// The database table is checked as well, so a later reload from storage cannot bring the
		// cleared notices back.
		assertEquals(0, new DBManager(RuntimeEnvironment.getApplication()).queryHistoryMsgCenter().size());
	}
}

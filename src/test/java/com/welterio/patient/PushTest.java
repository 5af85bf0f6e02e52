/*
 * Tests PushService. Each poll logs in to the push server with the stored password and turns
 * pending chat messages and notices into system notifications. Tapping a notification opens
 * TalkActivity or MsgListActivity, and the poll records which doctors have new messages. @Before
 * clears the static state the service uses and fakes a running task whose top activity is
 * SettingsActivity. @After destroys the service and any chat screen, so no poll thread or open
 * activity reaches the next test.
 */
package com.welterio.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.welterio.app.utils.NotificationSender;
import com.welterio.cmd.async.MINAResolver;
import com.welterio.patient.activity.doctor.DoctorDAL;
import com.welterio.patient.activity.im.TalkActivity;
import com.welterio.patient.activity.main.SettingsActivity;
import com.welterio.patient.activity.msg.MsgListActivity;
import com.welterio.patient.service.PushService;
import com.welterio.patient.service.PushThread;
import com.welterio.patient.util.PATIENT_STATIC_VALUES;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import stubserver.StubServer;

/** Push notifications: PushService polls the MINA push server (stand-in) and raises notifications. */
public class PushTest extends AppTest {
	static final String ZHANG = ChatTest.ZHANG, WANG = ChatTest.WANG;
	ServiceController<PushService> push;
	ActivityController<TalkActivity> chat;

	@Before
	public void resetPush() {
		// Clearing the cached manager makes NotificationSender look it up again from this test's
		// application. Otherwise notification(id) would query a manager that never received the
		// notifications.
		ReflectionHelpers.setStaticField(NotificationSender.class, "notificationMgr", null);	// this test's manager
		DoctorDAL.getDoctorNameWithNewMsg().clear();
		PATIENT_STATIC_VALUES.MY_DOCTOR_LIST = null;
		MessageTest.resetMessageCentre();
		// the app is open in Settings: the top activity decides how a push is shown
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), SettingsActivity.class);
		// The top activity decides how a push is shown, so tests that need a different case, such
		// as no screen open, override this task list.
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
	}

	@After
	public void stopPush() {
		if (push != null) {
			push.destroy();
		}
		if (chat != null) {
			chat.pause().stop().destroy();
		}
	}

	static Stream<Thread> threads() {
		return Thread.getAllStackTraces().keySet().stream();
	}

	/** PushService started (its thread polls at once, then sleeps a minute); returns when that poll is handled. */
	void poll() {
		// stopPush runs first, so each poll uses a fresh service and only one PushThread is
		// running. The wait ends when that thread is sleeping in TIMED_WAITING and no MINAResolver
		// thread remains. idle then runs the main-thread work the poll posted.
		stopPush();
		push = Robolectric.buildService(PushService.class).create().startCommand(0, 1);
		waitFor("push poll", () -> threads().anyMatch(t -> t instanceof PushThread && t.getState() == Thread.State.TIMED_WAITING)
				&& threads().noneMatch(t -> t instanceof MINAResolver));
		idle();
	}

	static Notification notification(int id) {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(id);
	}

	static List<String> shown(Notification n) {
		return List.of(n.extras.getString(Notification.EXTRA_TITLE), n.extras.getString(Notification.EXTRA_TEXT));
	}

	/** Taps a notification: the activity it starts. */
	static Intent tap(Notification n) throws Exception {
		n.contentIntent.send();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void chatMessageAndNoticeRaiseNotificationsThatOpenTheirScreens() throws Exception {
		loginDemo();
		ChatTest.say(ZHANG, "明天来复诊");
		MessageTest.notice("新的控糖文章", "");
		poll();
		// The chat notification's id is the doctor user name's hashCode, one per doctor; the
		// notice uses the fixed id 7.
		assertEquals(List.of("张明", "明天来复诊"), shown(notification(ZHANG.hashCode())));
		assertEquals(List.of("消息中心", "[新消息]"), shown(notification(7)));
		assertEquals(List.of(ZHANG), DoctorDAL.getDoctorNameWithNewMsg());	// the doctor's red spot

		// tap sends the notification's PendingIntent and reads the activity it started, and that
		// intent then builds the chat.
		chat = Robolectric.buildActivity(TalkActivity.class, tap(notification(ZHANG.hashCode()))).setup();
		TextView title = chat.get().findViewById(R.id.app_title);
		waitFor("doctor", () -> title.getText().toString().equals("张明"));
		waitFor("chat", () -> ChatTest.bubbles(chat.get()).equals(List.of("doctor: 明天来复诊")));

		MsgListActivity msgs = Robolectric.buildActivity(MsgListActivity.class, tap(notification(7))).setup().get();
		ListView l = msgs.findViewById(R.id.listview);
		waitFor("notice", () -> MessageTest.shown(l).equals(Set.of("新的控糖文章")));
	}

	@Test
	public void chatMessageIsNotifiedWithNoScreenOpen() {
		// With an empty task list there is no top activity, and the chat message must still be
		// notified.
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of());
		loginDemo();
		ChatTest.say(ZHANG, "明天来复诊");
		poll();
		assertEquals(List.of("张明", "明天来复诊"), shown(notification(ZHANG.hashCode())));
	}

	@Test
	public void pushLoginNeedsThePasswordAndDeliversEachMessageOnce() throws Exception {
		loginDemo();
		ChatTest.say(ZHANG, "第一条");
		PATIENT_STATIC_VALUES.PASSWORD = "wrong";
		poll();
		// The same message is delivered by the next poll, once the correct password is restored.
		assertTrue(DoctorDAL.getDoctorNameWithNewMsg().isEmpty());	// password_wrong: nothing is sent, the message waits
		PATIENT_STATIC_VALUES.PASSWORD = PASSWORD;
		poll();
		assertEquals(List.of(ZHANG), DoctorDAL.getDoctorNameWithNewMsg());
		ChatTest.say(WANG, "第二条");
		poll();
		assertEquals(List.of(ZHANG, WANG), DoctorDAL.getDoctorNameWithNewMsg());	// the first not again
		assertEquals(List.of("王芳", "第二条"), shown(notification(WANG.hashCode())));
		// Both notifications remain under separate ids. Each tap yields its own doctor's user name
		// extra, not that of the last notification raised.
		assertEquals(WANG, tap(notification(WANG.hashCode())).getStringExtra("doctorUserName"));	// each opens its own chat
		assertEquals(ZHANG, tap(notification(ZHANG.hashCode())).getStringExtra("doctorUserName"));
	}

	@Test
	public void pollsOfAnUnreachablePushServerReleaseTheirConnectors() {
		loginDemo();
		// Stopping the server makes every poll's connection attempt fail.
		StubServer.stop();
		poll();
		// The baseline is taken after one failed poll, so the service's own threads are counted.
		// Two more failed polls must leave no extra threads, and the wait gives their connector
		// threads time to end.
		long before = threads().count();
		poll();
		poll();
		waitFor("the failed connectors' threads to end", () -> threads().count() <= before);
	}
}

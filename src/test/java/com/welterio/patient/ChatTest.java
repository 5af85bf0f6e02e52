/*
 * Robolectric tests drive the patient's chat with a doctor end to end against the stub server.
 * Each test logs in the demo patient, seeds messages or failures on the server, opens TalkActivity
 * through the doctor's detail screen, and then reads the bubbles in msgContainer and the messages
 * the server stored. The chat controller is kept in a field so that each test's chat is torn down
 * afterwards, and the patient's doctor list is cleared before each test. Picture tests register
 * Media as the provider the photo box reads. The Mic shadow makes the recorder fail on start or
 * stop.
 */
package com.welterio.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welterio.common.utils.HttpUtils;
import com.welterio.data.Doctor;
import com.welterio.data.Message;
import com.welterio.patient.activity.doctor.DoctorInfoActivity;
import com.welterio.patient.activity.im.ImagePagerActivity;
import com.welterio.patient.activity.im.TalkActivity;
import com.welterio.patient.util.PATIENT_STATIC_VALUES;
import com.welterio.photobox.PhotoBoxActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import stubserver.ConsultService;
import stubserver.State;

/** Chat with a doctor in TalkActivity; the doctor's side is played through the stand-in's ConsultService type "doctor". */
public class ChatTest extends AppTest {
	/**
	 * Doctor user names, looked up in State.doctors. ZHANG's chat is the one opened; WANG only
	 * sends a message that must not appear in it.
	 */
	static final String ZHANG = "13800000001", WANG = "13800000002";
	/**
	 * Set by open, so that closeChat can destroy the activity. JUnit makes a new instance per
	 * test, so this stays null in a test that never opens a chat.
	 */
	ActivityController<TalkActivity> chat;

	@Before
	public void resetChat() {
		// Without this, a doctor added by an earlier test's first message would already be listed,
		// and the isMyDoctor check in the send test would prove nothing.
		PATIENT_STATIC_VALUES.MY_DOCTOR_LIST = null;
	}

	@After
	public void closeChat() {
		if (chat != null) {
			chat.pause().stop().destroy();	// ends its 5 s poll
		}
	}

	/** The doctor sends the demo patient a text. */
	static void say(String doctor, String text) {
		// Each call stores one more message from that doctor to the demo patient. The chat picks
		// it up as history, or through its poll if it is already open.
		post("ConsultService", "type", "doctor", "doctorUserName", doctor, "patientUserName", USER, "content", text);
	}

	static File file(String name, String content) throws Exception {
		// The file is written where the app can read it by path. Later checks compare this content
		// with what the server serves back.
		File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
		Files.writeString(f.toPath(), content);
		return f;
	}

	static Doctor doctor(String userName) {
		// The get() throws NoSuchElementException for a user name that no stub doctor has.
		return State.doctors.stream().filter(d -> d.userName.equals(userName)).findFirst().get();
	}

	/** Opens the chat as a user does: the doctor's detail, then "talk". */
	TalkActivity open(String doctor) {
		// The doctor object goes in as the "doctor" extra. The talk click then builds
		// TalkActivity's intent, which is replayed as it was started.
		Intent detail = new Intent(RuntimeEnvironment.getApplication(), DoctorInfoActivity.class).putExtra("doctor", doctor(doctor));
		DoctorInfoActivity info = Robolectric.buildActivity(DoctorInfoActivity.class, detail).setup().get();
		info.findViewById(R.id.talk).performClick();
		chat = Robolectric.buildActivity(TalkActivity.class, shadowOf(info).getNextStartedActivity()).setup();
		return chat.get();
	}

	static List<View> bubbleViews(TalkActivity t) {
		ViewGroup c = t.findViewById(R.id.msgContainer);
		// Children without a send_text view are skipped, so the list holds only message bubbles in
		// screen order.
		return IntStream.range(0, c.getChildCount()).mapToObj(c::getChildAt).filter(v -> v.findViewById(R.id.send_text) != null).toList();	// no time stamps
	}

	/** The bubbles as the user sees them: who (doctor on the left) and what. */
	static List<String> bubbles(TalkActivity t) {
		// A left-gravity bubble is the doctor's, and any other is the user's. The content is the
		// text if send_text is visible, else "[picture]" if send_img is, else "[voice]". For
		// example, a left bubble with visible text "hi" gives "doctor: hi".
		return bubbleViews(t).stream().map(v -> ((((LinearLayout) v).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT ? "doctor: " : "me: ")
				+ (v.findViewById(R.id.send_text).getVisibility() == View.VISIBLE ? ((TextView) v.findViewById(R.id.send_text)).getText()
						: v.findViewById(R.id.send_img).getVisibility() == View.VISIBLE ? "[picture]" : "[voice]")).toList();
	}

	static Message lastOnServer() {
		// Throws IndexOutOfBoundsException if the server has stored no message yet.
		return ConsultService.messages.get(ConsultService.messages.size() - 1);
	}

	static String get(String url) throws Exception {
		// Reads the whole body and decodes it with the platform's default charset.
		return new String(new URL(url).openStream().readAllBytes());
	}

	@Test
	public void historyThenNewDoctorMessagesByPoll() {
		loginDemo();
		say(ZHANG, "最近血糖怎样？");
		say(WANG, "另一位医生的消息");
		TalkActivity t = open(ZHANG);
		assertEquals("张明", text(t, R.id.app_title));
		waitFor("history", () -> bubbles(t).equals(List.of("doctor: 最近血糖怎样？")));
		say(ZHANG, "记得按时吃药");
		// The chat is already open here, so this second message can only arrive through the poll.
		waitFor("poll", () -> bubbles(t).equals(List.of("doctor: 最近血糖怎样？", "doctor: 记得按时吃药")));
	}

	@Test
	public void sendTextRefusesEmptyAndOverLong() {
		loginDemo();
		TalkActivity t = open(ZHANG);
		EditText in = t.findViewById(R.id.sendContent);
		View send = t.findViewById(R.id.send);
		// 141 characters is one over the 140 the toast names.
		in.setText("长".repeat(141));
		send.performClick();
		assertEquals("文字一次性不超过140个字", toast());
		in.setText("");
		// With empty input the send button is hidden. performClick still runs its listener, so the
		// empty-message toast can be checked.
		assertEquals(View.GONE, send.getVisibility());
		send.performClick();
		assertEquals("不能发送空信息", toast());

		in.setText("今天空腹血糖6.1");
		send.performClick();
		waitFor("sent", () -> bubbles(t).equals(List.of("me: 今天空腹血糖6.1")));
		assertEquals("", in.getText().toString());
		assertEquals(List.of(USER, ZHANG, "今天空腹血糖6.1"), List.of(lastOnServer().senderUserName, lastOnServer().receiverUserName, lastOnServer().content));
		assertTrue(PATIENT_STATIC_VALUES.isMyDoctor(doctor(ZHANG)));	// added after the first message

		// The server's reply to ConsultService type 4 is made an HTML page, so this send fails.
		// The text stays in the input and no bubble is added.
		answer("ConsultService", "4", "<html>error</html>");
		in.setText("再说一句");
		send.performClick();
		toast("发送失败，稍候再试");
		assertEquals("再说一句", in.getText().toString());
		assertEquals(List.of("me: 今天空腹血糖6.1"), bubbles(t));
	}

	@Test
	public void sendPictureFromPhotoBoxAndViewIt() throws Exception {
		File pic = file("pic.png", "a picture");
		loginDemo();
		TalkActivity t = open(ZHANG);
		View spinner = sendPicture(t, pic);
		assertEquals(List.of("me: [picture]"), bubbles(t));
		waitFor("uploaded", () -> spinner.getVisibility() == View.GONE);
		// Pictures are stored as message type 2, and voice clips below as type 3.
		assertEquals(2, lastOnServer().msgType);
		assertEquals("a picture", get(lastOnServer().imgPath));

		bubbleViews(t).get(0).findViewById(R.id.send_img).performClick();
		ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, shadowOf(t).getNextStartedActivity()).setup().get();
		// The pager is given the local file's URL, not the uploaded one, and shows it as its one
		// page.
		assertEquals(List.of("file://" + pic.getPath()), pager.getIntent().getStringArrayListExtra("imageUrls"));
		assertEquals(1, ((ViewGroup) pager.findViewById(R.id.pager)).getChildCount());
	}

	/** Picks the phone's one picture, pic, in PhotoBoxActivity and sends it: the spinner over it while it uploads. */
	static View sendPicture(TalkActivity t, File pic) {
		// pic is the only path Media lists once it is registered under the authority "media".
		Media.paths = List.of(pic.getPath());
		Robolectric.setupContentProvider(Media.class, "media");
		t.findViewById(R.id.extend).performClick();
		t.findViewById(R.id.addImg).performClick();
		Intent pick = shadowOf(t).getNextStartedActivityForResult().intent;
		PhotoBoxActivity box = Robolectric.buildActivity(PhotoBoxActivity.class, pick).setup().get();
		GridView g = box.findViewById(R.id.photoBox);
		// Waits until the grid has laid out its second cell, the one whose checkbox is clicked
		// next.
		waitFor("grid", () -> g.getLastVisiblePosition() == 1);
		g.getChildAt(1).findViewById(R.id.photobox_chkBox).performClick();
		box.findViewById(R.id.finishBtn).performClick();
		// Robolectric does not deliver results between activities, so the photo box's result is
		// handed to the chat by hand.
		shadowOf(t).receiveResult(pick, shadowOf(box).getResultCode(), shadowOf(box).getResultIntent());
		// The upload spinner is tagged with the picture's path.
		return t.findViewById(R.id.scrollView).findViewWithTag(pic.getPath());
	}

	@Test
	public void pictureUploadToAStalledServerFailsAfterItsReadTimeout() throws Exception {
		File pic = file("pic.png", "a picture");
		loginDemo();
		hold("ConsultService", "23");	// the server stalls on the upload (until the test ends)
		TalkActivity t = open(ZHANG);
		View spinner = sendPicture(t, pic);
		Thread.sleep(25000);	// the upload waits 30 s for the reply
		// After the 25 s sleep, waitFor covers the rest of the upload's wait.
		waitFor("the upload given up", () -> spinner.getVisibility() == View.GONE);
		assertEquals("网络异常", toast());
	}

	@Test
	public void sendVoiceClipAndPlayDoctorVoice() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		loginDemo();
		// The doctor's clip is posted straight to the server as a multipart upload. A reply
		// containing status 1 means it was stored.
		assertTrue(HttpUtils.executePostWithFile(State.url("/EDHTTPInterface2.0/ConsultService"),	// the doctor's voice message
				Map.of("type", "doctor", "doctorUserName", ZHANG, "patientUserName", USER), "voice", file("doctor.3gp", "clip")).contains("\"status\":1"));
		TalkActivity t = open(ZHANG);
		waitFor("doctor's voice", () -> bubbles(t).equals(List.of("doctor: [voice]")));
		View doctorVoice = bubbleViews(t).get(0);
		// voice_time appears once the clip has been fetched, and only then is it clicked.
		waitFor("downloaded", () -> doctorVoice.findViewById(R.id.voice_time).getVisibility() == View.VISIBLE);
		doctorVoice.findViewById(R.id.voiceImg).performClick();
		assertTrue(((AnimationDrawable) doctorVoice.findViewById(R.id.voiceImg).getBackground()).isRunning());	// playing

		t.findViewById(R.id.switchMode).performClick();
		View hold = t.findViewById(R.id.voice);
		assertEquals(View.VISIBLE, hold.getVisibility());
		// A press followed by a long click starts the recording, as a finger held down would.
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		hold.performLongClick();
		assertEquals("开始录音", toast());
		Files.writeString(new File((String) ReflectionHelpers.getField(t, "voiceFilePath")).toPath(), "my clip");	// the microphone's part
		// Lifting the finger 10 ms later ends the recording and sends the clip.
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 0, 0));
		waitFor("voice sent", () -> bubbles(t).equals(List.of("doctor: [voice]", "me: [voice]")));
		assertEquals(3, lastOnServer().msgType);
		assertEquals("my clip", get(lastOnServer().voicePath));
	}

	/** The device's microphone: busy, it can't start; stopped before any sound came, it throws as a device does. */
	@Implements(MediaRecorder.class)
	public static class Mic extends ShadowMediaRecorder {
		/**
		 * Static, so that the test can set it before each press on whatever instance Robolectric
		 * creates.
		 */
		static boolean busy;

		@Implementation
		protected void start() {
			if (busy) {
				throw new RuntimeException("start failed.");
			}
			super.start();
		}

		@Implementation
		protected void stop() {
			// The output file exists only if something was written to it, so a stop before any
			// sound throws.
			if (!new File(getOutputPath()).isFile()) {
				throw new RuntimeException("stop failed.");
			}
			super.stop();
		}
	}

	@Test
	@Config(shadows = Mic.class)
	public void voiceNotRecordedWhileTheMicIsBusyOrReleasedAtOnceIsNotSent() {
		loginDemo();
		TalkActivity t = open(ZHANG);
		t.findViewById(R.id.switchMode).performClick();
		View hold = t.findViewById(R.id.voice);
		// Busy makes start fail. Not busy lets start succeed, but nothing is written, so stop
		// throws. Both must end in the same toast and no bubble.
		for (boolean busy : new boolean[] {true, false}) {
			Mic.busy = busy;
			hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			hold.performLongClick();
			hold.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 0, 0));
			assertEquals("录音失败", toast());
			assertEquals(View.VISIBLE, t.findViewById(R.id.scrollView).getVisibility());
		}
		// Runs pending main-looper tasks, so that a late send would show up before the empty
		// check.
		idle();
		assertEquals(List.of(), bubbles(t));
	}
}

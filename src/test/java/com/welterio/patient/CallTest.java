package com.welterio.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.View;

import com.speedtong.sdk.ECDevice;
import com.welterio.patient.video.CCPHelper;
import com.welterio.patient.video.CallAnswerActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.Timer;
import java.util.TimerTask;

/** A doctor's video call, through the VoIP SDK stand-in (ECDevice.incomingCall plays the doctor). */
public class CallTest extends AppTest {
	@Before
	public void resetVoip() {
		ReflectionHelpers.setStaticField(CCPHelper.class, "sInstance", null);	// bound to this test's App
	}

	/** The doctor calls the logged-in demo patient: the call screen, set up. */
	static ActivityController<CallAnswerActivity> ring() throws Exception {
		loginDemo();	// registers with the VoIP service
		idle();	// initial -> onInitialized -> login -> onConnect
		ECDevice.incomingCall("call-1", "voip-doctor", ChatTest.ZHANG);	// fires CCPHelper's PendingIntent
		return Robolectric.buildActivity(CallAnswerActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
	}

	@Test
	public void answerDoctorsCallSeeTrafficAndRelease() throws Exception {
		CallAnswerActivity call = ring().get();
		Vibrator vibrator = (Vibrator) call.getSystemService(Context.VIBRATOR_SERVICE);
		waitFor("caller", () -> text(call, R.id.name).equals("张明"));	// UserService type 12
		assertTrue(shadowOf(vibrator).isVibrating());
		waitFor("traffic", () -> text(call, R.id.sendRatio).equals("24kb/s") && text(call, R.id.receiveRatio).equals("36kb/s"));

		call.findViewById(R.id.acceptCall).performClick();
		assertEquals(View.GONE, call.findViewById(R.id.cover).getVisibility());
		waitFor("answered", () -> !shadowOf(vibrator).isVibrating());	// onCallEvents: ECallAnswered
		call.findViewById(R.id.releaseCall).performClick();
		waitFor("closed", call::isFinishing);	// onCallEvents: ECallReleased, closed after 2 s
		assertFalse("对方已挂断".equals(toast()));
		((Timer) ReflectionHelpers.getField(call, "timer")).cancel();	// not destroyed here
	}

	@Test
	public void ringingStopsWhenTheScreenGoesAndAlertingAgainDoesNotLeaveARing() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));	// the ringtone
		ActivityController<CallAnswerActivity> c = ring();
		MediaPlayer first = ReflectionHelpers.getField(c.get(), "mMediaPlayer");
		assertTrue(first.isPlaying());
		c.get().OnCallAlerting(null);	// the SDK reports alerting again
		MediaPlayer second = ReflectionHelpers.getField(c.get(), "mMediaPlayer");
		assertFalse(first.isPlaying());
		assertTrue(second.isPlaying());

		Vibrator vibrator = (Vibrator) c.get().getSystemService(Context.VIBRATOR_SERVICE);
		Timer timer = ReflectionHelpers.getField(c.get(), "timer");
		c.pause().stop().destroy();	// gone while still ringing
		assertFalse(second.isPlaying());
		assertFalse(shadowOf(vibrator).isVibrating());
		assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {	// cancelled: polls no more
			@Override
			public void run() {
			}
		}, 0));
	}
}

/*
 * Tests the settings screen and what it opens: each entry's target activity, the about page, the
 * new-message badge, balance and top-up, and feedback. It also tests the update check the splash
 * screen runs. The settings helper logs in before opening the screen. balance refetches the
 * balance. splash sets State's offered version and force flag before building SplashActivity.
 * confirmFirst, downloads and movesOn step through the update dialogs. Tests that change static
 * fields, such as HAS_NEW_MSG and PayTask.answer, restore them in finally, so a failed assertion
 * does not carry them into later tests.
 */
package com.welterio.patient;

import static com.welterio.patient.AccountTest.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.welterio.patient.activity.main.AboutActivity;
import com.welterio.patient.activity.main.BadgeView;
import com.welterio.patient.activity.main.FeedBackActivity;
import com.welterio.patient.activity.main.IndexActivity;
import com.welterio.patient.activity.main.PayActivity;
import com.welterio.patient.activity.main.SettingsActivity;
import com.welterio.patient.activity.main.SplashActivity;
import com.welterio.patient.activity.msg.MsgListActivity;
import com.welterio.patient.activity.user.PersonalCenterActivity;
import com.welterio.patient.activity.user.UpdPwdActivity;
import com.welterio.patient.autoupdate.AutoUpdateManager;
import com.welterio.patient.util.PATIENT_STATIC_VALUES;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import stubserver.State;
import stubserver.StubServer;
import stubserver.UserService;

/** The settings hub and its jobs (balance, top-up, feedback), and the app update from the splash. */
public class SettingsTest extends AppTest {

	static SettingsActivity settings() {
		loginDemo();
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	static String balance(SettingsActivity s) {
		// Clearing the field first means the wait can only end on a fresh answer, not on the
		// previously shown balance.
		type(s, R.id.setting_balance, "");
		s.findViewById(R.id.setting_balance).performClick();
		waitFor("the balance", () -> text(s, R.id.setting_balance).startsWith("余额："));
		return text(s, R.id.setting_balance);
	}

	@Test
	public void settingsEntriesOpenTheirScreensAndTheBadgeShowsNewMessages() throws Exception {
		SettingsActivity s = settings();
		Object[][] entries = {{R.id.setting_personal, PersonalCenterActivity.class}, {R.id.setting_msg, MsgListActivity.class},
				{R.id.setting_pwd, UpdPwdActivity.class}, {R.id.setting_about, AboutActivity.class},
				{R.id.setting_pay, PayActivity.class}, {R.id.setting_feedback, FeedBackActivity.class}};
		// getNextStartedActivity consumes each recorded start, so each entry's check sees only the
		// intent its own click started.
		for (Object[] e : entries) {
			s.findViewById((Integer) e[0]).performClick();
			assertEquals(((Class<?>) e[1]).getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		}
		// Without new messages, the msg entry's parent is not a FrameLayout. With HAS_NEW_MSG set,
		// its parent's second child is the badge.
		assertFalse(s.findViewById(R.id.setting_msg).getParent() instanceof android.widget.FrameLayout);
		s.findViewById(R.id.setting_about).performClick();
		AboutActivity about = next(s, AboutActivity.class);
		assertEquals("患者端", text(about, R.id.about_name));
		assertEquals("版本 1.0", text(about, R.id.about_version));

		PATIENT_STATIC_VALUES.HAS_NEW_MSG = true;
		try {
			SettingsActivity withNews = Robolectric.buildActivity(SettingsActivity.class).setup().get();
			ViewGroup frame = (ViewGroup) withNews.findViewById(R.id.setting_msg).getParent();
			View badge = frame.getChildAt(1);
			assertTrue(badge instanceof BadgeView && badge.getVisibility() == View.VISIBLE);
			withNews.findViewById(R.id.setting_msg).performClick();
			// Clicking the entry hides the badge entirely (GONE).
			assertEquals(View.GONE, badge.getVisibility());
		} finally {
			PATIENT_STATIC_VALUES.HAS_NEW_MSG = false;
		}
	}

	@Test
	public void topUpFailsWhileUnpaidAndAPaidOneRaisesTheBalance() {
		SettingsActivity s = settings();
		assertEquals("余额：0", balance(s));
		s.findViewById(R.id.setting_pay).performClick();
		PayActivity pay = next(s, PayActivity.class);
		pay.findViewById(R.id.pay_val1).performClick();
		// The first preset amount puts 100 in the field. PayTask.answer's value outside this test
		// gives an unpaid result, so this payment fails and the balance stays 0.
		assertEquals("100", text(pay, R.id.pay_true_val));
		pay.findViewById(R.id.to_pay).performClick();
		toast("支付失败！");
		assertEquals("余额：0", balance(s));

		// With this answer the payment goes through, and the test expects both success toasts.
		PayTask.answer = "resultStatus={9000};memo={};result={}";
		try {
			type(pay, R.id.pay_true_val, "250");
			pay.findViewById(R.id.to_pay).performClick();
			type(pay, R.id.pay_true_val, "999");	// edited while 250 is being paid
			toast("支付成功！");
			toast("支付确认成功");
		} finally {
			PayTask.answer = "resultStatus={6001};memo={unpaid};result={}";
		}
		// The balance rises by 250 and not 999, so the amount is taken when the payment starts.
		assertEquals("余额：250", balance(s));
	}

	@Test
	public void feedbackIsSentButNotWhenEmptyAndKeptWhenNotSaved() {
		SettingsActivity s = settings();
		s.findViewById(R.id.setting_feedback).performClick();
		FeedBackActivity fb = next(s, FeedBackActivity.class);
		type(fb, R.id.feedback, "  ");
		// reset clears the latest-dialog record, so a null afterwards shows no dialog opened for
		// input of only spaces.
		ShadowDialog.reset();
		fb.findViewById(R.id.save).performClick();
		assertEquals(null, ShadowDialog.getLatestDialog()); // no "请稍后..." dialog: nothing is sent
		type(fb, R.id.feedback, "字体能再大一点吗");
		fb.findViewById(R.id.save).performClick();
		toast("衷心感谢您的反馈");
		// After a successful send the field is emptied, and the server holds exactly one entry,
		// prefixed with the user's name.
		assertEquals("", text(fb, R.id.feedback));
		assertEquals(1, UserService.feedbacks.size());
		assertEquals(USER + ": 字体能再大一点吗", UserService.feedbacks.get(0));

		// Request 39 now gets a null answer. The feedback then fails with a network toast and the
		// typed text stays in the field.
		answer("UserService", "39", null);
		type(fb, R.id.feedback, "希望能导出记录");
		fb.findViewById(R.id.save).performClick();
		toast("网络异常");
		assertEquals("希望能导出记录", text(fb, R.id.feedback));
	}

	/** Opens the splash with the stand-in offering a newer version, and returns its first dialog. */
	static SplashActivity splash(boolean forced) {
		// Offering a versionCode one higher than the app's own makes the splash see an update.
		// force decides whether it is mandatory.
		State.versionCode = PATIENT_STATIC_VALUES.versionCode + 1;
		State.force = forced;
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
		return splash;
	}

	/** The APK the stand-in serves at the version's appPath. */
	static File servedApk() {
		String apk = State.version.getAppPath();
		// The file is looked up in State.files by the last path segment of appPath; for example, a
		// path ending in /app.apk gives app.apk.
		return new File(State.files, apk.substring(apk.lastIndexOf('/') + 1));
	}

	/** Confirms the update dialog and checks that the APK served at appPath arrives, with full progress. */
	static void downloads(SplashActivity splash) throws Exception {
		Dialog info = ShadowDialog.getLatestDialog();
		info.findViewById(R.id.positive).performClick();
		Dialog dl = ShadowDialog.getLatestDialog();
		// Confirming must open a different dialog, the download dialog, rather than leave the
		// information dialog in front.
		assertTrue(dl != info);
		waitFor("the install", () -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent install = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(100, ((ProgressBar) dl.findViewById(R.id.progress)).getProgress());
		// Comparing every byte shows the whole served file arrived at the path the install intent
		// points to, not just that a file exists.
		assertArrayEquals(Files.readAllBytes(servedApk().toPath()),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertTrue(splash.isFinishing());
	}

	/** Opens the update's second dialog ("发现新版本…") from the first one. */
	static void confirmFirst() {
		ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
		// idle lets the second dialog open before its title is read.
		idle();
		assertEquals("发现新版本(1.0)", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
	}

	static void movesOn(SplashActivity splash) {
		waitFor("the splash to move on", () -> shadowOf(splash).getNextStartedActivity() != null);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void optionalUpdateLaterGoesOnFromEitherDialogAndUpdateDownloads() throws Exception {
		SplashActivity later = splash(false);
		ShadowDialog.getLatestDialog().findViewById(R.id.negative).performClick();
		movesOn(later);

		// reset clears the previous round's dialogs, so splash's wait sees only the dialog of the
		// new splash.
		ShadowDialog.reset();
		SplashActivity laterInSecond = splash(false);
		confirmFirst();
		ShadowDialog.getLatestDialog().findViewById(R.id.negative).performClick();	// 以后再说
		movesOn(laterInSecond);

		ShadowDialog.reset();
		SplashActivity now = splash(false);
		confirmFirst();
		downloads(now);
	}

	@Test
	public void theStartGoesOnWhenTheVersionCheckFails() {
		StubServer.stop();
		// Even with the server down, the app still starts and reaches IndexActivity, showing a
		// network toast.
		assertEquals(IndexActivity.class.getName(), StartTest.openApp().getComponent().getClassName());
		assertEquals("网络异常", toast());
	}

	@Test
	public void cancelStopsTheDownloadAndNoInstallerOpens() throws Exception {
		// 16 << 20 is 16,777,216 zero bytes written over the served APK.
		Files.write(servedApk().toPath(), new byte[16 << 20]);	// long enough to cancel midway
		SplashActivity splash = splash(false);
		confirmFirst();
		ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();	// 立即更新
		ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();	// 取消
		File apk = new File(splash.getFilesDir(), AutoUpdateManager.STORE_P_FILE_NAME);	// no external storage under Robolectric
		long got = apk.length();
		for (int i = 0; i < 20; i++) {	// the download has stopped and no installer comes
			Thread.sleep(100);
			idle();
			assertEquals(got, apk.length());
			assertEquals(null, shadowOf(splash).getNextStartedActivity());
		}
		// The stored file is shorter than the 16,777,216 served bytes, so the download stopped
		// before its end, and the splash still finishes.
		assertTrue(got < 16 << 20);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void forcedUpdateDownloadsTheApk() throws Exception {
		SplashActivity splash = splash(true);
		// For a forced update the first dialog's negative button is disabled, so downloading is
		// the only way on.
		assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.negative).isEnabled());
		downloads(splash);
		// The wait looks for any thread of a class nested in SplashActivity whose this$0 field
		// holds this splash. When none is left, the splash's timer has ended and cannot act during
		// the next test.
		waitFor("the splash's timer to end", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getEnclosingClass() == SplashActivity.class && ReflectionHelpers.getField(t, "this$0") == splash));
	}
}

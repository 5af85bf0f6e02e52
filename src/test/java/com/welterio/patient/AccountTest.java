/*
 * Exercises the account screens under Robolectric against the stubserver backend that AppTest
 * starts: login validation and success, registration by phone and by WeChat open id, password
 * reset by captcha, password change, and the double-back exit. The helpers move through screens
 * the way a user does. next checks which activity the previous one started and builds it from that
 * same intent. refused tries a login and waits for either outcome. captcha requests a code and
 * reads the one the server stored. AppTest's @After clears login state and restores any replaced
 * services, so each test starts logged out.
 */
package com.welterio.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.speedtong.sdk.ECDevice;
import com.welterio.patient.activity.doctor.RecommendedDoctorActivity;
import com.welterio.patient.activity.main.MainActivity;
import com.welterio.patient.activity.main.SettingsActivity;
import com.welterio.patient.activity.user.ForgetPwdActivity;
import com.welterio.patient.activity.user.LoginActivity;
import com.welterio.patient.activity.user.PersonalCenterActivity;
import com.welterio.patient.activity.user.RegistActivity;
import com.welterio.patient.activity.user.RegistFromWxActivity;
import com.welterio.patient.activity.user.UpdPwdActivity;
import com.welterio.patient.activity.user.UserAgreeActivity;
import com.welterio.patient.service.PushService;
import com.welterio.patient.util.PATIENT_STATIC_VALUES;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;

import stubserver.LoginService;
import stubserver.State;

/** Log in, registration (phone and WeChat), password reset and change, and leaving the app. */
public class AccountTest extends AppTest {
	/**
	 * A number the registration test creates fresh; it has to be absent from State.users for that
	 * registration to succeed, unlike USER.
	 */
	static final String NEW_USER = "13700000001";

	/** The screen the activity started, opened as the system would. */
	static <T extends Activity> T next(Activity from, Class<T> c) {
		// getNextStartedActivity removes the intent it returns, so each call consumes one started
		// screen; the class check fails at once if the flow went elsewhere.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		// Building from the captured intent keeps its extras, and setup runs create, start and
		// resume.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/**
	 * Returns true when the app rejects the credentials and false when it logs in.
	 */
	static boolean refused(String user, String password) {
		login(user, password);
		// The reply arrives from a background thread, so it waits for either end: the error toast
		// or the login flag.
		waitFor("the reply", () -> ShadowToast.showedToast("用户名或密码错误") || PATIENT_STATIC_VALUES.isLogin());
		boolean refused = !PATIENT_STATIC_VALUES.isLogin();
		// Clears the toast history so a later call does not see this error toast and return before
		// its own reply arrives.
		ShadowToast.reset();
		return refused;
	}

	/** Asks the stand-in for a captcha on the screen's own button and returns the one it "sent by SMS". */
	static String captcha(Activity a, String mobile) {
		// The registration and reset screens both use R.id.userName for the mobile field, which
		// the captcha request reads.
		type(a, R.id.userName, mobile);
		a.findViewById(R.id.getcaptcha).performClick();
		toast("验证码发送成功");
		// The code is read only after the success toast, by which point the server has recorded it
		// under this mobile.
		return LoginService.captchas.get(mobile);
	}

	@Test
	public void loginRefusesBadInputAndWrongPasswordThenOpensRecommendedDoctorsAndRemembersMe() {
		// Each bad input gets its own toast: an empty name, a ten-digit number one digit short of
		// a mobile number, and an empty password.
		login("", PASSWORD);
		toast("用户名不能为空");
		login("1391234567", PASSWORD);
		toast("请输入注册时使用的手机号码");
		login(USER, "");
		toast("密码不能为空");
		assertTrue(refused(USER, "654321"));

		// Resets the SDK so the wait below can only pass once this login has initialized it again.
		ECDevice.unInitial();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_telno, USER);
		type(login, R.id.login_pwd, PASSWORD);
		((CheckBox) login.findViewById(R.id.remember_me)).setChecked(true);
		login.findViewById(R.id.login_btn).performClick();
		// Login finishes only when both the base info has been fetched and the SDK is initialized.
		waitFor("the base info", () -> PATIENT_STATIC_VALUES.patientBaseInfo != null && ECDevice.isInitialized());
		toast("登录成功");
		assertEquals("李华", PATIENT_STATIC_VALUES.patientBaseInfo.realName);
		assertEquals(RecommendedDoctorActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// The push service is started on the application context, not the activity, so it is read
		// from the application's shadow.
		assertEquals(PushService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

		// A new login screen comes back pre-filled only because remember_me was checked before the
		// login.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(USER, text(again, R.id.login_telno));
		assertEquals(PASSWORD, text(again, R.id.login_pwd));
	}

	@Test
	public void registerByPhoneChecksInputAndCaptchaThenLogsIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.regist_btn).performClick();
		RegistActivity reg = next(login, RegistActivity.class);
		Spinner area = reg.findViewById(R.id.area);
		// The hospital spinner fills from a server request; the test waits for three entries
		// before choosing the one at index 2, whose groupId the later check expects to be 3.
		waitFor("the hospitals", () -> area.getAdapter() != null && area.getAdapter().getCount() == 3);
		area.setSelection(2);
		reg.findViewById(R.id.user_agree_see).performClick();
		assertTrue(text(next(reg, UserAgreeActivity.class), R.id.user_agree_text).startsWith("用户使用协议"));

		// Clicking before agreeing is rejected first, before the captcha or the passwords are
		// checked.
		reg.findViewById(R.id.regist_btn).performClick();
		toast("请同意《用户使用协议》！");
		((CheckBox) reg.findViewById(R.id.user_agree)).setChecked(true);
		// Also types NEW_USER into the mobile field, which the registration then uses.
		String code = captcha(reg, NEW_USER);
		type(reg, R.id.password, "abcdef");
		type(reg, R.id.rePassword, "abcdeg");
		reg.findViewById(R.id.regist_btn).performClick();
		toast("两次密码不同，请重新输入");
		type(reg, R.id.rePassword, "abcdef");
		// Picks a wrong code that is certain to differ from the real one: if the real code is
		// 000000, 000001 is typed instead.
		type(reg, R.id.captcha, code.equals("000000") ? "000001" : "000000");
		reg.findViewById(R.id.regist_btn).performClick();
		toast("验证码错误");
		type(reg, R.id.captcha, code);
		reg.findViewById(R.id.regist_btn).performClick();
		waitFor("the automatic login", () -> PATIENT_STATIC_VALUES.isLogin() && PATIENT_STATIC_VALUES.patientBaseInfo != null);
		assertEquals(NEW_USER, PATIENT_STATIC_VALUES.USER_NAME);
		assertEquals(3, State.users.get(NEW_USER).groupId);
		// MainActivity, with PersonalCenterActivity on top (the last started comes first)
		assertEquals(PersonalCenterActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
		// Each call removes the most recent start, so MainActivity comes out second.
		assertEquals(MainActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
		// Only the matching password typed earlier was stored; the mismatched one is refused.
		assertTrue(refused(NEW_USER, "abcdeg"));
		assertFalse(refused(NEW_USER, "abcdef"));

		// a user name that is taken
		RegistActivity reg2 = Robolectric.buildActivity(RegistActivity.class).setup().get();
		waitFor("the hospitals", () -> ((Spinner) reg2.findViewById(R.id.area)).getAdapter() != null);
		((CheckBox) reg2.findViewById(R.id.user_agree)).setChecked(true);
		// The captcha is still issued for a mobile that already has an account; the clash is
		// reported only at registration.
		type(reg2, R.id.captcha, captcha(reg2, USER));
		type(reg2, R.id.password, "abcdef");
		type(reg2, R.id.rePassword, "abcdef");
		reg2.findViewById(R.id.regist_btn).performClick();
		toast("该用户名已存在");
		// The failed attempt leaves the existing account's password working.
		assertFalse(refused(USER, PASSWORD));
	}

	@Test
	public void forgottenPasswordIsResetWithTheCaptcha() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forget_pwd).performClick();
		ForgetPwdActivity forget = next(login, ForgetPwdActivity.class);
		String code = captcha(forget, USER);
		type(forget, R.id.password, "newpass1");
		type(forget, R.id.rePassword, "newpass1");
		// A wrong code is rejected and the password stays unchanged.
		type(forget, R.id.captcha, code.equals("000000") ? "000001" : "000000");
		forget.findViewById(R.id.find_pwd).performClick();
		toast("验证码错误");
		type(forget, R.id.captcha, code);
		forget.findViewById(R.id.find_pwd).performClick();
		toast("操作成功,请重新登录！");
		// Advances the looper clock by a second, so the screen's delayed close has run before
		// isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(forget.isFinishing());
		// After the reset the old password is refused and the new one works.
		assertTrue(refused(USER, PASSWORD));
		assertFalse(refused(USER, "newpass1"));
	}

	@Test
	public void weChatOpenIdRegistersAndEndsLoggedIn() {
		Activity from = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Starts the WeChat registration with an open id; the screen asks for no captcha or
		// password.
		RegistFromWxActivity.activityStart(from, "wx-open-id-1");
		RegistFromWxActivity wx = next(from, RegistFromWxActivity.class);
		waitFor("the hospitals", () -> ((Spinner) wx.findViewById(R.id.area)).getAdapter() != null);
		((CheckBox) wx.findViewById(R.id.user_agree)).setChecked(true);
		wx.findViewById(R.id.regist_btn).performClick();
		toast("微信登录成功");
		// Waits for both the base info and the screen the registration starts next.
		waitFor("the main screen", () -> PATIENT_STATIC_VALUES.patientBaseInfo != null && shadowOf(wx).peekNextStartedActivity() != null);
		assertTrue(PATIENT_STATIC_VALUES.isLogin());
		// The account's user name is the open id itself.
		assertEquals("wx-open-id-1", PATIENT_STATIC_VALUES.patientBaseInfo.userName);
		MainActivity main = next(wx, MainActivity.class);
		assertEquals(null, shadowOf(main).getNextStartedActivity()); // no detour to LoginActivity
	}

	@Test
	public void registrationWithoutAHospitalListAsksForAHospital() {
		// Answers UserService type 33, the hospital list request, with a 404, so the spinner gets
		// no list.
		answer("UserService", "33", null);
		RegistActivity reg = Robolectric.buildActivity(RegistActivity.class).setup().get();
		// The loading dialog still closes after the failed request.
		waitFor("the dialog to close", () -> !ShadowDialog.getLatestDialog().isShowing());
		((CheckBox) reg.findViewById(R.id.user_agree)).setChecked(true);
		type(reg, R.id.userName, NEW_USER);
		type(reg, R.id.password, "abcdef");
		type(reg, R.id.rePassword, "abcdef");
		reg.findViewById(R.id.regist_btn).performClick();
		toast("请选择所属医院");
		// Clearing the toasts makes the next check need a fresh toast from the WeChat screen.
		ShadowToast.reset();
		RegistFromWxActivity wx = Robolectric.buildActivity(RegistFromWxActivity.class).setup().get();
		((CheckBox) wx.findViewById(R.id.user_agree)).setChecked(true);
		wx.findViewById(R.id.regist_btn).performClick();
		toast("请选择所属医院");

		answer("UserService", "33", "<html>error</html>"); // a list that doesn't decode
		Robolectric.buildActivity(RegistActivity.class).setup();
		Robolectric.buildActivity(RegistFromWxActivity.class).setup();
		// Waits until both screens' list threads have ended; an inner class's name ends in
		// $HospitalInfoThread, so a suffix match finds them.
		waitFor("the lists", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().endsWith("$HospitalInfoThread")));
		idle();
		// A reply that fails to decode still closes the loading dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void passwordChangeNeedsTheOldPassword() {
		loginDemo();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.setting_pwd).performClick();
		UpdPwdActivity upd = next(settings, UpdPwdActivity.class);
		// The submit button is taken as the last child of the layout's root view, since the test
		// finds it by position rather than by id.
		ViewGroup page = (ViewGroup) ((ViewGroup) upd.findViewById(android.R.id.content)).getChildAt(0);
		type(upd, R.id.old_pwd, "999999");
		type(upd, R.id.new_pwd, "changed1");
		type(upd, R.id.new_pwd2, "changed1");
		page.getChildAt(page.getChildCount() - 1).performClick();
		toast("原密码错误");
		type(upd, R.id.old_pwd, PASSWORD);
		type(upd, R.id.new_pwd, "changed1");
		type(upd, R.id.new_pwd2, "changed1");
		page.getChildAt(page.getChildCount() - 1).performClick();
		toast("修改成功");
		assertEquals("changed1", PATIENT_STATIC_VALUES.PASSWORD); // the push channel logs in with it
		// Answers UserService type 6 with an undecodable body to force the failure path.
		answer("UserService", "6", "<html>error</html>");
		type(upd, R.id.old_pwd, "changed1");
		type(upd, R.id.new_pwd, "changed2");
		type(upd, R.id.new_pwd2, "changed2");
		page.getChildAt(page.getChildCount() - 1).performClick();
		toast("修改失败");
		// The failed change leaves changed1 as the password; the original one stays refused.
		assertTrue(refused(USER, PASSWORD));
		assertFalse(refused(USER, "changed1"));
	}

	@Test
	public void backTwiceLeavesTheApp() {
		// The previous manager is put back in finally, so later tests run without the exit trap.
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() { // System.exit throws instead of ending the test JVM
			// Allows every other permission, so only exit is blocked.
			@Override public void checkPermission(Permission perm) { }
			@Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
		});
		try {
			exitsOnSecondBack(Robolectric.buildActivity(LoginActivity.class).setup().get());
			loginDemo();
			exitsOnSecondBack(Robolectric.buildActivity(MainActivity.class).setup().get());
		} finally {
			System.setSecurityManager(old);
		}
	}

	/**
	 * The first back press is consumed and shows the warning toast; the second calls
	 * System.exit(0), which the installed manager turns into a SecurityException with message
	 * "exit 0".
	 */
	static void exitsOnSecondBack(Activity a) {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次将退出程序", toast());
		try {
			a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			// Reached only if the second press returns without trying to exit.
			fail("the app did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		}
	}
}

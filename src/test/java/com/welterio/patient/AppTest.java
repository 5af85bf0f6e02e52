package com.welterio.patient;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.welterio.patient.activity.user.LoginActivity;

import com.welterio.patient.util.PATIENT_STATIC_VALUES;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Runs the app under Robolectric against the stand-in server, which ServedApp starts for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/** The demo patient of stubs/server/stubserver/data.json. */
	public static final String USER = "13912345678", PASSWORD = "123456";

	@After
	public void stopServer() {
		PATIENT_STATIC_VALUES.clearLoginInfo();
		StubServer.stop();
	}

	/** Logs a patient in through LoginActivity, as a user does, until the base info has arrived. */
	public static LoginActivity login(String user, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_telno)).setText(user);
		((EditText) login.findViewById(R.id.login_pwd)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		return login;
	}

	/** Logs the demo patient in and waits until the app holds the base info. */
	public static void loginDemo() {
		login(USER, PASSWORD);
		waitFor("login", () -> PATIENT_STATIC_VALUES.isLogin() && PATIENT_STATIC_VALUES.patientBaseInfo != null);
	}

	/** Runs the main looper until the condition holds: replies come back from background threads. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}

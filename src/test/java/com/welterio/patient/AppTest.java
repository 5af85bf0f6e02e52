package com.welterio.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welterio.common.utils.HttpUtils;
import com.welterio.common.utils.JsonUtils;
import com.welterio.data.ResultInfo;
import com.welterio.patient.activity.main.MainActivity;
import com.welterio.patient.activity.user.LoginActivity;

import com.welterio.patient.util.PATIENT_STATIC_VALUES;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import stubserver.State;
import stubserver.StubServer;

/** Runs the app under Robolectric against the stand-in server, which ServedApp starts for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/** The demo patient of stubs/server/stubserver/data.json. */
	public static final String USER = "13912345678", PASSWORD = "123456";

	private static final Map<String, StubServer.Service> REPLACED = new HashMap<>();

	@After
	public void stopServer() {
		PATIENT_STATIC_VALUES.clearLoginInfo();
		StubServer.stop();
		StubServer.SERVICES.putAll(REPLACED);
		REPLACED.clear();
	}

	/**
	 * Until the test ends, the stand-in answers the service's requests of this type with this body, as a failing
	 * backend does (null: HTTP 404); its other types are served as before.
	 */
	public static void answer(String service, String type, String body) {
		String path = "/EDHTTPInterface2.0/" + service;
		StubServer.Service real = StubServer.SERVICES.get(path);
		REPLACED.putIfAbsent(path, real);
		StubServer.SERVICES.put(path, r -> type.equals(r.type()) ? body : real.handle(r));
	}

	/**
	 * The stand-in holds its replies to the service's requests of this type until the returned latch opens, as a
	 * slow backend does (the user may leave the screen meanwhile); its other types are served as before.
	 */
	public static CountDownLatch hold(String service, String type) {
		CountDownLatch open = new CountDownLatch(1);
		String path = "/EDHTTPInterface2.0/" + service;
		StubServer.Service real = StubServer.SERVICES.get(path);
		REPLACED.putIfAbsent(path, real);
		StubServer.SERVICES.put(path, r -> {
			if (type.equals(r.type())) {
				open.await();
			}
			return real.handle(r);
		});
		return open;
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

	/**
	 * Opens MainActivity and waits for its doctor tab's first reply: with none of the patient's own doctors it
	 * moves once to all doctors, which would replace a tab opened before that reply came.
	 */
	public static ActivityController<MainActivity> openMain() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor("the doctor tab", () -> !PATIENT_STATIC_VALUES.MY_DOCTOR_LIST_FIRST_SHOW
				|| PATIENT_STATIC_VALUES.MY_DOCTOR_LIST != null && !PATIENT_STATIC_VALUES.MY_DOCTOR_LIST.isEmpty());
		return c;
	}

	/** Runs the main looper until the condition holds: replies come back from background threads. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			idle();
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

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Posts to a service of the stand-in server as the other side (a doctor, the system, another client) does. */
	public static void post(String service, String... kv) {
		List<NameValuePair> p = new ArrayList<>();
		for (int i = 0; i < kv.length; i += 2) {
			p.add(new BasicNameValuePair(kv[i], kv[i + 1]));
		}
		String reply = HttpUtils.executePost(State.url("/EDHTTPInterface2.0/" + service), p);
		assertEquals(1, JsonUtils.decode(reply, ResultInfo.class).status);
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** The text of the latest toast. */
	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until the toast has been shown. */
	public static void toast(String text) {
		waitFor("toast " + text, () -> ShadowToast.showedToast(text));
	}

	/** Row i as the list's adapter makes it (footers included). */
	public static View row(ListView l, int i) {
		return l.getAdapter().getView(i, null, l);
	}

	/** A new 8x8 PNG picture in a temp file. */
	public static File image(String name) throws Exception {
		File f = File.createTempFile(name + "pic", ".png");
		try (FileOutputStream o = new FileOutputStream(f)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		return f;
	}

	/** Stand-in for the device's MediaStore: the phone's pictures as it lists them to PhotoBoxActivity (newest first). */
	public static class Media extends ContentProvider {
		static List<String> paths = new ArrayList<>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor c = new MatrixCursor(projection);
			for (int i = 0; i < paths.size(); i++) {
				c.addRow(new Object[] {paths.size() - i, paths.get(i)});
			}
			return c;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}
}

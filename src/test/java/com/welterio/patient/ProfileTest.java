package com.welterio.patient;

import static com.welterio.patient.AccountTest.text;
import static com.welterio.patient.AccountTest.toast;
import static com.welterio.patient.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.welterio.patient.activity.user.PersonalCenterActivity;
import com.welterio.patient.activity.user.SelectHospitalActivity;
import com.welterio.patient.enums.EnumConfig;
import com.welterio.patient.util.PATIENT_STATIC_VALUES;
import com.welterio.photobox.PhotoBoxActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The profile: shown from the server, edited (birthday, hospital, avatar, fields) and saved. */
public class ProfileTest extends AppTest {

	/** Stand-in for the device's MediaStore: one picture, at {@link #path}. */
	public static class MediaStandIn extends ContentProvider {
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] {1, path});
			return c;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** Opens the screen the activity started for a result. */
	static <T extends Activity> T forResult(Activity from, Class<T> c) {
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(c.getName(), started.intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, started.intent).setup().get();
	}

	static PersonalCenterActivity open(String hospital) {
		waitFor("the enum tree", () -> EnumConfig.getInstance().getEnumList() != null);
		PersonalCenterActivity p = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		waitFor("the hospital", () -> text(p, R.id.hospital_name).equals(hospital));
		return p;
	}

	@Test
	public void profileShowsServerValuesAndSavesEdits() throws Exception {
		File img = File.createTempFile("avatar", ".png");
		try (FileOutputStream out = new FileOutputStream(img)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		MediaStandIn.path = img.getPath();
		Robolectric.buildContentProvider(MediaStandIn.class).create("media");
		loginDemo();
		PersonalCenterActivity p = open("市第一人民医院");
		assertEquals("李华", text(p, R.id.p_c_name_val));
		assertEquals("70.5", text(p, R.id.weight));
		assertEquals("1965-04-12", text(p, R.id.p_c_birthday_val));
		assertTrue(((RadioButton) p.findViewById(R.id.maleRB)).isChecked());
		assertEquals(2, ((Spinner) p.findViewById(R.id.diseaseKindSpinner)).getAdapter().getCount());
		assertEquals("病症类型：2型糖尿病", text(p, R.id.diagnose));
		assertEquals("并发症：视网膜病变", text(p, R.id.complication));

		type(p, R.id.p_c_name_val, "李小华");
		type(p, R.id.addr, "解放路2号");
		p.findViewById(R.id.p_c_birthday_val).performClick();
		((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.date)).updateDate(1970, 0, 2);
		ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
		assertEquals("1970-01-02", text(p, R.id.p_c_birthday_val));

		p.findViewById(R.id.hospital_name).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(p).peekNextStartedActivityForResult();
		SelectHospitalActivity sel = forResult(p, SelectHospitalActivity.class);
		ListView list = sel.findViewById(R.id.list_view);
		waitFor("the hospitals", () -> list.getAdapter() != null);
		shadowOf(list).populateItems();
		list.getChildAt(2).findViewById(R.id.select).performClick();
		shadowOf(p).receiveResult(asked.intent, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
		assertEquals("省人民医院", text(p, R.id.hospital_name));

		p.findViewById(R.id.headContainer).performClick();
		asked = shadowOf(p).peekNextStartedActivityForResult();
		PhotoBoxActivity box = forResult(p, PhotoBoxActivity.class);
		GridView grid = box.findViewById(com.welterio.common.R.id.photoBox);
		shadowOf(Looper.getMainLooper()).idle();
		((CheckBox) grid.getChildAt(1).findViewById(com.welterio.common.R.id.photobox_chkBox)).setChecked(true);
		box.findViewById(com.welterio.common.R.id.finishBtn).performClick();
		shadowOf(p).receiveResult(asked.intent, shadowOf(box).getResultCode(), shadowOf(box).getResultIntent());

		p.findViewById(R.id.save).performClick();
		toast("头像上传成功");
		toast("个人信息修改成功");

		loginDemo(); // the next login shows what the server stored
		PersonalCenterActivity again = open("省人民医院");
		assertEquals("李小华", text(again, R.id.p_c_name_val));
		assertEquals("解放路2号", text(again, R.id.addr));
		assertEquals("1970-01-02", text(again, R.id.p_c_birthday_val));
		assertTrue(PATIENT_STATIC_VALUES.patientBaseInfo.imgPath.matches("http://.*/files/.*\\.png"));
	}
}

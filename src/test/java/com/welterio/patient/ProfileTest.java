/*
 * Tests the personal-centre screen. It checks the profile loaded from the server, edits of text
 * fields, birthday, hospital and avatar, and saving; a second login then shows the stored values.
 * It also checks that the screen opens when the hospital list cannot be decoded and when a disease
 * kind has no complications. forResult and receiveResult pass a child activity's result back by
 * hand, because Robolectric does not deliver it between activities. open waits for the EnumConfig
 * enum tree and then for the hospital name, because the screen's fields fill in asynchronously.
 */
package com.welterio.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.fasterxml.jackson.core.type.TypeReference;
import com.welterio.common.utils.JsonUtils;
import com.welterio.data.UserEnum;
import com.welterio.patient.activity.user.PersonalCenterActivity;
import com.welterio.patient.activity.user.SelectHospitalActivity;
import com.welterio.patient.enums.EnumConfig;
import com.welterio.patient.util.PATIENT_STATIC_VALUES;
import com.welterio.photobox.PhotoBoxActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import stubserver.State;

/** The profile: shown from the server, edited (birthday, hospital, avatar, fields) and saved. */
public class ProfileTest extends AppTest {

	/** Opens the screen the activity started for a result. */
	static <T extends Activity> T forResult(Activity from, Class<T> c) {
		// getNextStartedActivityForResult consumes the recorded start, so callers peek first when
		// they need the request intent later. The class-name check fails at once if the click
		// opened a different screen.
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(c.getName(), started.intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, started.intent).setup().get();
	}

	static PersonalCenterActivity open(String hospital) {
		waitFor("the enum tree", () -> EnumConfig.getInstance().getEnumList() != null);
		PersonalCenterActivity p = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		// The wait needs an exact hospital name, so the call after saving returns only once the
		// server's newly stored hospital has loaded.
		waitFor("the hospital", () -> text(p, R.id.hospital_name).equals(hospital));
		return p;
	}

	@Test
	public void profileShowsServerValuesAndSavesEdits() throws Exception {
		// The avatar image is made the only entry of Media.paths. The Media provider is registered
		// under the authority media before the photo box is opened.
		File img = image("avatar");
		Media.paths = List.of(img.getPath());
		Robolectric.buildContentProvider(Media.class).create("media");
		loginDemo();
		PersonalCenterActivity p = open("市第一人民医院");
		assertEquals("李华", text(p, R.id.p_c_name_val));
		assertEquals("70.5", text(p, R.id.weight));
		assertEquals("1965-04-12", text(p, R.id.p_c_birthday_val));
		assertTrue(((RadioButton) p.findViewById(R.id.maleRB)).isChecked());
		// The spinner holds 2 kinds here; the second test expects 3 after it adds one.
		assertEquals(2, ((Spinner) p.findViewById(R.id.diseaseKindSpinner)).getAdapter().getCount());
		assertEquals("病症类型：2型糖尿病", text(p, R.id.diagnose));
		assertEquals("并发症：视网膜病变", text(p, R.id.complication));

		type(p, R.id.p_c_name_val, "李小华");
		type(p, R.id.addr, "解放路2号");
		// The date dialog's DatePicker counts months from zero, so updateDate(1970, 0, 2) appears
		// as 1970-01-02.
		p.findViewById(R.id.p_c_birthday_val).performClick();
		((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.date)).updateDate(1970, 0, 2);
		ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
		assertEquals("1970-01-02", text(p, R.id.p_c_birthday_val));

		p.findViewById(R.id.hospital_name).performClick();
		// peek leaves the record in place for forResult to consume. Its intent is the request that
		// receiveResult later hands back with the child's result.
		ShadowActivity.IntentForResult asked = shadowOf(p).peekNextStartedActivityForResult();
		SelectHospitalActivity sel = forResult(p, SelectHospitalActivity.class);
		ListView list = sel.findViewById(R.id.list_view);
		waitFor("the hospitals", () -> list.getAdapter() != null);
		// populateItems lays out the list's rows, so getChildAt(2), the third hospital, exists to
		// be clicked.
		shadowOf(list).populateItems();
		list.getChildAt(2).findViewById(R.id.select).performClick();
		shadowOf(p).receiveResult(asked.intent, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
		assertEquals("省人民医院", text(p, R.id.hospital_name));

		p.findViewById(R.id.headContainer).performClick();
		asked = shadowOf(p).peekNextStartedActivityForResult();
		PhotoBoxActivity box = forResult(p, PhotoBoxActivity.class);
		GridView grid = box.findViewById(com.welterio.common.R.id.photoBox);
		// idle runs pending main-looper work, so the grid's children exist before one is checked.
		idle();
		((CheckBox) grid.getChildAt(1).findViewById(com.welterio.common.R.id.photobox_chkBox)).setChecked(true);
		box.findViewById(com.welterio.common.R.id.finishBtn).performClick();
		shadowOf(p).receiveResult(asked.intent, shadowOf(box).getResultCode(), shadowOf(box).getResultIntent());

		p.findViewById(R.id.save).performClick();
		// Saving shows the avatar-upload toast and then the profile-saved toast, in that order.
		toast("头像上传成功");
		toast("个人信息修改成功");

		loginDemo(); // the next login shows what the server stored
		PersonalCenterActivity again = open("省人民医院");
		assertEquals("李小华", text(again, R.id.p_c_name_val));
		assertEquals("解放路2号", text(again, R.id.addr));
		assertEquals("1970-01-02", text(again, R.id.p_c_birthday_val));
		// After saving, the avatar path held in memory is a server URL under /files/ ending in
		// .png, not the local file chosen earlier.
		assertTrue(PATIENT_STATIC_VALUES.patientBaseInfo.imgPath.matches("http://.*/files/.*\\.png"));
	}

	@Test
	public void profileOpensWithAnUndecodableHospitalListAndAKindWithoutComplications() {
		loginDemo();
		// Single quotes are replaced to make valid JSON. Four enums are added to the server's
		// state: a third disease kind under parent 101, a type child with one entry, and a
		// complication child with no entries.
		State.enums.addAll(JsonUtils.decode(("[{'key':'104','value':'心脏病','parentKey':'101','enumversion':1},"
				+ "{'key':'1301','value':'心脏病类型','parentKey':'104','enumversion':1},"
				+ "{'key':'13011','value':'冠心病','parentKey':'1301','enumversion':1},"
				+ "{'key':'1302','value':'心脏病并发症','parentKey':'104','enumversion':1}]").replace('\'', '"'),
				new TypeReference<List<UserEnum>>() {}));
		// init reloads the enum tree. The wait polls getDiseaseKinds until its callback reports 3
		// kinds, counting a null list as 0. The one-element array lets the lambda store that
		// count.
		EnumConfig.getInstance().init(RuntimeEnvironment.getApplication());
		int[] kinds = {0};
		waitFor("the third kind", () -> {
			EnumConfig.getInstance().getDiseaseKinds(l -> kinds[0] = l == null ? 0 : l.size());
			return kinds[0] == 3;
		});
		// UserService request 33 now gets an HTML page instead of JSON. From here the test expects
		// the hospital list to come out empty.
		answer("UserService", "33", "<html>error</html>");
		PersonalCenterActivity p = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		// The wait ends when the latest dialog is no longer showing, which the test takes as the
		// end of the hospital-list request.
		waitFor("the hospital list", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(3, ((Spinner) p.findViewById(R.id.diseaseKindSpinner)).getAdapter().getCount());
		type(p, R.id.addr, "解放路2号");
		p.findViewById(R.id.save).performClick();
		toast("个人信息修改成功");

		// A fresh SelectHospitalActivity gets the same HTML answer and still sets an adapter, with
		// zero rows.
		ListView list = Robolectric.buildActivity(SelectHospitalActivity.class).setup().get().findViewById(R.id.list_view);
		waitFor("the hospitals", () -> list.getAdapter() != null);
		assertEquals(0, list.getAdapter().getCount());
	}
}

/*
 * Drives MainActivity's bottom tab bar under Robolectric and checks which fragment each tab shows,
 * first when logged out and then when logged in. The static helper tab clicks a tab button and
 * polls until DoctorTest.shown reports a fragment of the expected class; MessageTest also uses it.
 * The @Before hook resets DoctorTest's shared doctor state before each test, because the doctor
 * tab is shown first and its list depends on that state.
 */
package com.welterio.patient;

import static com.welterio.patient.DoctorTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.welterio.patient.activity.bloodpressure.BloodPressureMgrFragment;
import com.welterio.patient.activity.doctor.AllDoctorListFragment;
import com.welterio.patient.activity.doctor.MyDoctorListFragment;
import com.welterio.patient.activity.drug.DrugListFragment;
import com.welterio.patient.activity.erecord.ERecordFragment2nd;
import com.welterio.patient.activity.main.MainActivity;
import com.welterio.patient.activity.msg.MsgListFragment;
import com.welterio.patient.activity.test.IntoTestFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainTabsTest extends AppTest {
	@Before
	public void resetDoctors() {
		DoctorTest.reset();
	}

	/**
	 * A click alone does not prove the switch, so the helper also waits for a fragment of the
	 * given class. isInstance lets a subclass pass. The simple class name labels the wait, so a
	 * timeout names the fragment that never appeared.
	 */
	static void tab(MainActivity m, int id, Class<?> fragment) {
		m.findViewById(id).performClick();
		waitFor(fragment.getSimpleName(), () -> fragment.isInstance(shown(m)));
	}

	@Test
	public void loggedOutTestERecordAndDrugAskForLoginMsgAndDoctorSwitch() {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(shown(m) instanceof MyDoctorListFragment);
		AlertDialog last = null;
		// Each guarded tab is tried in turn. Each must raise a new login dialog, so assertNotSame
		// compares it with the previous one. The checked radio button must stay on the doctor tab.
		// After DoctorTest.settle the doctor fragment must still be shown, so a refused tab leaves
		// the screen as it was.
		for (int id : new int[] { R.id.test, R.id.e_record, R.id.drug }) {
			m.findViewById(id).performClick();
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertNotSame(last, ask);
			assertEquals("您还未登录，是否登录？", shadowOf(ask).getTitle());
			assertEquals(R.id.doctor, ((RadioGroup) m.findViewById(R.id.tab_btm)).getCheckedRadioButtonId());
			DoctorTest.settle();
			assertTrue(shown(m) instanceof MyDoctorListFragment);
			last = ask;
		}
		tab(m, R.id.msg, MsgListFragment.class);
		assertEquals("消息中心", text(m, R.id.app_title));
		tab(m, R.id.doctor, MyDoctorListFragment.class);
	}

	@Test
	public void loggedInTabsSwitchFragments() {
		loginDemo();
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("all doctors", () -> shown(m) instanceof AllDoctorListFragment); // no doctors of mine yet
		tab(m, R.id.test, IntoTestFragment.class);
		m.findViewById(R.id.app_drop_down).performClick();	// the title's menu switches to pressure
		// The menu is a PopupWindow rather than a dialog, so it is read from the application's
		// shadow. It must be showing before its pressure entry can be clicked.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(R.id.bloodPress).performClick();
		waitFor("pressure", () -> shown(m) instanceof BloodPressureMgrFragment);
		assertEquals("血压管理", text(m, R.id.app_title));
		tab(m, R.id.e_record, ERecordFragment2nd.class);
		// On the record tab the title's drop-down is INVISIBLE, not GONE, so it keeps its place in
		// the title bar while hidden.
		assertEquals(View.INVISIBLE, m.findViewById(R.id.app_drop_down).getVisibility());
		tab(m, R.id.drug, DrugListFragment.class);
		assertEquals("添加用药", text(m, R.id.app_action));
		tab(m, R.id.msg, MsgListFragment.class);
		// Coming back to the doctor tab shows the all-doctors list again, because the logged-in
		// patient still has no doctors of their own.
		tab(m, R.id.doctor, AllDoctorListFragment.class);
	}
}

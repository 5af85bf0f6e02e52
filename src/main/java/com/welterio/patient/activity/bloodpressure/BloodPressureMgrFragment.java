/*
 * Hosts the blood-pressure section. It has two radio tabs, record and test, that swap child
 * fragments in R.id.content through this fragment's child manager. At creation it shows the result
 * fragment if the arguments carry a nonzero EXTRA_BLOOD_VALUE, and the test fragment otherwise.
 * showTestResult puts a new description into the result fragment, and switchTableLineFM toggles
 * between the chart and the table. Bluetooth and popup results are forwarded to the test fragment,
 * and isSecond decides whether a click on the test button reloads that fragment.
 */
package com.welterio.patient.activity.bloodpressure;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welterio.patient.R;

import java.lang.reflect.Field;

public class BloodPressureMgrFragment extends Fragment {

	private TextView appAction;

	private static final String TAG_BLOOD_PRESS_TEST_TODO_FRAGMENT = "BLOOD_PRESS_TEST_TODO_FRAGMENT";

	private static final String TAG_BLOOD_PRESS_TEST_DONE_FRAGMENT = "BLOOD_PRESS_TEST_DONE_FRAGMENT";

	public static String BLOOD_PRESS_MGR_FRAGMENT_TO_TAB = "BLOOD_PRESS_MGR_FRAGMENT_TO_TAB";

	private RadioGroup radioGroup;

	private Fragment toDoFM;

	private Fragment doneFM;

	private Fragment lineFM;

	private Fragment tableFM;

	private FragmentManager fragmentManager;

	private boolean isTableShow = true;
	private RadioButton recordRB;
	private RadioButton testRB;

	/**
	 * Cleared by the record tab and by a reloading click; set by the test tab, by showTestResult,
	 * and by a click that does not reload.
	 */
	public boolean isSecond;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_blood_mgr, container,
				false);

		recordRB = (RadioButton) view.findViewById(R.id.blood_record);
		recordRB.setText("血压记录");

		testRB = (RadioButton) view.findViewById(R.id.blood_test);
		testRB.setText("血压测量");
		testRB.setOnClickListener(new MyOnClick());

		// Fragments go into the child manager so they are nested in this fragment, not in the
		// activity.
		fragmentManager = getChildFragmentManager();

		FragmentTransaction transaction = fragmentManager.beginTransaction();

		// getFloat yields 0 when the key is absent, so only a nonzero value shows the result
		// fragment. A new one then reads "description" from these same arguments; one the child
		// manager restored keeps its own.
		if (getArguments() != null
				&& getArguments().getFloat(
						BloodPressureDoneFragment.EXTRA_BLOOD_VALUE) != 0) {// 测量结果
			// Looking up by tag first reuses a fragment the child manager restored, so no
			// duplicate is added.
			doneFM = fragmentManager
					.findFragmentByTag(TAG_BLOOD_PRESS_TEST_DONE_FRAGMENT);
			if (doneFM == null) {
				doneFM = new BloodPressureDoneFragment();
				doneFM.setArguments(getArguments());
			}
			transaction.replace(R.id.content, doneFM,
					TAG_BLOOD_PRESS_TEST_DONE_FRAGMENT);
			// The listener is only attached further down, so this initial check triggers no second
			// replace.
			testRB.setChecked(true);
		} else {// 测量中
			toDoFM = fragmentManager
					.findFragmentByTag(TAG_BLOOD_PRESS_TEST_TODO_FRAGMENT);
			if (toDoFM == null) {
				toDoFM = new BloodPressureTestTodoFragment();
			}
			transaction.replace(R.id.content, toDoFM,
					TAG_BLOOD_PRESS_TEST_TODO_FRAGMENT);
			testRB.setChecked(true);
		}
		transaction.commit();

		radioGroup = (RadioGroup) view.findViewById(R.id.tab_blood);

		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkId) {
						Fragment newFM;
						FragmentTransaction transaction = fragmentManager
								.beginTransaction();
						switch (checkId) {
						// Each switch to records builds a new, untagged table fragment, so no
						// earlier table state is kept.
						case R.id.blood_record:
							isTableShow = true;
							isSecond = false;
							newFM = new BloodPressureTableFragment();
							transaction.replace(R.id.content, newFM);
							appAction = (TextView) getActivity().findViewById(
									R.id.app_action);
							
							TextView apptitle = (TextView) getActivity().findViewById(
									R.id.app_title);
							
							isSecond = false;
							break;
						// The test tab reuses the tagged fragment if one exists.
						case R.id.blood_test:
							toDoFM = fragmentManager
									.findFragmentByTag(TAG_BLOOD_PRESS_TEST_TODO_FRAGMENT);
							if (toDoFM == null) {
								toDoFM = new BloodPressureTestTodoFragment();
							}
							newFM = toDoFM;
							transaction.replace(R.id.content, newFM,
									TAG_BLOOD_PRESS_TEST_TODO_FRAGMENT);
							isSecond = true;
							break;
						}
						transaction.commit();
					}
				});
		return view;
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case BloodPressureTestTodoFragment.OPEN_BLUETOOTH_REQUEST:
			if (toDoFM != null)
				toDoFM.onActivityResult(requestCode, resultCode, data);
			break;
		case BpPopupActivity.REQUEST_CODE:
			if (toDoFM != null)
				toDoFM.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	public void showTestResult(String description) {
		// Reuses an existing result fragment and overwrites "description" in its own argument
		// bundle; otherwise it creates one with a fresh bundle.
		Fragment fragment = fragmentManager
				.findFragmentByTag(TAG_BLOOD_PRESS_TEST_DONE_FRAGMENT);
		Bundle bundle;
		if (fragment == null) {
			fragment = new BloodPressureDoneFragment();
			bundle = new Bundle();
			fragment.setArguments(bundle);
		} else {
			bundle = fragment.getArguments();
		}
		bundle.putString("description", description);

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.content, fragment,
				TAG_BLOOD_PRESS_TEST_DONE_FRAGMENT);
		transaction.commit();

		testRB.setChecked(true);
		isSecond = true;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Clears the support Fragment's private child-manager field once detached. A missing
			// field or a denied access is rethrown unchecked.
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/** 切换图表和表格的fragment */
	public void switchTableLineFM(boolean isTable) {
		// isTable means the table is showing now, so true switches to the line chart and false to
		// the table; each call builds a new untagged fragment.
		Fragment newFM;
		if (isTable) {
			newFM = new BloodPressureLineFragment();
		} else {
			newFM = new BloodPressureTableFragment();
		}
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.content, newFM);
		transaction.commit();
	}

	/**
	 * Clicks alternate: when isSecond is true the click reshows the test fragment and clears the
	 * flag, and otherwise it only sets the flag.
	 */
	class MyOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Fragment newFM;
			if (isSecond) {
				toDoFM = fragmentManager
						.findFragmentByTag(TAG_BLOOD_PRESS_TEST_TODO_FRAGMENT);
				if (toDoFM == null) {
					toDoFM = new BloodPressureTestTodoFragment();
				}
				newFM = toDoFM;
				fragmentManager
						.beginTransaction()
						.replace(R.id.content, newFM,
								TAG_BLOOD_PRESS_TEST_TODO_FRAGMENT).commit();
				isSecond = false;
			} else {
				isSecond = true;
			}
		}
	}
}

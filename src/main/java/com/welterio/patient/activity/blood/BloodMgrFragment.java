/*
 * Hosts the blood screen's two tabs, swapping child fragments into R.id.content through the child
 * fragment manager. onCreateView picks the starting page from the BLOOD_VALUE argument. After
 * that, the RadioGroup listener, the test button's click listener and showTestResult each replace
 * the page and update isSecond, which the click listener reads. The host activity must implement
 * ICallBackWithDestroyAppAction: it is cast in onAttach and called on pause and on several tab
 * switches. Results for two request codes are forwarded to the to-do page, and switchTableLineFM
 * lets callers swap in a chart or table page.
 */
package com.welterio.patient.activity.blood;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import java.math.BigDecimal;

public class BloodMgrFragment extends Fragment {
	private RadioGroup radioGroup;
	private FragmentManager fragmentManager;
	
	private Fragment lineFM;
	private Fragment tableFM;
	private Fragment toDoFM;
	private Fragment doneFM;

	private RadioButton recordRB;
	private RadioButton testRB;

	private TextView appAction;

	private static final String TAG_BLOOD_TEST_TODO_FRAGMENT = "BLOOD_TEST_TODO_FRAGMENT";
	private static final String TAG_BLOOD_TEST_DONE_FRAGMENT = "BLOOD_TEST_DONE_FRAGMENT";

	public static String BLOOD_MGR_FRAGMENT_TO_TAB = "BLOOD_MGR_FRAGMENT_TO_TAB";

	private boolean isTableShow = true;
	/**
	 * Set by the tab handlers and read by MyOnClick to decide whether a tap on the test button
	 * reloads the to-do page or only sets the flag.
	 */
	public boolean isSecond;
	private ICallBackWithDestroyAppAction action;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_blood_mgr,
				container, false);
		recordRB = (RadioButton) rootView.findViewById(R.id.blood_record);
		testRB = (RadioButton) rootView.findViewById(R.id.blood_test);

		// 主动检测呼入
		testRB.setOnClickListener(new MyOnClick());
		fragmentManager = getChildFragmentManager();
		FragmentTransaction transaction = fragmentManager
				.beginTransaction();
		// A missing bundle or a BLOOD_VALUE of 0 shows the to-do page; getFloat also returns 0 for
		// an absent key. Any other value shows the result page with these same arguments.
		if (getArguments() == null || getArguments().getFloat("BLOOD_VALUE") == 0) {
			// 该显示的not检测
			toDoFM = fragmentManager
					.findFragmentByTag(TAG_BLOOD_TEST_TODO_FRAGMENT);
			// Reuses a child fragment already registered under the tag, such as one restored after
			// recreation, instead of adding a second one.
			if (toDoFM == null) {
				toDoFM = new BloodTestTodoFragment();
			}
			transaction.replace(R.id.content, toDoFM, TAG_BLOOD_TEST_TODO_FRAGMENT);
			testRB.setChecked(true);
		} else {
			// 该显示的检测
			doneFM = fragmentManager
					.findFragmentByTag(TAG_BLOOD_TEST_DONE_FRAGMENT);
			if (doneFM == null) {
				doneFM = new BloodTestDoneFragment();
				// Arguments go only on a new instance; a fragment found by tag keeps the bundle it
				// already has.
				doneFM.setArguments(getArguments());
			}
			transaction.replace(R.id.content, doneFM, TAG_BLOOD_TEST_DONE_FRAGMENT);
			testRB.setChecked(true);
		}
		
		transaction.commit();

		// The group listener is attached only after setChecked above, so the initial check does
		// not run a second replace.
		radioGroup = (RadioGroup) rootView.findViewById(R.id.tab_blood);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						// 开启一个Fragment事务
						FragmentTransaction transaction = fragmentManager
								.beginTransaction();

						switch (checkedId) {
						case R.id.blood_record:
							isTableShow = true;
							isSecond = false;

							// A new, untagged table fragment is created on every switch to this
							// tab.
							Fragment tableFM = new BloodSugarTableFragment();
							transaction.replace(R.id.content, tableFM);

							appAction = (TextView) getActivity()
									.findViewById(R.id.app_action);
							TextView appTitle = (TextView) getActivity()
									.findViewById(R.id.app_title);
							isSecond = false;
							break;
						case R.id.blood_test:
							// The host is notified before the to-do page is shown.
							action.callBackDestroyAppAction();
							
							toDoFM = fragmentManager
									.findFragmentByTag(TAG_BLOOD_TEST_TODO_FRAGMENT);
							if (toDoFM == null) {
								toDoFM = new BloodTestTodoFragment();
							}
							transaction.replace(R.id.content, toDoFM, TAG_BLOOD_TEST_TODO_FRAGMENT);
							isSecond = true;
							break;

						default:
							break;
						}
						transaction.commit();
					}
				});

		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// Only these two request codes are forwarded, and only once a to-do page exists; all other
		// results stop here.
		case PopupActivity.REQUEST_CODE:
			if (toDoFM != null)
				toDoFM.onActivityResult(requestCode, resultCode, data);
			break;
			
		case BloodTestTodoFragment.OPEN_BLUETOOTH_REQUEST:
			if (toDoFM != null)
				toDoFM.onActivityResult(requestCode, resultCode, data);
			break;
			
		default:
			break;
		}
	}

	/**
	 * Shows the result page for a new reading. A page already registered under the done tag is
	 * reused, and its existing arguments bundle is overwritten in place; otherwise a new bundle is
	 * attached. The double is narrowed to float, so 6.25 stays 6.25 while longer values are
	 * rounded to float precision.
	 */
	public void showTestResult(double bsValue, int dateType, String bottomTop) {
		FragmentTransaction transaction = fragmentManager
				.beginTransaction();
		// 该显示的检测
		Fragment doneFM = fragmentManager
				.findFragmentByTag(TAG_BLOOD_TEST_DONE_FRAGMENT);
		Bundle bundle;
		if (doneFM == null) {
			doneFM = new BloodTestDoneFragment();
			bundle = new Bundle();
			doneFM.setArguments(bundle);
		} else {
			bundle = doneFM.getArguments();
		} 
		bundle.putFloat("BLOOD_VALUE", new BigDecimal(bsValue).floatValue());
		bundle.putInt("dateType", dateType);
		bundle.putString("bottomTop", bottomTop);
		
		transaction.replace(R.id.content, doneFM, TAG_BLOOD_TEST_DONE_FRAGMENT);
		transaction.commit();
		// Keeps the tab bar in step with the page just committed.
		testRB.setChecked(true);
		isSecond = true;

	}

	/**
	 * Runs on every tap of the test button, including taps on an already checked button, which the
	 * group's change listener does not report. With isSecond set, it notifies the host, reloads
	 * the to-do page and clears the flag. Otherwise it only sets the flag, so every second tap on
	 * a checked button reloads the page.
	 */
	class MyOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (isSecond) {

				action.callBackDestroyAppAction();
				
				FragmentTransaction transaction = fragmentManager
						.beginTransaction();
				// 该显示的not检测
				toDoFM = fragmentManager
						.findFragmentByTag(TAG_BLOOD_TEST_TODO_FRAGMENT);
				if (toDoFM == null) {
					toDoFM = new BloodTestTodoFragment();
				}
				transaction.replace(R.id.content, toDoFM, TAG_BLOOD_TEST_TODO_FRAGMENT);
				transaction.commit();
				isSecond = false;
			} else {
				isSecond = true;

			}
		}
	}

	public interface ICallBackWithDestroyAppAction {
		public void callBackDestroyAppAction();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement the callback interface, or this cast throws
		// ClassCastException.
		this.action = (ICallBackWithDestroyAppAction) activity;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The host is notified on every pause, whichever tab is showing.
		action.callBackDestroyAppAction();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Clears the framework Fragment's private child-manager field through reflection. If
			// the field is missing or cannot be accessed, the checked exception is rethrown as a
			// RuntimeException.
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

	/**
	 * True puts in the line-tab fragment and false the table fragment, each as a new untagged
	 * instance. The parameter shadows the isTableShow field, which this method leaves unchanged.
	 */
	public void switchTableLineFM(boolean isTableShow) {
		Fragment fragment = null;
		if (isTableShow) {
			fragment = new BloodSugarLineTabFragment();
		} else {
			fragment = new BloodSugarTableFragment();
		}
		
		FragmentTransaction transaction = fragmentManager
				.beginTransaction();
		transaction.replace(R.id.content, fragment);
		transaction.commit();
	}

	public interface IFloatWinOpenClose {
		public void openFW(Drawable imgDrawable);

		public void closeFW();
	}
}

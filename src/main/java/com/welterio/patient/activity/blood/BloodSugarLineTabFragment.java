/*
 * Hosts a row of radio-button tabs that swap a BloodSugarLineFragment into the content area,
 * telling each instance which view to show through an integer argument stored under
 * TAG_BLOOD_LINE_SHOW. onCreateView inflates the layout, registers this class as the group
 * listener and shows tab 1. Later tab changes go through onCheckedChanged, which reuses a child
 * fragment found by its tag or builds a new one. The host activity must implement
 * BloodMgrFragment.IFloatWinOpenClose: it is cast in onAttach, and its floating window is opened
 * on every resume and closed on every pause.
 */
package com.welterio.patient.activity.blood;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welterio.patient.R;
import com.welterio.patient.activity.main.MainActivity;

public class BloodSugarLineTabFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {

	/**
	 * Tags for the child fragments, one per tab, used to find a fragment that is already shown in
	 * the child FragmentManager.
	 */
	private static final String TAG_BLOOD_LINE_TAB_1_FRAGMENT = "TAG_BLOOD_LINE_TAB_1_FRAGMENT";
	private static final String TAG_BLOOD_LINE_TAB_2_FRAGMENT = "TAG_BLOOD_LINE_TAB_2_FRAGMENT";
	private static final String TAG_BLOOD_LINE_TAB_3_FRAGMENT = "TAG_BLOOD_LINE_TAB_3_FRAGMENT";
	private static final String TAG_BLOOD_LINE_TAB_4_FRAGMENT = "TAG_BLOOD_LINE_TAB_4_FRAGMENT";
	private static final String TAG_BLOOD_LINE_TAB_5_FRAGMENT = "TAG_BLOOD_LINE_TAB_5_FRAGMENT";
	private static final String TAG_BLOOD_LINE_TAB_6_FRAGMENT = "TAG_BLOOD_LINE_TAB_6_FRAGMENT";
	private static final String TAG_BLOOD_LINE_TAB_7_FRAGMENT = "TAG_BLOOD_LINE_TAB_7_FRAGMENT";
	private static final String TAG_BLOOD_LINE_TAB_8_FRAGMENT = "TAG_BLOOD_LINE_TAB_8_FRAGMENT";
	/**
	 * Argument key whose integer value, from 1 to 8, tells each BloodSugarLineFragment which view
	 * to show.
	 */
	public final static String TAG_BLOOD_LINE_SHOW = "BLOOD_LINE_SHOW";
	
	private RadioGroup radioGroup;
	private FragmentManager fragmentManager;
	/**
	 * Holds only the fragment built for the first tab; onCheckedChanged uses its own local
	 * variable instead.
	 */
	private Fragment fragment;
	
	//制作悬浮窗口，特该接口定义应该属于哪个activity应该继承该接口
	private BloodMgrFragment.IFloatWinOpenClose action;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.fragment_blood_line_tab, container,
				false);
		radioGroup=(RadioGroup) v.findViewById(R.id.tab_blood);
		radioGroup.setOnCheckedChangeListener(this);
		// The child manager ties the tab fragments to this fragment's lifecycle. It is assigned
		// before the t1 button is checked below, because checking that button fires
		// onCheckedChanged, which reads this field.
		fragmentManager = getChildFragmentManager();
		FragmentTransaction ft=fragmentManager.beginTransaction();
		
		fragment = new BloodSugarLineFragment();
		Bundle b=new Bundle();
		b.putInt(TAG_BLOOD_LINE_SHOW, 1);
		fragment.setArguments(b);
		((RadioButton)v.findViewById(R.id.t1)).setChecked(true);
		ft.replace(R.id.content, fragment,
				TAG_BLOOD_LINE_TAB_1_FRAGMENT);
		ft.commit();
		
		return v;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
		// Each tab change builds and commits its own transaction. The Bundle is filled only when a
		// new fragment is created, so a fragment found by its tag keeps the arguments it was first
		// given.
		FragmentTransaction ft = fragmentManager.beginTransaction();
		Bundle b = new Bundle();
		Fragment fragment;
		switch(checkedId){
		case R.id.t1:
			fragment = fragmentManager.findFragmentByTag(TAG_BLOOD_LINE_TAB_1_FRAGMENT);
			if(fragment == null) {
				fragment = new BloodSugarLineFragment();
				b.putInt(TAG_BLOOD_LINE_SHOW, 1);
				fragment.setArguments(b);
			}
			ft.replace(R.id.content, fragment,
					TAG_BLOOD_LINE_TAB_1_FRAGMENT);
			break;
		case R.id.t2:
			fragment = fragmentManager.findFragmentByTag(TAG_BLOOD_LINE_TAB_2_FRAGMENT);
			if(fragment == null) {
				fragment = new BloodSugarLineFragment();
				b.putInt(TAG_BLOOD_LINE_SHOW, 2);
				fragment.setArguments(b);
			}
			ft.replace(R.id.content, fragment,
					TAG_BLOOD_LINE_TAB_2_FRAGMENT);
			break;
		case R.id.t3:
			fragment = fragmentManager.findFragmentByTag(TAG_BLOOD_LINE_TAB_3_FRAGMENT);
			if(fragment == null) {
				fragment = new BloodSugarLineFragment();
				b.putInt(TAG_BLOOD_LINE_SHOW, 3);
				fragment.setArguments(b);
			}
			ft.replace(R.id.content, fragment,
					TAG_BLOOD_LINE_TAB_3_FRAGMENT);
			break;
		case R.id.t4:
			fragment = fragmentManager.findFragmentByTag(TAG_BLOOD_LINE_TAB_4_FRAGMENT);
			if(fragment == null) {
				fragment = new BloodSugarLineFragment();
				b.putInt(TAG_BLOOD_LINE_SHOW, 4);
				fragment.setArguments(b);
			}
			ft.replace(R.id.content, fragment,
					TAG_BLOOD_LINE_TAB_4_FRAGMENT);
			break;
		case R.id.t5:
			fragment = fragmentManager.findFragmentByTag(TAG_BLOOD_LINE_TAB_5_FRAGMENT);
			if(fragment == null) {
				fragment = new BloodSugarLineFragment();
				b.putInt(TAG_BLOOD_LINE_SHOW, 5);
				fragment.setArguments(b);
			}
			ft.replace(R.id.content, fragment,
					TAG_BLOOD_LINE_TAB_5_FRAGMENT);
			break;
		case R.id.t6:
			fragment = fragmentManager.findFragmentByTag(TAG_BLOOD_LINE_TAB_6_FRAGMENT);
			if(fragment == null) {
				fragment = new BloodSugarLineFragment();
				b.putInt(TAG_BLOOD_LINE_SHOW, 6);
				fragment.setArguments(b);
			}
			ft.replace(R.id.content, fragment,
					TAG_BLOOD_LINE_TAB_6_FRAGMENT);
			break;
		// The t7 button uses the tab-8 tag and show value 8, while t8 below uses the tab-7 tag and
		// value 7.
		case R.id.t7:
			fragment = fragmentManager.findFragmentByTag(TAG_BLOOD_LINE_TAB_8_FRAGMENT);
			if(fragment == null) {
				fragment = new BloodSugarLineFragment();
				b.putInt(TAG_BLOOD_LINE_SHOW, 8);
				fragment.setArguments(b);
			}
			ft.replace(R.id.content, fragment,
					TAG_BLOOD_LINE_TAB_8_FRAGMENT);
			break;
		case R.id.t8:
			fragment = fragmentManager.findFragmentByTag(TAG_BLOOD_LINE_TAB_7_FRAGMENT);
			
			if(fragment == null) {
				fragment = new BloodSugarLineFragment();
				b.putInt(TAG_BLOOD_LINE_SHOW, 7);
				fragment.setArguments(b);
			}
			
			ft.replace(R.id.content, fragment,
					TAG_BLOOD_LINE_TAB_7_FRAGMENT);
			break;
		}
		// An id not listed in the switch commits an empty transaction.
		ft.commit();

	}
	
	/*
	 * 浮动窗口处理
	 */
	
	@Override
	public void onPause() {
		super.onPause();
		// Relies on onAttach having already stored the host activity.
		action.closeFW();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement the interface; the
		// reference is kept for onResume and onPause.
		action = (BloodMgrFragment.IFloatWinOpenClose) activity;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onResume() {
		super.onResume();
		// The one-argument Resources.getDrawable is deprecated, hence the warning suppression
		// above.
		action.openFW(getResources().getDrawable(R.drawable.float_win_table));
		// Sets the shared static status field on MainActivity each time this fragment resumes.
		MainActivity.status = 1;
	}
}

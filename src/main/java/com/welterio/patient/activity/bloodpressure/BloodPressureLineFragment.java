/*
 * Plots blood-pressure history as two lines, high readings and low readings. It reads the row list
 * "TABLE_DATA" and the limits "DATA_LIMIT" from the host activity's intent extras. It builds one
 * series per reading, reverses them, and hands them to the line chart with four limit values.
 * onAttach casts the activity to the float-window callback, and onResume and onPause then open and
 * close that window, so the host activity must implement that interface.
 */
package com.welterio.patient.activity.bloodpressure;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welterio.data.bloodpress.BloodPressLimit;
import com.welterio.patient.R;
import com.welterio.patient.activity.blood.BloodMgrFragment;
import com.welterio.patient.activity.blood.BloodSugarLine;
import com.welterio.patient.activity.main.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BloodPressureLineFragment extends Fragment {
	private BloodSugarLine pressureChart;
	private BloodMgrFragment.IFloatWinOpenClose action;	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_blood_pressure_line,
				container, false);

		pressureChart = (BloodSugarLine) view.findViewById(R.id.chart);
		
		// The insertion order is kept, so series key 1 (high) comes before key 2 (low).
		Map<Integer, List<Float>> pointListMap = new LinkedHashMap<Integer, List<Float>>();
		
		List<HashMap<String, String>> dataList = (List<HashMap<String, String>>) getActivity().getIntent().getExtras().get("TABLE_DATA");
		BloodPressLimit dataLimit = (BloodPressLimit) getActivity().getIntent().getExtras().get("DATA_LIMIT");
		List<Float> highPoints = new ArrayList<Float>();
		List<Float> lowPoints = new ArrayList<Float>();
		List<String> xLabels = new ArrayList<String>();
		// A missing or unparsable value becomes 0f instead of being skipped, so both series stay
		// the same length as xLabels.
		for (HashMap<String, String> map : dataList) {
			try {
				highPoints.add(Float.parseFloat(map.get("high")));
			} catch (Exception e) {
				highPoints.add(0f);
			}
			try {
				lowPoints.add(Float.parseFloat(map.get("low")));
			} catch (Exception e) {
				lowPoints.add(0f);
			}
			// Drops the first three characters of each date, so every row's date must be at least
			// that long.
			xLabels.add(map.get("date").substring(3));
		}
		
		// 反转三个列表的顺序
		Collections.reverse(highPoints);
		// All three lists are reversed together so that point i still matches label i; rows A, B,
		// C plot as C, B, A.
		Collections.reverse(lowPoints);
		Collections.reverse(xLabels);
		
		pointListMap.put(1, highPoints);
		pointListMap.put(2, lowPoints);
		// When no limit object was passed, all four limits fall back to 0.
		pressureChart.init(
				getActivity(), 
				pointListMap, 
				xLabels, 
				dataLimit==null?0:dataLimit.getHighBloodPressUp().intValue(), 
				dataLimit==null?0:dataLimit.getHighBloodPressDown().intValue(), 
				dataLimit==null?0:dataLimit.getLowBloodPressUp().intValue(), 
				dataLimit==null?0:dataLimit.getLowBloodPressDown().intValue());
		return view;
	}
	@Override
	public void onPause() {
		super.onPause();
		// action was set in onAttach, which runs before any pause or resume.
		action.closeFW();
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		action = (BloodMgrFragment.IFloatWinOpenClose)activity;
	}
	@Override
	public void onResume() {
		super.onResume();
		// The window is reopened on every resume with the table icon, matching the close done in
		// onPause.
		action.openFW(getResources().getDrawable(R.drawable.float_win_table));
		MainActivity.status = 3;
	}
}

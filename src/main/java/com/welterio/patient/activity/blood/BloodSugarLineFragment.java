/*
 * Builds a blood-sugar line chart from data that the host activity put in its launch intent. It
 * reads the TABLE_DATA rows and the optional DATA_LIMIT bounds, and picks one column by the
 * BLOOD_LINE_SHOW argument. It then passes the values and times to the chart view, adding that
 * column's upper and lower limits when limit data is present.
 */
package com.welterio.patient.activity.blood;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welterio.data.BloodSugarLimit;
import com.welterio.patient.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class BloodSugarLineFragment extends Fragment {
	private BloodSugarLine sugarChart;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_blood_line,
				container, false);

		// Column 1 is the default when there are no arguments; a bundle without the key gives 0
		// from getInt.
		int index = 1;
		if (getArguments() != null)
			index = getArguments().getInt("BLOOD_LINE_SHOW");
		sugarChart = (BloodSugarLine) rootView.findViewById(R.id.chart);
		@SuppressWarnings("unchecked")
		List<HashMap<String, String>> tableList = (List<HashMap<String, String>>) getActivity()
				.getIntent().getExtras().get("TABLE_DATA");
		BloodSugarLimit limitData = (BloodSugarLimit) getActivity()
				.getIntent().getExtras().get("DATA_LIMIT");
		List<Float> valueList = new ArrayList<Float>();
		List<String> timeList = new ArrayList<String>();

		for (HashMap<String, String> map : tableList) {
				try {
					// A blank or non-numeric cell is charted as 0 rather than dropped, so the
					// values stay aligned with the times.
					valueList.add(Float.parseFloat(map.get(BloodSugarTableFragment.keyList[index])));
				} catch (Exception e) {
					valueList.add(0f);
				}
			// Drops the first three characters of the column-0 text to form the axis label.
			timeList.add(map.get(BloodSugarTableFragment.keyList[0])
					.substring(3));
		}

		// Both lists are reversed together, so each pair stays aligned but the chart runs in the
		// opposite order to the table.
		Collections.reverse(valueList);
		Collections.reverse(timeList);

		if (limitData == null) {
			sugarChart.init(getActivity(), valueList, timeList);
		} else {
			// Limits are stored scaled by 100, so 610 becomes 6.1. An index outside 1 to 8 matches
			// no case and leaves the chart uninitialised.
			switch (index) {
			case 1:
				sugarChart.init(getActivity(), valueList, timeList,
						limitData.beforeBreakfastUp / 100f,
						limitData.beforeBreakfastDown / 100f);
				break;
			case 2:
				sugarChart.init(getActivity(), valueList, timeList,
						limitData.afterBreakfastUP / 100f,
						limitData.afterBreakfastDown / 100f);
				break;
			case 3:
				sugarChart.init(getActivity(), valueList, timeList,
						limitData.beforeLunchUp / 100f,
						limitData.beforeLunchDown / 100f);
				break;
			case 4:
				sugarChart.init(getActivity(), valueList, timeList,
						limitData.afterLunchUP / 100f,
						limitData.afterLunchDown / 100f);
				break;
			case 5:
				sugarChart.init(getActivity(), valueList, timeList,
						limitData.beforeSupperUp / 100f,
						limitData.beforeSupperDown / 100f);
				break;
			case 6:
				sugarChart.init(getActivity(), valueList, timeList,
						limitData.afterSupperUP / 100f,
						limitData.afterSupperDown / 100f);
				break;
			case 7:
				sugarChart
						.init(getActivity(), valueList, timeList,
								limitData.dayBreakUP / 100f,
								limitData.dayBreakDown / 100f);
				break;
			case 8:
				sugarChart.init(getActivity(), valueList, timeList,
						limitData.beforeSleepUp / 100f,
						limitData.beforeSleepDown / 100f);
				break;
			default:
				break;
			}
		}
		return rootView;
	}

}

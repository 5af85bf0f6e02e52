/*
 * Shows one blood-pressure test result. It splits the "description" argument on commas into the
 * two readings and their four limits, then classifies the result as high, low or normal and passes
 * that to the circular chart. It also fills two text views, one with the readings and one with the
 * limits. If there are too few fields or any field is not an integer, the exception is caught and
 * logged, and the view is returned with those widgets left unfilled.
 */
package com.welterio.patient.activity.bloodpressure;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welterio.patient.R;
import com.welterio.patient.activity.blood.BloodSugarCircle;

import java.util.Locale;

public class BloodPressureDoneFragment extends Fragment {
	private BloodSugarCircle pressureChart;
	private TextView msgTV;
	private TextView targetTV;
	/**
	 * Holds a label in one color and a reading in another; "% 3d" pads to width 3 after a sign
	 * space, so 90 becomes " 90" and 120 becomes " 120".
	 */
	private static final String MSG_PATTERN = "<font color=\"%s\">%s</font><font color=\"%s\">% 3d mmHg</font>";
	/**
	 * Takes the label, the upper limit, the label again and the lower limit, in that order.
	 */
	private static final String TARGET_PATTERN = "%s上限： % 3d mmHg  %s下限：% 3d mmHg";
	private static final String COLOR_RED = "#e16039";
	private static final String COLOR_BLACK = "#394752";
	public static final String EXTRA_BLOOD_VALUE = "BLOOD_VALUE";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_blood_pressure_test_done,
				container, false);

		Bundle bundle = getArguments();
		if (bundle != null) {
			String description = bundle.getString("description");
			if (!TextUtils.isEmpty(description)) {
				// Indexes 1 and 2 hold the high and low readings, 3 and 4 the high upper and lower
				// limits, and 5 and 6 the low upper and lower limits; index 0 is not read, and
				// fewer than 7 fields throws inside the try.
				String[] array = description.split(",");
				try {
					int hiPre = Integer.parseInt(array[1]);
					int lowPre = Integer.parseInt(array[2]);
					int hiPreLimitH = Integer.parseInt(array[3]);
					int hiPreLimitL = Integer.parseInt(array[4]);
					int lowPreLimitH = Integer.parseInt(array[5]);
					int lowPreLimitL = Integer.parseInt(array[6]);
					String status = "";
					boolean isNormal;
					int bloodValue;

					pressureChart = (BloodSugarCircle) view
							.findViewById(R.id.chart);

					// The high test comes first, so readings that break an upper and a lower limit
					// at once count as high; e.g. hiPre 150 over a limit of 140 gives the high
					// label with bloodValue 150.
					if (hiPre > hiPreLimitH || lowPre > lowPreLimitH) {
						status = "高血压";
						isNormal = false;
						bloodValue = hiPre;
					} else if (hiPre < hiPreLimitL || lowPre < lowPreLimitL) {
						status = "低血压";
						isNormal = false;
						bloodValue = lowPre;
					} else {
						status = "正常";
						isNormal = true;
						bloodValue = hiPre;
					}
					// isNormal is true only in the normal branch. bloodValue is the low reading only
					// in the low branch.
					pressureChart.init(status, isNormal, bloodValue);

					msgTV = (TextView) view.findViewById(R.id.msg);
					String msg = "";
					// 超出范围的数值用红色显示
					if (hiPre > hiPreLimitH || hiPre < hiPreLimitL) {
						msg = String.format(MSG_PATTERN, COLOR_BLACK, "高压： ",
								COLOR_RED, hiPre);
					} else {
						msg = String.format(MSG_PATTERN, COLOR_BLACK, "高压： ",
								COLOR_BLACK, hiPre);
					}
					// Each reading is colored on its own limits, apart from the overall status:
					// with lowPre 55 under a lower limit of 60 the low value is red even if the
					// status came out high.
					if (lowPre > lowPreLimitH || lowPre < lowPreLimitL) {
						msg += "  "
								+ String.format(MSG_PATTERN, COLOR_BLACK,
										"低压： ", COLOR_RED, lowPre);
					} else {
						msg += "  "
								+ String.format(MSG_PATTERN, COLOR_BLACK,
										"低压： ", COLOR_BLACK, lowPre);
					}

					// Html.fromHtml turns the font tags into colored spans, so the pattern's
					// markup must stay well formed.
					msgTV.setText(Html.fromHtml(msg));

					targetTV = (TextView) view.findViewById(R.id.target);
					String target = String.format(Locale.CHINESE,
							TARGET_PATTERN, "高压", hiPreLimitH, "高压",
							hiPreLimitL);
					target += "\n"
							+ String.format(Locale.CHINESE, TARGET_PATTERN,
									"低压", lowPreLimitH, "低压", lowPreLimitL);

					targetTV.setText(target);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return view;

	}
}

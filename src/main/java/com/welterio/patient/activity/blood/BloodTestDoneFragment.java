/*
 * Shows the result screen for one blood sugar reading. The ring chart is colored from a range
 * passed in the fragment arguments. A background thread then asks the server for the user's limits
 * for each time of day. The reply string reaches the main thread through a Handler, which decodes
 * it, picks the upper and lower limits for the "dateType" argument, and writes the target range
 * and a low, normal or high verdict. The chart and the text verdict use separate ranges and units:
 * the chart compares float display values, and the text compares integer upload values.
 */
package com.welterio.patient.activity.blood;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welterio.common.utils.HttpUtils;
import com.welterio.common.utils.JsonUtils;
import com.welterio.common.utils.NumberConvertUtils;
import com.welterio.data.BloodSugarLimit;
import com.welterio.patient.R;
import com.welterio.patient.util.PATIENT_STATIC_VALUES;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BloodTestDoneFragment extends Fragment {

	private BloodSugarCircle sugarChart;
	public static final String EXTRA_BLOOD_VALUE = "BLOOD_VALUE";
	private float bloodSugarValue;
	private TextView msgTV,targetTV;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(
				R.layout.fragment_blood_test_done, container, false);
		sugarChart = (BloodSugarCircle) view.findViewById(R.id.chart);
		try{
			Bundle bundle=this.getArguments();
 			// A missing argument or a malformed "bottomTop" lands in the catch below. The chart
 			// then stays uninitialised, while the text views and the server request still go
 			// ahead.
 			bloodSugarValue = (Float) bundle.get(EXTRA_BLOOD_VALUE);
			String bottomTop=bundle.getString("bottomTop");
			// "bottomTop" holds two integers separated by a comma, lower bound first. Each is
			// turned into a display string and parsed again, so it can be compared with the float
			// reading.
			String bottomTopArray[]=bottomTop.split(",");
			float bottom= Float.parseFloat(NumberConvertUtils.convertToDisplayStr(Integer.parseInt(bottomTopArray[0])));
			float top = Float.parseFloat(NumberConvertUtils.convertToDisplayStr(Integer.parseInt(bottomTopArray[1])));
			// Both ends are inclusive, so a reading equal to bottom or top counts as in range.
			if (bloodSugarValue>=bottom&&bloodSugarValue<=top) {
				sugarChart.init(bloodSugarValue,true);
			}else{
				sugarChart.init(bloodSugarValue,false);
			}
		}catch(Exception e){
			
		}
		msgTV = (TextView) view.findViewById(R.id.msg);
		targetTV = (TextView) view.findViewById(R.id.target);

		SearchBloodSugarLimitTH th = new SearchBloodSugarLimitTH();
		th.start();
		return view;
	}

	/**
	 * Built with the no-argument constructor while the fragment is constructed, so messages are
	 * handled on the thread that built the fragment, where views may be touched.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The reply can arrive after the fragment is detached, when getActivity and
			// getResources can no longer be used.
			if (!isAdded()) {
				return;
			}
			String str = (String) msg.obj;
			// A null reply from the POST is reported as a network error, and a reply that cannot
			// be decoded is reported as a server error.
			if (str == null) {
				Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
			} else {
				BloodSugarLimit bsLimit = JsonUtils.decode(str,BloodSugarLimit.class);
				if (bsLimit == null) {
					Toast.makeText(getActivity(), "服务器返回异常", Toast.LENGTH_SHORT)
							.show();
				} else {
					// Converts the shown reading back to the integer scale the server limits use,
					// so it can be compared with up and down directly.
					int bloodSugarIntValue = NumberConvertUtils
							.convertStrToUploadValue("" + bloodSugarValue).intValue();
					int type = getArguments().getInt("dateType");
					String dateStr = null;
					int up = 0, down = 0;
					// dateType: 1 凌晨, 2-7 三餐前后, 8 睡前
					switch (type) {
					case 2:
						dateStr = "早餐前";
						up = bsLimit.beforeBreakfastUp;
						down = bsLimit.beforeBreakfastDown;
						break;
					case 3:
						dateStr = "早餐后";
						up = bsLimit.afterBreakfastUP;
						down = bsLimit.afterBreakfastDown;
						break;
					case 4:
						dateStr = "午餐前";
						up = bsLimit.beforeLunchUp;
						down = bsLimit.beforeLunchDown;
						break;
					case 5:
						dateStr = "午餐后";
						up = bsLimit.afterLunchUP;
						down = bsLimit.afterLunchDown;
						break;
					case 6:
						dateStr = "晚餐前";
						up = bsLimit.beforeSupperUp;
						down = bsLimit.beforeSupperDown;
						break;
					case 7:
						dateStr = "晚餐后";
						up = bsLimit.afterSupperUP;
						down = bsLimit.afterSupperDown;
						break;
					case 8:
						dateStr = "睡前";
						up = bsLimit.beforeSleepUp;
						down = bsLimit.beforeSleepDown;
						break;
					case 1:
						dateStr = "凌晨";
						up = bsLimit.dayBreakUP;
						down = bsLimit.dayBreakDown;
						break;
					}
					// The limits become display strings only for the label; the comparisons below
					// stay in integer units.
					dateStr += " 正常范围：" + NumberConvertUtils.convertToDisplayStr(down)
							+ "-" + NumberConvertUtils.convertToDisplayStr(up);
					targetTV.setText(dateStr);
					// Both bounds are inclusive. With down 40 and up 70, a value of 40 or 70 is
					// normal, 39 is low and 71 is high.
					if (bloodSugarIntValue < down) {
						msgTV.setText("低血糖");
						msgTV.setTextColor(getResources().getColor(R.color.red1));
					} else if (bloodSugarIntValue <= up) {
						msgTV.setText("血糖正常");
						msgTV.setTextColor(getResources().getColor(R.color.gray1));
					} else {
						msgTV.setText("高血糖");
						msgTV.setTextColor(getResources().getColor(R.color.red1));
					}
				}
			}
		};
	};

	// 从服务器获取血糖正常范围
	private class SearchBloodSugarLimitTH extends Thread {

		@Override
		public void run() {
			// Posts form fields to a fixed service address: type 5 together with the current user
			// name.
			String URI = "http://203.0.113.10:28373/EDHTTPInterface2.0/BloodTestService";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type", String
					.valueOf(5)));
			params.add(new BasicNameValuePair("userName",
					PATIENT_STATIC_VALUES.USER_NAME));
			String str = HttpUtils.executePost(URI, params);
			// obtainMessage ties the message to handler, so sendToTarget delivers it on handler's
			// thread, even when str is null.
			Message msg = handler.obtainMessage();
			msg.obj = str;
			msg.sendToTarget();
		}

	}
}

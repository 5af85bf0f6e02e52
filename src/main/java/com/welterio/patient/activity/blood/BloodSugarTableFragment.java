/*
 * Shows a per-day table of blood-sugar readings for a chosen date range and colours each value by
 * the user's limits. onCreateView starts a background request for the limits (type 5). The handler
 * decodes the reply and then loads the last seven days (type 3). The radio buttons and a from/to
 * dialog reset fromDate and toDate and fetch again. Each fetch rebuilds one row per day from
 * toDate back to fromDate and fills in the values whose date matches. Both worker threads post to
 * the same handler, so all table and limit state changes on the UI thread.
 */
package com.welterio.patient.activity.blood;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.welterio.common.utils.HttpUtils;
import com.welterio.common.utils.JsonUtils;
import com.welterio.common.utils.NumberConvertUtils;
import com.welterio.data.BloodDayRecord;
import com.welterio.data.BloodSugarLimit;
import com.welterio.patient.R;
import com.welterio.patient.activity.main.MainActivity;
import com.welterio.patient.util.MyAlertDialog;
import com.welterio.patient.util.PATIENT_STATIC_VALUES;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BloodSugarTableFragment extends Fragment {
	public static final int SEARCH_BLOOD_SUGAR = 1;
	public static final int SEARCH_LIMIT = 2;
	public static final String TABLE_DATA = "TABLE_DATA";
	public static final String DATA_LIMIT = "DATA_LIMIT";
	public static final String DATE = "date";
	public static final String V1 = "v1";
	public static final String V2 = "v2";
	public static final String V3 = "v3";
	public static final String V4 = "v4";
	public static final String V5 = "v5";
	public static final String V6 = "v6";
	public static final String V7 = "v7";
	public static final String V8 = "v8";
	/**
	 * Each keyList entry pairs with the idList entry at the same index, which SimpleAdapter uses
	 * to bind keys to row views. V1 comes after V7, so reordering one array without the other puts
	 * values in the wrong columns.
	 */
	public static final String[] keyList = { DATE, V2, V3, V4, V5, V6, V7, V1,V8 };
	private static final int[] idList = { R.id.date, R.id.v2, R.id.v3, R.id.v4,
			R.id.v5, R.id.v6, R.id.v7, R.id.v1, R.id.v8 };

	private View root;
	private ListView tableLV;
	private BsTableAdapter tableAdapter;
	private RadioGroup radioGroup;
	private RadioButton daysTab4;
	private List<HashMap<String, String>> tableDataList = new ArrayList<HashMap<String, String>>();
	/**
	 * Output must match formatOperateTime, because getTableData joins server records to rows by
	 * comparing these two strings.
	 */
	private SimpleDateFormat formater = new SimpleDateFormat("yy-MM-dd",
			Locale.getDefault());
	/**
	 * Parses the eight-digit string built from the dialog's pickers, giving midnight of the picked
	 * day.
	 */
	private SimpleDateFormat formater2 = new SimpleDateFormat("yyyyMMdd",
			Locale.getDefault());
	// 当前用户
	private String userName;
	// 起 止时间
	private Date fromDate, toDate;
	/**
	 * Host activity cast in onAttach; used to open and close the float window while the radio
	 * group is shown.
	 */
	private BloodMgrFragment.IFloatWinOpenClose action;
	// 上层Activity
	private Activity parentActivity;
	/**
	 * Comes from the "showRadioGroup" argument, default true; also decides whether onResume and
	 * onPause touch the float window.
	 */
	private boolean showRadioGroup = true;
	/**
	 * Stays null until the limit request succeeds and decodes; while null, the adapter leaves text
	 * colours unchanged.
	 */
	private BloodSugarLimit bsLimit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so root layout params from the XML are not applied against
		// the container.
		root = inflater.inflate(R.layout.fragment_blood_sugar_table, null);
		parentActivity = getActivity();
		Bundle bundle = getArguments();
		if (bundle != null)
			showRadioGroup = bundle.getBoolean("showRadioGroup", true);

		init();
		// Must be set before the thread starts, because the thread reads userName when it builds
		// its request.
		userName = PATIENT_STATIC_VALUES.USER_NAME;
		// The table's first load is not started here: the handler calls show7DaysRecord once the
		// limit reply arrives.
		SearchBloodSugarLimitTH th =new SearchBloodSugarLimitTH();
		th.start();
		return root;
	}

	private void init() {
		radioGroup = (RadioGroup) root.findViewById(R.id.time_group);
		if (!showRadioGroup)
			radioGroup.setVisibility(View.GONE);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.days_tab1:
							show7DaysRecord();
							break;
						case R.id.days_tab2:
							toDate = new Date();
							// Fourteen days back, inclusive of both ends, gives 15 rows. The
							// 29-day case below gives 30.
							fromDate = new Date(toDate.getTime()
									- (long) 1000 * 60 * 60 * 24 * 14);
							getBloodRecordForPeriod();
							break;
						case R.id.days_tab3:
							toDate = new Date();
							fromDate = new Date(toDate.getTime()
									- (long) 1000 * 60 * 60 * 24 * 29);
							getBloodRecordForPeriod();
							break;
						default:
							break;
						}
					}
				});

		daysTab4 = (RadioButton) root.findViewById(R.id.days_tab4);
		daysTab4.setOnClickListener(ocListener);

		tableLV = (ListView) root.findViewById(R.id.tableLV);
		tableAdapter = new BsTableAdapter(parentActivity, tableDataList,
				R.layout.blood_table_row, keyList, idList);
		tableLV.setAdapter(tableAdapter);

	}

	/**
	 * Only non-empty strings change colour; empty cells keep whatever colour the view already has.
	 * If conversion throws, bsValue stays -1 and is compared against the bounds as -1. Values
	 * inside the inclusive range show black, others red.
	 */
	private void displayTextColor(TextView tv, String bsValueStr,
			int bsLimitForPointDown, int bsLimitForPointUp) {
		if (!TextUtils.isEmpty(bsValueStr)) {
			int bsValue = -1;
			try {
				bsValue = NumberConvertUtils
						.convertStrToUploadValue(bsValueStr).intValue();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			if (bsValue >= bsLimitForPointDown && bsValue <= bsLimitForPointUp) {
				tv.setTextColor(getResources().getColor(R.color.black));
			} else
				tv.setTextColor(getResources().getColor(R.color.TomatoRed));
		}
	}

	private void show7DaysRecord() {
		toDate = new Date();
		// Six days back, not seven: formatTableDataList counts both ends, so the table gets seven
		// rows ending today.
		fromDate = new Date(toDate.getTime() - (long) 1000 * 60 * 60 * 24 * 6);
		getBloodRecordForPeriod();
	}

	private View.OnClickListener ocListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.days_tab4:
				daysTab4Click();
				break;
			default:
				break;
			}
		}
	};

	private void daysTab4Click() {
		MyAlertDialog dialog = new MyAlertDialog(parentActivity,
				MyAlertDialog.AlertType.FROM_TO, "请选择时间段", R.layout.date_from_to) {
			DatePicker fromDP, toDP;

			@Override
			public void init() {
				super.init();
				fromDP = (DatePicker) getRootView().findViewById(R.id.fromDate);
				toDP = (DatePicker) getRootView().findViewById(R.id.toDate);
			}

			@Override
			public void onPosClick() {
				fromDP.setFocusable(true);
				fromDP.requestFocus();
				fromDP.setFocusableInTouchMode(true);
				fromDP.requestFocusFromTouch();

				toDP.setFocusable(true);
				toDP.requestFocus();
				toDP.setFocusableInTouchMode(true);
				toDP.requestFocusFromTouch();

				// DatePicker months are zero-based, hence the +1. Month and day are padded to two
				// digits so the string is always eight characters for formater2.
				String monthStr = String.valueOf(fromDP.getMonth() + 1);
				if (monthStr.length() == 1)
					monthStr = "0" + monthStr;

				String dayStr = String.valueOf(fromDP.getDayOfMonth());
				if (dayStr.length() == 1)
					dayStr = "0" + dayStr;

				String fromStr = new StringBuilder().append(fromDP.getYear())
						.append(monthStr).append(dayStr).toString();
				monthStr = String.valueOf(toDP.getMonth() + 1);
				if (monthStr.length() == 1)
					monthStr = "0" + monthStr;

				dayStr = String.valueOf(toDP.getDayOfMonth());
				if (dayStr.length() == 1)
					dayStr = "0" + dayStr;

				String toStr = new StringBuilder().append(toDP.getYear())
						.append(monthStr).append(dayStr).toString();
				try {
					fromDate = formater2.parse(fromStr);
					toDate = formater2.parse(toStr);
					// A range picked backwards is swapped after a toast, so formatTableDataList
					// always walks from a later toDate to an earlier fromDate.
					if (fromDate.getTime() > toDate.getTime()) {
						Toast.makeText(getActivity(), "起始日期晚于结束日期，已为您自动转换",
								Toast.LENGTH_SHORT).show();
						Date temp = new Date(fromDate.getTime());
						fromDate = toDate;
						toDate = temp;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}

				getBloodRecordForPeriod();
			}

			@Override
			public void onNegClick() {
			}

		};
		dialog.show();
	}

	/**
	 * Each call starts a new thread, and the thread reads fromDate and toDate only when it runs.
	 */
	private void getBloodRecordForPeriod() {
		SearchThread st = new SearchThread();
		st.start();
	}

	/**
	 * Clears and rebuilds the day rows first, so data from an earlier range never remains. A
	 * record whose date matches no row is ignored. A zero value is shown as an empty cell, and the
	 * inner loop stops at the first matching row.
	 */
	private void getTableData(List<BloodDayRecord> bdrList) {
		formatTableDataList();
		if (bdrList.size() > 0) {
			for (BloodDayRecord dbr : bdrList) {
				for (HashMap<String, String> temp : tableDataList) {
					if (temp.get(DATE).equals(
							formatOperateTime(dbr.operateTime))) {
						temp.put(V1, dbr.v1 == 0 ? ""
								: NumberConvertUtils.convertToDisplayStr(dbr.v1));
						temp.put(V2, dbr.v2 == 0 ? ""
								: NumberConvertUtils.convertToDisplayStr(dbr.v2));
						temp.put(V3, dbr.v3 == 0 ? ""
								: NumberConvertUtils.convertToDisplayStr(dbr.v3));
						temp.put(V4, dbr.v4 == 0 ? ""
								: NumberConvertUtils.convertToDisplayStr(dbr.v4));
						temp.put(V5, dbr.v5 == 0 ? ""
								: NumberConvertUtils.convertToDisplayStr(dbr.v5));
						temp.put(V6, dbr.v6 == 0 ? ""
								: NumberConvertUtils.convertToDisplayStr(dbr.v6));
						temp.put(V7, dbr.v7 == 0 ? ""
								: NumberConvertUtils.convertToDisplayStr(dbr.v7));
						temp.put(V8, dbr.v8 == 0 ? ""
								: NumberConvertUtils.convertToDisplayStr(dbr.v8));
						break;
					}
				}
			}
		}
	}

	/**
	 * Takes characters 2–3, 4–5 and 6–7 of a string that starts yyyyMMdd. This yields the same
	 * two-digit yy-MM-dd form as formater. A string shorter than eight characters throws
	 * StringIndexOutOfBoundsException.
	 */
	private String formatOperateTime(String operateTimeStr) {
		return new StringBuilder(operateTimeStr.substring(2, 4)).append("-")
				.append(operateTimeStr.substring(4, 6)).append("-")
				.append(operateTimeStr.substring(6, 8)).toString();
	}

	/**
	 * Walks back 24 hours at a time from toDate while the time is still at or after fromDate. The
	 * newest day comes first, and both ends are included.
	 */
	private void formatTableDataList() {
		tableDataList.clear();
		Date dateTemp = new Date(toDate.getTime());
		while (dateTemp.getTime() >= fromDate.getTime()) {
			String dateStr = formater.format(dateTemp);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put(DATE, dateStr);
			tableDataList.add(map);
			dateTemp = new Date(dateTemp.getTime() - (long) 1000 * 60 * 60
					* 24);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaves the current rows and limits in the host activity's intent under TABLE_DATA and
		// DATA_LIMIT. The list cast works because the field is an ArrayList, which is
		// Serializable.
		Bundle bundle = new Bundle();
		bundle.putSerializable(TABLE_DATA,
				(Serializable) tableDataList);
		bundle.putSerializable(DATA_LIMIT, bsLimit);
		getActivity().getIntent().putExtras(bundle);
		// Pairs with openFW in onResume, under the same showRadioGroup condition.
		if (showRadioGroup)
			action.closeFW();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement IFloatWinOpenClose; otherwise this cast throws
		// ClassCastException on attach.
		action = (BloodMgrFragment.IFloatWinOpenClose) activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (showRadioGroup) {
			action.openFW(getResources().getDrawable(R.drawable.float_win_line));
			MainActivity.status = 0;
		}
	}

	class SearchThread extends Thread {

		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Type 3 requests day records, with "from" and "to" sent as epoch milliseconds.
			params.add(new BasicNameValuePair("type", String.valueOf(3)));
			params.add(new BasicNameValuePair("userName", userName));
			params.add(new BasicNameValuePair("from", String.valueOf(fromDate
					.getTime())));
			params.add(new BasicNameValuePair("to", String.valueOf(toDate
					.getTime())));
			String URI = "http://203.0.113.10:28373/EDHTTPInterface2.0/BloodTestService";
			String jsonStr = HttpUtils.executePost(URI, params);
			// Stays null when the POST returns null, and the handler then shows a network-error
			// toast instead of updating the table.
			List<BloodDayRecord> list = null;
			if (jsonStr != null) {
				list = JsonUtils.decode(jsonStr,
						new TypeReference<List<BloodDayRecord>>() {
						});
			}
			Message msg = handler.obtainMessage();
			msg.obj = list;
			msg.what = SEARCH_BLOOD_SUGAR;
			msg.sendToTarget();
		}
	}

	/**
	 * Created as a field, so it is bound to the looper of the thread that builds the fragment.
	 * Both worker threads hand their results to this handler.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEARCH_BLOOD_SUGAR:
				List<BloodDayRecord> bdrList = (ArrayList<BloodDayRecord>) msg.obj;
				if (bdrList == null) {
					Toast.makeText(parentActivity, "网络异常", Toast.LENGTH_SHORT)
							.show();
				} else {
					getTableData(bdrList);
					tableAdapter.notifyDataSetChanged();
				}
				break;
			case SEARCH_LIMIT:
				String json = (String) msg.obj;
				if(json==null){
					Toast.makeText(parentActivity, "网络异常", Toast.LENGTH_SHORT)
					.show();
				}else{
				// A decode that returns null only triggers a toast. The seven-day load below still
				// runs, and the table appears without colouring.
				bsLimit = JsonUtils.decode(json,
						BloodSugarLimit.class);
				if(bsLimit==null){
					Toast.makeText(parentActivity, "血糖阈值服务器返回异常", Toast.LENGTH_SHORT).show();
				}
				show7DaysRecord();
				}
				break;
			}
		}
	};

	class BsTableAdapter extends SimpleAdapter {

		/**
		 * Holds the same list object as tableDataList, so rows rebuilt by getTableData are visible
		 * here after notifyDataSetChanged.
		 */
		private List<HashMap<String, String>> dataList = null;

		public BsTableAdapter(Context context,
				List<HashMap<String, String>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			dataList = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The superclass binds the text through keyList/idList first. The code below then only
			// recolours the value cells against the matching limit pair.
			View root = super.getView(position, convertView, parent);
			HashMap<String, String> bsMap = dataList.get(position);
			TextView v1 = (TextView) root.findViewById(R.id.v1);
			TextView v2 = (TextView) root.findViewById(R.id.v2);
			TextView v3 = (TextView) root.findViewById(R.id.v3);
			TextView v4 = (TextView) root.findViewById(R.id.v4);
			TextView v5 = (TextView) root.findViewById(R.id.v5);
			TextView v6 = (TextView) root.findViewById(R.id.v6);
			TextView v7 = (TextView) root.findViewById(R.id.v7);
			TextView v8 = (TextView) root.findViewById(R.id.v8);
			String bsV1 = bsMap.get(V1);
			String bsV2 = bsMap.get(V2);
			String bsV3 = bsMap.get(V3);
			String bsV4 = bsMap.get(V4);
			String bsV5 = bsMap.get(V5);
			String bsV6 = bsMap.get(V6);
			String bsV7 = bsMap.get(V7);
			String bsV8 = bsMap.get(V8);
			if(bsLimit!=null){
			displayTextColor(v2, bsV2, bsLimit.beforeBreakfastDown,
					bsLimit.beforeBreakfastUp);
			displayTextColor(v3, bsV3, bsLimit.afterBreakfastDown,
					bsLimit.afterBreakfastUP);
			displayTextColor(v4, bsV4, bsLimit.beforeLunchDown,
					bsLimit.beforeLunchUp);
			displayTextColor(v5, bsV5, bsLimit.afterLunchDown,
					bsLimit.afterLunchUP);
			displayTextColor(v6, bsV6, bsLimit.beforeSupperDown,
					bsLimit.beforeSupperUp);
			displayTextColor(v7, bsV7, bsLimit.afterSupperDown,
					bsLimit.afterSupperUP);
			displayTextColor(v8, bsV8, bsLimit.beforeSleepDown,
					bsLimit.beforeSleepUp);
			displayTextColor(v1, bsV1, bsLimit.dayBreakDown,
					bsLimit.dayBreakUP);}
			return root;
		}

	}
	
	/**
	 * Fetches the user's limits once per view creation with request type 5. It posts the raw JSON
	 * string, or null, for the handler to decode on the UI thread.
	 */
	private class SearchBloodSugarLimitTH extends Thread {

		@Override
		public void run() {
			String URI = "http://203.0.113.10:28373/EDHTTPInterface2.0/BloodTestService";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type", String.valueOf(5)));
			params.add(new BasicNameValuePair("userName", userName));
			String jsonStr = HttpUtils.executePost(URI, params);
			Message msg = handler.obtainMessage();
			msg.what = SEARCH_LIMIT;
			msg.obj = jsonStr;
			msg.sendToTarget();
		}		
		
	}
	
}

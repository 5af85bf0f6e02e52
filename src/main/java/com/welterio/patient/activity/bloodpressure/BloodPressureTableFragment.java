/*
 * Shows a patient's blood pressure readings as a three-column table (date, high, low) and colors
 * each value red when it falls outside the patient's limits. On view creation a background thread
 * fetches the limits. Its reply, delivered through the Handler, stores them and starts the default
 * seven-day record query. The radio tabs and a date-range dialog set the shared fromDate/toDate
 * fields and start another background query, and the Handler copies the decoded records into
 * tableDataList, the same list the adapter renders. Pause and resume hand data to the host
 * activity's intent and toggle its float window when the tab group is shown.
 */
package com.welterio.patient.activity.bloodpressure;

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
import com.welterio.data.bloodpress.BloodPressLimit;
import com.welterio.data.bloodpress.BloodPressRecord;
import com.welterio.patient.R;
import com.welterio.patient.activity.blood.BloodMgrFragment;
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

public class BloodPressureTableFragment extends Fragment 
{
	/**
	 * Message codes for the handler: SEARCH_BLOOD_PRESS carries a record list, SEARCH_LIMIT
	 * carries the raw limit JSON string.
	 */
	public static final int SEARCH_BLOOD_PRESS = 1;
	public static final int SEARCH_LIMIT = 2;
	public static final String HIGH 	= "high";
	public static final String LOW 		= "low";
	public static final String DATE 	= "date";
	public static final String TABLE_DATA = "TABLE_DATA";
	public static final String DATA_LIMIT = "DATA_LIMIT";
	/**
	 * Paired index by index with idList, so DATE fills R.id.date, HIGH fills R.id.high and LOW
	 * fills R.id.low in each row.
	 */
	public static final String[] keyList = new String[]{DATE, HIGH, LOW};
	private static final int[] idList     = new int[]{R.id.date, R.id.high, R.id.low};
	
	/**
	 * Backing rows for the adapter; getTableData refills this same instance, so
	 * notifyDataSetChanged shows the new rows without building a new adapter.
	 */
	private List<HashMap<String, String>> tableDataList 
							= new ArrayList<HashMap<String, String>>();
	private ListView tableLV;
	private View root;
	private BpTableAdapter tableAdapter;
	private RadioGroup radioGroup;
	private RadioButton daysTab4;
	private String userName;
	
	/**
	 * Stays null until a limit reply decodes; while null, rows are drawn without any coloring.
	 */
	private BloodPressLimit bpLimit;
	
	private Activity parentActivity;
	
	private BloodMgrFragment.IFloatWinOpenClose action;
	
	/**
	 * formater renders each record's test time for the date column; formater2 parses the
	 * eight-digit day strings the range dialog builds, giving midnight of that day.
	 */
	private SimpleDateFormat formater = new SimpleDateFormat("yy-MM-dd HH:mm", Locale.getDefault());
	private SimpleDateFormat formater2 = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
	/**
	 * Query range shared with SearchThread: set on the handler's thread right before a query
	 * thread starts, then read by that thread.
	 */
	private Date fromDate;
	private Date toDate;
	
	/**
	 * Read from the showRadioGroup argument; when false, the tabs are hidden and the float window
	 * is neither opened nor closed.
	 */
	private boolean showRadioGroup = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		root = inflater.inflate(R.layout.fragment_blood_pressure_table, null);
		parentActivity = getActivity();
		
		Bundle bundle = getArguments();
		if(bundle != null)
		{
			showRadioGroup = bundle.getBoolean("showRadioGroup", true);
		}
		
		// init needs root inflated and showRadioGroup read before it runs.
		init();
		
		userName = PATIENT_STATIC_VALUES.USER_NAME;
		
		// Only the limit fetch starts here; the first record query follows from its reply in the
		// handler.
		SearchBloodPressLimitTH th = new SearchBloodPressLimitTH();
		th.start();
		
		return root;
	}
	
	private void init()
	{
		radioGroup = (RadioGroup) root.findViewById(R.id.time_group);
		if(!showRadioGroup)
		{
			radioGroup.setVisibility(View.GONE);
		}
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
		{			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) 
			{
				// Each tab sets toDate to now and steps fromDate back 6, 14 or 29 days of 86400000
				// ms, then starts a query; days_tab4 falls to default here and is handled by its
				// click listener.
				switch(checkedId)
				{
				   case R.id.days_tab1:
					   show7DaysRecord();
					   break;
					   
				   case R.id.days_tab2:
					   toDate = new Date();
					   fromDate = new Date(toDate.getTime() - 86400000L * 14);
					   getBloodRecordForPeriod();
					   break;
					   
				   case R.id.days_tab3:
					   toDate = new Date();
					   fromDate = new Date(toDate.getTime() - 86400000L * 29);
					   getBloodRecordForPeriod();
					   break;
					   
				   default:
						break;	
				}
			}
		});
		// A click listener fires on every tap, unlike a checked-change event, so the range dialog
		// opens even when days_tab4 is already checked.
		daysTab4 = (RadioButton) root.findViewById(R.id.days_tab4);
		daysTab4.setOnClickListener(ocListener);
		
		tableLV = (ListView) root.findViewById(R.id.tableLV);
		tableAdapter = new BpTableAdapter(parentActivity, tableDataList, 
				R.layout.blood_pressure_table_row, keyList, idList);
		tableLV.setAdapter(tableAdapter);
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The host activity must implement IFloatWinOpenClose, or this cast throws
		// ClassCastException on attach.
		action = (BloodMgrFragment.IFloatWinOpenClose) activity;
	}
	
	/**
	 * Colors tv red when the value lies outside the inclusive range [bpLimitForPointDown,
	 * bpLimitForPointUp] and black inside it; empty text leaves the color unchanged. Example:
	 * limits 90 to 140, value 141 turns red, 140 stays black.
	 */
	private void displayTextColor(final TextView tv, String bpValueStr, int bpLimitForPointDown, int bpLimitForPointUp)
	{
		if(TextUtils.isEmpty(bpValueStr))
		{
			return;
		}else
		{
			// An unparsable string keeps -1, which is then compared against the limits like any
			// other value.
			int bpValue = -1;
			try 
			{
				bpValue = Integer.parseInt(bpValueStr);
			} catch (NumberFormatException e) 
			{
				e.printStackTrace();
			}
			if(!(bpValue >= bpLimitForPointDown && bpValue <= bpLimitForPointUp))
			{
				tv.setTextColor(getResources().getColor(R.color.TomatoRed));
			}else
			{
				tv.setTextColor(getResources().getColor(R.color.black));
			}
		}
	}
	
	private void show7DaysRecord()
	{
		toDate = new Date();
		// Today plus the six days before it; SearchThread then pushes the end one day further.
		fromDate = new Date(toDate.getTime() - 86400000L * 6);
		getBloodRecordForPeriod();
	}
	
	private void daysTab4Click()
	{
		final MyAlertDialog dialog = new MyAlertDialog(parentActivity,
			MyAlertDialog.AlertType.FROM_TO, "请选择时间段", R.layout.date_from_to)
		{
			DatePicker fromDP;
			DatePicker toDP;
			
			@Override
			public void init()
			{
				super.init();
				fromDP = (DatePicker) getRootView().findViewById(R.id.fromDate);
				toDP = (DatePicker) getRootView().findViewById(R.id.toDate);
			}
			
			@Override
			public void onNegClick()
			{
				// do nothing..
			}
			
			@Override
			public void onPosClick()
			{
				fromDP.setFocusable(true);
				fromDP.requestFocus();
				fromDP.setFocusableInTouchMode(true);
				fromDP.requestFocusFromTouch();
				
				toDP.setFocusable(true);
				toDP.requestFocus();
				toDP.setFocusableInTouchMode(true);
				toDP.requestFocusFromTouch();
				
				// DatePicker months are zero-based, hence the +1; month and day are zero-padded so
				// the string matches yyyyMMdd, e.g. month index 1 and day 5 give "02" and "05".
				int month = fromDP.getMonth() + 1;
				String monthStr = String.valueOf(month);
				if(monthStr.length() == 1)
				{
					monthStr = "0" + monthStr;
				}
				int day = fromDP.getDayOfMonth();
				String dayStr = String.valueOf(day);
				if(dayStr.length() == 1)
				{
					dayStr = "0" + dayStr;
				}
				String fromStr = new StringBuilder(String.valueOf(fromDP.getYear())).append(monthStr).append(dayStr).toString();
				
				monthStr = String.valueOf(toDP.getMonth() + 1);
				if(monthStr.length() == 1)
				{
					monthStr = "0" + monthStr;
				}
				dayStr = String.valueOf(toDP.getDayOfMonth());
				if(dayStr.length() == 1)
				{
					dayStr = "0" + dayStr;
				}
				String toStr = new StringBuilder(String.valueOf(toDP.getYear())).append(monthStr).append(dayStr).toString();
				
				try 
				{
					fromDate = formater2.parse(fromStr);
					toDate = formater2.parse(toStr);
					
					// Reversed picks are swapped, with a toast, instead of rejected.
					if(fromDate.getTime() > toDate.getTime())
					{
						Toast.makeText(BloodPressureTableFragment.this.getActivity(), "起始日期晚于结束日期，已为您自动转换", Toast.LENGTH_SHORT).show();
						Date temp = new Date(fromDate.getTime());
						fromDate = toDate;
						toDate = temp;
					}
					
				} catch (ParseException e) 
				{
					e.printStackTrace();
				}
				
				// After a parse failure the query still runs with whatever range the fields hold.
				getBloodRecordForPeriod();
			}
		};
		dialog.show();
	}
	
	private View.OnClickListener ocListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
			   case R.id.days_tab4:
				   daysTab4Click();
				   break;
				   
			   default:
					break;	
			}
		}
	};
	
	private void getBloodRecordForPeriod()
	{
		SearchThread st = new SearchThread();
		st.start();
	}
	
	/**
	 * A Handler built without a Looper binds to the constructing thread's Looper; the worker
	 * threads only post messages, and all list and view updates happen in handleMessage.
	 */
	private Handler handler = new Handler()
	{
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			   case SEARCH_BLOOD_PRESS:
				   List<BloodPressRecord> bdrList = (ArrayList<BloodPressRecord>) msg.obj;
				   // A null list means the request or its decode failed; the table keeps its
				   // previous rows.
				   if(bdrList == null)
				   {
					   Toast.makeText(parentActivity, "网络异常", Toast.LENGTH_SHORT).show();
					   break;
				   }
				   getTableData(bdrList);
				   tableAdapter.notifyDataSetChanged();
				   break;
				   
			   case SEARCH_LIMIT:
				   String json = (String) msg.obj;
				   if(json == null)
				   {
					   Toast.makeText(parentActivity, "网络异常", Toast.LENGTH_SHORT).show();
					   break;
				   }
				   // A failed decode still falls through to the record query, so the table loads
				   // without coloring.
				   bpLimit = JsonUtils.decode(json, BloodPressLimit.class);
				   if(bpLimit == null)
				   {
					   Toast.makeText(parentActivity, "血压阈值服务器返回异常", Toast.LENGTH_SHORT).show();
				   }
				   
				   show7DaysRecord();
				   break;
				   
			   default:
					break;	
			}
		}
	};
	
	/**
	 * Requests the limits (type 5) for userName and posts whatever executePost returned as
	 * SEARCH_LIMIT; decoding is left to the handler.
	 */
	private class SearchBloodPressLimitTH extends Thread
	{		
		@Override
		public void run()
		{
			String URI = "http://203.0.113.10:28373/EDHTTPInterface2.0/BloodPressService";
			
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
	
	class SearchThread extends Thread
	{
		public SearchThread()
		{}
		
		@Override
		public void run()
		{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type", String.valueOf(4)));
			params.add(new BasicNameValuePair("userName", userName));
			// Dates go as epoch milliseconds; toDate gets one extra day, so a range ending at a
			// picked day's midnight still covers that whole day.
			params.add(new BasicNameValuePair("fromDate", String.valueOf(fromDate.getTime())));
			params.add(new BasicNameValuePair("toDate", String.valueOf( toDate.getTime() + 86400000L )));
				
			String URI = "http://203.0.113.10:28373/EDHTTPInterface2.0/BloodPressService";
			String jsonStr = HttpUtils.executePost(URI, params);
			
			// list stays null when no response arrived, which the handler reports as a network
			// error.
			List<BloodPressRecord> list = null;
			if(jsonStr != null)
			{
				list = JsonUtils.decode(jsonStr, new TypeReference<List<BloodPressRecord>>(){});
			}
			
			Message msg = handler.obtainMessage();
			msg.obj = list;
			msg.what = BloodPressureTableFragment.SEARCH_BLOOD_PRESS;
			msg.sendToTarget();
		}
	}
	
	/**
	 * Replaces every row with one map per record, in the order received; an empty list leaves the
	 * table empty.
	 */
	private void getTableData(List<BloodPressRecord> bpList)
	{
		tableDataList.clear();
		for(final BloodPressRecord record : bpList)
		{
			final HashMap<String, String> map = new HashMap<String, String>();
			map.put(HIGH, record.getHighBloodPress().toString());
			map.put(LOW,  record.getLowBloodPress().toString());
			map.put(DATE, formater.format(record.getTestDate()));
			tableDataList.add(map);
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Saves the current rows and the limits, possibly null, into the host activity's intent
		// extras under TABLE_DATA and DATA_LIMIT.
		Bundle bundle = new Bundle();
		bundle.putSerializable(TABLE_DATA, (Serializable)tableDataList);
		bundle.putSerializable(DATA_LIMIT, bpLimit);
		getActivity().getIntent().putExtras(bundle);
		// closeFW here pairs with openFW in onResume; both run only when the tab group is shown.
		if(showRadioGroup)
		{
			action.closeFW();
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		if(showRadioGroup)
		{
			action.openFW(getResources().getDrawable(R.drawable.float_win_line));
			MainActivity.status = 2;
		}
	}
	
	/**
	 * SimpleAdapter that binds the date, high and low text, then recolors high and low per row
	 * against bpLimit; dataList is the same list as tableDataList.
	 */
	class BpTableAdapter extends SimpleAdapter
	{
		private List<HashMap<String, String>> dataList = null;
		
		public BpTableAdapter(Context context,
				List<HashMap<String, String>> data, int resource,
				String[] from, int[] to) 
		{
			super(context, data, resource, from, to);
			this.dataList = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// super.getView binds the text and handles view reuse; coloring is applied on top only
			// once limits are loaded.
			View root = super.getView(position, convertView, parent);
			final HashMap<String, String> bsMap = dataList.get(position);
			final TextView highTV = (TextView) root.findViewById(R.id.high);
			final TextView lowTV  = (TextView) root.findViewById(R.id.low);
			final String high = bsMap.get(HIGH);
			final String low  = bsMap.get(LOW);
			if(bpLimit != null)
			{
				displayTextColor(highTV, high, bpLimit.getHighBloodPressDown(), bpLimit.getHighBloodPressUp());
				displayTextColor(lowTV,  low,  bpLimit.getLowBloodPressDown(),  bpLimit.getLowBloodPressUp());
			}
			
			return root;
		}
	}
}

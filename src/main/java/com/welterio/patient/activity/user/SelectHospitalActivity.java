/*
 * Shows hospitals fetched from the user service on a background thread and returns the one the
 * user taps to the calling activity. HospitalListThread fills dataList, then posts to the main
 * thread to hide the progress dialog and attach MyAdapter to listView. Tapping a row puts its
 * HospitalInfo in the result Intent with result code 1 and finishes. The back button finishes with
 * RESULT_CANCELED.
 */
package com.welterio.patient.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welterio.common.utils.HttpUtils;
import com.welterio.common.utils.JsonUtils;
import com.welterio.data.HospitalInfo;
import com.welterio.patient.R;
import com.welterio.patient.activity.base.BaseActivity;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Description: 选择医院
 */
public class SelectHospitalActivity extends BaseActivity {

	private ListView listView;
	private MyAdapter adapter;
	/**
	 * Written by HospitalListThread and read by MyAdapter; every path through the thread leaves it
	 * non-null, with an empty list on failure.
	 */
	private List<HospitalInfo> dataList;
	/**
	 * Extra key under which the selected HospitalInfo is returned to the caller.
	 */
	public static final String EXTRA_DATA_WITH_SELECT_HOSPITAL_ACTIVITY = "HOSPITAL_INFO";
	
	class HospitalListThread extends Thread{
		@Override
		public void run() {
			try {
				String URI = "http://203.0.113.10:28373/EDHTTPInterface2.0/UserService";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("type", String.valueOf(33)));
				String jsonStr = HttpUtils.executePost(URI, params);
				// A null response gives an empty list, and the finally block still runs after this
				// return.
				if(null == jsonStr){
					dataList = new ArrayList<HospitalInfo>();
					return;
				}
				dataList = JsonUtils.decode(jsonStr,new TypeReference<List<HospitalInfo>>(){});
				if(null == dataList){
					dataList = new ArrayList<HospitalInfo>();
				}
			}catch(Exception e) {
				dataList = new ArrayList<HospitalInfo>();
			}finally {
				// Runs whether loading succeeded, returned early or threw, so the dialog is
				// dismissed and the list shown, possibly empty.
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						dismissProgressDialog();
						adapter = new MyAdapter();
						listView.setAdapter(adapter);
					}
				});
			}
		}		
	}
	
	private class MyAdapter extends BaseAdapter {		
		private LayoutInflater inflater;

		public MyAdapter() {
			inflater = LayoutInflater.from(SelectHospitalActivity.this);
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable ids, so the position serves as one.
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_select_hospital, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				// The holder stored as the view's tag spares repeated findViewById calls on
				// recycled rows.
				holder = (SelectHospitalActivity.MyAdapter.ViewHolder) convertView.getTag();
			}
			final HospitalInfo hospitalInfo = dataList.get(position);
			holder.name.setText(hospitalInfo.getName());
			
			// The listener is replaced on every bind so that a recycled row returns the hospital
			// it currently shows.
			holder.selectLL.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					Intent data = new Intent();
					data.putExtra(EXTRA_DATA_WITH_SELECT_HOSPITAL_ACTIVITY, hospitalInfo);
					// Result code 1 marks a completed selection.
					setResult(1, data);
					finish();									
				}
			});
			
			return convertView;
		}
		
		private final class ViewHolder {
			TextView name;
			LinearLayout selectLL;
			public ViewHolder(View v) {
				name = (TextView) v.findViewById(R.id.name);
				selectLL = (LinearLayout) v.findViewById(R.id.select);
			}
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_hospital);
		showProgressDialog("努力加载中...");
		// The thread starts before init assigns listView. Its UI update is posted to the main
		// thread's queue and runs after onCreate returns, by which time listView is set.
		new HospitalListThread().start();
		init();
	}
	
	private void init(){
		appTitle = (TextView) findViewById(R.id.app_title);
		appTitle.setText("医院名称");
		appBack = (ImageView) findViewById(R.id.app_back);
		appBack.setVisibility(View.VISIBLE);
		appBack.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.list_view);
	}
	
	/**
	 * @param requestCode　比如，startActivityForResult(Intent intent, int requestCode)
	 */
	public static void actionStart(Activity activity, int requestCode){
		// The caller receives the choice in onActivityResult under the given requestCode.
		Intent intent = new Intent(activity, SelectHospitalActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}
	
}

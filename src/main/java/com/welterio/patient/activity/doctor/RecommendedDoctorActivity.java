/*
 * Shows a horizontal Gallery of recommended doctors with the selected doctor's description beneath
 * it. Each onResume starts a worker thread that POSTs to the user service and passes the raw JSON
 * string to a Handler created on the main thread. The Handler decodes the string into Doctor
 * objects, replaces mDoctorList and notifies the adapter. DoctorAdapter reads mDoctorList directly
 * for both its count and its rows. The back key is consumed, so the goToMain link, which opens
 * MainActivity and finishes this screen, is the way out.
 */
package com.welterio.patient.activity.doctor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welterio.common.utils.HttpUtils;
import com.welterio.common.utils.JsonUtils;
import com.welterio.data.Doctor;
import com.welterio.patient.R;
import com.welterio.patient.activity.base.BaseActivity;
import com.welterio.patient.activity.main.MainActivity;
import com.welterio.patient.util.PATIENT_STATIC_VALUES;
import com.fasterxml.jackson.core.type.TypeReference;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RecommendedDoctorActivity extends BaseActivity
{
	// 定义控件
	private TextView descriptionTV;
	private TextView goToMainTV;
	/**
	 * Has no list of its own: every adapter method reads the activity's mDoctorList, so swapping
	 * that field and calling notifyDataSetChanged is enough to refresh the Gallery.
	 */
	private DoctorAdapter adapter;
	private Gallery gallery;

	// 回调出来的数据
	private List<Doctor> mDoctorList = new ArrayList<Doctor>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommended_doctor);

		// init looks up views by id, so it must run after setContentView has inflated the layout.
		init();
	}

	private void init()
	{
		gallery = (Gallery) findViewById(R.id.gallery);
		adapter = new DoctorAdapter(this, R.layout.item_recommended_doctor);
		gallery.setAdapter(adapter);

		descriptionTV = (TextView) findViewById(R.id.description);
		goToMainTV = (TextView) findViewById(R.id.goToMain);
		goToMainTV.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(RecommendedDoctorActivity.this, MainActivity.class);
				RecommendedDoctorActivity.this.startActivity(intent);
				// Finishing keeps this screen out of the back stack; since the back key is
				// swallowed below, this click is the only exit shown here.
				RecommendedDoctorActivity.this.finish();
			}
		});

		appTitle = (TextView) findViewById(R.id.app_title);
		appTitle.setText("推荐医生");
		appTitle.setVisibility(View.VISIBLE);
		
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id)
			{
				// position comes from the Gallery, whose item count is mDoctorList.size(), so it
				// indexes the list the adapter last reported.
				Doctor doctor = mDoctorList.get(position);

				// A null or empty description shows the placeholder "暂无信息" instead of a blank
				// area.
				if ((descriptionTV != null) && (doctor != null))
					descriptionTV
							.setText(TextUtils.isEmpty(doctor.description) ? "暂无信息": doctor.description);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
	}

	// Life Cycle
	@Override
	protected void onResume()
	{
		super.onResume();

		// The list is fetched again on every resume, so returning to the screen reloads it, and
		// each resume starts a new thread.
		new GetRecDoctorThread().start();
	}

	class DoctorAdapter extends BaseAdapter
	{
		private int resourceID;//布局资源ID
		private LayoutInflater inflater;
		private Context context;

		public DoctorAdapter(Context context, int resourceID)
		{
			this.resourceID = resourceID;
			this.context = context;
			inflater = LayoutInflater.from(context);

		}

		@Override
		public int getCount()
		{
			return mDoctorList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mDoctorList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;

			// Rows are recycled: a new view is inflated and its children cached in a ViewHolder
			// tag only when no convertView is supplied.
			if (null == convertView)
			{
				convertView = inflater.inflate(resourceID, null);

				holder = new ViewHolder();
				holder.headPortraitIV = (ImageView) convertView
						.findViewById(R.id.headPortrait);
				holder.nameTV = (TextView) convertView.findViewById(R.id.name);
				holder.rankTV = (TextView) convertView.findViewById(R.id.rank);
				holder.hospitalInfoTV = (TextView) convertView
						.findViewById(R.id.hospitalInfo);

				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			Doctor doctor = mDoctorList.get(position);

			// Falls back to userName when realName is empty.
			holder.nameTV.setText(TextUtils.isEmpty(doctor.realName) ? doctor.userName : doctor.realName);
			// A rank is wrapped in parentheses with spaces, e.g. rank "X" shows "( X )"; an empty
			// rank shows nothing.
			holder.rankTV.setText(TextUtils.isEmpty(doctor.rank) ? "" : "( " + doctor.rank + " )");
			
			String hospital = "";
			String department = "";
			
			hospital = TextUtils.isEmpty(doctor.hospitalName) ? "": doctor.hospitalName;
			department = TextUtils.isEmpty(doctor.department) ? "": doctor.department;
			
			// Two spaces separate the parts even when one is empty, e.g. hospital "H" with no
			// department gives "H  ".
			String info = hospital + "  " + department;
			
			holder.hospitalInfoTV.setText(info);

			// The universal-image-loader singleton loads imgPath into the head portrait view,
			// taking the recycled row's ImageView each time.
			ImageLoader.getInstance().displayImage(doctor.imgPath,
					holder.headPortraitIV);

			return convertView;
		}

		private class ViewHolder
		{
			// 定义控件类
			ImageView headPortraitIV;
			TextView nameTV;
			TextView rankTV;
			TextView hospitalInfoTV;
		}
	}

	/**
	 * The Handler is built with the no-argument constructor while the activity is being
	 * constructed on the main thread, so handleMessage runs on the UI thread, where toasts and
	 * adapter updates are allowed.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			String jsonStr = (String) msg.obj;
			
			// A null string from the worker is reported as a network error and the current list is
			// left as it was.
			if (jsonStr == null) {
				Toast.makeText(RecommendedDoctorActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}
			else
			{
				List<Doctor> doctors = JsonUtils.decode(jsonStr, new TypeReference<List<Doctor>>(){});
								
				// A null decode result is reported as a bad return value and the current list is
				// kept.
				if(doctors == null) {
					Toast.makeText(RecommendedDoctorActivity.this, "返回值异常", Toast.LENGTH_SHORT).show();
				}
				else {
					// Replaces the field reference rather than copying into the old list; the
					// adapter sees the new list because it reads the field.
					mDoctorList = doctors;
					adapter.notifyDataSetChanged();
				}
			}
		}
	};
	
	/**
	 * Runs the blocking HTTP POST off the UI thread and hands the result back through the handler
	 * field.
	 */
	class GetRecDoctorThread extends Thread
	{
		@Override
		public void run()
		{
			super.run();

			// get data
			String URI = "http://203.0.113.10:28373/EDHTTPInterface2.0/UserService";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type", "40"));
			// The patient id is read from PATIENT_STATIC_VALUES when the thread runs; type, from
			// and count are fixed strings.
			params.add(new BasicNameValuePair("patientId", String.valueOf(PATIENT_STATIC_VALUES.getUserID())));
			params.add(new BasicNameValuePair("from", "0"));
			params.add(new BasicNameValuePair("count", "10"));

			String jsonStr = HttpUtils.executePost(URI, params);

			// call back
			Message msg = handler.obtainMessage();
			msg.obj = jsonStr;
			msg.sendToTarget();

		}
	}

	// 屏蔽返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returning true consumes the back key so it does nothing; every other key goes to the
		// default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

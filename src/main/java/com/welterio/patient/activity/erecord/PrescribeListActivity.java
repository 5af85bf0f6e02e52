/*
 * Shows the logged-in patient's prescriptions and opens one in PrescribeInfoActivity when tapped.
 * onCreate attaches an empty SimpleAdapter over prescribeMapList, then starts a worker thread that
 * posts the patient id to the service. The worker passes the raw reply to the main-thread handler
 * in a Message. The handler decodes it into prescribeList, turns each entry into a map keyed by
 * the adapter's from names, and notifies the adapter. Both lists are filled in the same order, so
 * a row position indexes either one.
 */
package com.welterio.patient.activity.erecord;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.welterio.common.utils.DateUtils;
import com.welterio.common.utils.HttpUtils;
import com.welterio.common.utils.JsonUtils;
import com.welterio.data.medical.PrescribeBaseInfo;
import com.welterio.patient.R;
import com.welterio.patient.activity.base.BaseActivity;
import com.welterio.patient.util.PATIENT_STATIC_VALUES;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PrescribeListActivity extends BaseActivity {
	private ListView prescribeLV;
	private SimpleAdapter prescribeAdapter;
	private List<PrescribeBaseInfo> prescribeList;
	private List<HashMap<String, String>> prescribeMapList = new ArrayList<HashMap<String, String>>();
	/**
	 * Paired with to by index: "name" fills R.id.name, "date" fills R.id.date and "diagnose" fills
	 * R.id.diagnose.
	 */
	private String[] from = { "name", "date", "diagnose" };
	private int[] to = { R.id.name, R.id.date, R.id.diagnose };
	/**
	 * This handler is built while the activity is constructed on the main thread, so handleMessage
	 * runs there and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A null reply from the POST is reported as a network error.
			String result = (String) msg.obj;
			// 返回空
			if (result == null) {
				Toast.makeText(PrescribeListActivity.this, "网络异常",
						Toast.LENGTH_SHORT).show();
				return ;
			}
			
			prescribeList = JsonUtils.decode(result,
					new TypeReference<List<PrescribeBaseInfo>>() {
					});
			if (prescribeList == null) {
				Toast.makeText(PrescribeListActivity.this, "返回值异常",
						Toast.LENGTH_SHORT).show();
				return ;
			}
			
			//返回处方信息为0
			if (prescribeList.size() == 0) {
				Toast.makeText(PrescribeListActivity.this, "暂无记录",
						Toast.LENGTH_SHORT).show();
				return ;
			}

			for (PrescribeBaseInfo presBaseInfo : prescribeList) {
				HashMap<String, String> map = new HashMap<String, String>();
				// A missing doctor name becomes an empty string, so the row shows a blank name.
				map.put("name", TextUtils.isEmpty(presBaseInfo.doctorRealName)?"":presBaseInfo.doctorRealName);
				map.put("date", DateUtils.formateDateToStr(presBaseInfo.lastDate, "yyyy年MM月dd日"));
				map.put("diagnose", presBaseInfo.diagnoseContext);
				// Rows are appended to the existing map list, not swapped in, because the adapter
				// holds a reference to this exact list.
				prescribeMapList.add(map);
			}
			prescribeAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prescribe_list);
		init();
		QueryPrescribeThread thread = new QueryPrescribeThread();
		thread.start();
	}

	private void init() {
		appBack = (ImageView) findViewById(R.id.app_back);
		appBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		appBack.setVisibility(View.VISIBLE);
		appTitle = (TextView) findViewById(R.id.app_title);
		appTitle.setText("我的处方");
		appTitle.setVisibility(View.VISIBLE);

		prescribeLV = (ListView) findViewById(R.id.listView);
		prescribeAdapter = new SimpleAdapter(this, prescribeMapList,
				R.layout.prescribe_item, from, to);
		prescribeLV.setAdapter(prescribeAdapter);
		prescribeLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The detail address is the entry's url followed by its id, looked up by row
				// position.
				String url = prescribeList.get(position).url
						+ prescribeList.get(position).id;
				Intent intent = new Intent(PrescribeListActivity.this,
						PrescribeInfoActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any menu items.
		return true;
	}

	class QueryPrescribeThread extends Thread {
		@Override
		public void run() {
			String URI = "http://203.0.113.10:28373/EDHTTPInterface2.0/MedicalService";

			List<NameValuePair> parm = new ArrayList<NameValuePair>();
			NameValuePair typeParm = new BasicNameValuePair("type",
					String.valueOf(21));
			NameValuePair patientIdParm = new BasicNameValuePair("patientId",
					String.valueOf(PATIENT_STATIC_VALUES.getUserID()));
			parm.add(typeParm);
			parm.add(patientIdParm);

			// The blocking POST runs on this worker thread; the Message carries the result,
			// possibly null, back to the handler.
			final String result = HttpUtils.executePost(URI, parm);
			Message msg = handler.obtainMessage();
			msg.obj = result;
			msg.sendToTarget();
		}
	}
}

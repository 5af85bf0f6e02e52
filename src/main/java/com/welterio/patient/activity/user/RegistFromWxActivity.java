/*
 * Completes sign-in for an account identified by an openId passed in the starting Intent. A
 * background thread loads the hospital list into a spinner, and once the user accepts the
 * agreement the openId and chosen hospital are posted to the login service. The asynchronous reply
 * arrives in CmdResult. On success it stores the login state, starts PushService and asks App to
 * query base info, whose callback opens MainActivity; a failed reply or the back key leads to
 * LoginActivity.
 */
package com.welterio.patient.activity.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welterio.cmd.ICmdResult;
import com.welterio.cmd.ISendCmd;
import com.welterio.cmd.IUriCmd;
import com.welterio.cmd.async.AsyncCmd;
import com.welterio.cmd.async.HTTPAsyncCmd;
import com.welterio.cmd.impl.ext.StringCmdResult;
import com.welterio.cmd.impl.ext.UriCmd;
import com.welterio.common.utils.HttpUtils;
import com.welterio.common.utils.JsonUtils;
import com.welterio.data.HospitalInfo;
import com.welterio.data.ResultInfo;
import com.welterio.patient.R;
import com.welterio.patient.activity.base.BaseActivity;
import com.welterio.patient.activity.main.MainActivity;
import com.welterio.patient.app.App;
import com.welterio.patient.service.PushService;
import com.welterio.patient.util.PATIENT_STATIC_VALUES;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegistFromWxActivity extends BaseActivity implements AsyncCmd.OnCmdReturn, App.QueryBaseInfoListener {

	/**
	 * Mark attached to the registration command so that CmdResult can route its reply to
	 * handleRegist.
	 */
	private static final int REGIST = 1;
	/**
	 * Created on the first registration attempt and reused for later ones, with this activity as
	 * its result listener.
	 */
	private HTTPAsyncCmd asyncCmd = null;
	private CheckBox userAgreeCB;
	private TextView userAgreeTV;
	// spinner
	private Spinner areaSP;
	private SpinnerAdapter adapter;
	/**
	 * Index of the selected spinner entry. The spinner lists hospital names in the same order as
	 * hospitalInfos, so it also indexes hospitalInfos. It starts at 0 and is changed only by
	 * SpinnerSelectedListener.
	 */
	private int areaIndex;
	/**
	 * Read from the "openId" extra set by activityStart, sent as the account and stored as the
	 * user name after a successful reply.
	 */
	private String openId;

	/**
	 * Stays null until the background request returns a decodable list, and registration is
	 * refused while it is null.
	 */
	private ArrayList<HospitalInfo> hospitalInfos;
	private TextView registTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_from_wx);
		init();
		// The hospital list is fetched off the main thread, and HospitalInfoThread fills the
		// spinner later.
		HospitalInfoThread hospitalInfoThread = new HospitalInfoThread();
		hospitalInfoThread.start();
	}

	private void init() {
		registTV = (TextView) findViewById(R.id.regist_btn);
		registTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				registFromWx();
			}
		});
		appTitle = (TextView) findViewById(R.id.app_title);
		appTitle.setText(getResources().getString(R.string.regist_from_wx));
		appTitle.setVisibility(View.VISIBLE);
		areaSP = (Spinner) findViewById(R.id.area);

		userAgreeTV = (TextView) findViewById(R.id.user_agree_see);
		userAgreeTV.setText(Html.fromHtml("《用户使用协议》"));
		userAgreeTV.setTextColor(Color.parseColor("#006dd9"));

		userAgreeTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UserAgreeActivity.actionStart(RegistFromWxActivity.this);
			}
		});
		userAgreeCB = (CheckBox) findViewById(R.id.user_agree);

		openId = getIntent().getStringExtra("openId");
	}

	private void registFromWx() {
		// Checks run in order: the agreement first, then a loaded hospital list, and only then is
		// the request built.
		if (!userAgreeCB.isChecked()) {
			Toast.makeText(this, "请同意《用户使用协议》！", Toast.LENGTH_SHORT).show();
		} else if (hospitalInfos == null || areaIndex == hospitalInfos.size()) {
			Toast.makeText(this, "请选择所属医院", Toast.LENGTH_SHORT).show();
		} else {
			// handleRegist dismisses this dialog only on an empty reply; every other outcome
			// finishes the activity.
			showProgressDialog("请稍候……");
			String URI = "http://203.0.113.10:28373/EDHTTPInterface2.0/LoginService";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type", String.valueOf(18)));
			params.add(new BasicNameValuePair("userType", String.valueOf(4)));
			params.add(new BasicNameValuePair("account", openId));
			// The id and name come from the entry at areaIndex; for example, selecting the third
			// spinner row sends hospitalInfos.get(2).
			params.add(new BasicNameValuePair("groupId", String.valueOf(hospitalInfos.get(areaIndex).id)));
			params.add(new BasicNameValuePair("hospitalName", String.valueOf(hospitalInfos.get(areaIndex).name)));
			UriCmd cmd = new UriCmd();
			cmd.setURI(URI);
			cmd.setUriMode(IUriCmd.UriMode.umPost);
			cmd.setMark(REGIST);
			cmd.setData(params);
			cmd.setDataType(1);
			if (asyncCmd == null) {
				asyncCmd = new HTTPAsyncCmd();
				asyncCmd.setOnCmdReturn(RegistFromWxActivity.this);
			}
			// Sent asynchronously, so the reply is delivered to CmdResult rather than returned
			// here.
			asyncCmd.Send(ISendCmd.SendType.stSerial, cmd);
		}
	}

	@Override
	public void CmdResult(int mark, int serial, int extra, ICmdResult result) {
		// Only REGIST replies are handled, and other marks are ignored.
		switch (mark) {
		case REGIST:
			handleRegist(result);
			break;
		default:
			break;
		}
	}

	private void handleRegist(ICmdResult result) {
		String json = null;
		// A result that is not a StringCmdResult leaves json null and is reported as a network
		// error.
		if (result instanceof StringCmdResult) {
			StringCmdResult strResult = (StringCmdResult) result;
			json = strResult.getString();
		}
		if (TextUtils.isEmpty(json)) {
			dismissProgressDialog();
			Toast.makeText(this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
		} else {
			ResultInfo ri = JsonUtils.decode(json, ResultInfo.class);
			// Success requires a decoded ResultInfo with status 1; any other status or an
			// undecodable body counts as failure.
			if (null != ri && 1 == ri.status) {
				Toast.makeText(this, "微信登录成功", Toast.LENGTH_LONG).show();
				PATIENT_STATIC_VALUES.setLogin(true);
				PATIENT_STATIC_VALUES.USER_NAME = openId;
				// The service returns the new user ID as text in description, which is parsed here
				// as a long.
				PATIENT_STATIC_VALUES.setUserID(Long.parseLong(ri.description));
				// 推送
				Intent pushServiceIntent = new Intent(this, PushService.class);
				startService(pushServiceIntent);
				// The listener is registered before queryBaseInfo is called so that
				// queryBaseInfoCallback can open MainActivity when the query completes.
				App.getInstance().setQueryBaseInfoListener(this);
				App.getInstance().queryBaseInfo();
			} else {
				Toast.makeText(this, "微信登录失败", Toast.LENGTH_LONG).show();
				LoginActivity.activityStart(this);
			}
			// Reached on both success and failure, so this screen closes once any non-empty reply
			// has been handled.
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens LoginActivity instead of the previous screen, and the event is still passed
		// to the superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(RegistFromWxActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Keeps the order of hospitalInfos, so spinner position i names hospitalInfos.get(i).
	 */
	private ArrayList<String> hospitalInfo2String(ArrayList<HospitalInfo> hospitalInfos) {
		ArrayList<String> areaList = new ArrayList<String>();
		for (HospitalInfo h : hospitalInfos) {
			areaList.add(h.name);
		}
		return areaList;
	}

	class HospitalInfoThread extends Thread {
		@Override
		public void run() {
			String URI = "http://203.0.113.10:28373/EDHTTPInterface2.0/UserService";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type", String.valueOf(33)));
			String jsonStr = HttpUtils.executePost(URI, params);
			// A null response leaves hospitalInfos null and the spinner empty, so registration
			// keeps asking for a hospital.
			if (jsonStr != null) {
				hospitalInfos = (ArrayList<HospitalInfo>) JsonUtils.decode(jsonStr,
						new TypeReference<List<HospitalInfo>>() {
				});
				// The adapter and listener are set through runOnUiThread because views may only be
				// changed on the main thread.
				if (hospitalInfos != null) runOnUiThread(new Runnable(){
					@Override
					public void run() {
						adapter = new SpinnerAdapter(getApplicationContext(), android.R.layout.simple_spinner_item,hospitalInfo2String(hospitalInfos));
						areaSP.setAdapter(adapter);
						areaSP.setOnItemSelectedListener(new SpinnerSelectedListener());				
					}					
				});
				dismissProgressDialog();
			}
		}
	}

	/**
	 * Only records the position, and onNothingSelected keeps the last index.
	 */
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			areaIndex = position;
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	/**
	 * Shows hospital names in both the closed spinner and its drop-down, with the same layout,
	 * colour and 20sp text size.
	 */
	private class SpinnerAdapter extends ArrayAdapter<String> {

		Context context;
		List<String> items;

		public SpinnerAdapter(final Context context, final int textViewResourceId, final List<String> objects) {
			super(context, textViewResourceId, objects);
			items = objects;
			this.context = context;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {

			// A recycled view is reused, and a new one is inflated only when none is supplied.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
			}
			TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
			tv.setText(items.get(position));
			tv.setTextColor(Color.parseColor("#9aaaac"));
			tv.setTextSize(20);
			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
			}
			TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
			tv.setText(items.get(position));
			tv.setTextColor(Color.parseColor("#9aaaac"));
			tv.setTextSize(20);
			return convertView;
		}

	}

	/**
	 * The openId given here is the value init reads back and later sends as the account.
	 */
	public static void activityStart(Activity activity, String openId) {
		Intent intent = new Intent(activity, RegistFromWxActivity.class);
		intent.putExtra("openId", openId);
		activity.startActivity(intent);
	}

	@Override
	public void queryBaseInfoCallback() {
		MainActivity.activityStart(this);
		finish();
	}

}

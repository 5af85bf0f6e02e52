/*
 * Settings menu: btnClick sends each row to its own screen, except the balance row, which queries
 * the server in QueryBalanceThread and writes the result into that same row. A badge on the
 * messages row is created only if the new-message flag is set when the screen is created, and it
 * is hidden when that row is clicked.
 */
package com.welterio.patient.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welterio.common.utils.HttpUtils;
import com.welterio.common.utils.JsonUtils;
import com.welterio.data.ResultInfo;
import com.welterio.patient.R;
import com.welterio.patient.activity.base.BaseActivity;
import com.welterio.patient.activity.msg.MsgListActivity;
import com.welterio.patient.activity.user.PersonalCenterActivity;
import com.welterio.patient.activity.user.UpdPwdActivity;
import com.welterio.patient.util.PATIENT_STATIC_VALUES;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 设置界面<br/>
 */
public class SettingsActivity extends BaseActivity {

	/**
	 * Stays null when there were no new messages at creation, hence the null check in btnClick.
	 */
	private BadgeView msgRemind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		init();
		destroyAppSetting();
		// Read once here; if the flag changes later, no badge is added while this screen stays
		// open.
		if (PATIENT_STATIC_VALUES.HAS_NEW_MSG) {
			msgRemind = new BadgeView(this, findViewById(R.id.setting_msg));
			msgRemind.setBadgeMargin(getResources().getDimensionPixelOffset(
					R.dimen.horizontal_val), 8);
			msgRemind.setBadgeBackgroundColor(getResources().getColor(
					R.color.blue1));
			msgRemind.setTextSize(8);
			msgRemind.show();
		}
	}

	private void init() {
		appTitle = (TextView) findViewById(R.id.app_title);
		appTitle.setText(getString(R.string.more_settings));
		appBack = (ImageView) findViewById(R.id.app_back);
		appBack.setVisibility(View.VISIBLE);
		appBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void btnClick(View v) {
		switch (v.getId()) {
		case R.id.setting_personal:
			Intent intent = new Intent(this, PersonalCenterActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_msg:
			// 清除提示
			if (msgRemind != null) {
				// Hidden before leaving, so the badge is already gone when the user comes back to
				// this screen.
				if (msgRemind.isShown()) {
					msgRemind.hide();
				}
			}
			// 转向消息列表
			MsgListActivity.actionStart(this);
			break;
		case R.id.setting_pwd:
			UpdPwdActivity.actionStart(this);
			break;
		case R.id.setting_about:
			AboutActivity.actionStart(this);
			break;
		case R.id.setting_pay:
			PayActivity.actionStart(this);
			break;
		case R.id.setting_balance:
			QueryBalanceThread t = new QueryBalanceThread();
			// The dialog is shown right after the thread starts; the thread's UI callback
			// dismisses it.
			t.start();
			showProgressDialog("正在查询...");
			break;
		case R.id.setting_feedback:
			FeedBackActivity.actionStart(this);
			break;
		}
	}

	/**
	 * Sends a type 2 request; on status 1 the response description is taken as the balance text.
	 */
	class QueryBalanceThread extends Thread {
		@Override
		public void run() {
			String URI = "http://203.0.113.10:28373/EDHTTPInterface2.0/UserPayService";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type", String
					.valueOf(2)));
			params.add(new BasicNameValuePair("userName",
					PATIENT_STATIC_VALUES.USER_NAME));
			String jsonStr = HttpUtils.executePost(URI, params);
			String balance = "";
			String msg;
			if (jsonStr == null) {
				msg = "网络异常";
			} else {
				ResultInfo ri = JsonUtils.decode(jsonStr, ResultInfo.class);
				if (ri != null && ri.status == 1) {
					msg = "查询成功";
					balance = ri.description;
				} else {
					msg = "查询失败";
				}
			}

			// Final copies let the anonymous Runnable capture the results.
			final String s = msg;
			final String s1 = balance;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissProgressDialog();
					Toast.makeText(getApplicationContext(), s,
							Toast.LENGTH_SHORT).show();
					// Success is detected by comparing message text, so this string and the one
					// set above must change together.
					if ("查询成功".equals(s)) {
						// The clicked balance row also shows the result; for example, a
						// description of "50" shows 余额：50.
						TextView balanceTV = (TextView) findViewById(R.id.setting_balance);
						balanceTV.setText("余额：" + s1);
					}
				}
			});
		}
	}

	/**
	 * Opens this screen from any Context, with no extras.
	 */
	public static void actionStart(Context context) {
		Intent intent = new Intent(context, SettingsActivity.class);
		context.startActivity(intent);
	}
}

/*
 * Splash screen that runs a version check before moving on to the guide or login screen.
 * versionCheckTH posts the decoded result to handler, and showVersionResult sets isVcFinished when
 * no update will run. A second thread polls that flag every three seconds and then sends TIMER.
 * TIMER opens IndexActivity on the first launch and LoginActivity after that, then finishes the
 * splash. onCancel can also set the flag, since the activity is its own cancel listener and is
 * handed to AutoUpdateManager.
 */
package com.welterio.patient.activity.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.welterio.common.utils.HttpUtils;
import com.welterio.common.utils.JsonUtils;
import com.welterio.data.VersionCheck;
import com.welterio.patient.R;
import com.welterio.patient.activity.user.LoginActivity;
import com.welterio.patient.autoupdate.AutoUpdateManager;
import com.welterio.patient.util.MyAlertDialog;
import com.welterio.patient.util.PATIENT_STATIC_VALUES;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 启动画面<br/>
 */
public class SplashActivity extends Activity implements DialogInterface.OnCancelListener {

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	/**
	 * Set on the main thread and read by the polling thread.
	 */
	private boolean isVcFinished = false;
	private static final int VERSION_CHECK = 1;
	private static final int TIMER = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		versionCheckTH.start();

		// 定时器：每三秒检查一次版本检测是否完成，完成后执行下一个任务；启动画面已关闭（如强制升级）则结束
		new Thread() {
			@Override
			public void run() {
				try {
					while (!isVcFinished) {
						// Sleeping before the first check keeps the splash up for at least three
						// seconds: a check done at 1 s gives TIMER at about 3 s, and one done at 4
						// s gives it at about 6 s.
						sleep(3000);
						// Polling stops without navigating once the activity is finishing, for
						// example when an update flow has closed it.
						if (isFinishing()) {
							return;
						}
					}
					handler.sendEmptyMessage(TIMER);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * The field initializer creates the thread when the activity is constructed; onCreate starts
	 * it once.
	 */
	Thread versionCheckTH = new Thread(new Runnable() {
		@Override
		public void run() {
			int versionCode = PATIENT_STATIC_VALUES.versionCode;
			String URI = "http://203.0.113.20:18188/HTTPAPPVersion1.5/VersionService";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("versionCode", String
					.valueOf(versionCode)));
			String JsonString = HttpUtils.executePost(URI, params);
			VersionCheck vc = null;
			// A null body leaves vc null; showVersionResult shows that as a network error and
			// still lets startup continue.
			if (JsonString != null) {
				vc = JsonUtils.decode(JsonString, VersionCheck.class);
			}
			Message msg = handler.obtainMessage();
			msg.what = VERSION_CHECK;
			msg.obj = vc;
			msg.sendToTarget();
		}
	});

	private void showVersionResult(Object object) {
		VersionCheck vc = (VersionCheck) object;
		if (vc == null) {
			Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
			isVcFinished = true;
		} else {
			switch (vc.getStatus()) {
			case VersionCheck.VC_STATUS_NO_UPDATE: // 同版本，无升级
				isVcFinished = true;
				break;
			case VersionCheck.VC_STATUS_NEED: // 选择升级
				MyAlertDialog dialog = new MyAlertDialog(this,
						MyAlertDialog.AlertType.POS_NEG, "有新版本是否更新?",
						R.layout.alert_content) {
					@Override
					public void onPosClick() {
						// Accepting starts the update without setting the flag, so startup waits
						// until onCancel runs or the activity finishes.
						AutoUpdateManager aum = new AutoUpdateManager(SplashActivity.this, SplashActivity.this);
						if (aum.CreateUpdateDir(AutoUpdateManager.UPDATE_PATIENT)) {
							aum.DealVersion(vc);
						}
					}

					@Override
					public void onNegClick() {
						isVcFinished = true;
					}
				};
				dialog.setContentText(vc.getInfo().getDescription());
				dialog.show();
				break;
			case VersionCheck.VC_STATUS_MUST: // 强制升级
				// A forced update never sets the flag here, so the splash moves on only if
				// onCancel is called later.
				AutoUpdateManager aum = new AutoUpdateManager(this, this);
				// 第一步：先创建文件夹
				if (aum.CreateUpdateDir(AutoUpdateManager.UPDATE_PATIENT)) {
					// 第二步：升级处理
					aum.DealVersion(vc);
				}
				break;
			}
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case VERSION_CHECK:
				showVersionResult(msg.obj);
				break;
			case TIMER:
				// isFirstOpenApp writes false on its first call, so it must run only once per
				// launch; a second call would always return false.
				if (isFirstOpenApp()) {
					// 第一次打开，启动指南页
					Intent intent = new Intent(SplashActivity.this,
							IndexActivity.class);
					startActivity(intent);
				} else {
					// 不是第一次打开，启动登录界面
					Intent intent = new Intent(SplashActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
				// 动画渐变
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				finish();
				break;
			}
		}
	};

	/** 以后再说：不更新，继续启动 */
	@Override
	public void onCancel(DialogInterface dialog) {
		isVcFinished = true;
	}

	/**
	 * 判断是否第一次打开app，并记录已打开<br>
	 * [return] 是否是第一次打开<br>
	 */
	private boolean isFirstOpenApp() {
		// Preferences scoped to this activity; on the first run the key is absent, so the default
		// true is returned.
		preferences = getPreferences(MODE_PRIVATE);
		boolean ret = preferences.getBoolean("is_first_open_app", true);
		if (ret) {
			editor = preferences.edit();// 获取编辑器
			editor.putBoolean("is_first_open_app", false);
			// commit writes synchronously, so the next launch sees false even if the app exits
			// right away.
			editor.commit();// 提交修改
		}
		return ret;
	}
}

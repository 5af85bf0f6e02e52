/*
 * Hosts the main screen, where a bottom radio-button tab bar swaps fragments into the R.id.content
 * container and the title bar's action button and drop-down change to match the tab. Each swap
 * looks up an existing fragment by its tag, creates one only if none is found, and replaces the
 * container content under that tag. Tabs that need login show a dialog and fall back to the doctor
 * tab. Static flags in PATIENT_STATIC_VALUES are shared with other screens: they pick the doctor
 * list, request a jump to the message tab and mark new messages, which a repeating countdown timer
 * polls. On resume, history messages load from the server the first time and from the local
 * database afterward, and a floating window over other apps can be opened and closed through the
 * IFloatWinOpenClose callback to switch chart views.
 */
package com.welterio.patient.activity.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.welterio.cmd.ICmdResult;
import com.welterio.cmd.ISendCmd;
import com.welterio.cmd.IUriCmd;
import com.welterio.cmd.async.AsyncCmd;
import com.welterio.cmd.async.HTTPAsyncCmd;
import com.welterio.cmd.impl.ext.StringCmdResult;
import com.welterio.cmd.impl.ext.UriCmd;
import com.welterio.common.utils.HttpUtils;
import com.welterio.common.utils.JsonUtils;
import com.welterio.data.MessageService;
import com.welterio.data.ResultInfo;
import com.welterio.patient.R;
import com.welterio.patient.activity.base.BaseActivity;
import com.welterio.patient.activity.blood.BloodMgrFragment;
import com.welterio.patient.activity.bloodpressure.BloodPressureMgrFragment;
import com.welterio.patient.activity.doctor.AllDoctorListFragment;
import com.welterio.patient.activity.doctor.MyDoctorListFragment;
import com.welterio.patient.activity.drug.DrugAddActivity;
import com.welterio.patient.activity.drug.DrugListFragment;
import com.welterio.patient.activity.erecord.ERecordFragment2nd;
import com.welterio.patient.activity.msg.MsgListFragment;
import com.welterio.patient.activity.test.IntoTestFragment;
import com.welterio.patient.activity.user.LoginActivity;
import com.welterio.patient.db.DBManager;
import com.welterio.patient.util.PATIENT_STATIC_VALUES;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 本类包含所有Fragment的管理
 * 
 */
@SuppressLint({"ValidFragment", "ShowToast"})
public class MainActivity extends BaseActivity implements OnClickListener, BloodMgrFragment.ICallBackWithDestroyAppAction, MyDoctorListFragment.IJump, AsyncCmd.OnCmdReturn, AllDoctorListFragment.IdoMainTab, BloodMgrFragment.IFloatWinOpenClose{

	// Each tag names one fragment in the content container, so findFragmentByTag can reuse an
	// instance the fragment manager still holds instead of building a new one.
	public static final String TAG_ALL_DOCTOR_LIST_FRAGMENT = "ALL_DOCTOR_LIST_FRAGMENT";
	private static final String TAG_E_RECORD_FRAGMENT = "E_RECORD";
	private static final String TAG_DRUG_LIST_FRAGMENT = "DRUG_LIST_FRAGMENT";
	private static final String TAG_INTO_TEST_FRAGMENT = "INTO_TEST_FRAGMENT";
	private static final String TAG_BLOOD_MGR_FRAGMENT = "BLOOD_MGR_FRAGMENT";
	private static final String TAG_PRESSURE_MGR_FRAGMENT = "PRESSURE_MGR_FRAGMENT";
	private static final String TAG_MY_DOCTOR_LIST_FRAGMENT = "MY_DOCTOR_LIST_FRAGMENT";
	private static final String TAG_MSG_LIST_FRAGMENT = "MSG_LIST_FRAGMENT";
	// Mark set on the new-message query command so its reply can be told apart in CmdResult.
	private static final int QUERY_MY_LIST = 10000;
	// 24 * 60 * 60 * 1000 = 86,400,000 ms; with 5,000 ms ticks the timer makes about 17,280 onTick
	// calls before onFinish starts a fresh one.
	private long millisInFuture = 24 * 60 * 60 * 1000L;
	private long countDownInterval = 5 * 1000L;
	/**
	 * Counts presses of the 'Back' key; a second press within three seconds
	 * exits the app.
	 */
	private int backTime = 2;
	private FragmentManager fragmentManager;

	/** 底部Tab：信息 */
	private RadioButton msgRB;
	/** 底部Tab：医生 */
	private RadioButton doctorRB;
	/** 底部Tab：检测 */
	private RadioButton testRB;
	/** 底部Tab：病历管理 */
	private RadioButton eRecRB;

	// Assigned in showFloatWin; closeFW uses both mWindowManager and floatWinLayout, so it must
	// come after openFW.
	private WindowManager mWindowManager = null;
	private FrameLayout floatWinLayout;
	private WindowManager.LayoutParams param;
	private ImageView floatWinImg;
	// Read by onClick to pick the chart switch; the initial -1 matches no case, so clicks on the
	// floating window do nothing until it is set to a value from 0 to 3.
	public static int status = -1;
	private MyTimer timer;
	private HTTPAsyncCmd asyncCmd = null;
	private SharedPreferences preferences ;
	/**
	 * edit SharedPreference
	 */
	private Editor editor;
	// Created in init; QueryHistoryMsg uses it both to store fetched history and to read stored
	// history.
	private DBManager dbManager;
	private RadioGroup radioGroup;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMainAct(this);
		// When not logged in, the login screen is started but this activity still builds its UI
		// below and stays underneath; the tabs that need login check again when selected.
		if (!PATIENT_STATIC_VALUES.isLogin()) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}
		setContentView(R.layout.activity_main);
		init();
		// The first screen is always the my-doctor list, whatever IS_ALL_DOCTOR holds;
		// handlerDoctorTitle then labels the action button from that flag.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Fragment fragment = fragmentManager.findFragmentByTag(TAG_MY_DOCTOR_LIST_FRAGMENT);
		if (fragment == null) {
			fragment = new MyDoctorListFragment();
		}
		transaction.replace(R.id.content, fragment, TAG_MY_DOCTOR_LIST_FRAGMENT);
		transaction.commit();
		handlerDoctorTitle();
		radioGroup = (RadioGroup) findViewById(R.id.tab_btm);
		// Checked before the listener is attached, so this initial check does not run a tab
		// switch.
		doctorRB.setChecked(true);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each handler only adds a replace to this shared transaction; the single commit
				// at the end applies it.
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				Fragment fragment = null;
				switch (checkedId) {
				case R.id.msg:
					appDropDown.setVisibility(View.INVISIBLE);
					hideDropDownMenu();
					handlerMsgs(fragmentManager, transaction, fragment);
					break;
				case R.id.doctor:
					appDropDown.setVisibility(View.INVISIBLE);
					hideDropDownMenu();
					destroyAppPerson();
					destroyAppDoctor();
					handlerDoctors(fragmentManager, transaction, fragment);
					break;
				case R.id.test:
					// Checking the doctor tab re-enters this listener with R.id.doctor, which
					// commits its own transaction; the return then leaves this outer, still empty
					// transaction uncommitted.
					if (!PATIENT_STATIC_VALUES.isLogin()) {
						showLoginDialog();
						radioGroup.check(R.id.doctor);
						return;
					}
					handlerTest(fragmentManager, transaction, fragment);

					break;
				case R.id.e_record:
					appDropDown.setVisibility(View.INVISIBLE);
					hideDropDownMenu();
					if (!PATIENT_STATIC_VALUES.isLogin()) {
						showLoginDialog();
						radioGroup.check(R.id.doctor);
						return;
					}
					handlerERecord(fragmentManager, transaction, fragment);
					break;
				case R.id.drug:
					if (!PATIENT_STATIC_VALUES.isLogin()) {
						showLoginDialog();
						radioGroup.check(R.id.doctor);
						return;
					}
					appDropDown.setVisibility(View.INVISIBLE);
					handlerDrug(fragmentManager, transaction, fragment);
					break;
				}
				transaction.commit();
			}
		});
	}

	// Must run after setContentView; the views and fragment manager it fills are used by every tab
	// handler.
	private void init() {
		appAction = (TextView) findViewById(R.id.app_action);
		appTitle = (TextView) findViewById(R.id.app_title);
		appSetting = (ImageView)findViewById(R.id.app_setting);
		creatAppSetting();
		fragmentManager = getSupportFragmentManager();
		msgRB = (RadioButton) findViewById(R.id.msg);
		doctorRB = (RadioButton) findViewById(R.id.doctor);
		testRB = (RadioButton) findViewById(R.id.test);
		eRecRB = (RadioButton) findViewById(R.id.e_record);
		dbManager = new DBManager(this);
		appDropDown = (ToggleButton) findViewById(R.id.app_drop_down);
	}

	// The action button always names the other list: when IS_ALL_DOCTOR is true it shows
	// R.string.my_doctor, and clicking it switches to the my-doctor list.
	private void handlerDoctorTitle() {
		String action;
		if (PATIENT_STATIC_VALUES.IS_ALL_DOCTOR) {
			action = getResources().getText(R.string.my_doctor).toString();
		} else {
			action = getResources().getText(R.string.all_doctor).toString();
		}
		creatAppAction(action, new OnClickListener() {
			public void onClick(View v) {
				if (!PATIENT_STATIC_VALUES.isLogin()) {
					showLoginDialog();
				} else {
					appAction = (TextView) v;
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					// The label decides the direction, e.g. a label equal to R.string.my_doctor
					// sets IS_ALL_DOCTOR false, shows the my-doctor fragment and relabels the
					// button with R.string.all_doctor; any other label does the reverse.
					if (getResources().getText(R.string.my_doctor).equals(appAction.getText())) {
						PATIENT_STATIC_VALUES.IS_ALL_DOCTOR = false;
						appAction.setText(getResources().getText(R.string.all_doctor));
						appTitle.setText(getResources().getText(R.string.my_doctor));
						Fragment fragment = fragmentManager.findFragmentByTag(TAG_MY_DOCTOR_LIST_FRAGMENT);
						if (fragment == null) {
							fragment = new MyDoctorListFragment();
						}
						transaction.replace(R.id.content, fragment, TAG_MY_DOCTOR_LIST_FRAGMENT);
					} else {
						PATIENT_STATIC_VALUES.IS_ALL_DOCTOR = true;
						appAction.setText(getResources().getText(R.string.my_doctor));
						appTitle.setText(getResources().getText(R.string.all_doctor));
						Fragment fragment = fragmentManager.findFragmentByTag(TAG_ALL_DOCTOR_LIST_FRAGMENT);
						if (fragment == null) {
							fragment = new AllDoctorListFragment();
						}
						transaction.replace(R.id.content, fragment, TAG_ALL_DOCTOR_LIST_FRAGMENT);
					}
					transaction.commit();
				}
			}
		});
	}

	// The fragment parameter only serves as a local variable; the tag lookup overwrites it.
	private void handlerMsgs(FragmentManager fragmentManager, FragmentTransaction transaction, Fragment fragment) {
		appTitle.setText(getResources().getText(R.string.msg_center));
		fragment = fragmentManager.findFragmentByTag(TAG_MSG_LIST_FRAGMENT);
		if (fragment == null) {
			fragment = new MsgListFragment();
		}
		transaction.replace(R.id.content, fragment, TAG_MSG_LIST_FRAGMENT);
		final FragmentManager fm = fragmentManager;
		appAction.setVisibility(View.VISIBLE);
		appAction.setText("清空消息");
		// The confirm dialog appears only while the shared history list has entries; otherwise a
		// toast is shown.
		appAction.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (PATIENT_STATIC_VALUES.MSG_HISTORY_LIST.size() > 0) {
					AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).setTitle("确定清空消息? ").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								((MsgListFragment) fm.findFragmentById(R.id.content)).delMsg();
							} catch (Exception e) {
								Toast.makeText(getApplicationContext(), "操作失败", Toast.LENGTH_SHORT).show();
							}
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
					dialog.show();
				} else {
					Toast.makeText(getApplicationContext(), "没有历史消息！", Toast.LENGTH_LONG).show();
				}
			}
		});

	}

	// Uses the same lookup as the action button but does not toggle IS_ALL_DOCTOR, so the list
	// chosen earlier reappears.
	private void handlerDoctors(FragmentManager fragmentManager, FragmentTransaction transaction, Fragment fragment) {
		if (PATIENT_STATIC_VALUES.IS_ALL_DOCTOR) {
			appAction.setText(getResources().getText(R.string.my_doctor));
			fragment = fragmentManager.findFragmentByTag(TAG_ALL_DOCTOR_LIST_FRAGMENT);
			if (fragment == null) {
				fragment = new AllDoctorListFragment();
			}
			transaction.replace(R.id.content, fragment, TAG_ALL_DOCTOR_LIST_FRAGMENT);
		} else {
			appAction.setText(getResources().getText(R.string.all_doctor));
			fragment = fragmentManager.findFragmentByTag(TAG_MY_DOCTOR_LIST_FRAGMENT);
			if (fragment == null) {
				fragment = new MyDoctorListFragment();
			}
			transaction.replace(R.id.content, fragment, TAG_MY_DOCTOR_LIST_FRAGMENT);
		}
		// Rebuilds the action button and its listener, since the other tabs relabel or remove that
		// button.
		handlerDoctorTitle();
	}

	// Removes the action button and doctor view and adds the person view, which the doctor, test
	// and drug tabs remove again when chosen.
	private void handlerERecord(FragmentManager fragmentManager, FragmentTransaction transaction, Fragment fragment) {
		destroyAppAction();
		destroyAppDoctor();
		createAppPerson(this);
		appTitle.setText(getResources().getText(R.string.e_record));
		fragment = fragmentManager.findFragmentByTag(TAG_E_RECORD_FRAGMENT);
		if (fragment == null) {
			fragment = new ERecordFragment2nd();
		}
		transaction.replace(R.id.content, fragment, TAG_E_RECORD_FRAGMENT);
	}

	// Clears the action, person and doctor views before the test fragment and its drop-down are
	// set up.
	private void handlerTest(FragmentManager fragmentManager, FragmentTransaction transaction, Fragment fragment) {
		destroyAppAction();
		destroyAppPerson();
		destroyAppDoctor();
		appTitle.setText(getResources().getText(R.string.test));
		fragment = fragmentManager.findFragmentByTag(TAG_INTO_TEST_FRAGMENT);
		if (fragment == null) {
			fragment = new IntoTestFragment();
		}
		transaction.replace(R.id.content, fragment, TAG_INTO_TEST_FRAGMENT);
		handlerTestTitle();
	}

	// The action button is rebuilt to open DrugAddActivity; the drop-down was already hidden by
	// the tab listener.
	private void handlerDrug(FragmentManager fragmentManager, FragmentTransaction transaction, Fragment fragment) {
		destroyAppPerson();
		destroyAppDoctor();
		appTitle.setText(getResources().getText(R.string.drug));
		fragment = fragmentManager.findFragmentByTag(TAG_DRUG_LIST_FRAGMENT);
		if (fragment == null) {
			fragment = new DrugListFragment();
		}
		transaction.replace(R.id.content, fragment, TAG_DRUG_LIST_FRAGMENT);
		creatAppAction("添加用药", new OnClickListener() {
			public void onClick(View v) {
				DrugAddActivity.activityStart(MainActivity.this);
			}
		});
	}

	// A fresh popup view is inflated each time the test tab is chosen; its two entries swap in the
	// blood-pressure or blood-sugar fragment with their own committed transaction and then close
	// the menu.
	private void handlerTestTitle() {
		final View contentView = getLayoutInflater().inflate(R.layout.blood_pop_menu, null);
		appDropDown.setVisibility(View.VISIBLE);
		appDropDown.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					showDropDownMenu(contentView, appDropDown);
				} else {
					hideDropDownMenu();
				}
			}
		});
		View bloodPress = contentView.findViewById(R.id.bloodPress);
		bloodPress.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				appTitle.setText("血压管理");
				Fragment fragment = fragmentManager.findFragmentByTag(TAG_PRESSURE_MGR_FRAGMENT);
				if (fragment == null) {
					fragment = new BloodPressureMgrFragment();
				}
				transaction.replace(R.id.content, fragment, TAG_PRESSURE_MGR_FRAGMENT);
				transaction.commit();
				hideDropDownMenu();
			}
		});
		View bloodSugar = contentView.findViewById(R.id.bloodSugar);
		bloodSugar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				appTitle.setText(getResources().getText(R.string.blood_mgr));
				Fragment fragment = fragmentManager.findFragmentByTag(TAG_BLOOD_MGR_FRAGMENT);
				if (fragment == null) {
					fragment = new BloodMgrFragment();
				}
				transaction.replace(R.id.content, fragment, TAG_BLOOD_MGR_FRAGMENT);
				transaction.commit();
				hideDropDownMenu();
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancelling here and starting again in onResume stops the polling while the screen is
		// hidden.
		if (timer != null)
			timer.cancel();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The timer object is reused, and start counts down the full 24 hours again on each
		// resume.
		if (timer == null) {
			timer = new MyTimer(millisInFuture, countDownInterval);
		}
		timer.start();
		// Checking msgRB fires the tab listener, which opens the message tab; the flag is cleared
		// first so the jump happens once.
		if (PATIENT_STATIC_VALUES.IS_GO_MSG_TAB) {
			PATIENT_STATIC_VALUES.IS_GO_MSG_TAB = false;
			msgRB.setChecked(true);
		}
		// History is loaded only while the shared list is empty, because QueryHistoryMsg appends
		// to it.
		if (PATIENT_STATIC_VALUES.USER_NAME != null && PATIENT_STATIC_VALUES.MSG_HISTORY_LIST.size() == 0) {
			new QueryHistoryMsg().start();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	// Polls the shared notice flag on every tick and, when the 24 hours end, replaces itself with
	// a new timer so polling goes on; assigning the field lets onPause cancel the current
	// instance.
	class MyTimer extends CountDownTimer {
		/**
		 * @param millisInFuture
		 *            The number of millis in the future from the call to
		 *            {@link #start()} until the countdown is done and
		 *            {@link #onFinish()} is called.
		 * @param countDownInterval
		 *            The interval along the way to receive
		 *            {@link #onTick(long)} callbacks.
		 */
		public MyTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (PATIENT_STATIC_VALUES.HAS_MSG_CENTER_NOTICE_BY_MSG_COMPONENT) {
				ShowMsgRemind();
			}
		}

		@Override
		public void onFinish() {
			timer = new MyTimer(millisInFuture, countDownInterval);
			timer.start();
		}
	}

	// Each call inflates a new layout and adds it as a window on the application's window manager;
	// clicks on it go to onClick.
	private void showFloatWin(Drawable img) {
		floatWinLayout = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.float_win, null);
		ImageView imageView = (ImageView) floatWinLayout.findViewById(R.id.float_win);
		imageView.setImageDrawable(img);
		floatWinLayout.setOnClickListener(this);
		// 取得系统窗体
		mWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

		// 窗体的布局样式
		param = new LayoutParams();
		try {
			// The window type depends on the device model: a lower-cased model name containing
			// "mi" gets TYPE_TOAST, other models and any exception get TYPE_SYSTEM_ALERT.
			if (Build.MODEL.toLowerCase().indexOf("mi") != -1) {
				param.type = LayoutParams.TYPE_TOAST;
			} else {
				param.type = LayoutParams.TYPE_SYSTEM_ALERT;
			}
		} catch (Exception e) {
			param.type = LayoutParams.TYPE_SYSTEM_ALERT;
		}
		// 设置窗体焦点及触摸行为
		param.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明
		// 设置 FLAG_NOT_FOCUSABLE 悬浮窗口较小时，后面的应用图标由不可长按变为可长按
		// 不设置这个flag的话，home页的划屏会有问题
		param.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
		param.flags = param.flags | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH; // 接收窗口外的触摸事件
		param.flags = param.flags | LayoutParams.FLAG_LAYOUT_NO_LIMITS; // 允许窗口超出屏幕范围
		param.alpha = 1.0f; // 透明度  
		// 调整悬浮窗口至右下角
		param.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		// Margins are fractions of the screen, here 5% from the right edge and 10% from the
		// bottom.
		param.horizontalMargin = (float) 0.05; // 横向距离
		param.verticalMargin = (float) 0.1; // 竖向距离
		// 设置x、y初始值
		param.x = 0;
		param.y = 0;
		// 设置悬浮窗口长宽数据
		param.width = LayoutParams.WRAP_CONTENT;
		param.height = LayoutParams.WRAP_CONTENT;
		// 显示悬浮窗口
		mWindowManager.addView(floatWinLayout, param);
	}
	@Override
	public void onClick(View v) {
		try {
			// The cast depends on status: 0 and 1 expect a BloodMgrFragment, 2 and 3 a
			// BloodPressureMgrFragment, and true or false picks the chart form; a mismatch throws,
			// is caught, and the click has no effect.
			Fragment f = fragmentManager.findFragmentById(R.id.content);
			if (f != null) {
				switch (status) {
				case 0:
					((BloodMgrFragment) f).switchTableLineFM(true);
					break;
				case 1:
					((BloodMgrFragment) f).switchTableLineFM(false);
					break;
				case 2:
					((BloodPressureMgrFragment) f).switchTableLineFM(true);
					break;
				case 3:
					((BloodPressureMgrFragment) f).switchTableLineFM(false);
					break;
				}
			}
		} catch (Exception e) {
		}

	}

	public void callBackDestroyAppAction() {
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Trace: backTime starts at 2, the first Back makes it 1, shows the hint and starts a
		// thread that restores 2 after 3 seconds, and a second Back in that window makes it 0 and
		// ends the process.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backTime--;
			if (backTime == 1) {
				Toast.makeText(this, "再按一次将退出程序", Toast.LENGTH_SHORT).show();
				new Thread() {
					public void run() {
						try {
							sleep(3 * 1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						} finally {
							backTime = 2;
						}
					}
				}.start();
			} else {
				System.exit(0);

			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 防止切换过快状态不对 停 控
	 */
	private void disableTabForSeconds() {
		// Disables the tabs for 500 ms, unlike tabToggle, which changes only clickability until it
		// is called again; neither method touches the drug tab, which has no field here.
		msgRB.setEnabled(false);
		doctorRB.setEnabled(false);
		testRB.setEnabled(false);
		eRecRB.setEnabled(false);
		/**
		 * [1] Postpone a task to run after a specified amount of time elapses.
		 * Do this to enable all elements again!
		 */
		Handler delayedTasks = new Handler();
		Runnable setAllElemntsClickable = new Runnable() {
			public void run() {
				msgRB.setEnabled(true);
				doctorRB.setEnabled(true);
				testRB.setEnabled(true);
				eRecRB.setEnabled(true);
			}
		};
		// The Handler is bound to the calling thread's looper, so the runnable re-enables the
		// buttons on that thread after 500 ms.
		delayedTasks.postDelayed(setAllElemntsClickable, 500);
	}

	// The null checks allow calls before init has found the buttons.
	public void tabToggle(boolean enable) {
		if (msgRB != null) {
			msgRB.setClickable(enable);
		}
		if (doctorRB != null) {
			doctorRB.setClickable(enable);
		}
		if (eRecRB != null) {
			eRecRB.setClickable(enable);
		}
		if (testRB != null) {
			testRB.setClickable(enable);
		}
	}

	// IS_ALL_DOCTOR must be set before handlerDoctorTitle, which reads it to give the action
	// button the R.string.my_doctor label.
	public void goAllDoctorFM() {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Fragment fragment = fragmentManager.findFragmentByTag(TAG_ALL_DOCTOR_LIST_FRAGMENT);
		if (fragment == null) {
			fragment = new AllDoctorListFragment();
		}
		transaction.replace(R.id.content, fragment, TAG_ALL_DOCTOR_LIST_FRAGMENT);
		transaction.commit();
		PATIENT_STATIC_VALUES.IS_ALL_DOCTOR = true;
		handlerDoctorTitle();
	}

	// Asks the server whether new messages exist and returns at once; the reply arrives in
	// CmdResult through asyncCmd, which is created on first use with this activity registered as
	// its callback.
	private void hasNewMsg() {
		if (PATIENT_STATIC_VALUES.USER_NAME != null) {
			String URI = "http://203.0.113.10:28373/EDHTTPInterface2.0/MessageCenterService";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// １表示查询是否有新消息，２是查询历史消息
			params.add(new BasicNameValuePair("type", String.valueOf(1)));
			// 当前登陆用户名
			params.add(new BasicNameValuePair("patientUserName", PATIENT_STATIC_VALUES.USER_NAME));
			// 发送者角色标识 患者是９
			params.add(new BasicNameValuePair("sendertype", String.valueOf(9)));

			UriCmd cmd = new UriCmd();
			cmd.setUriMode(IUriCmd.UriMode.umPost);
			cmd.setDataType(1);
			cmd.setMark(QUERY_MY_LIST);
			cmd.setURI(URI);
			cmd.setData(params);
			if (null == asyncCmd) {
				asyncCmd = new HTTPAsyncCmd();
				asyncCmd.setOnCmdReturn(this);
			}
			asyncCmd.Send(ISendCmd.SendType.stSerial, cmd);
		}
	}

	// Sets HAS_NEW_MSG when the reply has status 1 and its description, parsed as an integer
	// count, is above zero, e.g. "3"; a count of 0 leaves the flag as it is, so this method never
	// clears it.
	public void CmdResult(int mark, int serial, int extra, ICmdResult result) {
		if (result instanceof StringCmdResult) {
			StringCmdResult strResult = (StringCmdResult) result;
			String json = strResult.getString();
			if (json != null) {
				ResultInfo ri = JsonUtils.decode(json, ResultInfo.class);
				if (ri.status == 1 && Integer.parseInt(ri.description) > 0) {
					if (!PATIENT_STATIC_VALUES.HAS_NEW_MSG) {
						PATIENT_STATIC_VALUES.HAS_NEW_MSG = true;

					}
				}
			}
		}
	}

	// Only raises HAS_NEW_MSG; nothing in this class clears it.
	private void ShowMsgRemind() {
		if (!PATIENT_STATIC_VALUES.HAS_NEW_MSG) {
			PATIENT_STATIC_VALUES.HAS_NEW_MSG = true;
		}

	}

	// Called through the float-window callback; closeFW removes only the layout added by the
	// latest openFW call.
	public void openFW(Drawable img) {
		showFloatWin(img);
	}

	public void closeFW() {
		mWindowManager.removeView(floatWinLayout);
	}

	// Returns true once per stored preferences: the first read finds the default true and writes
	// false. It also assigns the preferences field, which QueryHistoryMsg relies on when it resets
	// the flag.
	private boolean isFirstOpenApp() {
		boolean ret ;
		preferences = getPreferences(Context.MODE_PRIVATE);
		ret = preferences.getBoolean("is_first_open_app", true);
		if (ret) {
			editor = preferences.edit();
			editor.putBoolean("is_first_open_app", false);
			editor.commit();
		}
		return ret;
	}

	// Starts this activity from the given one.
	public static void activityStart(Activity activity) {
		Intent intent = new Intent(activity, MainActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * 检测页面点击事件
	 * 
	 * @param v
	 */
	public void myClickWithIntoTestFragment(View v) {
		// The transaction is committed only in the two matching cases; any other view id leaves it
		// unused.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Fragment fragment;
		switch (v.getId()) {
		case R.id.test_blood_pressure:
			appTitle.setText("血压管理");
			fragment = fragmentManager.findFragmentByTag(TAG_PRESSURE_MGR_FRAGMENT);
			if (fragment == null) {
				fragment = new BloodPressureMgrFragment();
			}
			transaction.replace(R.id.content, fragment, TAG_PRESSURE_MGR_FRAGMENT);
			transaction.commit();
			break;
		case R.id.test_blood_sugar:
			appTitle.setText(getResources().getText(R.string.blood_mgr));
			fragment = fragmentManager.findFragmentByTag(TAG_BLOOD_MGR_FRAGMENT);
			if (fragment == null) {
				fragment = new BloodMgrFragment();
			}
			transaction.replace(R.id.content, fragment, TAG_BLOOD_MGR_FRAGMENT);
			transaction.commit();
			break;
		default:
			break;
		}
	}

	// 查询历史消息
	class QueryHistoryMsg extends Thread {
		/**
		 * Runs off the main thread. On first open it fetches the first page of history (from 0, 20
		 * items) from the server, appends it to the shared list and stores it in the database;
		 * otherwise it loads the stored history from the database.
		 */
		@Override
		public void run() {
			if (isFirstOpenApp()) {
				String URI = "http://203.0.113.10:28373/EDHTTPInterface2.0/MessageCenterService";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// ２表示查询的是历史消息，　如果是１就是验证是否有新消息。
				params.add(new BasicNameValuePair("type", String.valueOf(2)));
				// 当前登陆用户名
				params.add(new BasicNameValuePair("patientUserName", PATIENT_STATIC_VALUES.USER_NAME));
				// 发送者角色标识：医生是８，患者是９
				params.add(new BasicNameValuePair("sendertype", String.valueOf(9)));
				// 起始值
				params.add(new BasicNameValuePair("from", String.valueOf(0)));
				// 每页数据条数
				params.add(new BasicNameValuePair("count", String.valueOf(20)));
				// If the request returns null or decoding throws, list stays null; a decoded but
				// empty list keeps the stored flag false, so later runs read the database.
				String jsonStr = HttpUtils.executePost(URI, params);
				List<MessageService> list = null;
				if (jsonStr != null) {
					try {
						list = JsonUtils.decode(jsonStr, new TypeReference<List<MessageService>>() {
						});
						if (list != null && list.size() > 0) {
							PATIENT_STATIC_VALUES.MSG_HISTORY_LIST.addAll(list);
							dbManager.addMessageCenter(list);
						}
					} catch (Exception e) {
					}
				}
				if (list == null) {// 未取到历史消息：下次仍从服务器取
					// Uses the preferences field assigned by isFirstOpenApp at the start of this
					// run, so the next resume with an empty list tries the server again.
					preferences.edit().putBoolean("is_first_open_app", true).commit();
				}
			} else {
				// Appends the stored history rows to the shared list.
				PATIENT_STATIC_VALUES.MSG_HISTORY_LIST.addAll(dbManager.queryHistoryMsgCenter());
			}
		}
	}

}

/*
 * Reads a blood-pressure measurement from a paired Bluetooth meter and uploads it, or uploads a
 * manually entered value instead. The user first picks a device from a discovery dialog, and its
 * name and MAC are stored in the activity's preferences. Tapping the chart widget then starts a
 * ConnectThread, which opens an RFCOMM socket and steps through a state machine of command and
 * response exchanges with the meter. Worker threads report back to the UI thread through the
 * shared handler. A reading, or a manual entry from BpPopupActivity, is posted to a web service by
 * UploadResultThread, and the handler clears the busy flag on each result.
 */
package com.welterio.patient.activity.bloodpressure;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.welterio.common.utils.BluetoothUtils;
import com.welterio.common.utils.HttpUtils;
import com.welterio.common.utils.JsonUtils;
import com.welterio.data.ResultInfo;
import com.welterio.data.bloodpress.BloodPressRecord;
import com.welterio.patient.R;
import com.welterio.patient.activity.blood.BluetoothBloodBind;
import com.welterio.patient.activity.main.MainActivity;
import com.welterio.patient.util.PATIENT_STATIC_VALUES;
import com.contec.jar.contec08a.DeviceCommand;
import com.contec.jar.contec08a.DevicePackManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as the single click listener for the chart widget, both buttons and all eight toggles;
 * onClick tells them apart by view id.
 */
public class BloodPressureTestTodoFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = "BloodTestTodoFragment";

	public static final String EXTRA_ARGS = "EXTRA_BLOOD_TEST_FRAGMENT";

	/**
	 * Values of Message.what for the handler; TEST_CALLBACK and OPEN_BLUETOOTH_REQUEST share the
	 * value 1 without clashing, since one is a message code and the other an activity request
	 * code.
	 */
	public static final int UPLOAD_CALLBACK = 2;
	public static final int TEST_CALLBACK = 1;

	/**
	 * 读取数据出错码
	 */
	public static final int CONNECT_FAIL = 3;
	/**
	 * Sent by ConnectThread.sendReadFailMsg once the exchange retry budget is used up.
	 */
	public static final int READ_DEVICE_FAIL = 4;

	private BluetoothAdapter btAdapter;

	/**
	 * Backs btDevicesAdapter; each map holds the keys "name" and "address", which must match the
	 * adapter's from-array. It is cleared each time the dialog opens.
	 */
	private List<HashMap<String, String>> deviceList = new ArrayList<HashMap<String, String>>();

	private SimpleAdapter btDevicesAdapter;

	/**
	 * Preference keys written by saveBondedDevice; an empty or missing value means no meter has
	 * been bound yet.
	 */
	public static String BONDED_BLUETOOTH_DEVICE_NAME = "bondedBpBluetoothDeviceName";

	public static String BONDED_BLUETOOTH_DEVICE_MAC = "bondedBpBluetoothDeviceMAC";

	private SharedPreferences preferences;

	private SharedPreferences.Editor editor;

	/**
	 * The eight toggles are hidden in onCreateView, and setOtherUnCheck makes them behave as one
	 * exclusive group.
	 */
	private ToggleButton tb1;

	private ToggleButton tb2;

	private ToggleButton tb3;

	private ToggleButton tb4;

	private ToggleButton tb5;

	private ToggleButton tb6;

	private ToggleButton tb7;

	private ToggleButton tb8;

	private Button bluetoothBtn;

	private Button manualBtn;

	private BluetoothBloodBind bloodBind;

	/**
	 * Blocks a second test while one runs; set in bloodTestOnClick and cleared by every branch of
	 * the handler.
	 */
	private boolean isTestIng = false;

	/**
	 * Assigned in onAttach; the manual-entry path uses it for its progress dialog, while the rest
	 * of the code uses mainActivity, assigned in onCreateView.
	 */
	private MainActivity mAct;

	/** 连接的方式线程 */
	private ConnectThread connectTH = null;

	/** 蓝牙规定的固定SPP port */
	private static final UUID MY_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private MainActivity mainActivity = null;

	/**
	 * Request code for the system enable-Bluetooth prompt, handled in onActivityResult.
	 */
	public static final int OPEN_BLUETOOTH_REQUEST = 1;
	/**
	 * 蓝牙搜索广播
	 */
	private BroadcastReceiver btReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			Bundle b = intent.getExtras();
			// Each extra is logged under its own key name before the action is examined.
			Object[] lstName = b.keySet().toArray();
			// show all the data which receive
			for (int i = 0; i < lstName.length; i++) {
				String keyName = lstName[i].toString();
				Log.e(keyName, String.valueOf(b.get(keyName)));
			}

			// Each discovery hit is appended to the list, and the adapter is notified so the open
			// dialog refreshes; btDevicesAdapter already exists because showDialog builds it
			// before registering this receiver.
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				String name = device.getName();
				String address = device.getAddress();

				HashMap<String, String> map = new HashMap<String, String>();
				// The displayed name comes from PATIENT_STATIC_VALUES.getBluetoothDevicesName, not
				// straight from the device.
				map.put("name", PATIENT_STATIC_VALUES.getBluetoothDevicesName(name));
				map.put("address", address);
				deviceList.add(map);
				btDevicesAdapter.notifyDataSetChanged();
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				Log.d(TAG, "ACTION_BOND_STATE_CHANGED "
						+ device.getBondState());
				// Bond-state changes are only logged; the item click handler saves the device
				// itself once bonding succeeds.
				switch (device.getBondState()) {
				case BluetoothDevice.BOND_BONDING:
					Log.d("BlueToothTestActivity", "bluetoothDevice pairing......");
					break;
				case BluetoothDevice.BOND_BONDED:
					Log.d("BlueToothTestActivity", "bluetoothDevice pair complete");
					break;
				case BluetoothDevice.BOND_NONE:
					Log.d("BlueToothTestActivity", "cancel bluetoothDevice pair");
					break;
				default:
					Log.d("BlueToothTestActivity", "unknown bondState：" + device.getBondState());
					break;
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_blood_test_todo,
				container, false);
		// Assumes the host is a MainActivity; the cast fails for any other activity.
		mainActivity = (MainActivity) getActivity();
		bloodBind = (BluetoothBloodBind) view.findViewById(R.id.chart);
		bloodBind.setOnClickListener(this);
		tb1 = (ToggleButton) view.findViewById(R.id.btn1);
		tb1.setVisibility(View.INVISIBLE);
		tb2 = (ToggleButton) view.findViewById(R.id.btn2);
		tb2.setVisibility(View.INVISIBLE);
		tb3 = (ToggleButton) view.findViewById(R.id.btn3);
		tb3.setVisibility(View.INVISIBLE);
		tb4 = (ToggleButton) view.findViewById(R.id.btn4);
		tb4.setVisibility(View.INVISIBLE);
		tb5 = (ToggleButton) view.findViewById(R.id.btn5);
		tb5.setVisibility(View.INVISIBLE);
		tb6 = (ToggleButton) view.findViewById(R.id.btn6);
		tb6.setVisibility(View.INVISIBLE);
		tb7 = (ToggleButton) view.findViewById(R.id.btn7);
		tb7.setVisibility(View.INVISIBLE);
		tb8 = (ToggleButton) view.findViewById(R.id.btn8);
		tb8.setVisibility(View.INVISIBLE);
		bluetoothBtn = (Button) view.findViewById(R.id.bluetooth_bind_btn);
		manualBtn = (Button) view.findViewById(R.id.manual_input_btn);

		tb1.setOnClickListener(this);
		tb2.setOnClickListener(this);
		tb3.setOnClickListener(this);
		tb4.setOnClickListener(this);
		tb5.setOnClickListener(this);
		tb6.setOnClickListener(this);
		tb7.setOnClickListener(this);
		tb8.setOnClickListener(this);
		bluetoothBtn.setOnClickListener(this);
		manualBtn.setOnClickListener(this);

		// Returns null on hardware without Bluetooth, which selectBlueToothDevice checks before
		// any other use.
		btAdapter = BluetoothAdapter.getDefaultAdapter();

		// Must run after bloodBind is assigned, because it calls bloodBind.init.
		getDeviceInfoFromLocal();
		return view;
	}

	/**
	 * 从本地读取已绑定过的BLOODPRESS设备信息
	 */
	private void getDeviceInfoFromLocal() {
		// Activity-scoped preferences; the editor is kept for saveBondedDevice.
		preferences = mainActivity.getPreferences(Context.MODE_PRIVATE);// 只有本Activity可读取操作
		editor = preferences.edit();
		String deviceName = preferences.getString(BONDED_BLUETOOTH_DEVICE_NAME,
				"");
		// The widget gets state -1 when no device name is stored and 1 when one is;
		// bloodTestOnClick uses state 0 while a test runs.
		if (deviceName.equals("")) {
			bloodBind.init(-1, "血压测量");
		} else {
			bloodBind.init(1, "血压测量");
		}
	}

	/**
	 * 注册蓝牙监听器.
	 */
	private void registBlueToothReceiver() {
		// Called from showDialog right after discovery starts. Scan-mode and adapter-state events
		// are only logged by onReceive.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
		intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		mainActivity.registerReceiver(btReceiver, intentFilter);
	}

	@Override
	public void onClick(View v) {
		// Any id without its own case, meaning one of the toggles, goes to setOtherUnCheck.
		switch (v.getId()) {
		case R.id.chart:
			bloodTestOnClick();
			break;
		case R.id.bluetooth_bind_btn:
			selectBlueToothDevice();
			break;
		case R.id.manual_input_btn:
			// The entered value comes back in onActivityResult under BpPopupActivity.REQUEST_CODE.
			Intent intent = new Intent(mainActivity, BpPopupActivity.class);
			startActivityForResult(intent, BpPopupActivity.REQUEST_CODE);
			break;
		default:
			setOtherUnCheck(v);
			break;
		}
	}

	/**
	 * Unchecks every toggle except the one clicked, which keeps the state the widget just gave it;
	 * clicking btn3, for example, clears tb1, tb2 and tb4 through tb8.
	 */
	private void setOtherUnCheck(View v) {
		int id = v.getId();

		if (id != R.id.btn1) {
			tb1.setChecked(false);
		}
		if (id != R.id.btn2) {
			tb2.setChecked(false);
		}
		if (id != R.id.btn3) {
			tb3.setChecked(false);
		}
		if (id != R.id.btn4) {
			tb4.setChecked(false);
		}
		if (id != R.id.btn5) {
			tb5.setChecked(false);
		}
		if (id != R.id.btn6) {
			tb6.setChecked(false);
		}
		if (id != R.id.btn7) {
			tb7.setChecked(false);
		}
		if (id != R.id.btn8) {
			tb8.setChecked(false);
		}
	}

	/**
	 * True when at least one of the eight toggles is checked.
	 */
	private boolean hasChecked() {
		return tb1.isChecked() || tb2.isChecked() || tb3.isChecked()
				|| tb4.isChecked() || tb5.isChecked() || tb6.isChecked()
				|| tb7.isChecked() || tb8.isChecked();
	}

	@Override
	public void onDestroy() {
		// isRun is cleared before cancel() closes the socket, so the read that fails as a result
		// ends the loop instead of starting a retry.
		super.onDestroy();
		if (connectTH != null) {
			connectTH.isRun = false;
			connectTH.cancel();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// unregisterReceiver throws when the receiver is not registered, for example when no scan
		// was started or the item click already unregistered it, so that error is swallowed.
		try {
			mainActivity.unregisterReceiver(btReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case OPEN_BLUETOOTH_REQUEST:
			// Only when the user accepts the enable prompt does the scan dialog open.
			if (resultCode == Activity.RESULT_OK) {
				showDialog();
			} else {
				Toast.makeText(mainActivity, "您取消了开启蓝牙", Toast.LENGTH_SHORT).show();
			}
			break;
		case BpPopupActivity.REQUEST_CODE:
			if (resultCode == Activity.RESULT_OK) {
				mAct.showProgressDialog("请稍后...");
				// The popup returns a BloodPressRecord under the extra "BLOOD_VALUE"; a result
				// without extras would fail here.
				BloodPressRecord record = (BloodPressRecord) data.getExtras()
						.get("BLOOD_VALUE");
				uploadResult(record);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 显示绑定蓝牙设备列表dialog
	 */
	public void showDialog() {
		// Clears results from an earlier scan so that only devices found by this one appear.
		deviceList.clear();

		final AlertDialog bleDialog = new AlertDialog.Builder(mainActivity)
				.create();
		bleDialog.getWindow().setGravity(Gravity.TOP);
		bleDialog.getWindow().getAttributes().width = LinearLayout.LayoutParams.WRAP_CONTENT;
		bleDialog.getWindow().getAttributes().y = 150;
		// setContentView is called after show() because the dialog installs its default content on
		// first show, which would otherwise replace this layout.
		bleDialog.show();

		// 设置窗口的内容页面
		View view = LayoutInflater.from(mainActivity).inflate(
				R.layout.bluetooth_list_dialog, null);
		bleDialog.setContentView(view);

		// 设置title
		TextView tV = (TextView) view.findViewById(R.id.title);
		tV.setText(R.string.choose_bluetooth);

		// 设置点击触发事件
		View negative = view.findViewById(R.id.negative);
		negative.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bleDialog.dismiss();
			}
		});

		// 扫描到的列表蓝牙设备名称
		ListView list = (ListView) view.findViewById(R.id.bluetooth_listview);
		// Binds "name" and "address" to R.id.name and R.id.address; the click handler reads the
		// chosen device back from those same TextViews.
		btDevicesAdapter = new SimpleAdapter(mainActivity, deviceList,
				R.layout.bluetooth_list_item, new String[] { "name", "address" },
				new int[] { R.id.name, R.id.address });
		list.setAdapter(btDevicesAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				TextView nameTV = (TextView) arg1.findViewById(R.id.name);
				TextView addressTV = (TextView) arg1.findViewById(R.id.address);
				// 停止查找
				if (btAdapter.isDiscovering()) {
					btAdapter.cancelDiscovery();
				}

				// The device is resolved from the address shown in the clicked row.
				BluetoothDevice btDevice = btAdapter.getRemoteDevice(addressTV.getText().toString());
				if (btDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
					Boolean createBondResult = false;
					try {
						// createBondResult stays false if BluetoothUtils.createBond throws, so an
						// exception shows the same failure toast.
						createBondResult = BluetoothUtils.createBond(
								btDevice.getClass(), btDevice);
					} catch (Exception e) {
						Log.e(TAG, "bluetooth device bonded failure");
					}
					// Only a successful bond request stores the device and switches the widget to
					// the bound state; an already bonded device skips the request.
					if (createBondResult) {
						saveBondedDevice(nameTV.getText().toString(),
								addressTV.getText().toString());
						bloodBind.init(1, "血压测量");
					} else {
						Toast.makeText(mainActivity, "蓝牙设备绑定失败", Toast.LENGTH_SHORT).show();
					}
				} else {
					saveBondedDevice(nameTV.getText().toString(), addressTV
							.getText().toString());
					bloodBind.init(1, "血压测量");
				}
				bleDialog.dismiss();
				// The receiver is removed once a device is chosen; onDetach tolerates it already
				// being gone.
				mainActivity.unregisterReceiver(btReceiver);
			}
		});

		// 扫描蓝牙设备
		if (btAdapter.isDiscovering()) {
			btAdapter.cancelDiscovery();
		}
		btAdapter.startDiscovery();
		// Registered after discovery starts, so the list fills only from this scan's ACTION_FOUND
		// broadcasts.
		registBlueToothReceiver();
	}

	/**
	 * 保存绑定后的蓝牙设备信息
	 * 
	 * @param deviceName
	 * @param deviceMAC
	 */
	private void saveBondedDevice(String deviceName, String deviceMAC) {
		// Both keys are written in one commit; bloodTestOnClick later reads the MAC key to
		// connect.
		editor.putString(BONDED_BLUETOOTH_DEVICE_NAME, deviceName);
		editor.putString(BONDED_BLUETOOTH_DEVICE_MAC, deviceMAC);
		editor.commit();
	}

	/**
	 * The progress dialog is dismissed by the UPLOAD_CALLBACK branch of the handler.
	 */
	private void uploadResult(BloodPressRecord record) {
		mainActivity.showProgressDialog("数据上传中，请稍候……");
		UploadResultThread urThread = new UploadResultThread();
		urThread.record = record;
		urThread.start();
	}

	/**
	 * Runs the blocking HTTP post off the UI thread; record must be set before start().
	 */
	private class UploadResultThread extends Thread {

		BloodPressRecord record;

		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// type is always 1, and testDate is the upload time in milliseconds, not the time the
			// meter took the reading.
			params.add(new BasicNameValuePair("type", String.valueOf(1)));
			params.add(new BasicNameValuePair("userName",
					PATIENT_STATIC_VALUES.USER_NAME));
			params.add(new BasicNameValuePair("highBloodPress", String
					.valueOf(record.getHighBloodPress())));
			params.add(new BasicNameValuePair("lowBloodPress", String
					.valueOf(record.getLowBloodPress())));
			params.add(new BasicNameValuePair("testDate", String
					.valueOf(System.currentTimeMillis())));
			String URI = "http://203.0.113.1:28373/EDHTTPInterface2.0/BloodPressService";
			// A null reply is shown by the handler as a network error.
			String jsonStr = HttpUtils.executePost(URI, params);

			// Hands the raw reply string to the handler, which decodes it on the handler's thread.
			Message msg = handler.obtainMessage();
			msg.obj = jsonStr;
			msg.what = UPLOAD_CALLBACK;
			msg.sendToTarget();
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment; the
	 * toasts and view updates below rely on that being the main thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 蓝牙测量结果回调
			case TEST_CALLBACK:
				isTestIng = false;
				bloodBind.init(1, "血压测量");
				// obj is null when the meter had no reading to return, which shows the no-new-data
				// toast instead of uploading.
				BloodPressRecord data = (BloodPressRecord) msg.obj;
				if (data != null) {
					uploadResult(data);
				} else {
					Toast.makeText(mainActivity, "没有新增的血压数据",
							Toast.LENGTH_SHORT).show();
				}
				break;
			// 结果上传回调
			case UPLOAD_CALLBACK:
				mainActivity.dismissProgressDialog();
				isTestIng = false;
				bloodBind.init(1, "血压测量");
				if (msg.obj == null) {
					Toast.makeText(mainActivity, "网络故障", Toast.LENGTH_SHORT)
							.show();
				} else {
					// Status 1 shows the server's description through the parent
					// BloodPressureMgrFragment, -1 shows a failure toast, and any other status
					// shows nothing.
					ResultInfo result = JsonUtils.decode((String) msg.obj,
							ResultInfo.class);
					if (result == null)
						Toast.makeText(mainActivity, "返回值异常", Toast.LENGTH_SHORT)
								.show();
					else {
						if (result.status == 1) {
							Toast.makeText(mainActivity, "上传成功",
									Toast.LENGTH_SHORT).show();
							// isAdded guards getParentFragment, because the reply can arrive after
							// the fragment has been removed.
							if (isAdded())
								((BloodPressureMgrFragment) getParentFragment())
										.showTestResult(result.description);
						} else if (result.status == -1)
							Toast.makeText(mainActivity, "上传失败",
									Toast.LENGTH_SHORT).show();
					}
				}
				break;
			// Sent after all CONNECT_TIMES socket attempts failed.
			case CONNECT_FAIL:
				isTestIng = false;
				bloodBind.init(1, "血压测量");
				Toast.makeText(mainActivity, "连接5次你还失败？请检查血压仪是否开机。",
						Toast.LENGTH_SHORT).show();
				break;
				
			case READ_DEVICE_FAIL:
				isTestIng = false;
				bloodBind.init(1, "血压测量");
				Toast.makeText(mainActivity, "血压仪数据读取失败，请检查血压仪是否开机。", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	/**
	 * 开始测量血压，数据自动上传
	 */
	public void bloodTestOnClick() {
		// Runs only when no test is active, a MAC is stored and Bluetooth is on; each rejection
		// shows a toast and returns.
		if (isTestIng) {
			Toast.makeText(mainActivity, "正在测试中，请稍等!", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		String btDeviceMAC = preferences.getString(BONDED_BLUETOOTH_DEVICE_MAC,
				"");
		if (btDeviceMAC.equals("")) {// 无绑定的蓝牙设备
			Toast.makeText(mainActivity, "请绑定蓝牙设备", Toast.LENGTH_SHORT).show();
			return;
		} else {// 有绑定后的蓝牙设备，直接连接进行测量
			if (!btAdapter.isEnabled()) {
				Toast.makeText(mainActivity, "请打开蓝牙开关后重试。", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// The busy state and flag are set before the thread starts, so a quick second tap is
			// rejected.
			bloodBind.init(0, "血压测量");
			isTestIng = true;
			BluetoothDevice device = btAdapter.getRemoteDevice(btDeviceMAC);
			// Any earlier thread has its socket closed and its loop stopped before being replaced.
			if (connectTH != null) {
				connectTH.cancel();
				connectTH.isRun = false;
				connectTH = null;
			}
			connectTH = new ConnectThread(device);
			connectTH.start();
		}
	}

	/**
	 * selectBlueToothDevice 选择蓝牙设备
	 */
	private void selectBlueToothDevice() {
		// A null adapter means the hardware has no Bluetooth.
		if (btAdapter == null) {
			Toast.makeText(mainActivity, "您的设备没有可用蓝牙设备", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (!btAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// The user's answer returns through onActivityResult with OPEN_BLUETOOTH_REQUEST.
			startActivityForResult(enableBtIntent, OPEN_BLUETOOTH_REQUEST);
		} else {
			showDialog();
		}
	}

	/**
	 * rsUnknow is only the initial value and the fallback; run() sets rsSocketConnect before
	 * entering its loop.
	 */
	private enum ReadStatus {
		rsUnknow, rsSocketConnect, rsHandShake, rsCanSetTime, rsSetTime, rsAcquireData, rsRemoveData,
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mAct = (MainActivity) activity;
	}

	/**
	 * Owns the socket and both streams, which only closeSocket releases. The states share one
	 * retry budget, searchTimes, while connectTimes limits the socket attempts within each pass.
	 */
	private class ConnectThread extends Thread {

		private BluetoothDevice device = null;
		private BluetoothSocket socket;
		private InputStream inputStream;
		private OutputStream outputStream;
		private ReadStatus status = ReadStatus.rsUnknow;
		private int sdk = -1;
		private boolean isRun = false;

		private DevicePackManager dpManager = new DevicePackManager();
		/**
		 * allBuffer holds ALL_BUF_SIZE (20480) bytes and is read in BUF_SIZE (2048) chunks.
		 */
		private static final int ALL_BUF_SIZE = 1024 * 20;
		private static final int BUF_SIZE = 2048;

		public static final int CONNECT_TIMES = 5; // socket连接次数
		public static final int SEARCH_TIMES = 20; // 交互重试次数
		/**
		 * resetCondition restores connectTimes but never searchTimes, so retries are capped for
		 * the whole run. Each failed socket attempt also takes one from searchTimes.
		 */
		private int connectTimes = CONNECT_TIMES;
		private int searchTimes = SEARCH_TIMES;
		private boolean connected = false;

		/**
		 * Holds the code returned by arrangeMessage, which each state compares with its own
		 * expected value.
		 */
		private int receiveNum = -1;
		/**
		 * Set only when a reading was extracted, and controls whether rsRemoveData sends the reply
		 * command.
		 */
		private boolean needDeleteDatas = false;

		public ConnectThread(BluetoothDevice device) {
			sdk = Build.VERSION.SDK_INT;
			this.device = device;
		}

		/**
		 * description 读取血压仪的流程，状态的跳转方向为： rsSocketConnect -> rsHandShake ->
		 * rsCanSetTime -> rsSetTime -> rsAcquireData -> rsRemoveData
		 */
		@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
		@Override
		public void run() {
			BloodPressRecord bpRecord = null;
			// Discovery is cancelled before connecting, since an ongoing scan competes with the
			// connection.
			btAdapter.cancelDiscovery();
			// One buffer is reused for every exchange; each read refills it from offset 0.
			byte[] allBuffer = new byte[ALL_BUF_SIZE];
			isRun = true;
			status = ReadStatus.rsSocketConnect;// 设置状态为socket连接
			while (isRun) {
				try {
					switch (status) {
					case rsSocketConnect:// socket连接
						Log.e(TAG, "socket connect start");
						while (connectTimes > 0) {
							if (!isRun) {
								return;
							}
							connectTimes--;
							try {
								// Insecure RFCOMM sockets are used from API level 10 up, and a
								// secure socket below that.
								if (sdk >= Build.VERSION_CODES.GINGERBREAD_MR1) {
									socket = device
											.createInsecureRfcommSocketToServiceRecord(MY_UUID);
								} else {
									socket = device
											.createRfcommSocketToServiceRecord(MY_UUID);
								}
								inputStream = socket.getInputStream();
								outputStream = socket.getOutputStream();
								socket.connect();
								connected = true;
								// This break leaves only the attempt loop; the outer switch then
								// checks connected.
								break;
							} catch (Exception e) {
								Log.e(TAG, "socket connect failed"
										+ (CONNECT_TIMES - connectTimes) + "次");
								// A failed attempt closes its partial socket and also uses up one
								// of searchTimes.
								closeSocket();
								searchTimes--;
							}
						}
						// 5次都没连上，则退出线程
						if (!connected) {
							Log.e(TAG, "socket connect failed");
							// This early return skips the closeSocket call at the end of run(), so
							// the socket is closed here first.
							closeSocket();
							handler.obtainMessage();
							Message msg = handler.obtainMessage();
							msg.what = BloodPressureTestTodoFragment.CONNECT_FAIL;
							msg.sendToTarget();
							return;
						}
						// 连上了则设置握手状态
						status = ReadStatus.rsHandShake;
						Log.e(TAG, "socket connect success");
						break;
					case rsHandShake:// 第一次读取设备
						Log.e(TAG, "rsHandShake start");
						// 请求握手
						outputStream.write(DeviceCommand.REQUEST_HANDSHAKE());
						outputStream.flush();
						receiveNum = readFromInputStream(inputStream,
								allBuffer, BUF_SIZE, ALL_BUF_SIZE, dpManager, 0);
						Log.e(TAG, "rsHandShake receiveNum:" + receiveNum);
						// Only the code 72 counts as a successful handshake. Any other value uses
						// one retry: the connection is reset to rsSocketConnect with a fresh pack
						// manager, and the thread waits 5 s before retrying.
						switch (receiveNum) {
						case 72:
							status = ReadStatus.rsCanSetTime;
							break;
						// 失败则重连后重试
						default:
							if (searchTimes > 0) {
								Log.e(TAG, "rsReadEquipNumber failed, try again, try times:"
										+ (SEARCH_TIMES - searchTimes) + " receiveNum:" + receiveNum);
								searchTimes--;
								resetCondition();
								try {
									sleep(5000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								break;
							} else {
								// With no retries left, READ_DEVICE_FAIL is posted and the loop
								// ends.
								sendReadFailMsg(status.toString());
								isRun = false;
								break;
							}

						}
						Log.e(TAG, "rsHandShake end");
						break;
						
					// 看血压仪是否可以校正时间
					case rsCanSetTime:
						Log.e(TAG, "rsCanSetTime start");
						// 请求校正时间
						outputStream
								.write(DeviceCommand.correct_time_notice);
						outputStream.flush();
						receiveNum = readFromInputStream(inputStream,
								allBuffer, BUF_SIZE, ALL_BUF_SIZE, dpManager, 3);
						Log.e(TAG, "rsCanSetTime receiveNum:" + receiveNum);
						// Same retry pattern as the handshake, but here only 48 moves on to
						// setting the time.
						switch (receiveNum) {
						case 48:
							status = ReadStatus.rsSetTime;
							break;
						default:
							if (searchTimes > 0) {
								Log.e(TAG, "rsCanSetTime failed, try again, try times:"
										+ (SEARCH_TIMES - searchTimes));
								searchTimes--;
								resetCondition();
								try {
									sleep(5000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								break;
							} else {
								sendReadFailMsg(status.toString());
								isRun = false;
								break;
							}

						}
						Log.e(TAG, "rsCanSetTime end");
						break;

					case rsSetTime:
						Log.e(TAG, "rsSetTime start");
						// 校正时间
						outputStream.write(DeviceCommand.Correct_Time());
						outputStream.flush();
						receiveNum = readFromInputStream(inputStream,
								allBuffer, BUF_SIZE, ALL_BUF_SIZE, dpManager, 3);
						Log.e(TAG, "rsSetTime receiveNum:" + receiveNum);
						// Only 64 moves on to data acquisition; any other value uses one retry
						// from the shared budget.
						switch (receiveNum) {
						case 64:
							status = ReadStatus.rsAcquireData;
							break;
						default:
							if (searchTimes > 0) {
								Log.e(TAG, "rsSetTime failed, try again, try times:"
										+ (SEARCH_TIMES - searchTimes));
								searchTimes--;
								resetCondition();
								try {
									sleep(5000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								break;
							} else {
								sendReadFailMsg(status.toString());
								isRun = false;
								break;
							}
						}
						Log.e(TAG, "rsSetTime end");
						break;
					// 血压仪读取
					case rsAcquireData:
						Log.e(TAG, "rsAcquireData start");
						// The handshake is repeated first, and the data request is sent only if it
						// answers 72. Otherwise receiveNum is not 70, and the default retry branch
						// runs.
						outputStream.write(DeviceCommand.REQUEST_HANDSHAKE());
						outputStream.flush();
						receiveNum = readFromInputStream(inputStream,
								allBuffer, BUF_SIZE, ALL_BUF_SIZE, dpManager, 0);
						if (receiveNum == 72) {
							outputStream
									.write(DeviceCommand.REQUEST_BLOOD_PRESSURE());
							outputStream.flush();
							try {
								// Gives the meter one second to send its data before the read.
								sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							receiveNum = readFromInputStream(inputStream,
									allBuffer, BUF_SIZE, ALL_BUF_SIZE,
									dpManager, 1);
							Log.e(TAG, "rsAcquireData receiveNum:" + receiveNum);
						}
						switch (receiveNum) {
						case 70:
							ArrayList<byte[]> dataList = dpManager.mDeviceData.mData_blood;
							if (null != dataList && dataList.size() > 0) {
								// Uses the newest record in mData_blood.
								byte[] data = dataList.get(dataList.size() - 1);
								// Systolic is built from two bytes: the sign-extended high byte is
								// shifted, OR-ed with the unsigned low byte, and masked to 16
								// bits. For example, 0x00 0x78 gives 120, and 0x01 0x02 gives 258.
								// Diastolic is data[2] read as unsigned, so 0x50 gives 80.
								int hiPre = (((data[0] << 8) | (data[1] & 0x00ff)) & 0x00ffff);
								int lowPre = data[2] & 0x00ff;
								bpRecord = new BloodPressRecord();
								bpRecord.setHighBloodPress(hiPre);
								bpRecord.setLowBloodPress(lowPre);
								needDeleteDatas = true;
							}
							// Moves on even when no record was found; bpRecord then stays null and
							// the handler reports that there is no new data.
							status = ReadStatus.rsRemoveData;
							break;
						default:
							if (searchTimes > 0) {
								Log.e(TAG, "rsAcquireData failed, try again, try times:"
										+ (SEARCH_TIMES - searchTimes));
								searchTimes--;
								resetCondition();
								try {
									sleep(5000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								break;
							} else {
								sendReadFailMsg(status.toString());
								isRun = false;
								break;
							}
						}
						break;
					// 删除数据
					case rsRemoveData:
						Log.e(TAG, "rsRemoveData start");
						// The reply command is sent only after a reading was taken.
						if (needDeleteDatas) {
							// 发送数据回复命令
							outputStream.write(DeviceCommand
									.REPLAY_CONTEC08A());
							outputStream.flush();
						}
						Log.e(TAG, "rsRemoveData receiveNum:" + receiveNum);
						handler.obtainMessage();
						Message msg = handler.obtainMessage();
						msg.what = TEST_CALLBACK;
						// bpRecord may be null here, and the handler treats that as no new data.
						msg.obj = bpRecord;
						msg.sendToTarget();
						isRun = false;
						Log.e(TAG, "rsRemoveData end");
						break;
					default:
						status = ReadStatus.rsUnknow;
						isRun = false;
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (searchTimes > 0) {
						searchTimes--;
						resetCondition();
					} else {
						sendReadFailMsg(status.toString());
						isRun = false;
					}
				}
			}
			// Reached when the loop ends normally or after a read failure; the connect-failure
			// path returns earlier and closes the socket itself.
			closeSocket();
		}

		private void resetCondition() {
			// A fresh DevicePackManager drops anything parsed during the failed attempt.
			dpManager = new DevicePackManager();
			status = ReadStatus.rsSocketConnect;
			receiveNum = -1;
			connectTimes = CONNECT_TIMES;
			connected = false;
			closeSocket();
		}

		private void closeSocket() {
			// Each resource is closed on its own and its reference nulled in finally, so repeated
			// calls, including cancel() from the UI thread, do nothing further.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					inputStream = null;
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					outputStream = null;
				}
			}
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					socket = null;
				}
			}
		}

		private void sendReadFailMsg(String failMessage) {
			handler.obtainMessage();
			Message msg = handler.obtainMessage();
			// The message carries no object; failMessage, the name of the failing state, is only
			// logged.
			msg.what = BloodPressureTestTodoFragment.READ_DEVICE_FAIL;
			msg.sendToTarget();
			Log.e(TAG, "read fail at:" + failMessage);
		}

		// 中间部分循环读
	    private int readFromInputStream(InputStream in, byte[] buffer,
	            int readSize, int bufSize, DevicePackManager packMgr,
	            int style_median) throws IOException {
	        // Reads readSize-byte chunks into buffer from offset 0 and keeps going while each read
	        // fills a whole chunk. For example, reads of 2048 and then 300 bytes leave 2348 bytes,
	        // which are passed to arrangeMessage.
	        int readLen = 0;
	        int bufferLen = 0;
	        do {
	            readLen = in.read(buffer, bufferLen, readSize);
	            bufferLen += readLen;
	            // A total reaching bufSize throws, which run() handles as a failed attempt.
	            if (bufferLen >= bufSize) {
	                throw new IndexOutOfBoundsException();
	            }
	        } while (readLen == readSize);
	        // style_median is passed straight to arrangeMessage, whose return value is the code
	        // each state checks.
	        return packMgr.arrangeMessage(buffer, bufferLen, style_median);
	    }

		/**
		 * 取消连接方式
		 */
		public void cancel() {
			// Closing the socket makes a read blocked in run() throw, which ends the blocked
			// exchange.
			closeSocket();
		}
	}
}

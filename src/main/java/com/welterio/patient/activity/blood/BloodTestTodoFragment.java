/*
 * Lets a patient take a blood-sugar reading, either from a paired Bluetooth meter or by typing it
 * in, tag it with one of eight time-slot toggles, and upload it. The bind button turns Bluetooth
 * on if needed and opens a discovery dialog. The dialog bonds the chosen device and stores its
 * name and MAC in the activity's preferences. Tapping the chart starts ConnectThread, which opens
 * an RFCOMM socket and steps through ReadStatus (read ID, set time, get data, delete data), then
 * posts the reading to the main-thread handler. The handler starts UploadResultThread, whose JSON
 * reply returns as UPLOAD_CALLBACK and is passed to the parent BloodMgrFragment. The isTestIng
 * flag, the static bsValue and the toggles are shared between these threads and callbacks.
 */
package com.welterio.patient.activity.blood;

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
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.com.contec.jar.cmssxt.CmssxtDataJar;
import cn.com.contec.jar.cmssxt.DeviceCommand;
import cn.com.contec.jar.cmssxt.DevicePackManager;

import com.welterio.common.utils.BluetoothUtils;
import com.welterio.common.utils.HttpUtils;
import com.welterio.common.utils.JsonUtils;
import com.welterio.common.utils.NumberConvertUtils;
import com.welterio.data.ResultInfo;
import com.welterio.patient.R;
import com.welterio.patient.activity.main.MainActivity;
import com.welterio.patient.util.PATIENT_STATIC_VALUES;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 待测血糖界面
 */
public class BloodTestTodoFragment extends Fragment implements View.OnClickListener {

    /**
     * Preference key for the bound device's display name; a non-empty value makes
     * getDeviceInfoFromLocal show the chart as bound.
     */
    public static String BONDED_BLUETOOTH_DEVICE_NAME = "bondedBluetoothDeviceName";
    /**
     * Preference key for the bound device's MAC, which bloodTestOnClick reads to find the device
     * to connect to.
     */
    public static String BONDED_BLUETOOTH_DEVICE_MAC = "bondedBluetoothDeviceMAC";
    public static final String EXTRA_ARGS = "EXTRA_BLOOD_TEST_FRAGMENT";
    /**
     * Handler message codes (msg.what). They are a separate namespace from the activity request
     * codes, so OPEN_BLUETOOTH_REQUEST sharing the value 1 does not clash.
     */
    public static final int TEST_CALLBACK = 1;
    public static final int UPLOAD_CALLBACK = 2;
    private static final String TAG = "BloodTestTodoFragment";
    public static final int OPEN_BLUETOOTH_REQUEST = 1;
    public static final int CONNECT_FAIL = 3;
    public static final int READ_DEVICE_FAIL = 4;
    private ToggleButton tb1, tb2, tb3, tb4, tb5, tb6, tb7, tb8;
    private Button bluetoothBtn, manualBtn;
    /**
     * Value shown to the user after a successful upload; set by ConnectThread when the meter
     * returns data, or by onActivityResult after manual entry.
     */
    public static double bsValue;
    /**
     * Set in onAttach; used only for showing and dismissing the progress dialog.
     */
    private MainActivity mAct;
    private BluetoothBloodBind bloodBind;
    private BluetoothAdapter btAdapter;
    private SimpleAdapter btDevicesAdapter;
    private List<HashMap<String, String>> deviceList = new ArrayList<HashMap<String, String>>();
    private ConnectThread connectTH = null;
    /**
     * Set when a meter read starts; every handler branch clears it, so a second tap is refused
     * only while a read is in flight.
     */
    private boolean isTestIng = false;
    /**
     * Assigned in onCreateView; it is the context for toasts, preferences, dialogs and receiver
     * registration.
     */
    private MainActivity mainActivity = null;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");//SerialPortServiceClass_UUID 最普遍的SPP协议蓝牙串口连接
    /**
     * Logs every extra of each broadcast. ACTION_FOUND appends the device to deviceList and
     * refreshes the dialog's adapter if one exists. Bond-state changes are only logged.
     */
    private BroadcastReceiver btReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle b = intent.getExtras();
            Object[] lstName = b.keySet().toArray();

            for (int i = 0; i < lstName.length; i++) {
                String keyName = lstName[i].toString();
                Log.e(keyName, String.valueOf(b.get(keyName)));
            }
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String name = device.getName();
                String address = device.getAddress();
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("name", PATIENT_STATIC_VALUES.getBluetoothDevicesName(name));
                map.put("address", address);
                // Each ACTION_FOUND appends a new row, so a device reported twice shows twice;
                // showDialog clears the list before each scan.
                deviceList.add(map);
                if (btDevicesAdapter != null) btDevicesAdapter.notifyDataSetChanged();
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.d(TAG, "ACTION_BOND_STATE_CHANGED " + device.getBondState());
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
                }
            }
        }
    };


    /**
     * Routes the chart, the eight slot toggles and both buttons to onClick, loads the stored
     * binding and registers the Bluetooth receiver.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blood_test_todo, container, false);
        mainActivity = (MainActivity) getActivity();
        bloodBind = (BluetoothBloodBind) view.findViewById(R.id.chart);
        bloodBind.setOnClickListener(this);
        tb1 = (ToggleButton) view.findViewById(R.id.btn1);
        tb2 = (ToggleButton) view.findViewById(R.id.btn2);
        tb3 = (ToggleButton) view.findViewById(R.id.btn3);
        tb4 = (ToggleButton) view.findViewById(R.id.btn4);
        tb5 = (ToggleButton) view.findViewById(R.id.btn5);
        tb6 = (ToggleButton) view.findViewById(R.id.btn6);
        tb7 = (ToggleButton) view.findViewById(R.id.btn7);
        tb8 = (ToggleButton) view.findViewById(R.id.btn8);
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
        // getDefaultAdapter returns null on hardware without Bluetooth; selectBlueToothDevice
        // checks for that case.
        btAdapter = BluetoothAdapter.getDefaultAdapter();
        getDeviceInfoFromLocal();
        registBlueToothReceiver();
        return view;
    }

    /**
     * 获取本地存储的蓝牙信息
     */
    private void getDeviceInfoFromLocal() {
        // getPreferences is private to the hosting activity, so the binding is kept per activity
        // rather than in a shared named file.
        preferences = mainActivity.getPreferences(Context.MODE_PRIVATE);
        editor = preferences.edit();
        // bloodBind.init gets 1 when a device is stored and -1 when none is; bloodTestOnClick
        // passes 0 while a read is running.
        if (!preferences.getString(BONDED_BLUETOOTH_DEVICE_NAME, "").equals("")) {
            bloodBind.init(1, "血糖测量");
        } else {
            bloodBind.init(-1, "血糖测量");
        }
    }

    /**
     * The receiver is registered on the activity and removed in onDetach. Scan-mode and
     * adapter-state broadcasts are handled only by the generic extras logging.
     */
    private void registBlueToothReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        mainActivity.registerReceiver(btReceiver, intentFilter);
    }

    @Override
    public void onClick(View v) {
        // The default branch covers the eight time-slot toggles.
        switch (v.getId()) {
            case R.id.chart:
                bloodTestOnClick();
                break;
            case R.id.bluetooth_bind_btn:
                selectBlueToothDevice();
                break;
            case R.id.manual_input_btn:
                // Manual entry needs a slot selected, because UploadResultThread derives dataType
                // from the toggles.
                if (hasChecked()) {
                    Intent intent = new Intent(mainActivity, PopupActivity.class);
                    startActivityForResult(intent, PopupActivity.REQUEST_CODE);
                } else {
                    Toast.makeText(mainActivity, "请选择时间！", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                setOtherUnCheck(v);
                break;
        }
    }

    /**
     * 单选按钮
     *
     * @param v
     */
    private void setOtherUnCheck(View v) {
        // Each of the eight switches clears one toggle unless it is the one clicked, so the
        // toggles act as a radio group. The clicked toggle keeps the state its own click gave it,
        // so tapping the already-checked slot leaves no slot checked.
        switch (v.getId()) {
            case R.id.btn1:
                break;
            default:
                tb1.setChecked(false);
                break;
        }
        switch (v.getId()) {
            case R.id.btn2:
                break;
            default:
                tb2.setChecked(false);
                break;
        }
        switch (v.getId()) {
            case R.id.btn3:
                break;
            default:
                tb3.setChecked(false);
                break;
        }
        switch (v.getId()) {
            case R.id.btn4:
                break;
            default:
                tb4.setChecked(false);
                break;
        }
        switch (v.getId()) {
            case R.id.btn5:
                break;
            default:
                tb5.setChecked(false);
                break;
        }
        switch (v.getId()) {
            case R.id.btn6:
                break;
            default:
                tb6.setChecked(false);
                break;
        }
        switch (v.getId()) {
            case R.id.btn7:
                break;
            default:
                tb7.setChecked(false);
                break;
        }
        switch (v.getId()) {
            case R.id.btn8:
                break;
            default:
                tb8.setChecked(false);
                break;
        }
    }

    /**
     * Gate for manual entry, for starting a meter read, and for onResume's automatic preselection.
     */
    private boolean hasChecked() {
        return tb1.isChecked() || tb2.isChecked() || tb3.isChecked() || tb4.isChecked() ||
                tb5.isChecked() || tb6.isChecked() || tb7.isChecked() || tb8.isChecked();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing isRun makes the read loop exit at its next check, and closing the socket makes
        // a blocked read or connect fail instead of hanging.
        if (connectTH != null) {
            connectTH.isRun = false;
            connectTH.cancel();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration in onCreateView.
        mainActivity.unregisterReceiver(btReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Result of the system enable-Bluetooth prompt from selectBlueToothDevice; only
            // RESULT_OK goes on to the device dialog.
            case OPEN_BLUETOOTH_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    showDialog();
                } else {
                    Toast.makeText(mainActivity, "您取消了开启蓝牙", Toast.LENGTH_SHORT).show();
                }
                break;
            case PopupActivity.REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // The progress dialog is dismissed in the UPLOAD_CALLBACK branch of the
                    // handler.
                    mAct.showProgressDialog("请稍后...");
                    // Missing BLOOD_VALUE defaults to 0.
                    float value = data.getFloatExtra("BLOOD_VALUE", 0);
                    // The uploaded integer comes from NumberConvertUtils' conversion, while
                    // bsValue keeps the entered value unconverted for display.
                    BigDecimal decValue = NumberConvertUtils.convertStrToUploadValue(String.valueOf(value));
                    // new BigDecimal(float) keeps the float's exact binary value, so bsValue
                    // equals the widened float.
                    bsValue = new BigDecimal(value).doubleValue();
                    uploadResult(decValue.intValue());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Clears old results and shows a top-anchored dialog 150 px down, then restarts discovery so
     * ACTION_FOUND broadcasts fill the list.
     */
    public void showDialog() {
        deviceList.clear();
        final AlertDialog alertDialog = new AlertDialog.Builder(mainActivity).create();
        alertDialog.getWindow().setGravity(Gravity.TOP);
        alertDialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        alertDialog.getWindow().getAttributes().y = 150;
        alertDialog.show();
        View view = LayoutInflater.from(mainActivity).inflate(R.layout.bluetooth_list_dialog, null);
        // The custom view is set after show() because AlertDialog installs its own layout when
        // first shown, which would replace a view set earlier.
        alertDialog.setContentView(view);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(R.string.choose_bluetooth);
        View negative = view.findViewById(R.id.negative);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        ListView list = (ListView) view.findViewById(R.id.bluetooth_listview);
        btDevicesAdapter = new SimpleAdapter(mainActivity,
                deviceList,
                R.layout.bluetooth_list_item,
                new String[]{"name", "address"},
                new int[]{R.id.name, R.id.address});
        list.setAdapter(btDevicesAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Name and address are read back from the row's text views, not from deviceList.
                TextView nameTV = (TextView) (arg1.findViewById(R.id.name));
                TextView addressTV = (TextView) (arg1.findViewById(R.id.address));
                // Discovery is stopped before bonding.
                if (btAdapter.isDiscovering())
                    btAdapter.cancelDiscovery();
                BluetoothDevice btDevice = btAdapter.getRemoteDevice(addressTV.getText().toString());

                // Unbonded devices are bonded through BluetoothUtils.createBond, and any exception
                // counts as failure. The device is saved only when bonding reports success; an
                // already-bonded device is saved directly.
                if (btDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
                    Boolean createBondResult = false;
                    try {
                        createBondResult = BluetoothUtils.createBond(btDevice.getClass(), btDevice);
                    } catch (Exception e) {
                        Log.e(TAG, "bluetooth device bonded failure");
                    }
                    if (createBondResult) {
                        saveBondedDevice(nameTV.getText().toString(), addressTV.getText().toString());
                        bloodBind.init(1, "血糖测量");
                    } else {
                        Toast.makeText(mainActivity, "蓝牙设备绑定失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    saveBondedDevice(nameTV.getText().toString(), addressTV.getText().toString());
                    bloodBind.init(1, "血糖测量");
                }
                alertDialog.dismiss();
            }
        });
        // A running scan is cancelled first so that startDiscovery begins a fresh inquiry.
        if (btAdapter.isDiscovering())
            btAdapter.cancelDiscovery();
        btAdapter.startDiscovery();
    }

    private void saveBondedDevice(String deviceName, String deviceMAC) {
        editor.putString(BONDED_BLUETOOTH_DEVICE_NAME, deviceName);
        editor.putString(BONDED_BLUETOOTH_DEVICE_MAC, deviceMAC);
        // commit writes synchronously, so the MAC is available to the next bloodTestOnClick at
        // once.
        editor.commit();
    }

    /**
     * value is already the integer form from NumberConvertUtils; the network call runs on its own
     * thread.
     */
    private void uploadResult(int value) {
        UploadResultThread urThread = new UploadResultThread();
        urThread.value = value;
        urThread.start();
    }

    /**
     * Posts one reading to the service and hands the raw reply to the handler. It reads the
     * toggles from this background thread.
     */
    private class UploadResultThread extends Thread {
        /**
         * -1 until uploadResult assigns the value before start().
         */
        int value = -1;

        @Override
        public void run() {
            Date testDate = new Date();
            String userName = PATIENT_STATIC_VALUES.USER_NAME;
            // The first checked toggle in order tb1..tb8 picks the slot code: tb1 gives 2, tb2 4,
            // tb3 6, tb4 8, tb5 3, tb6 5, tb7 7 and tb8 1. If none is checked it stays -1; for
            // example, with tb6 checked, dataType is 5.
            int dataType = -1;
            int type = 1;
            int unit = 0;
            if (tb1.isChecked()) {
                dataType = 2;
            } else if (tb2.isChecked()) {
                dataType = 4;
            } else if (tb3.isChecked()) {
                dataType = 6;
            } else if (tb4.isChecked()) {
                dataType = 8;
            } else if (tb5.isChecked()) {
                dataType = 3;
            } else if (tb6.isChecked()) {
                dataType = 5;
            } else if (tb7.isChecked()) {
                dataType = 7;
            } else if (tb8.isChecked()) {
                dataType = 1;
            }
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("type", String.valueOf(type)));
            params.add(new BasicNameValuePair("userName", userName));
            params.add(new BasicNameValuePair("unit", String.valueOf(unit)));
            params.add(new BasicNameValuePair("bloodSugar", String.valueOf(value)));
            // Epoch milliseconds at upload time, not the time the meter took the reading.
            params.add(new BasicNameValuePair("testDate", String.valueOf(testDate.getTime())));
            params.add(new BasicNameValuePair("dataType", String.valueOf(dataType)));
            String URI = "http://203.0.113.1:28373/EDHTTPInterface2.0/BloodTestService";
            // The handler treats a null reply as a network failure.
            String jsonStr = HttpUtils.executePost(URI, params);
            Message msg = handler.obtainMessage();
            // arg1 carries the slot code so the handler can pass it to showTestResult.
            msg.arg1 = dataType;
            msg.obj = jsonStr;
            msg.what = UPLOAD_CALLBACK;
            msg.sendToTarget();
        }
    }

    /**
     * Checks in order: a read already running, a stored MAC, Bluetooth enabled, a slot selected.
     * Only when all pass does it start a new ConnectThread.
     */
    public void bloodTestOnClick() {
        if (isTestIng) {
            Toast.makeText(mainActivity, "正在测试中，请稍等!", Toast.LENGTH_SHORT).show();
        } else {
            String btDeviceMAC = preferences.getString(BONDED_BLUETOOTH_DEVICE_MAC, "");
            if (btDeviceMAC.equals("")) {
                Toast.makeText(mainActivity, "请绑定蓝牙设备", Toast.LENGTH_SHORT).show();
            } else {
                if (!btAdapter.isEnabled()) {
                    Toast.makeText(mainActivity, "请打开蓝牙开关后重试。", Toast.LENGTH_SHORT).show();
                } else {
                    if (hasChecked()) {
                        // init(0) marks the chart as testing; every handler branch puts it back to
                        // 1.
                        bloodBind.init(0, "血糖测量");
                        isTestIng = true;
                        BluetoothDevice device = btAdapter.getRemoteDevice(btDeviceMAC);
                        // Any earlier thread has its socket closed and its loop flag cleared, so
                        // only one thread talks to the meter.
                        if (connectTH != null) {
                            connectTH.cancel();
                            connectTH.isRun = false;
                            connectTH = null;
                        }
                        connectTH = new ConnectThread(device);
                        connectTH.start();
                    } else {
                        Toast.makeText(mainActivity, "请选择时间段", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }
    }

    /**
     * Without an adapter it only shows a toast. A disabled adapter goes through the system enable
     * prompt, whose result reaches onActivityResult as OPEN_BLUETOOTH_REQUEST.
     */
    private void selectBlueToothDevice() {
        if (btAdapter == null) {
            Toast.makeText(mainActivity, "您的设备没有可用蓝牙设备", Toast.LENGTH_SHORT).show();
        } else {
            if (!btAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, OPEN_BLUETOOTH_REQUEST);
            } else {
                showDialog();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAct = (MainActivity) activity;
    }

    /**
     * Constructed with the looper of the thread that creates the fragment, so both worker threads'
     * messages are handled there and may touch views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TEST_CALLBACK:
                    // Meter result: unlock testing, restore the chart, and upload the reading if
                    // one was parsed.
                    isTestIng = false;
                    bloodBind.init(1, "血糖测量");
                    CmssxtDataJar data = (CmssxtDataJar) msg.obj;
                    if (data != null) {
                        Toast.makeText(mainActivity, "血糖值：" + data.m_data, Toast.LENGTH_SHORT).show();
                        // Same conversion as manual entry; bsValue was already set by
                        // ConnectThread, so the displayed value is the raw meter reading.
                        BigDecimal decValue = NumberConvertUtils.convertStrToUploadValue(String.valueOf(data.m_data));
                        uploadResult(decValue.intValue());
                    } else {
                        // With no data, arg1 picks the message: 2 and 7 each have their own toast,
                        // and other values show nothing.
                        if (msg.arg1 == 2) {
                            Toast.makeText(mainActivity, "接收血糖数据失败", Toast.LENGTH_SHORT).show();
                        } else if (msg.arg1 == 7) {
                            Toast.makeText(mainActivity, "没有血糖数据", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case UPLOAD_CALLBACK:
                    // Ends the progress dialog from manual entry and unlocks testing again.
                    mAct.dismissProgressDialog();
                    isTestIng = false;
                    bloodBind.init(1, "血糖测量");
                    if (msg.obj == null) {
                        Toast.makeText(mainActivity, "网络故障", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // Status 1 means success and -1 failure; any other status shows no toast.
                    ResultInfo result = JsonUtils.decode((String) msg.obj, ResultInfo.class);
                    if (result == null) {
                        Toast.makeText(mainActivity, "返回值异常", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (result.status == 1) {
                        Toast.makeText(mainActivity, "上传成功", Toast.LENGTH_SHORT).show();
                        // Passes the text after the first comma of description; with no comma,
                        // indexOf returns -1, so the whole text is used. For example, "x,5.6"
                        // gives "5.6". The parent is cast to BloodMgrFragment and called only
                        // while this fragment is added.
                        if (isAdded()) ((BloodMgrFragment) getParentFragment()).showTestResult(bsValue, msg.arg1, result.description.substring(result.description.indexOf(",") + 1));
                    } else if (result.status == -1) {
                        Toast.makeText(mainActivity, "上传失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Sent after all connect attempts in one round fail.
                case CONNECT_FAIL:
                    isTestIng = false;
                    bloodBind.init(1, "血糖测量");
                    Toast.makeText(mainActivity, "连接5次你还失败？请检查血糖仪是否开机。", Toast.LENGTH_SHORT).show();
                    break;
                // Sent when the thread's retry budget (searchTimes) runs out in any state.
                case READ_DEVICE_FAIL:
                    isTestIng = false;
                    bloodBind.init(1, "血糖测量");
                    Toast.makeText(mainActivity, "血糖仪数据读取失败，请检查血糖仪是否开机。", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Read states in protocol order. rsUnknow is the initial and fallback value that ends the
     * loop.
     */
    private enum ReadStatus {
        rsUnknow,
        rsSocketConnect,
        rsReadEquipNumber,
        rsSetTime,
        rsAcquireData,
        rsRemoveData
    };

    /**
     * Runs the meter exchange off the main thread. Each state writes one command, reads the reply
     * into allBuffer and parses it with dpManager. Failures return to rsSocketConnect through
     * resetCondition until searchTimes runs out.
     */
    private class ConnectThread extends Thread {
        /**
         * BUF_SIZE is the size of each read call; ALL_BUF_SIZE caps the total bytes gathered for
         * one reply.
         */
        private static final int BUF_SIZE = 2048;
        private static final int ALL_BUF_SIZE = 20480;
        private BluetoothSocket socket;
        private InputStream inputStream;
        private OutputStream outputStream;
        private BluetoothDevice device;
        private ReadStatus status = ReadStatus.rsUnknow;
        private int sdk = -1;
        private boolean isRun = false;
        private DevicePackManager dpManager = new DevicePackManager();
        /**
         * Connect attempts left in the current round; resetCondition restores it to 5.
         */
        private int connectTimes = CONNECT_TIMES;
        public static final int CONNECT_TIMES = 5;
        /**
         * Retry budget shared by all states, connect failures and exceptions; it is not restored
         * by resetCondition, so at most 20 retries happen in one thread.
         */
        private int searchTimes = SEARCH_TIMES;
        public static final int SEARCH_TIMES = 20;

        private boolean connected = false;
        /**
         * Parse count from the last reply. After the ID step it also chooses the time command,
         * with 8 or 9 selecting the variant.
         */
        private int receiveNum = -1;
        private byte[] allBuffer = new byte[ALL_BUF_SIZE];

        public ConnectThread(BluetoothDevice device) {
            sdk = Build.VERSION.SDK_INT;
            this.device = device;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
        @Override
        public void run() {
            // Discovery is cancelled first because an active scan slows or disrupts RFCOMM
            // connects.
            btAdapter.cancelDiscovery();
            isRun = true;
            status = ReadStatus.rsSocketConnect;
            CmssxtDataJar cmssxtDataJar = null;
            while (isRun) {
                try {
                    switch (status) {
                        case rsSocketConnect:
                            Log.e(TAG, "socket connect start");
                            // Up to CONNECT_TIMES attempts, each on a fresh socket with a 5 s
                            // pause before connect(). For example, if the third attempt connects,
                            // connectTimes ends at 2 and the loop breaks.
                            while (connectTimes>0){
                                if(!isRun) return;
                                connectTimes--;
                                try {
                                    // Insecure RFCOMM (no authenticated link key) exists from API
                                    // 10; older SDKs fall back to the secure call.
                                    if(sdk>=Build.VERSION_CODES.GINGERBREAD_MR1) {
                                        socket = device.createInsecureRfcommSocketToServiceRecord(MY_UUID);
                                    }
                                    else{
                                        socket = device.createRfcommSocketToServiceRecord(MY_UUID);
                                    }
                                    inputStream = socket.getInputStream();
                                    outputStream = socket.getOutputStream();
                                    sleep(5000);
                                    socket.connect();
                                    connected = true;
                                } catch (Exception e1) {
                                    Log.e(TAG,"socket connect failed"+(CONNECT_TIMES-connectTimes)+"次");
                                    closeSocket();
                                    searchTimes--;
                                    continue;
                                }
                                break;
                            }
                            // connected is still false only if every attempt threw; the UI then
                            // gets CONNECT_FAIL and the thread ends.
                            if(!connected)
                            {
                                Log.e(TAG,"socket connect failed");
                                closeSocket();
                                handler.obtainMessage();
                                Message msg = handler.obtainMessage();
                                msg.what = CONNECT_FAIL;
                                msg.sendToTarget();
                                return;
                            }
                            else{
                                status = ReadStatus.rsReadEquipNumber;
                                Log.e(TAG, "socket connect success");
                            }
                            break;
                        case rsReadEquipNumber:
                            Log.e(TAG, "rsReadEquipNumber start");
                            outputStream.write(DeviceCommand.command_ReadID());
                            outputStream.flush();
                            // 8 or 9 means the ID reply parsed; any other count triggers a full
                            // reconnect after 5 s while budget remains.
                            receiveNum = readFromInputStream(inputStream, allBuffer, BUF_SIZE, ALL_BUF_SIZE, dpManager);
                            Log.e(TAG, "rsReadEquipNumber receiveNum:" + receiveNum);
                            switch (receiveNum) {
                                case 8:
                                case 9:
                                    status = ReadStatus.rsSetTime;
                                    break;
                                default:
                                    // resetCondition sends the thread back to rsSocketConnect with
                                    // a fresh connect budget, so each retry starts from a new
                                    // socket.
                                    if (searchTimes > 0) {
                                        Log.e(TAG, "rsReadEquipNumber failed, try again, try times:" + (SEARCH_TIMES - searchTimes) + " receiveNum:" + receiveNum);
                                        searchTimes--;
                                        resetCondition();
                                        try {
                                            sleep(5000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        sendReadFailMsg(status.toString());
                                        isRun = false;
                                    }
                                    break;
                            }
                            Log.e(TAG, "rsReadEquipNumber end");
                            break;
                        case rsSetTime:
                            Log.e(TAG, "rsSetTime start");
                            // The variant chosen by the ID reply decides which time-verify command
                            // is sent.
                            switch (receiveNum) {
                                case 8:
                                    outputStream.write(DeviceCommand.command_VerifyTime());
                                    break;
                                case 9:
                                    outputStream.write(DeviceCommand.command_VerifyTimeSS());
                                    break;
                            }
                            outputStream.flush();
                            receiveNum = readFromInputStream(inputStream, allBuffer, BUF_SIZE, ALL_BUF_SIZE, dpManager);
                            Log.e(TAG, "rsSetTime receiveNum:" + receiveNum);
                            switch (receiveNum) {
                                // A count of 3 means the time was accepted, and the thread moves
                                // on to requesting data.
                                case 3:
                                    status = ReadStatus.rsAcquireData;
                                    break;
                                default:
                                    if (searchTimes > 0) {
                                        Log.e(TAG, "rsSetTime failed, try again, try times:" + (SEARCH_TIMES - searchTimes));
                                        searchTimes--;
                                        resetCondition();
                                        try {
                                            sleep(5000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        sendReadFailMsg(status.toString());
                                        isRun = false;
                                    }
                                    break;
                            }
                            Log.e(TAG, "rsSetTime end");
                            break;
                        case rsAcquireData:
                            Log.e(TAG, "rsAcquireData start");
                            outputStream.write(DeviceCommand.command_requestData());
                            outputStream.flush();
                            receiveNum = readFromInputStream(inputStream, allBuffer, BUF_SIZE, ALL_BUF_SIZE, dpManager);
                            Log.e(TAG, "rsAcquireData receiveNum:" + receiveNum);
                            switch (receiveNum) {
                                // A count of 1 means a reading arrived; the first parsed record is
                                // kept and its value stored in bsValue before deleting it from the
                                // meter.
                                case 1:
                                    cmssxtDataJar = dpManager.m_DeviceDatas.get(0);
                                    bsValue = cmssxtDataJar.m_data;
                                    status = ReadStatus.rsRemoveData;
                                    break;
                                default:
                                    if (searchTimes > 0) {
                                        Log.e(TAG, "rsAcquireData failed, try again, try times:" + (SEARCH_TIMES - searchTimes));
                                        searchTimes--;
                                        resetCondition();
                                        try {
                                            sleep(5000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        sendReadFailMsg(status.toString());
                                        isRun = false;
                                    }
                                    break;
                            }
                            Log.e(TAG, "rsAcquireData end");
                            break;
                        case rsRemoveData:
                            Log.e(TAG, "rsRemoveData start");
                            outputStream.write(DeviceCommand.command_delData());
                            outputStream.flush();
                            // The delete reply is only logged; the reading is posted to the
                            // handler whatever the count.
                            receiveNum = readFromInputStream(inputStream, allBuffer, BUF_SIZE, ALL_BUF_SIZE, dpManager);
                            Log.e(TAG, "rsRemoveData receiveNum:" + receiveNum);
                            handler.obtainMessage();
                            Message msg = handler.obtainMessage();
                            msg.what = TEST_CALLBACK;
                            msg.obj = cmssxtDataJar;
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
            // Reached when isRun is cleared, by a final state, by budget exhaustion or from
            // onDestroy.
            closeSocket();
        }

        /**
         * A new DevicePackManager drops any partly parsed packets so the next attempt starts
         * clean.
         */
        private void resetCondition() {
            dpManager = new DevicePackManager();
            status = ReadStatus.rsSocketConnect;
            receiveNum = -1;
            connectTimes = CONNECT_TIMES;
            connected = false;
            closeSocket();
        }

        /**
         * Closes both streams, then the socket, and nulls each even if close throws, so a second
         * call does nothing.
         */
        private void closeSocket() {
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

        /**
         * failMessage is only logged; the UI gets the same READ_DEVICE_FAIL for every state.
         */
        private void sendReadFailMsg(String failMessage) {
            handler.obtainMessage();
            Message msg = handler.obtainMessage();
            msg.what = READ_DEVICE_FAIL;
            msg.sendToTarget();
            Log.e(TAG, "read fail at:" + failMessage);
        }

        /**
         * Reads readSize chunks one after another into buffer and stops after the first short
         * read. For example, reads of 2048 then 100 give bufferLen 2148. Reaching bufSize (20480)
         * throws, which run treats as a failed step. Returns the count from arrangeMessage.
         */
        private int readFromInputStream(InputStream in, byte[] buffer, int readSize, int bufSize, DevicePackManager dpManager) throws IOException {
            int readLen = 0, bufferLen = 0;
            do {
                readLen = in.read(buffer, bufferLen, readSize);
                bufferLen += readLen;
                if (bufferLen >= bufSize) throw new IndexOutOfBoundsException();
            } while (readLen == readSize);
            return dpManager.arrangeMessage(buffer, bufferLen);
        }

        /**
         * Called from the main thread; closing the socket makes the worker's blocked read throw.
         */
        public void cancel() {
            closeSocket();
        }
    }

    /**
     * 根据当前时间选中对应的测量时间段
     */
    private void initIsChecked() {
        // Each boundary reuses the current date and sets its hour, minute and second zero;
        // milliseconds keep the current value.
        Calendar c = Calendar.getInstance();
        long secsNow = c.getTimeInMillis();//用于判断
        c.set(Calendar.SECOND, 0);

        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        long secs0000 = c.getTimeInMillis();
        c.set(Calendar.HOUR_OF_DAY, 5);
        c.set(Calendar.MINUTE, 0);
        long secs0500 = c.getTimeInMillis();
        c.set(Calendar.HOUR_OF_DAY, 8);
        c.set(Calendar.MINUTE, 0);
        long secs0800 = c.getTimeInMillis();
        c.set(Calendar.HOUR_OF_DAY, 10);
        c.set(Calendar.MINUTE, 0);
        long secs1000 = c.getTimeInMillis();
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        long secs1200 = c.getTimeInMillis();
        c.set(Calendar.HOUR_OF_DAY, 16);
        c.set(Calendar.MINUTE, 0);
        long secs1600 = c.getTimeInMillis();
        c.set(Calendar.HOUR_OF_DAY, 18);
        c.set(Calendar.MINUTE, 30);
        long secs1830 = c.getTimeInMillis();
        c.set(Calendar.HOUR_OF_DAY, 20);
        c.set(Calendar.MINUTE, 30);
        long secs2030 = c.getTimeInMillis();
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        long secs2359 = c.getTimeInMillis();

        // Maps now to a slot: 00:00–05:00 tb8, 05:00–08:00 tb1, 08:00–10:00 tb5, 10:00–12:00 tb2,
        // 12:00–16:00 tb6, 16:00–18:30 tb3, 18:30–20:30 tb7, 20:30 to end of day tb4. For example,
        // 09:15 checks tb5, which uploads as dataType 3.
        if (secsNow >= secs0000 && secsNow < secs0500) {
            tb8.setChecked(true);
        } else if (secsNow >= secs0500 && secsNow < secs0800) {
            tb1.setChecked(true);
        } else if (secsNow >= secs0800 && secsNow < secs1000) {
            tb5.setChecked(true);
        } else if (secsNow >= secs1000 && secsNow < secs1200) {
            tb2.setChecked(true);
        } else if (secsNow >= secs1200 && secsNow < secs1600) {
            tb6.setChecked(true);
        } else if (secsNow >= secs1600 && secsNow < secs1830) {
            tb3.setChecked(true);
        } else if (secsNow >= secs1830 && secsNow < secs2030) {
            tb7.setChecked(true);
        } else if (secsNow >= secs2030 && secsNow <= secs2359) {
            tb4.setChecked(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only when no slot is checked, so a user's own choice survives pausing and resuming.
        if (!hasChecked()) initIsChecked();//重新布局选择的时间段；用户已选的时间段保留
    }
}

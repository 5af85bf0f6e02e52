/*
 * Shows an incoming video call: it rings and vibrates, shows local and remote video, and displays
 * live send and receive rates. onCreate registers the screen as CCPHelper's call listener,
 * configures the VoIP set manager, picks a camera and a 640x480 capture slot, parses the caller
 * from the extras and starts a thread that fetches the caller's doctor profile. Background work
 * only posts messages to a main-thread Handler, and that Handler updates the views. Buttons act
 * through the call manager, and SDK call events come back through CCPHelper to the OnCall methods.
 * onDestroy undoes the timer, ringer, wake lock and keyguard change.
 */
package com.welterio.patient.video;

import android.app.KeyguardManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.CCP.phone.CameraCapbility;
import com.CCP.phone.CameraInfo;
import com.welterio.common.utils.HttpUtils;
import com.welterio.common.utils.JsonUtils;
import com.welterio.data.Doctor;
import com.welterio.patient.R;
import com.welterio.patient.activity.base.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.speedtong.sdk.ECDevice;
import com.speedtong.sdk.ECVoipCallManager;
import com.speedtong.sdk.ECVoipSetManager;
import com.speedtong.sdk.Rotate;
import com.speedtong.sdk.VoipCall;
import com.speedtong.sdk.core.model.NetworkStatistic;
import com.speedtong.sdk.platformtools.VoiceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.webrtc.videoengine.ViERenderer;

public class CallAnswerActivity extends BaseActivity implements View.OnClickListener, CCPHelper.OnCallListener {

    /**
     * Key prefixes of the remote extra entries: an entry starting with tel fills mPhoneNumber, and
     * one starting with nickname fills callerUserName.
     */
    private static final String KEY_NAME = "nickname";
    private static final String KEY_TEL = "tel";

    private View mainFrame;
    private View acceptCall;
    private View rejectCall;
    private View releaseCall;

    private ImageView headImg;
    private TextView nameTV;
    private TextView statusTV;
    private TextView sendRatioTV;
    private TextView receiveRatioTV;

    /**
     * Starts true; onClick uses it to choose between release and reject, or between accepting and
     * just finishing, and OnCallAnswered sets it true again.
     */
    private boolean isConnected = true;

    private PowerManager pManager;
    private PowerManager.WakeLock mWakeLock;

    private KeyguardManager.KeyguardLock mkeyguardLock;

    // 本地显示的View
    private RelativeLayout mLoaclVideoView;
    // 远程显示的View
    private SurfaceView mVideoView;

    // VoIP设置管理器，设置音视频参数、设置来电显示等
    private ECVoipSetManager voipSetMgr;
    private ECVoipCallManager voipCallMgr;
    private String mCurrentCallId;// 通话ID

    private String mVoipAccount;

    private ECDevice.CallType mCallType;

    // 对方的电话号码
    private String mPhoneNumber;
    // 呼叫者对应的后台用户标识
    private String callerUserName;

    private Doctor mCaller = null;

    /**
     * Set when this side ends the call, so OnCallReleased skips the remote-hangup toast.
     */
    private boolean isReleaseBySelf = false;

    private View cover;

    private CameraInfo cameraInfos[];
    private int numberOfCameras;
    /**
     * Position in cameraInfos of the camera whose SDK index is 1; it stays 0 when no camera
     * matches.
     */
    public int defaultCameraId;
    /**
     * Capability slot whose size is 640x480, found by comportCapbilityIndex; it stays 0 if there
     * is no such size.
     */
    private int mCameraCapbilityIndex;

    /**
     * One timer for the statistics task, cancelled in onDestroy.
     */
    private final Timer timer = new Timer();
    private TimerTask task;

    /**
     * Cumulative byte totals from the previous tick, used to turn running totals into a per-second
     * rate.
     */
    private long receiveBytesBefore = 0;
    private long sendBytesBefore = 0;

    /**
     * Runs on the main thread: message 1 carries network statistics from the timer and message 2
     * carries the doctor JSON from LoadDoctorInfoThread, so the views are touched only here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    NetworkStatistic nwStatistic = (NetworkStatistic) msg.obj;
                    long tx = nwStatistic.getTxBytes();
                    long rx = nwStatistic.getRxBytes();
                    // With a 1 s tick, the difference divided by 1000 is shown as the rate; for
                    // example, tx going from 150000 to 275000 shows 125kb/s. The first tick counts
                    // from 0 and so shows the whole total so far.
                    sendRatioTV.setText(((tx - sendBytesBefore) / 1000) + "kb/s");
                    sendBytesBefore = tx;
                    receiveRatioTV.setText(((rx - receiveBytesBefore) / 1000) + "kb/s");
                    receiveBytesBefore = rx;
                }
                break;
                case 2:
                    String jsonStr = (String) msg.obj;
                    // A null body means the POST gave no result; the name and avatar views are
                    // then left as they are.
                    if (jsonStr == null) {
                        Toast.makeText(CallAnswerActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                    } else {
                        mCaller = JsonUtils.decode(jsonStr, Doctor.class);
                        if (mCaller == null) {
                            Toast.makeText(CallAnswerActivity.this, "返回值异常", Toast.LENGTH_SHORT).show();
                        } else {
                            // realName is preferred, with userName used when it is empty.
                            String s = TextUtils.isEmpty(mCaller.realName) ? mCaller.userName : mCaller.realName;
                            nameTV.setText(s);
                            if (!TextUtils.isEmpty(mCaller.imgPath)) {
                                ImageLoader.getInstance().displayImage(mCaller.imgPath,
                                        headImg);
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Fetches the caller's doctor profile off the main thread and hands the result, which may be
     * null, to the handler as message 2.
     */
    class LoadDoctorInfoThread extends Thread {
        @Override
        public void run() {
            String URI = "http://203.0.113.10:28373/EDHTTPInterface2.0/UserService";
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Posts a fixed type field together with the caller's user name, as parsed from the
            // call extras, as form parameters.
            params.add(new BasicNameValuePair("type", String.valueOf(12)));
            params.add(new BasicNameValuePair("doctorUserName", callerUserName));
            final String jsonString = HttpUtils.executePost(URI, params);
            Message msg = handler.obtainMessage();
            msg.what = 2;
            msg.obj = jsonString;
            msg.sendToTarget();
        }
    }

    private MediaPlayer mMediaPlayer = null;
    private Vibrator vibrator = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_answer);

        // The screen is opened with call extras; without them, or when the SDK is not initialized,
        // it finishes at once.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            this.finish();
        } else {
            // 初始化控件
            init();
            if (ECDevice.isInitialized()) {
                // 注册VoIP呼叫事件回调
                CCPHelper.getInstance().setOnCallListener(this);

                // 获取VoIP管理器（设置接口）
                voipSetMgr = ECDevice.getECVoipSetManager();
                voipCallMgr = ECDevice.getECVoipCallManager();

                voipSetMgr.enableLoudSpeaker(true);

                // 屏蔽马赛克
                voipSetMgr.setShieldMosaic(true);

                voipSetMgr.setVideoBitRates(1000);

                // getCameraInfos may return null, which leaves numberOfCameras at 0 and skips the
                // camera search.
                cameraInfos = voipSetMgr.getCameraInfos();
                if (cameraInfos != null) {
                    numberOfCameras = cameraInfos.length;
                }

                // Picks the camera whose SDK index is 1 and looks up its 640x480 slot; if several
                // cameras match, the last one wins. onResume later uses both results.
                for (int i = 0; i < numberOfCameras; i++) {
                    if (cameraInfos[i].index == 1) {
                        defaultCameraId = i;
                        comportCapbilityIndex(cameraInfos[i].caps);
                    }
                }
                // 设置预览窗口
                voipSetMgr.setVideoView(mVideoView, null);

                mVoipAccount = extras.getString("com.ccp.phone.caller");
                mCurrentCallId = extras.getString("com.ccp.phone.callid");
                mCallType = (ECDevice.CallType) extras.get("com.ccp.phone.calltype");
                // Each remote entry is a key=value string; only the tel and nickname keys are
                // used, and the value is taken with VoiceUtil.getLastwords on "=".
                String remote[] = extras.getStringArray("com.ccp.phone.remote");
                if (remote != null && remote.length > 0) {
                    for (String str : remote) {
                        if (str.startsWith(KEY_TEL)) {
                            mPhoneNumber = VoiceUtil.getLastwords(str, "=");
                        } else if (str.startsWith(KEY_NAME)) {
                            callerUserName = VoiceUtil.getLastwords(str, "=");
                        }
                    }
                }

                // The profile lookup runs only when a nickname was supplied; otherwise the name
                // and avatar views keep their layout contents.
                if (!TextUtils.isEmpty(callerUserName)) {
                    LoadDoctorInfoThread th = new LoadDoctorInfoThread();
                    th.start();
                }

                // Disabling the keyguard and taking a wake lock that turns the screen on let the
                // call screen appear on a locked, dark device; onDestroy undoes both.
                KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
                mkeyguardLock = mKeyguardManager.newKeyguardLock("unLock");
                mkeyguardLock.disableKeyguard();

                pManager = ((PowerManager) getSystemService(POWER_SERVICE));
                mWakeLock = pManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP, CallAnswerActivity.class.getSimpleName());
                mWakeLock.acquire();

                ringAndVibrate();

                task = new TimerTask() {
                    @Override
                    public void run() {
                        if (voipSetMgr != null && mCurrentCallId != null) {
                            Message message = handler.obtainMessage();
                            message.what = 1;
                            message.obj = voipSetMgr.getNetworkStatistic(mCurrentCallId);
                            handler.sendMessage(message);
                        }
                    }
                };
                // Runs at once and then every 1000 ms on the timer thread; it only reads
                // statistics and posts them, leaving view updates to the handler.
                timer.schedule(task, 0, 1000);
            } else {
                this.finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further statistics ticks; a cancelled Timer cannot be scheduled again, which
        // matches the activity ending.
        timer.cancel();
        stopRingAndVibrate();
        if (mWakeLock != null) {
            mWakeLock.release();
        }
        if (mkeyguardLock != null) {
            mkeyguardLock.reenableKeyguard();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the camera choice on every resume, with the camera and capability slot found
        // in onCreate and automatic rotation.
        voipSetMgr.selectCamera(defaultCameraId, mCameraCapbilityIndex, 15, Rotate.Rotate_Auto, true);
    }

    /**
     * 初始化控件
     */
    private void init() {

        // 覆盖层
        cover = findViewById(R.id.cover);
        mainFrame = findViewById(R.id.mainFrame);
        acceptCall = findViewById(R.id.acceptCall);
        acceptCall.setOnClickListener(this);
        rejectCall = findViewById(R.id.rejectCall);
        rejectCall.setOnClickListener(this);
        releaseCall = findViewById(R.id.releaseCall);
        releaseCall.setOnClickListener(this);

        // The back arrow shares the hang-up path in onClick.
        appBack = (ImageView) findViewById(R.id.app_back);
        appBack.setOnClickListener(this);
        appBack.setVisibility(View.VISIBLE);

        headImg = (ImageView) findViewById(R.id.headImg);

        nameTV = (TextView) findViewById(R.id.name);
        statusTV = (TextView) findViewById(R.id.status);
        statusTV.setVisibility(View.INVISIBLE);

        mVideoView = (SurfaceView) findViewById(R.id.surfaceView);
        mVideoView.setVisibility(View.VISIBLE);
        // The remote surface is fixed at 480x640, the same pixel count as the 640x480 capture slot
        // chosen in onCreate.
        mVideoView.getHolder().setFixedSize(480, 640);

        mLoaclVideoView = (RelativeLayout) findViewById(R.id.localvideo_view);
        // Clears the layout's children before the local preview surface is added.
        mLoaclVideoView.removeAllViews();

        SurfaceView lsv = ViERenderer.CreateLocalRenderer(this);
        // Both previews are SurfaceViews, so the local one is put on top to be drawn above the
        // remote one.
        lsv.setZOrderOnTop(true);
        mLoaclVideoView.addView(lsv);

        sendRatioTV = (TextView) findViewById(R.id.sendRatio);
        receiveRatioTV = (TextView) findViewById(R.id.receiveRatio);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Release, reject and back share one path: isReleaseBySelf is set first, then the call is
        // released when isConnected is true, or rejected with the argument 3 otherwise.
        switch (id) {
            case R.id.releaseCall:
            case R.id.rejectCall:
            case R.id.app_back:
                // 挂断或拒接
                isReleaseBySelf = true;
                if (isConnected) {
                    voipCallMgr.releaseCall(mCurrentCallId);
                } else {
                    voipCallMgr.rejectCall(mCurrentCallId, 3);
                }
                break;
            case R.id.acceptCall:
                // Accepting hides the cover overlay and answers; when not connected, the button
                // just closes the screen.
                if (isConnected) {
                    // 接听
                    acceptCall();
                } else {
                    this.finish();
                }
                break;
            default:
                break;
        }
    }

    private void acceptCall() {
        cover.setVisibility(View.GONE);
        voipCallMgr.acceptCall(mCurrentCallId);
    }

    private void comportCapbilityIndex(CameraCapbility[] caps) {
        if (caps != null) {
            // pixel holds width*height for each capability index; entries whose index is out of
            // range are skipped, and those slots stay 0.
            int pixel[] = new int[caps.length];
            int _pixel[] = new int[caps.length];
            for (CameraCapbility cap : caps) {
                Log.e("CameraCapbility", "pixel[" + cap.index + "]" + " = " + cap.width + "*" + cap.height);
                if (cap.index < pixel.length)
                    pixel[cap.index] = cap.width * cap.height;
            }

            System.arraycopy(pixel, 0, _pixel, 0, caps.length);// 复制数组
            Arrays.sort(_pixel);// 数组从小到大排序
            // Takes the first slot equal to 640*480. For example, caps {0: 320x240, 1: 640x480}
            // give 76800 and 307200, so slot 1 is chosen. With no match the field keeps its
            // previous value.
            for (int i = 0; i < caps.length; i++) {
                // 像素480*640相乘
                if (pixel[i] == 640 * 480) {
                    mCameraCapbilityIndex = i;
                    break;
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home key events are consumed, so neither leaves the call screen through this
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void ringAndVibrate() {
        // 开始响铃和震动（先停下仍在响的铃声）
        stopRingAndVibrate();
        try {
            Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            // Each call creates a new looping player on the ring stream; a failure to load or
            // prepare the ringtone is only printed, so vibration still starts.
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(this, alert);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            mMediaPlayer.setLooping(true);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Alternating off and on times in ms; repeat index 2 loops the 400 ms pause and 130 ms
            // buzz after the first 800 ms pause and 150 ms buzz.
            long[] pattern = {800, 150, 400, 130};
            vibrator.vibrate(pattern, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopRingAndVibrate() {
        // 停止响铃与震动
        try {
            // Only a playing player is stopped; the object stays in the field until ringAndVibrate
            // replaces it.
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // vibrator is set to null after cancel, so a second stop call does nothing.
            if (vibrator != null) {
                vibrator.cancel();
                vibrator = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnCallReleased(VoipCall voipCall) {
        stopRingAndVibrate();
        // The toast appears only when the other side ended the call.
        if (!isReleaseBySelf) {
            Toast.makeText(this, "对方已挂断", Toast.LENGTH_SHORT).show();
        }
        // Finishing is delayed by 2 s on a background thread so the toast can be seen; finish runs
        // from finally even if the sleep is interrupted.
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    finish();
                }
            }
        }.start();
    }

    @Override
    public void OnCallProceeding(VoipCall voipCall) {

    }

    @Override
    public void OnCallAlerting(VoipCall voipCall) {
        // An alerting event restarts the ringtone and vibration, stopping any that are still
        // running first.
        ringAndVibrate();
    }

    @Override
    public void OnCallAnswered(VoipCall voipCall) {
        // Answering marks the call connected and silences the ringer.
        isConnected = true;
        stopRingAndVibrate();
    }

    @Override
    public void OnCallPaused(VoipCall voipCall) {

    }

    @Override
    public void OnCallPausedByRemote(VoipCall voipCall) {

    }

    /**
     * A failed call changes nothing here; the screen stays open until a release event or a button
     * press.
     */
    @Override
    public void OnCallFailed(VoipCall voipCall) {

    }
}

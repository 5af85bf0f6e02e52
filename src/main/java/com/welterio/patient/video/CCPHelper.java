/*
 * Keeps one app-wide link to the VoIP SDK: it starts the SDK, logs in with the patient's stored
 * account once setup succeeds, and passes call-state events on to a single registered screen.
 * registerCCP starts an asynchronous setup whose result arrives in onInitialized, which logs in,
 * or in onError, which tears the SDK down. After login the SDK calls back into this same object
 * for connection changes, which show toasts, and for call events, which onCallEvents maps onto
 * OnCallListener methods. Two connection flags are shared between onConnect and onDisconnect so
 * that each outage notice and each recovery notice is shown once.
 */
package com.welterio.patient.video;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.welterio.app.data.VoipAccount;
import com.welterio.common.utils.JsonUtils;
import com.welterio.data.PatientBaseInfo;
import com.welterio.patient.app.App;
import com.welterio.patient.util.PATIENT_STATIC_VALUES;
import com.speedtong.sdk.ECDevice;
import com.speedtong.sdk.ECError;
import com.speedtong.sdk.ECInitialize;
import com.speedtong.sdk.VoipCall;
import com.speedtong.sdk.core.model.VoipCallUserInfo;
import com.speedtong.sdk.core.voip.listener.OnVoipListener;
import com.speedtong.sdk.debug.ECLog4Util;

public class CCPHelper implements ECDevice.InitListener, ECDevice.OnECDeviceConnectListener, OnVoipListener {
    private static final String TAG = "CCPHelper";
    /**
     * Single shared instance, created on the first getInstance call and never cleared by this
     * class, so every caller shares its listener and connection flags.
     */
    private static CCPHelper sInstance;

    private Context context;

    /**
     * True until the first onConnect; this lets the first connect pass silently while later
     * connects are treated as recoveries.
     */
    private boolean isFirstConnected = true;
    /**
     * Set once the network-loss toast has been shown, so repeated disconnects show it only once;
     * onConnect clears it after a recovery.
     */
    private boolean isConnectFailedShown = false;

    /**
     * Per-state callbacks that onCallEvents fans out to; each receives the SDK's VoipCall as it
     * arrived.
     */
    public interface OnCallListener {
        public void OnCallReleased(VoipCall voipCall);

        public void OnCallProceeding(VoipCall voipCall);

        public void OnCallAlerting(VoipCall voipCall);

        public void OnCallAnswered(VoipCall voipCall);

        public void OnCallPaused(VoipCall voipCall);

        public void OnCallPausedByRemote(VoipCall voipCall);

        // 呼叫失败回调 参考错误码
        public void OnCallFailed(VoipCall voipCall);
    }


    /**
     * Only one listener is held; setOnCallListener replaces the previous one, and while it is null
     * every call event is dropped.
     */
    private OnCallListener onCallListener;

    private CCPHelper(Context context) {
        this.context = context;
    }

    public static CCPHelper getInstance() {
        if (sInstance == null) {
            // Built with the application object, so the held context is not tied to any one
            // screen.
            sInstance = new CCPHelper(App.getInstance());
        }
        return sInstance;
    }

    /**
     * Only starts setup; the SDK reports back through onInitialized or onError on this object, and
     * login happens only in onInitialized.
     */
    public void registerCCP() {
        // 初始化SDK
        ECDevice.initial(context, this);
    }

    public void unRegisterCCP() {
        // Guarded so that calling it before registration, or twice in a row, does nothing.
        if (ECDevice.isInitialized()) {
            ECDevice.unInitial();
        }
    }

    @Override
    public void onError(Exception exception) {
        Log.e(TAG, "onError");
        // Any setup failure, including the missing-account cases raised from onInitialized, tears
        // the SDK down, so a later registerCCP starts over.
        ECDevice.unInitial();
    }

    @Override
    public void onInitialized() {
        Log.e(TAG, "onInitialized");

        // Credentials come from the cached patient info as account JSON; with no info or an empty
        // string, onError tears the SDK down instead of logging in.
        PatientBaseInfo baseInfo = PATIENT_STATIC_VALUES.patientBaseInfo;
        if (baseInfo != null && !TextUtils.isEmpty(baseInfo.accountJson)) {
            VoipAccount va = JsonUtils.decode(baseInfo.accountJson, VoipAccount.class);

            // A null result from decode, for JSON that cannot be parsed, is handled the same way
            // as a missing account.
            if (va == null) {
                onError(new IllegalArgumentException("account is null"));
            } else {
                // 登陆VOIP
                ECInitialize params = new ECInitialize();
                params.setServerIP("sandboxapp.cloopen.com");
                params.setServerPort(8883);

                // The account's sID/pwd pair and subID/subPWD pair are passed as the main and
                // sub-account credentials.
                params.setSid(va.sID);// 设置VOIP 登陆帐号
                params.setSidToken(va.pwd);// 设置VOIP 登陆令牌

                params.setSubId(va.subID);
                params.setSubToken(va.subPWD);

                // Registering this object routes connection changes to onConnect and onDisconnect.
                params.setOnECDeviceConnectListener(this);

                ECLog4Util.i(TAG, "onInitialized");

                VoipCallUserInfo voipCallUserInfo = new VoipCallUserInfo();
                voipCallUserInfo.setNickName(baseInfo.userName);// 设置显示名称
                // An empty phone number is sent, so the user's name is the only identity set here.
                voipCallUserInfo.setPhoneNum("");
                params.setVoipCallUserInfo(voipCallUserInfo);

                // 透传参数传递了一个接听页面activity
                Intent intent = new Intent(context, CallAnswerActivity.class);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent for the
                // answer screen on each login rather than creating new ones.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                params.setPendingIntent(pendingIntent);

                // Call-state changes then arrive in onCallEvents.
                params.setOnECVoipListener(this);
                ECDevice.login(params);
            }
        } else {
            onError(new IllegalArgumentException("account is null"));
        }

    }

    private String getOSVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    private String getVendor() {
        return Build.BRAND;
    }

    /**
     * Prefers the telephony device id, then the Wi-Fi MAC address, and returns a single space when
     * both are null or empty.
     */
    private String getDevicNO() {
        return (!TextUtils.isEmpty(getDeviceId())) ? getDeviceId()
                : (!TextUtils.isEmpty(getMacAddress()) ? getMacAddress() : " ");
    }

    private String getDeviceId() {
        TelephonyManager phoneMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return phoneMgr != null ? phoneMgr.getDeviceId() : null;
    }

    private String getMacAddress() {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            WifiInfo wi = wm.getConnectionInfo();
            if (wi != null && wi.getMacAddress() != null) {
                return wi.getMacAddress();
            }
        }

        return null;
    }

    @Override
    public void onCallEvents(VoipCall voipCall) {
        if (onCallListener != null) {
            // Each SDK call state is mapped to the matching listener method; any other state is
            // ignored.
            switch (voipCall.getEcCallState()) {
                case ECallReleased:
                    onCallListener.OnCallReleased(voipCall);
                    break;
                case ECallProceeding:
                    onCallListener.OnCallProceeding(voipCall);
                    break;
                case ECallAlerting:
                    onCallListener.OnCallAlerting(voipCall);
                    break;
                case ECallAnswered:
                    onCallListener.OnCallAnswered(voipCall);
                    break;
                case ECallPaused:
                    onCallListener.OnCallPaused(voipCall);
                    break;
                case ECallPausedByRemote:
                    onCallListener.OnCallPausedByRemote(voipCall);
                    break;
                case ECallFailed:
                    onCallListener.OnCallFailed(voipCall);
                    break;
                default:
                    break;
            }
        }
    }

    public void setOnCallListener(OnCallListener onCallListener) {
        this.onCallListener = onCallListener;
    }

    /**
     * The remaining OnVoipListener callbacks are empty, so those events have no effect.
     */
    @Override
    public void onFirewallPolicyEnabled() {
    }

    @Override
    public void onDtmfReceived(String callid, char dtmf) {
    }

    @Override
    public void onCallVideoRatioChanged(String callid, int ratio, int state) {
    }

    @Override
    public void onSwitchCallMediaTypeRequest(String callid, ECDevice.CallType callType) {
    }

    @Override
    public void onSwitchCallMediaTypeResponse(String callid, ECDevice.CallType callType) {
    }

    @Override
    public void onCallMediaInitFailed(String callid, int failcode) {
    }

    @Override
    public void onConnect() {
        Log.e(TAG, "onConnected");
        // The first connect after login is silent; each later one counts as a reconnect, so the
        // recovery toast is shown and the failure flag is cleared.
        if (isFirstConnected) {
            isFirstConnected = false;
        } else {
            Toast.makeText(App.getInstance(), "视频服务已恢复。", Toast.LENGTH_SHORT).show();
            isConnectFailedShown = false;
        }
    }

    @Override
    public void onDisconnect(ECError error) {
        Log.e(TAG, "onDisconnect");
        // 175004: 帐号在其他设备登录
        if (error != null && error.errorCode.equals(String.valueOf(175004))) {
            Toast.makeText(App.getInstance(), "该用户已在其他设备登录!您将不能进行视频操作。", Toast.LENGTH_SHORT).show();
            // Being signed in elsewhere ends the session entirely, and a new registerCCP is needed
            // to log in again.
            ECDevice.unInitial();
        } else {
            // Other disconnects warn once until onConnect resets the flag; for example, three
            // drops in a row give a single toast.
            if (!isConnectFailedShown) {
                Toast.makeText(App.getInstance(), "网络情况不佳，视频服务中断!您将不能进行视频操作。", Toast.LENGTH_SHORT).show();
                isConnectFailedShown = true;
            }

        }
    }

}

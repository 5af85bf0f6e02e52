// Stand-in for the speedtong/CCP VoIP SDK (ECDevice). No VoIP server: initial/login succeed at once,
// and incomingCall/callerHangUp play the other party (a doctor calling).
package com.speedtong.sdk;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.speedtong.sdk.core.voip.listener.OnVoipListener;

public class ECDevice {
    public interface InitListener {
        void onInitialized();

        void onError(Exception exception);
    }

    public interface OnECDeviceConnectListener {
        void onConnect();

        void onDisconnect(ECError error);
    }

    public enum CallType { VOICE, VIDEO }

    private static Context context;
    private static boolean initialized;
    private static ECInitialize params;
    private static final ECVoipSetManager setManager = new ECVoipSetManager();
    private static final ECVoipCallManager callManager = new ECVoipCallManager();

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void initial(Context ctx, final InitListener listener) {
        context = ctx;
        initialized = true;
        // Unlike the real SDK, which can fail to start, initial never calls onError here and
        // always reports success on the main thread.
        post(listener::onInitialized);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void unInitial() {
        initialized = false;
        params = null;
    }

    public static void login(ECInitialize init) {
        params = init;
        // The real SDK connects to the server named in init and reports a lost link; this login
        // ignores the server address and accounts and never calls onDisconnect.
        if (init.connectListener != null) post(init.connectListener::onConnect);
    }

    public static ECVoipSetManager getECVoipSetManager() {
        return setManager;
    }

    public static ECVoipCallManager getECVoipCallManager() {
        return callManager;
    }

    /** The other party: a video call from {@code caller} (VoIP account) shown as {@code nickName} arrives. */
    public static void incomingCall(String callId, String caller, String nickName) throws PendingIntent.CanceledException {
        if (params == null || params.pendingIntent == null) throw new IllegalStateException("not logged in");
        Intent extras = new Intent()
                .putExtra("com.ccp.phone.caller", caller)
                .putExtra("com.ccp.phone.callid", callId)
                .putExtra("com.ccp.phone.calltype", CallType.VIDEO)
                .putExtra("com.ccp.phone.remote", new String[]{"tel=", "nickname=" + nickName});
        params.pendingIntent.send(context, 0, extras);
    }

    /** The other party hangs up. */
    public static void callerHangUp(String callId) {
        callEvent(callId, VoipCall.ECallState.ECallReleased);
    }

    static void callEvent(String callId, VoipCall.ECallState state) {
        final OnVoipListener l = params == null ? null : params.voipListener;
        final VoipCall call = new VoipCall(callId, state);
        if (l != null) post(() -> l.onCallEvents(call));
    }
}

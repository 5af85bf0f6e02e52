// Stand-in for the speedtong/CCP VoIP SDK (call event callbacks).
package com.speedtong.sdk.core.voip.listener;

import com.speedtong.sdk.ECDevice;
import com.speedtong.sdk.VoipCall;

public interface OnVoipListener {
    void onCallEvents(VoipCall voipCall);

    /**
     * This stub never calls this callback or any below it; onCallEvents is the only one it sends.
     */
    void onFirewallPolicyEnabled();

    void onDtmfReceived(String callid, char dtmf);

    void onCallVideoRatioChanged(String callid, int ratio, int state);

    void onSwitchCallMediaTypeRequest(String callid, ECDevice.CallType callType);

    void onSwitchCallMediaTypeResponse(String callid, ECDevice.CallType callType);

    void onCallMediaInitFailed(String callid, int failcode);
}

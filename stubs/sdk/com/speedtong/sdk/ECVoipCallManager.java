// Stand-in for the speedtong/CCP VoIP SDK (ECVoipCallManager): answers/ends calls by reporting the new state.
package com.speedtong.sdk;

public class ECVoipCallManager {
    public void acceptCall(String callId) {
        ECDevice.callEvent(callId, VoipCall.ECallState.ECallAnswered);
    }

    public void releaseCall(String callId) {
        ECDevice.callEvent(callId, VoipCall.ECallState.ECallReleased);
    }

    public void rejectCall(String callId, int reason) {
        ECDevice.callEvent(callId, VoipCall.ECallState.ECallReleased);
    }
}

// Stand-in for the speedtong/CCP VoIP SDK (VoipCall): a call id and its state.
package com.speedtong.sdk;

public class VoipCall {
    public enum ECallState {
        ECallReleased, ECallProceeding, ECallAlerting, ECallAnswered, ECallPaused, ECallPausedByRemote, ECallFailed
    }

    private final String callId;
    private final ECallState state;

    public VoipCall(String callId, ECallState state) {
        this.callId = callId;
        this.state = state;
    }

    public String getCallId() { return callId; }

    public ECallState getEcCallState() { return state; }
}

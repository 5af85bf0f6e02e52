// Stand-in for the speedtong/CCP VoIP SDK (ECInitialize): login parameters, kept as given.
package com.speedtong.sdk;

import android.app.PendingIntent;

import com.speedtong.sdk.core.model.VoipCallUserInfo;
import com.speedtong.sdk.core.voip.listener.OnVoipListener;

public class ECInitialize {
    /**
     * These server, account and token values are only stored, and ECDevice.login reads none of
     * them, so they never affect this stub.
     */
    String serverIP, sid, sidToken, subId, subToken;
    int serverPort;
    ECDevice.OnECDeviceConnectListener connectListener;
    VoipCallUserInfo userInfo;
    PendingIntent pendingIntent;
    OnVoipListener voipListener;

    public void setServerIP(String serverIP) { this.serverIP = serverIP; }

    public void setServerPort(int serverPort) { this.serverPort = serverPort; }

    public void setSid(String sid) { this.sid = sid; }

    public void setSidToken(String sidToken) { this.sidToken = sidToken; }

    public void setSubId(String subId) { this.subId = subId; }

    public void setSubToken(String subToken) { this.subToken = subToken; }

    public void setOnECDeviceConnectListener(ECDevice.OnECDeviceConnectListener l) { this.connectListener = l; }

    public void setVoipCallUserInfo(VoipCallUserInfo userInfo) { this.userInfo = userInfo; }

    public void setPendingIntent(PendingIntent pendingIntent) { this.pendingIntent = pendingIntent; }

    public void setOnECVoipListener(OnVoipListener l) { this.voipListener = l; }
}

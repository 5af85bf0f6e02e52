// Stand-in for the speedtong/CCP VoIP SDK (ECVoipSetManager): one 640x480 camera, a growing traffic counter per call.
package com.speedtong.sdk;

import android.view.SurfaceView;

import com.CCP.phone.CameraCapbility;
import com.CCP.phone.CameraInfo;
import com.speedtong.sdk.core.model.NetworkStatistic;

import java.util.HashMap;
import java.util.Map;

public class ECVoipSetManager {
    private final Map<String, long[]> traffic = new HashMap<>();

    /**
     * These methods have empty bodies here, so the speaker, mosaic, bit rate, video views and
     * camera choice do nothing, unlike in the real SDK.
     */
    public void enableLoudSpeaker(boolean enable) { }

    public void setShieldMosaic(boolean shield) { }

    public void setVideoBitRates(int bitRates) { }

    public void setVideoView(SurfaceView remote, SurfaceView local) { }

    public void selectCamera(int cameraIndex, int capabilityIndex, int fps, Rotate rotate, boolean force) { }

    public CameraInfo[] getCameraInfos() {
        CameraInfo cam = new CameraInfo();
        cam.index = 1;
        cam.caps = new CameraCapbility[]{new CameraCapbility(0, 640, 480)};
        return new CameraInfo[]{cam};
    }

    public synchronized NetworkStatistic getNetworkStatistic(String callId) {
        long[] t = traffic.computeIfAbsent(callId, k -> new long[2]);
        t[0] += 24000;
        t[1] += 36000;
        return new NetworkStatistic(t[0], t[1]);
    }
}

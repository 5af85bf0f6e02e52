// Stand-in for the WebRTC video renderer shipped with the speedtong/CCP VoIP SDK.
package org.webrtc.videoengine;

import android.content.Context;
import android.view.SurfaceView;

public class ViERenderer {
    public static SurfaceView CreateLocalRenderer(Context context) {
        return new SurfaceView(context);
    }
}

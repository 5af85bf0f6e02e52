// Stand-in for the speedtong/CCP VoIP SDK (logging helper).
package com.speedtong.sdk.debug;

import android.util.Log;

public class ECLog4Util {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}

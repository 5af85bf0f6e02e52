// Stand-in for the speedtong/CCP VoIP SDK (string helper).
package com.speedtong.sdk.platformtools;

public class VoiceUtil {
    /** The text after the last {@code sep}; the whole text if there is none. */
    public static String getLastwords(String src, String sep) {
        int i = src.lastIndexOf(sep);
        return i < 0 ? src : src.substring(i + sep.length());
    }
}

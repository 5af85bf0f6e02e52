// Stand-in for the speedtong/CCP VoIP SDK (one camera capture size).
package com.CCP.phone;

public class CameraCapbility {
    public int index, width, height;

    public CameraCapbility(int index, int width, int height) {
        this.index = index;
        this.width = width;
        this.height = height;
    }
}

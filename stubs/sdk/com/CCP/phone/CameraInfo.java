// Stand-in for the speedtong/CCP VoIP SDK (camera description).
package com.CCP.phone;

public class CameraInfo {
    public int index;
    public CameraCapbility[] caps;
}

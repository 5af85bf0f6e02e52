// Stand-in for the Contec CONTEC08A blood-pressure-monitor SDK (readings of the last data reply).
package com.contec.jar.contec08a;

import java.util.ArrayList;

public class DeviceData {
    /** One byte[3] per reading: [0..1] systolic (big-endian), [2] diastolic, mmHg. */
    public ArrayList<byte[]> mData_blood = new ArrayList<byte[]>();
}

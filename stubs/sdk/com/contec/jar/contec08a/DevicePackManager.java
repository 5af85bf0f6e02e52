// Stand-in for the Contec CONTEC08A blood-pressure-monitor SDK (reply parser). Reply frames (see DeviceCommand)
// carry the code returned by arrangeMessage: 72 'H' handshake, 48 '0' clock may be set, 64 '@' time set,
// 70 'F' readings (3 bytes each) into mDeviceData.mData_blood. 0 = no complete frame yet.
package com.contec.jar.contec08a;

import java.util.Arrays;

import stubs.meter.Frame;

public class DevicePackManager {
    public DeviceData mDeviceData = new DeviceData();
    private final Frame.Reader reader = new Frame.Reader(DeviceCommand.HEAD);

    /** @param style the reply awaited (0 handshake, 1 data, 3 time); frames are recognised by their code alone */
    public int arrangeMessage(byte[] buf, int len, int style) {
        int code = 0;
        for (Frame f : reader.add(buf, len)) {
            code = f.code;
            if (code == 'F') {
                mDeviceData.mData_blood.clear();
                for (int i = 0; i + 2 < f.payload.length; i += 3)
                    mDeviceData.mData_blood.add(Arrays.copyOfRange(f.payload, i, i + 3));
            }
        }
        return code;
    }
}

// Stand-in for the Contec CONTEC08A blood-pressure-monitor SDK (reply parser). Reply frames (see DeviceCommand)
// carry the code returned by arrangeMessage: 72 'H' handshake, 48 '0' clock may be set, 64 '@' time set,
// 70 'F' readings (3 bytes each) into mDeviceData.mData_blood. 0 = no complete frame yet.
package com.contec.jar.contec08a;

import java.util.Arrays;

public class DevicePackManager {
    public DeviceData mDeviceData = new DeviceData();
    private byte[] pending = new byte[0];

    /** @param style the reply awaited (0 handshake, 1 data, 3 time); frames are recognised by their code alone */
    public int arrangeMessage(byte[] buf, int len, int style) {
        if (len > 0) {
            int old = pending.length;
            pending = Arrays.copyOf(pending, old + len);
            System.arraycopy(buf, 0, pending, old, len);
        }
        int code = 0, p = 0;
        while (true) {
            while (p < pending.length && (pending[p] & 0xFF) != DeviceCommand.HEAD) p++;
            if (pending.length - p < 4) break;
            int n = pending[p + 2] & 0xFF;
            if (pending.length - p < n + 4) break;
            int sum = 0;
            for (int i = 1; i < n + 3; i++) sum += pending[p + i] & 0xFF;
            if ((byte) sum != pending[p + n + 3]) { p++; continue; }
            code = pending[p + 1] & 0xFF;
            if (code == 'F') {
                mDeviceData.mData_blood.clear();
                for (int i = p + 3; i + 2 < p + 3 + n; i += 3)
                    mDeviceData.mData_blood.add(Arrays.copyOfRange(pending, i, i + 3));
            }
            p += n + 4;
        }
        pending = Arrays.copyOfRange(pending, p, pending.length);
        return code;
    }
}

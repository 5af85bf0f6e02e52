// Stand-in for the Contec CMSSXT glucose-meter SDK (reply parser). Reply frames (see DeviceCommand) carry
// the code returned by arrangeMessage: 8/9 meter id (clock in minutes / seconds), 3 time set, 1 readings
// (2 bytes each, big-endian, 0.1 mmol/L; none gives 7), 4 data deleted. 0 = no complete frame yet.
package cn.com.contec.jar.cmssxt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DevicePackManager {
    public List<CmssxtDataJar> m_DeviceDatas = new ArrayList<CmssxtDataJar>();
    private byte[] pending = new byte[0];

    public int arrangeMessage(byte[] buf, int len) {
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
            if (code == 1) {
                m_DeviceDatas.clear();
                for (int i = p + 3; i + 1 < p + 3 + n; i += 2) {
                    CmssxtDataJar d = new CmssxtDataJar();
                    d.m_data = (((pending[i] & 0xFF) << 8) | (pending[i + 1] & 0xFF)) / 10.0;
                    m_DeviceDatas.add(d);
                }
                if (m_DeviceDatas.isEmpty()) code = 7;
            }
            p += n + 4;
        }
        pending = Arrays.copyOfRange(pending, p, pending.length);
        return code;
    }
}

// Stand-in for the Contec CMSSXT glucose-meter SDK (reply parser). Reply frames (see DeviceCommand) carry
// the code returned by arrangeMessage: 8/9 meter id (clock in minutes / seconds), 3 time set, 1 readings
// (2 bytes each, big-endian, 0.1 mmol/L; none gives 7), 4 data deleted. 0 = no complete frame yet.
package cn.com.contec.jar.cmssxt;

import java.util.ArrayList;
import java.util.List;

import stubs.meter.Frame;

public class DevicePackManager {
    public List<CmssxtDataJar> m_DeviceDatas = new ArrayList<CmssxtDataJar>();
    private final Frame.Reader reader = new Frame.Reader(DeviceCommand.HEAD);

    public int arrangeMessage(byte[] buf, int len) {
        int code = 0;
        for (Frame f : reader.add(buf, len)) {
            code = f.code;
            if (code == 1) {
                m_DeviceDatas.clear();
                for (int i = 0; i + 1 < f.payload.length; i += 2) {
                    CmssxtDataJar d = new CmssxtDataJar();
                    d.m_data = (((f.payload[i] & 0xFF) << 8) | (f.payload[i + 1] & 0xFF)) / 10.0;
                    m_DeviceDatas.add(d);
                }
                if (m_DeviceDatas.isEmpty()) code = 7;
            }
        }
        return code;
    }
}

// Stand-in for the Contec CMSSXT glucose-meter SDK (commands). Own framing, shared with DevicePackManager:
// 0xA5, code, n, n payload bytes, (code + n + payload) & 0xFF.
package cn.com.contec.jar.cmssxt;

import java.util.Calendar;

public class DeviceCommand {
    static final int HEAD = 0xA5;
    public static final int READ_ID = 0x11, SET_TIME = 0x12, SET_TIME_SS = 0x13, REQUEST_DATA = 0x14, DELETE_DATA = 0x15;

    static byte[] frame(int code, int... payload) {
        return stubs.meter.Frame.make(HEAD, code, payload);
    }

    private static byte[] time(int code, boolean seconds) {
        Calendar c = Calendar.getInstance();
        int[] t = {c.get(Calendar.YEAR) % 100, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)};
        return frame(code, seconds ? t : java.util.Arrays.copyOf(t, 5));
    }

    public static byte[] command_ReadID() { return frame(READ_ID); }

    /** Set the clock (meter answered 8: minutes). */
    public static byte[] command_VerifyTime() { return time(SET_TIME, false); }

    /** Set the clock (meter answered 9: with seconds). */
    public static byte[] command_VerifyTimeSS() { return time(SET_TIME_SS, true); }

    public static byte[] command_requestData() { return frame(REQUEST_DATA); }

    public static byte[] command_delData() { return frame(DELETE_DATA); }
}

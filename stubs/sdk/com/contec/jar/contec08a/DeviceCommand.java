// Stand-in for the Contec CONTEC08A blood-pressure-monitor SDK (commands). Own framing, shared with
// DevicePackManager: 0x5A, code, n, n payload bytes, (code + n + payload) & 0xFF.
package com.contec.jar.contec08a;

import java.util.Calendar;

public class DeviceCommand {
    static final int HEAD = 0x5A;
    public static final int HANDSHAKE = 'h', TIME_NOTICE = 't', SET_TIME = 'T', REQUEST_DATA = 'f', DATA_RECEIVED = 'r';

    static byte[] frame(int code, int... payload) {
        return stubs.meter.Frame.make(HEAD, code, payload);
    }

    /** Ask whether the clock may be set. */
    public static byte[] correct_time_notice = frame(TIME_NOTICE);

    public static byte[] REQUEST_HANDSHAKE() { return frame(HANDSHAKE); }

    public static byte[] Correct_Time() {
        Calendar c = Calendar.getInstance();
        return frame(SET_TIME, c.get(Calendar.YEAR) % 100, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
    }

    public static byte[] REQUEST_BLOOD_PRESSURE() { return frame(REQUEST_DATA); }

    /** Acknowledge the readings (the monitor then drops them). */
    public static byte[] REPLAY_CONTEC08A() { return frame(DATA_RECEIVED); }
}

// Stand-in for a Contec CMSSXT (BG01) blood-glucose meter on the far end of the Bluetooth SPP link.
// It answers the command frames of cn.com.contec.jar.cmssxt.DeviceCommand with one stored reading.
package stubs.meter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GlucoseMeter implements Frame.Server {
    private static final int HEAD = 0xA5;
    private int reading; // 0.1 mmol/L, -1 = none stored

    public GlucoseMeter(double mmolPerL) {
        reading = (int) Math.round(mmolPerL * 10);
    }

    /** Answers each command read from {@code commands} on {@code replies} until the commands end. */
    public void serve(InputStream commands, OutputStream replies) throws IOException {
        Frame f;
        while ((f = Frame.read(commands, HEAD)) != null) {
            byte[] reply;
            switch (f.code) {
                case 0x11: reply = Frame.make(HEAD, 9, 'B', 'G', '0', '1'); break; // id; clock keeps seconds
                case 0x12:
                case 0x13: reply = Frame.make(HEAD, 3); break;
                case 0x14: reply = reading < 0 ? Frame.make(HEAD, 1) : Frame.make(HEAD, 1, reading >> 8, reading); break;
                case 0x15: reading = -1; reply = Frame.make(HEAD, 4); break;
                default: continue;
            }
            replies.write(reply);
            replies.flush();
        }
    }

    /** {@link #serve} on a daemon thread. */
    public Thread start(InputStream commands, OutputStream replies) {
        return Frame.start("GlucoseMeter", this, commands, replies);
    }
}

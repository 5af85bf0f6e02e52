// Stand-in for a Contec CONTEC08A (NIBP03) blood-pressure monitor on the far end of the Bluetooth SPP link.
// It answers the command frames of com.contec.jar.contec08a.DeviceCommand with one stored reading.
package stubs.meter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BpMonitor implements Frame.Server {
    private static final int HEAD = 0x5A;
    private int systolic, diastolic; // mmHg; systolic 0 = none stored

    public BpMonitor(int systolic, int diastolic) {
        this.systolic = systolic;
        this.diastolic = diastolic;
    }

    /** Answers each command read from {@code commands} on {@code replies} until the commands end. */
    public void serve(InputStream commands, OutputStream replies) throws IOException {
        Frame f;
        while ((f = Frame.read(commands, HEAD)) != null) {
            byte[] reply;
            switch (f.code) {
                case 'h': reply = Frame.make(HEAD, 'H'); break;
                case 't': reply = Frame.make(HEAD, '0'); break;
                case 'T': reply = Frame.make(HEAD, '@'); break;
                case 'f': reply = systolic == 0 ? Frame.make(HEAD, 'F') : Frame.make(HEAD, 'F', systolic >> 8, systolic, diastolic); break;
                case 'r': systolic = 0; continue; // readings acknowledged: dropped, no reply
                default: continue;
            }
            replies.write(reply);
            replies.flush();
        }
    }

    /** {@link #serve} on a daemon thread. */
    public Thread start(InputStream commands, OutputStream replies) {
        return Frame.start("BpMonitor", this, commands, replies);
    }
}

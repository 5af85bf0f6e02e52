// Stand-in for the meters' side of the Bluetooth link: reads command frames and builds reply frames
// (head, code, n, n payload bytes, (code + n + payload) & 0xFF), the framing of the Contec SDK stand-ins.
package stubs.meter;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class Frame {
    final int code;
    final byte[] payload;

    private Frame(int code, byte[] payload) {
        this.code = code;
        this.payload = payload;
    }

    /** Next well-formed frame, or null at end of stream; other bytes and bad checksums are skipped. */
    static Frame read(InputStream in, int head) throws IOException {
        DataInputStream d = new DataInputStream(in);
        try {
            while (true) {
                while (d.readUnsignedByte() != head) { }
                int code = d.readUnsignedByte(), n = d.readUnsignedByte(), sum = code + n;
                byte[] p = new byte[n];
                d.readFully(p);
                for (byte x : p) sum += x & 0xFF;
                if ((byte) sum == d.readByte()) return new Frame(code, p);
            }
        } catch (EOFException e) {
            return null;
        }
    }

    /** A frame as the SDK stand-ins write it too. */
    public static byte[] make(int head, int code, int... payload) {
        byte[] f = new byte[payload.length + 4];
        f[0] = (byte) head;
        f[1] = (byte) code;
        f[2] = (byte) payload.length;
        int sum = code + payload.length;
        for (int i = 0; i < payload.length; i++) {
            f[3 + i] = (byte) payload[i];
            sum += payload[i] & 0xFF;
        }
        f[f.length - 1] = (byte) sum;
        return f;
    }

    /** Runs {@code serve} on a daemon thread; an I/O error (link closed) ends it. */
    static Thread start(String name, final Server s, final InputStream commands, final java.io.OutputStream replies) {
        Thread t = new Thread(() -> {
            try {
                s.serve(commands, replies);
            } catch (IOException ignored) {
            }
        }, name);
        t.setDaemon(true);
        t.start();
        return t;
    }

    interface Server {
        void serve(InputStream commands, java.io.OutputStream replies) throws IOException;
    }
}

// Stand-in for the meters' side of the Bluetooth link, and the framing the Contec SDK stand-ins write and read too:
// head, code, n, n payload bytes, (code + n + payload) & 0xFF.
package stubs.meter;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class Frame {
    public final int code;
    public final byte[] payload;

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

    /** Gathers the bytes of one side of the link into frames, keeping a partial frame for the next bytes. */
    public static final class Reader {
        private final int head;
        private byte[] pending = new byte[0];

        public Reader(int head) {
            this.head = head;
        }

        /** Adds len bytes of buf; returns the frames now complete, in order (noise and bad checksums skipped). */
        public java.util.List<Frame> add(byte[] buf, int len) {
            if (len > 0) {
                int old = pending.length;
                pending = java.util.Arrays.copyOf(pending, old + len);
                System.arraycopy(buf, 0, pending, old, len);
            }
            java.util.List<Frame> frames = new java.util.ArrayList<Frame>();
            int p = 0;
            while (true) {
                while (p < pending.length && (pending[p] & 0xFF) != head) p++;
                if (pending.length - p < 4) break;
                int n = pending[p + 2] & 0xFF;
                if (pending.length - p < n + 4) break;
                int sum = 0;
                for (int i = 1; i < n + 3; i++) sum += pending[p + i] & 0xFF;
                if ((byte) sum != pending[p + n + 3]) { p++; continue; }
                frames.add(new Frame(pending[p + 1] & 0xFF, java.util.Arrays.copyOfRange(pending, p + 3, p + 3 + n)));
                p += n + 4;
            }
            pending = java.util.Arrays.copyOfRange(pending, p, pending.length);
            return frames;
        }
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

/*
 * Part of the stand-ins for the game's own servers (the account service over HTTP, the world server
 * over a socket): a batch of reply records as PacketHandler reads them, u8 count then count x
 * {u8 cmd, i16, body}, the bodies written with the client's own net.ByteBuffer. The i16 is the
 * body length on the socket (only logged by the client) and a version number over HTTP.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

import net.ByteBuffer;

final class Wire {
    /** The version the account service answers with (the client itself sends 10, "1.1.0"). */
    static final int VERSION = 10;

    private final List<ByteBuffer> records = new ArrayList<ByteBuffer>();
    private final boolean versioned;

    /** versioned: the i16 of each record is VERSION (HTTP); otherwise the body length (socket). */
    Wire(boolean versioned) {
        this.versioned = versioned;
    }

    /** Starts a record; its body is written to the returned buffer. */
    ByteBuffer add(int cmd) {
        ByteBuffer body = new ByteBuffer(16384);
        body.writeByte(cmd).writeShort(versioned ? VERSION : 0);
        records.add(body);
        return body;
    }

    boolean isEmpty() {
        return records.isEmpty();
    }

    /** The batch as bytes, which empties it. */
    byte[] take() {
        byte[] bytes = bytes();
        records.clear();
        return bytes;
    }

    /** The batch as bytes: count, then the records. */
    byte[] bytes() {
        int size = 1;
        for (ByteBuffer r : records) {
            size += r.getPosition();
        }
        byte[] out = new byte[size];
        out[0] = (byte) records.size();
        int at = 1;
        for (ByteBuffer r : records) {
            int n = r.getPosition();
            System.arraycopy(r.buffer, 0, out, at, n);
            if (!versioned) {
                out[at + 1] = (byte) ((n - 3) >> 8);
                out[at + 2] = (byte) (n - 3);
            }
            at += n;
        }
        return out;
    }

    /** The bytes as a buffer to read with the client's ByteBuffer. */
    static ByteBuffer wrap(byte[] bytes, int offset, int length) {
        ByteBuffer in = new ByteBuffer(length);
        System.arraycopy(bytes, offset, in.buffer, 0, length);
        return in;
    }

    /**
     * A string as ByteBuffer.readString reads it (i16 length, then UTF-16 units). Not readString
     * itself: it shares one static StringBuffer among all buffers, and the stand-ins read on their
     * own threads, in the same JVM as the client when a test runs them.
     */
    static String str(ByteBuffer in) {
        char[] chars = new char[in.readShort()];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) in.readShort();
        }
        return new String(chars);
    }
}

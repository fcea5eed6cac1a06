/*
 * Checks net.ByteBuffer's wire format by writing values, flipping, copying them to a stream and
 * reading them back, byte for byte. A second test checks that a one-byte length prefix above 127
 * is read as unsigned.
 */
package net;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import org.junit.Test;

public class ByteBufferTest {

    @Test
    public void numbersAreBigEndianAndStringsUtf16WithLengthPrefix() throws Exception {
        ByteBuffer b = new ByteBuffer(32);
        // The string is expected as a two-byte count of chars (2), then each char as two
        // big-endian bytes: 'A' as 0,0x41 and U+4E2D as 0x4E,0x2D.
        b.writeByte(-2).writeShort(0x1234).writeInt(0xCAFEBABE).writeString("A\u4e2d");
        // flip is needed before writeTo and before the reads, so that they start from the first
        // written byte.
        b.flip();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.writeTo(out);
        assertArrayEquals(new byte[] {(byte) 0xFE, 0x12, 0x34, (byte) 0xCA, (byte) 0xFE, (byte) 0xBA, (byte) 0xBE,
                0, 2, 0, 'A', 0x4e, 0x2d}, out.toByteArray());

        ByteBuffer r = new ByteBuffer(32);
        // Reads exactly out.size(), which is 13 bytes, so remaining() is 0 after the last read.
        r.readFrom(new ByteArrayInputStream(out.toByteArray()), out.size());
        r.flip();
        assertEquals(-2, r.readByte());
        assertEquals(0x1234, r.readShort());
        assertEquals(0xCAFEBABE, r.readInt());
        assertEquals("A\u4e2d", r.readString());
        assertEquals(0, r.remaining());
    }

    @Test
    public void aByteLengthPrefixReadsUnsigned() {
        ByteBuffer b = new ByteBuffer(256);
        // 200 is stored as the signed byte -56, and readByteBytes still has to read it as a length
        // of 200.
        b.writeByte(200);
        for (int i = 0; i < 200; i++) {
            b.writeByte(i);
        }
        b.flip();
        byte[] script = b.readByteBytes();
        assertEquals(200, script.length);
        // The last byte written, 199, reads back as (byte) 199, which is -57.
        assertEquals((byte) 199, script[199]);
        assertEquals(0, b.remaining());
    }
}

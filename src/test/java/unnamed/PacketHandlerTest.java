/*
 * Feeds hand-built server replies to one PacketHandler through the receive buffers of an HTTP
 * request or a game connection, then checks the static GameScreen fields and the SDK callback that
 * the handler fills. Each test writes its bytes with a DataOutputStream: a record-count byte, a
 * command byte, a short (version 10 in an account batch, the body length on the game socket), then
 * the body. deliver attaches the handler, fills the connection's receive buffer and releases it,
 * and the test then calls releaseSendBuffer. GameScreen's fields are static, so setUp must reset
 * them before every test.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;

import com.uc.gsdk.javame.api.StatusCallback;

import net.ByteBuffer;
import net.CryptoUtil;
import net.GameConnection;
import net.HttpRequest;
import net.NetConnection;

import testsupport.Emulator;

/**
 * Server replies fed to PacketHandler the way net's workers hand them over: the account reply of
 * the HTTP login (107) and the role list (4) that comes over the game socket.
 */
public class PacketHandlerTest {
    /**
     * One handler serves every delivery in a test, because deliver assigns it to each connection.
     */
    private final PacketHandler handler = new PacketHandler();
    /**
     * JUnit builds a fresh instance for each test, so these start at 0 and null until the callback
     * sets them, and the refused-login test relies on sdkResult still being null.
     */
    private int sdkStatus;
    private String sdkMessage;
    private String sdkResult;

    @Before
    public void setUp() {
        // The static state carries over between tests, so mapState and loginMode go back to 0
        // here, and the later checks for 3, 4 or 0 only mean something when starting from 0.
        Input.midlet = Emulator.midlet();
        GameScreen.mapState = 0;
        GameScreen.loginMode = 0;
        GameScreen.sdkCallback = new StatusCallback() {
            public void onStatus(int status, String message, String result) {
                sdkStatus = status;
                sdkMessage = message;
                sdkResult = result;
            }
        };
    }

    @Test
    public void loginReplyFillsTheServerChoice() throws IOException {
        // reply has already written count 1, command 107 and version 10, so the body starts here.
        DataOutputStream out = reply(107);
        out.writeByte(0);                 // status: ok
        writeString(out, "sid-42");       // mode 0: the session the SDK keeps
        writeString(out, "tok-7");        // channel code, echoed in request 4
        // Two server entries follow, each as name, address, short and byte, which gives itemIds
        // {0, 3} and byteTable {0, 2}.
        out.writeByte(2);
        writeString(out, "一区");
        writeString(out, "127.0.0.1:7200");
        out.writeShort(0);
        out.writeByte(0);
        writeString(out, "二区");
        writeString(out, "127.0.0.1:7201");
        out.writeShort(3);
        out.writeByte(2);

        deliverOverHttp(out);

        assertEquals(0, sdkStatus);
        assertEquals("sid-42", sdkResult);
        assertEquals("tok-7", GameScreen.channelCode);
        assertArrayEquals(new String[] {"一区", "二区"}, GameScreen.entryNames);
        assertArrayEquals(new String[] {"127.0.0.1:7200", "127.0.0.1:7201"}, GameScreen.entryValues);
        assertArrayEquals(new short[] {0, 3}, GameScreen.itemIds);
        assertArrayEquals(new byte[] {0, 2}, GameScreen.byteTable);
        assertEquals(3, GameScreen.mapState);
    }

    @Test
    public void wrongPasswordReportsItsMessageAndStaysOnTheTitle() throws IOException {
        DataOutputStream out = reply(107);
        // The handler supplies the message "用户名或密码错误" and reports status -1 on its own, since the
        // reply carries only the status byte.
        out.writeByte(1);                 // status 1 carries no body

        deliverOverHttp(out);

        assertEquals(-1, sdkStatus);
        assertEquals("用户名或密码错误", sdkMessage);
        assertNull(sdkResult);
        assertEquals(0, GameScreen.mapState);
    }

    @Test
    public void roleListDecodesTheEncryptedIds() throws IOException {
        ByteArrayOutputStream bodyBytes = new ByteArrayOutputStream();
        DataOutputStream body = new DataOutputStream(bodyBytes);
        body.writeByte(0);                // result: ok
        writeString(body, "ch-1");
        // Two roles follow, each as slot, encrypted id, name, short level, class byte and a comma
        // list.
        body.writeByte(2);
        body.writeByte(2);                // slot
        // The id travels encrypted with codecKeys[1], and the handler stores the decrypted 40017
        // in intTable[2].
        writeString(body, CryptoUtil.encrypt("40017", GameConfig2.codecKeys[1]));
        writeString(body, "艾琳");
        body.writeShort(12);
        body.writeByte(3);
        writeString(body, "0,-1,-1,-1,-1,-1,-1,-1,-1,-1,0,1,-1,-1");
        // This role is slot 0, and slot 1 is never sent, which is why intTable[1] reads -1.
        body.writeByte(0);
        writeString(body, CryptoUtil.encrypt("901", GameConfig2.codecKeys[1]));
        writeString(body, "洛克");
        body.writeShort(1);
        body.writeByte(0);
        writeString(body, "0,-1,-1,-1,-1,-1,-1,-1,-1,-1,0,0,-1,-1");
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(frame);
        // On the game socket the short after the command is the body length, not a version.
        out.writeByte(1);
        out.writeByte(4);
        out.writeShort(bodyBytes.size());
        out.write(bodyBytes.toByteArray());

        // Only the connection's buffers are used here.
        GameConnection connection = new GameConnection(null);
        deliver(connection, frame.toByteArray());
        connection.releaseSendBuffer();   // the game loop's per-frame dispatch

        assertEquals("ch-1", GameScreen.channelId);
        assertEquals(901, GameScreen.intTable[0]);
        assertEquals(-1, GameScreen.intTable[1]);
        assertEquals(40017, GameScreen.intTable[2]);
        assertEquals("艾琳", GameScreen.menuLabels[2]);
        assertEquals(12, GameScreen.levelCounts[2]);
        assertEquals(3, GameScreen.roleClasses[2]);
        assertEquals("洛克", GameScreen.menuLabels[0]);
        assertEquals(4, GameScreen.mapState);
    }

    @Test
    public void countUpdatesAfterABagOfFortySlotsAllLand() throws IOException {
        ByteArrayOutputStream bag = new ByteArrayOutputStream();
        DataOutputStream body = new DataOutputStream(bag);
        body.writeByte(0);                // the bag
        body.writeByte(40);               // its capacity
        body.writeByte(2);
        // Each bag entry runs id, type byte, kind id, icon, quality, name, count (5), hole bits,
        // text, byte, level and class bits.
        for (int id = 77; id <= 78; id++) {
            body.writeInt(id);
            body.writeByte(1 << 5);       // a consumable
            body.writeInt(id);
            body.writeByte(0);
            body.writeByte(0);
            writeString(body, "小红药");
            body.writeByte(5);
            body.writeByte(0);
            writeString(body, "");
            body.writeByte(0);
            body.writeByte(1);
            body.writeByte(0);
        }
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(frame);
        out.writeByte(1);
        out.writeByte(20);
        out.writeShort(bag.size());
        out.write(bag.toByteArray());
        GameConnection connection = new GameConnection(null);
        deliver(connection, frame.toByteArray());
        connection.releaseSendBuffer();
        // reset empties the array, but out keeps writing into it, so the second frame starts at
        // offset 0.
        frame.reset();
        out.writeByte(2);                 // one frame, two count updates
        for (int id = 77; id <= 78; id++) {
            // Record 32 has a 6-byte body: a 0 byte, the item id and the new count, id - 75, which
            // gives 2 for item 77 and 3 for item 78.
            out.writeByte(32);
            out.writeShort(6);
            out.writeByte(0);
            out.writeInt(id);
            out.writeByte(id - 75);
        }

        deliver(connection, frame.toByteArray());
        connection.releaseSendBuffer();

        // Both updates in the one frame must land, taking the counts from 5 to 2 and 3.
        assertEquals(2, GameScreen.findSlotById(77).value);
        assertEquals(3, GameScreen.findSlotById(78).value);
    }

    /**
     * Holds the account batch from the moment reply starts it until deliverOverHttp copies it.
     */
    private ByteArrayOutputStream replyBytes;

    /** Starts an account batch of one record: count, command, version 10. */
    private DataOutputStream reply(int command) throws IOException {
        replyBytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(replyBytes);
        out.writeByte(1);
        out.writeByte(command);
        out.writeShort(10);
        return out;
    }

    /** What NetworkWorker does with an HTTP response body. */
    private void deliverOverHttp(DataOutputStream out) throws IOException {
        out.flush();
        HttpRequest request = new HttpRequest("http://127.0.0.1/l9/login");
        deliver(request, replyBytes.toByteArray());
        // As on the game connection, the test calls releaseSendBuffer after delivery.
        request.releaseSendBuffer();
    }

    private void deliver(NetConnection connection, byte[] bytes) {
        connection.handler = handler;
        // The buffer is sized to exactly the reply, and readFrom is asked for all of it.
        ByteBuffer in = connection.acquireRecvBuffer(bytes.length);
        try {
            in.readFrom(new ByteArrayInputStream(bytes), bytes.length);
        } catch (Exception e) {
            // Any read failure becomes an AssertionError, so the test fails instead of carrying on
            // with a partly filled buffer.
            throw new AssertionError(e);
        }
        // Releasing the receive buffer is what hands the bytes on once they are read.
        connection.releaseRecvBuffer();
    }

    private static void writeString(DataOutputStream out, String s) throws IOException {
        // The length is a count of chars and each char takes two bytes, so "sid-42" is written as
        // 0x0006 followed by 12 bytes.
        out.writeShort(s.length());
        out.writeChars(s);
    }
}

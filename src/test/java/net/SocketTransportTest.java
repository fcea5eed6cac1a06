package net;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.Emulator;
import unnamed.GameScreen;
import unnamed.PacketHandler;

/**
 * The world socket as the game drives it: NetworkWorker connects GameConnection to a server socket
 * the test opens on loopback, and the test plays the server.
 */
public class SocketTransportTest {

    private ServerSocket server;
    private Socket peer;
    private DataInputStream fromClient;
    private DataOutputStream toClient;
    private GameConnection connection;

    @BeforeClass
    public static void startEmulator() {
        // The handler's alert goes through GameScreen, whose class initialisation needs the device.
        Emulator.midlet();
    }

    @Before
    public void connect() throws Exception {
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        server.setSoTimeout(5000);
        connection = new GameConnection(null);
        connection.handler = new PacketHandler();
        connection.setHost("127.0.0.1:" + server.getLocalPort());
        new NetworkWorker(connection).start();
        peer = server.accept();
        peer.setSoTimeout(5000);
        fromClient = new DataInputStream(peer.getInputStream());
        toClient = new DataOutputStream(peer.getOutputStream());
    }

    @After
    public void close() throws Exception {
        connection.shutdown();
        peer.close();
        server.close();
    }

    /** The key both sides derive from the seed: one xorshift128 step, low byte. */
    private static int key(int seed) {
        int t = seed ^ (seed << 11);
        int w = 73326509;
        return (w ^ (w >> 19) ^ (t ^ (t >> 8))) & 0xff;
    }

    private static byte[] xor(byte[] bytes, int key) {
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] ^= key;
        }
        return bytes;
    }

    @Test
    public void seedKeysBothDirectionsAndFramesCarryCommittedRequestsAndReplies() throws Exception {
        // Two requests committed while the handshake is pending go out together in the first frame.
        connection.acquirePacketBuffer().writeByte(6).writeInt(100001);
        connection.clearReceiveBuffer();
        connection.acquirePacketBuffer().writeByte(72).writeShort(10).writeShort(-20);
        connection.send();
        int seed = 0x12345678;
        toClient.writeInt(seed);
        int key = key(seed);

        byte[] frame = new byte[16];
        fromClient.readFully(frame);
        // seq 1, 2 packets, each {id, u16 body length, body}
        assertArrayEquals(new byte[] {1, 2, 6, 0, 4, 0, 1, (byte) 0x86, (byte) 0xA1, 72, 0, 4, 0, 10, -1, -20},
                xor(frame, key));

        // A server frame is u16 length then that many bytes, all XOR the key. PacketHandler reads
        // records 22 and 79 with no body, so a frame it has handled is read to its end.
        ByteBuffer slot = connection.acquireRecvBuffer(1);
        byte[] reply = {2, 22, 0, 0, 79, 0, 0};
        byte[] wire = new byte[2 + reply.length];
        wire[1] = (byte) reply.length;
        System.arraycopy(reply, 0, wire, 2, reply.length);
        toClient.write(xor(wire, key));
        toClient.flush();
        // The game loop hands the received frames to the handler once a frame.
        for (int i = 0; i < 500 && slot.getLimit() != reply.length; i++) {
            connection.releaseSendBuffer();
            Thread.sleep(10);
        }
        assertEquals(reply.length, slot.getLimit());
        assertEquals(0, slot.remaining());
        assertArrayEquals(reply, Arrays.copyOf(slot.buffer, reply.length));
    }

    @Test
    public void aSocketClosedByTheServerStopsTheWorkersWithAnAlert() throws Exception {
        toClient.writeInt(1);
        for (int i = 0; i < 500 && !connection.isConnected(); i++) {
            Thread.sleep(10);
        }
        peer.close();
        GameScreen.confirmAction = 0;
        // Writing to the closed socket fails within a few frames.
        for (int i = 0; i < 500 && GameScreen.confirmAction == 0; i++) {
            connection.acquirePacketBuffer().writeByte(72).writeShort(0).writeShort(0);
            connection.send();
            Thread.sleep(10);
        }
        // showAlert(1, ...): the error that ends the session, shown with tone 1
        assertEquals(1, GameScreen.confirmAction);
        assertFalse(connection.isConnected());
    }
}

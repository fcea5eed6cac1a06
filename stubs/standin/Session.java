/*
 * Part of the world stand-in (the game's socket server): one client connection. The handshake and
 * framing are those net.NetworkWorker and net.GameConnection expect: the server sends a raw i32
 * seed, both sides derive the XOR key K from it (one xorshift128 step of NetworkWorker, its low
 * byte), and every later byte both ways is XOR K. The client sends frames u8 seq, u8 n, then n x
 * {u8 id, u16 length, body}; the server sends u16 length, then a batch of records (Wire).
 */
package standin;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Random;

final class Session implements Runnable {
    private static final Random RANDOM = new Random();

    private final Socket socket;
    private final World world;
    private InputStream in;
    private OutputStream out;
    private int key;
    /** The account request 4 named, and the role chosen with request 6 (null before). */
    String account;
    Role role;
    /** Set once the role's map has been sent (reply 76): others see it from then on. */
    boolean inWorld;

    Session(Socket socket, World world) {
        this.socket = socket;
        this.world = world;
    }

    /** The key NetworkWorker derives from the seed: t = x ^ (x << 11); w ^ (w >> 19) ^ (t ^ (t >> 8)). */
    static int key(int seed) {
        int t = seed ^ (seed << 11);
        int w = 73326509;
        return (w ^ (w >> 19) ^ (t ^ (t >> 8))) & 0xff;
    }

    public void run() {
        try {
            socket.setTcpNoDelay(true);
            in = socket.getInputStream();
            out = socket.getOutputStream();
            int seed = RANDOM.nextInt();
            synchronized (this) {
                out.write(new byte[] {(byte) (seed >> 24), (byte) (seed >> 16), (byte) (seed >> 8), (byte) seed});
                out.flush();
                key = key(seed);
            }
            for (;;) {
                read(); // seq
                int n = read();
                for (int i = 0; i < n; i++) {
                    int id = read();
                    int length = read() << 8 | read();
                    byte[] body = new byte[length];
                    for (int j = 0; j < length; j++) {
                        body[j] = (byte) read();
                    }
                    world.handle(this, id, body);
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            world.leave(this);
            close();
        }
    }

    private int read() throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new EOFException();
        }
        return (b ^ key) & 0xff;
    }

    /** Sends the batch as one frame (nothing if it is empty) and empties it. */
    void send(Wire batch) {
        if (!batch.isEmpty()) {
            send(batch.take());
        }
    }

    /** Sends a batch's bytes as one frame. */
    synchronized void send(byte[] payload) {
        if (out == null) {
            return;
        }
        byte[] frame = new byte[payload.length + 2];
        frame[0] = (byte) (payload.length >> 8);
        frame[1] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 2, payload.length);
        for (int i = 0; i < frame.length; i++) {
            frame[i] ^= key;
        }
        try {
            out.write(frame);
            out.flush();
        } catch (IOException e) {
            close();
        }
    }

    void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}

/*
 * Runs blocking network I/O on its own thread, looping while running with a 30 ms pause each pass.
 * An HTTP worker sends one request, retrying and possibly moving to a fallback request until it
 * succeeds or gives up. A socket-connect worker opens the socket, reads a 4-byte seed, derives the
 * xor key, starts a send worker and a receive worker that share its streams, then stops. The send
 * worker xors and writes queued packets; the receive worker reads length-prefixed packets, xors
 * them back and hands them to the connection. Both add estimated byte counts to totalBytes.
 */
package net;

import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.SocketConnection;

/**
 * because of network which is a blocking operation .this thread is used for a 
 * {@link javax.microedition.io.HttpConnection} or {@link javax.microedition.io.SocketConnection}.
 * A socket connect worker starts one send worker and one receive worker.
 * worker types: 0 socket send, 1 socket receive, 2 http, 3 socket connect.
 */
public final class NetworkWorker extends Thread {

    /**
     * running status
     */
    public boolean running;
    /**
     * input stream from the connection
     */
    private InputStream input;
    /**
     * output stream from the connection
     */
    private OutputStream output;
    /**
     * worker type
     */
    private byte type;
    /**
     * SocketConnection which is used for socket type
     */
    private SocketConnection socket;
    /**
     * the connection which represents the thread
     */
    public NetConnection connection;
    /**
     * estimated total bytes sent and received
     */
    public static volatile int totalBytes;
    /**
     * whether the session id byte is sent first after connecting
     */
    public static boolean useTunnel = false;
    /**
     * copy of the POST body, kept for retries
     */
    ByteBuffer pendingBuffer = null;

    /**
     * Static xorshift state shared by every worker; seed must run before nextRandom.
     */
    private static int seedX, seedY, seedZ, seedW;

    /**
     * Constructor
     *
     * @param _connection
     *            the connection to work on
     */
    public NetworkWorker(final NetConnection _connection) {
        this.connection = _connection;
        // The URL prefix picks the type: "http" gives 2 and "socket" gives 3; a URL starting with
        // "sms" passes without setting type, and any other prefix throws.
        if (this.connection.getUrl().startsWith("http")) {
            type = 2;
        } else if (this.connection.getUrl().startsWith("socket")) {
            type = 3;
        } else if (!this.connection.getUrl().startsWith("sms")) {
            throw new RuntimeException("invaild type!");
        }
        running = true;
    }

    /**
     * Constructor
     *
     * @param _worker
     *            the connecting worker whose streams are shared
     * @param _type
     *            NetworkWorker type
     */
    private NetworkWorker(final NetworkWorker _worker, final byte _type) {
        // Child workers share the connecting worker's connection, streams and socket, so that
        // worker must open them before creating these.
        this.connection = _worker.connection;
        this.type = _type;
        if (type == 0) {
            this.output = _worker.output;
            this.input = _worker.input;
            this.socket = _worker.socket;
        } else {
            this.input = _worker.input;
            this.output = _worker.output;
            this.socket = _worker.socket;
        }
        running = true;
    }

    /**
     * 网络任务入口
     */
    public final void run() {
        try {
            // Declared outside the loop so it counts failed HTTP attempts across passes until a
            // fallback resets it.
            int retryCount = 0;
            while (running) {
                switch (type) {
                    case 2: { // http
                        ByteBuffer url = null;
                        InputStream is = null;
                        OutputStream os = null;
                        HttpRequest request = null;
                        HttpConnection conn = null;
                        try {
                            request = (HttpRequest) this.connection;
                            conn = openHttp(request.getUrl(), request.useProxy());
                            if (request.isPost()) {
                                if (request.getContentType() != null) {
                                    conn.setRequestProperty("Content-Type", request.getContentType());
                                }
                                conn.setRequestMethod(HttpConnection.POST);
                                os = ((OutputConnection) conn).openOutputStream();
                                // The first attempt takes the body from the connection and keeps a
                                // copy; retries send a fresh copy of that, because writeTo moves
                                // the position to the limit and a buffer cannot be written twice.
                                if (pendingBuffer == null) {
                                    url = this.connection.acquireSendBuffer();
                                    if (url != null) {
                                        pendingBuffer = url.copy();
                                        url.writeTo(os);
                                    }
                                } else {
                                    url = pendingBuffer.copy();
                                    if (url != null) {
                                        url.writeTo(os);
                                    }
                                }
                                os.close();
                            }
                            final int responseCode = conn.getResponseCode();
                            // Success needs both a 2xx code and a passing checkResponse; a failed
                            // check is thrown as "headCheck failed" and counts toward the same
                            // retry limit as a bad status.
                            final boolean isValidate = request.checkResponse(conn);
                            if (responseCode >= 200 && responseCode < 300 && isValidate) {
                            	logProxy(request);
                                is = ((InputConnection) conn).openInputStream();
                                // When getLength reports no positive length, nothing is read and
                                // no buffers are released, yet the request still counts as done.
                                final int contentLength = (int) ((ContentConnection) conn).getLength();
                                if (contentLength > 0) {
                                    ByteBuffer dis = this.connection.acquireRecvBuffer(contentLength);
                                    int recved = 0;
                                    // readFrom reads at most up to position contentLength, so the
                                    // loop repeats short reads, e.g. 600 then 400 bytes finish a
                                    // 1000-byte body; end of stream (-1) throws EOFException.
                                    for (int newread; recved < contentLength;) {
                                        newread = dis.readFrom(is, contentLength);
                                        if (newread >= 0) {
                                            recved += newread;
                                        } else {
                                            throw new EOFException();
                                        }
                                    }
                                    // Buffers are released only after the whole body has arrived.
                                    this.connection.releaseRecvBuffer();
                                    this.connection.releaseSendBuffer();
                                }
                                is.close();
                                if (pendingBuffer != null) {
                                    pendingBuffer.rewind();
                                }
                                pendingBuffer = null;
                                running = false;
                            } else {
                            	//检测headCheck失败，重试
                            	if(!isValidate) {
                            		running = true;
                            		System.out.println("headCheck retry");
                            		throw new Exception("headCheck failed");
                            	} else {
                            		 throw new Exception("invaild responsecode:" + responseCode);
                            	}
                            }
                        } catch (Exception e) {
                            try {
                                if (os != null) {
                                    os.close();
                                }
                                if (is != null) {
                                    is.close();
                                }
                            } catch (Exception closeEx) {
                                //ignore
                            }

                            // Each failure increments retryCount; once it exceeds getRetryLimit,
                            // the worker switches to the fallback with the count reset, or stops,
                            // and onError runs on the now-current connection. With a limit of 2,
                            // the third failure does this.
                            retryCount++;
                            if (retryCount > request.getRetryLimit()) {
                                if (request.getFallback() != null) {
                                    this.connection = request.getFallback();
                                    retryCount = 0;
                                } else {
                                    running = false;
                                }
                                this.connection.onError(e);
                            }
                        } finally {
                            try {
                                // Closed after every attempt, so each retry opens a new
                                // connection.
                                if (conn != null) {
                                    conn.close();
                                }
                            } catch (Exception closeEx) {
                                //ignore
                            }
                        }
                        break;
                    }
                    case 3: { // socket connect
                        GameConnection game = (GameConnection) this.connection;
                        socket = (SocketConnection) Connector.open(game.getUrl(), Connector.READ_WRITE, true);
                        socket.setSocketOption(SocketConnection.KEEPALIVE, 0);
                        socket.setSocketOption(SocketConnection.DELAY, 1);
                        socket.setSocketOption(SocketConnection.LINGER, 5);
                        output = (socket).openOutputStream();
                        // With useTunnel the session id goes out before anything is read;
                        // OutputStream.write sends only its low 8 bits.
                        if (useTunnel) {
                            output.write(game.getSessionId());
                            output.flush();
                        }
                        input = (socket).openInputStream();

                        // Polls every 50 ms until the 4 seed bytes are available, with no time
                        // limit.
                        while (input.available() < 4) {
                            try {
                                Thread.sleep(50);
                            } catch (Exception e) {
                            }
                        }
                        // Big-endian: bytes 0x01 0x02 0x03 0x04 give 0x01020304.
                        int xorKey = ((input.read() & 0xff) << 24) | ((input.read() & 0xff) << 16) | ((input.read() & 0xff) << 8) | (input.read() & 0xff);
                        // The key is the first xorshift output for this seed; it and the counter
                        // reset are set before the two workers start, since both read the key.
                        seed(xorKey);
                        game.setXorKey(nextRandom());
                        game.setSendCounter((byte) 0);
                        game.setSendWorker(new NetworkWorker(this, (byte) 0));
                        game.getSendWorker().start();
                        game.setRecvWorker(new NetworkWorker(this, (byte) 1));
                        game.getRecvWorker().start();
                        // The connecting worker only sets up the session and exits after one pass.
                        running = false;
                        break;
                    }

                    case 0: { // socket send
                        ByteBuffer sendBuffer = this.connection.acquireSendBuffer();
                        if (sendBuffer != null) {
                            // decrypt xors bytes 0 to limit-1 with the low 8 bits of the key, in
                            // place, and writeTo then sends from position to limit.
                            this.connection.decrypt(sendBuffer, sendBuffer.getLimit());
                            sendBuffer.writeTo(this.output);
                            this.output.flush();
                            // Counts the limit plus 54 per packet, e.g. a 100-byte packet adds
                            // 154.
                            addBytes(sendBuffer.getLimit() + 54);
                        }
                        break;
                    }

                    case 1: { // socket receive
                        GameConnection game = (GameConnection) this.connection;
                        int headKey = game.getXorKey();
                        // Nothing is read until both length bytes are available; otherwise the
                        // pass just sleeps and polls again.
                        if (this.input.available() >= 2) {
                            // 2-byte packet length, masked with the xor key
                            int packetLen = ((this.input.read() ^ headKey) & 0xff) << 8;
                            packetLen |= (this.input.read() ^ headKey) & 0xff;
                            // Adds the length plus 54 per whole 1460 bytes, at least once: 100
                            // gives 154, and 3000 gives 3000/1460=2 and 3000+108=3108.
                            addBytes(packetLen + ((packetLen / 1460) != 0 ? (packetLen / 1460) : 1) * 54);
                            // A zero length consumes only the two length bytes and acquires no
                            // buffer.
                            if (packetLen > 0) {
                                ByteBuffer bufferRecv = game.acquireRecvBuffer(packetLen);
                                for (int recved = 0; recved < packetLen;) {
                                    int newread = bufferRecv.readFrom(this.input, packetLen);
                                    if (newread >= 0) {
                                        recved += newread;
                                    } else {
                                        throw new EOFException();
                                    }
                                }
                                // encrypt xors bytes 0 up to the buffer's position, which after
                                // the reads covers the packet when the buffer started at 0; only
                                // then is the buffer released.
                                game.encrypt(bufferRecv, bufferRecv.getPosition());
                                game.releaseRecvBuffer();
                            }
                        }
                        break;
                    }
                    default:
                }
                try {
                    // Every pass of every worker type pauses 30 ms, pacing polls of the send queue
                    // and of incoming bytes.
                    Thread.sleep(30);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            // 有网络异常时,请求gc回收
            System.gc();
            // Any exception escaping a case ends the loop; for a GameConnection, onError stops
            // both socket workers and reports an error type chosen by the current thread.
            this.connection.onError(e);
        }
        try {
            // Only the receive worker closes the shared streams and socket and recycles the
            // buffers, because the send worker uses the same objects; a failing close skips the
            // remaining steps.
            if (type == 1) {
                input.close();
                output.close();
                socket.close();
                input = null;
                output = null;
                socket = null;
                GameConnection game = (GameConnection) this.connection;
                game.recycleBuffers();
            }
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * http连接, 使用代理时经由网关转发并设置X-Online-Host
     */
    private static HttpConnection openHttp(String _url, boolean _proxy) throws Exception {
        HttpConnection conn = null;
        if (_proxy) {
            String rest = _url.substring(7);
            String host = rest.substring(0, rest.indexOf('/'));
            String path = rest.substring(rest.indexOf('/'));
            // The request goes to a fixed gateway with the original path, and X-Online-Host
            // carries the real host.
            _url = "http://10.0.0.172:80" + path;
            conn = (HttpConnection) Connector.open(_url, Connector.READ_WRITE, true);
            conn.setRequestProperty("X-Online-Host", host);
        } else {
            conn = (HttpConnection) Connector.open(_url, Connector.READ_WRITE, true);
        }
        return conn;
    }

    /**
     * Synchronized so the send and receive workers lose no increments when both add at once.
     */
    private static synchronized void addBytes(final int _bytes) {
        totalBytes += _bytes;
    }

    private static void logProxy(HttpRequest request) {
        System.out.println("设置代理 :" + request.useProxy());
    }

    /**
     * Only seedX comes from the server value; the other three words always restart at the same
     * values, so one seed always yields the same key.
     */
    private static void seed(int _seed) {
        seedX = _seed;
        seedY = 42502087;
        seedZ = 579807591;
        seedW = 73326509;
    }

    // xorshift step
    private static int nextRandom() {
        // Advances the four-word state by one step and returns the new seedW; each call changes
        // the shared state, so call order decides the values.
        int t = seedX;
        t ^= t << 11;
        seedX = seedY;
        seedY = seedZ;
        seedZ = seedW;
        seedW = seedW ^ (seedW >> 19) ^ (t ^ (t >> 8));
        return seedW;
    }
}

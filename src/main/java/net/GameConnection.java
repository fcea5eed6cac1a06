package net;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * the connection between the sever and client
 *
 */
public final class GameConnection extends NetConnection {

    /**
     * a pool only has a reference to manage {@link ByteBuffer}
     */
    private BufferPool bufferPool;
    /**
     * xor key for the packet bytes
     */
    private int xorKey;
    /**
     * sent packet counter
     */
    private byte sendCounter;
    /**
     * session id, written first when a tunnel is used
     */
    private int sessionId;
    /**
     * send thread
     */
    private NetworkWorker sendWorker;
    /**
     * receive thread
     */
    private NetworkWorker recvWorker;

    /**
     * Creates a connection to the remote server
     *
     * @param url establish a connection to the remote server URL
     */
    public GameConnection(String url) {
        super(url);
        bufferPool = new BufferPool(this, 16, 256, 256, 256, 2048);
    }

    /**
     * acquires a receive buffer of the given size
     * @param _size return data capacity
     * @return ByteBuffer return 
     */
    public final ByteBuffer acquireRecvBuffer(final int _size) {
        return bufferPool.getRecvBuffer(_size);
    }

    /**
     * acquires a packet buffer from the pool
     * @return ByteBuffer
     */
    public final ByteBuffer acquirePacketBuffer() {
        return bufferPool.currentSendBuffer();
    }

    /**
     * releases the receive buffer
     */
    public final void releaseRecvBuffer() {
        bufferPool.advanceRecv();
    }

    /**
     * acquires the next buffer to send
     * @return ByteBuffer return 
     */
    public final ByteBuffer acquireSendBuffer() {
        return bufferPool.collectPending();
    }

    /**
     * hands the frames received so far to the handler; the game calls it each frame
     */
    public final void releaseSendBuffer() {
        bufferPool.releaseRecv();
    }

    /**
     * release all buffers
     */
    public final void recycleBuffers() {
        bufferPool.reset();
    }

    /**
     * @param _sessionId the session id
     */
    public final void setSessionId(int _sessionId) {
        sessionId = _sessionId;
    }

    /**
     * @return sessionId
     */
    public final int getSessionId() {
        return sessionId;
    }

    /**
     * xorKey set the parameters
     */
    public final void setXorKey(int _xorKey) {
        xorKey = _xorKey;
    }

    /**
     * return xorKey
     * @return xorKey
     */
    public final int getXorKey() {
        return xorKey;
    }

    /**
     * xors the first _length bytes with the key
     *
     * @param _b data bytes
     * @param _length number of bytes
     * @return always true
     */
    public final boolean encrypt(final ByteBuffer _b, final int _length) {
        final byte[] bytes = _b.buffer;
        final int k = this.xorKey;
        for (int i = _length; --i >= 0;) {
            bytes[i] ^= k;
        }
        return true;
    }

    /**
     * xors the first _length bytes with the key
     *
     * @param _b data bytes
     * @param _length number of bytes
     * @return always true
     */
    public final boolean decrypt(final ByteBuffer _b, final int _length) {
        final byte[] ba = _b.buffer;
        final int k = this.xorKey;
        for (int i = _length; --i >= 0;) {
            ba[i] ^= k;
        }
        return true;
    }
    /**
     * stops both workers and recycles the buffers
     */
    private void stopWorkers() {
        if (recvWorker != null) {
            recvWorker.running = false;
        }
        if (sendWorker != null) {
            sendWorker.running = false;
        }
        recycleBuffers();
    }

    /**
     * sets the sent packet counter
     * @param _count
     */
    public final void setSendCounter(byte _count) {
        sendCounter = _count;
    }

    /**
     * set sendWorker
     * @param _worker
     */
    public final void setSendWorker(NetworkWorker _worker) {
        sendWorker = _worker;
    }
    
    /**
     * get sendWorker
     * @return sendWorker
     */
    public final NetworkWorker getSendWorker() {
        return sendWorker;
    }

    /**
     * set recvWorker
     * @param _worker
     */
    public final void setRecvWorker(NetworkWorker _worker) {
        recvWorker = _worker;
    }

    /**
     * get recvWorker
     * @return recvWorker
     */
    public final NetworkWorker getRecvWorker() {
        return recvWorker;
    }

    /**
     * writes the packet counter and the packet type
     * @param _buffer the packet bytes
     * @param _type the packet type
     */
    public final void writeHeader(final ByteBuffer _buffer, final int _type) {
        _buffer.writeByte(++sendCounter);
        _buffer.writeByte(_type);
    }

    /**
     * wrap a packet
     *
     * @param _dest dest
     * @param _src src
     */
    public static void writePacket(final ByteBuffer _dest, final ByteBuffer _src) {
        // write type
        _dest.writeByte(_src.readByte());
        System.out.println("发送协议:" + (_src.getByteAt(0) & 0xff));
        _dest.writeShort(_src.remaining());
        _dest.writeByteBuffer(_src);
    }
    

    /**
     * stops the workers and reports the error
     * 
     * @param e error message
     */
    public final void onError(Exception e) {
        int onErrorType;
        // 终止网络连接
        if (e instanceof SecurityException) {
            stopWorkers();
            onErrorType = 4;
        } else if (e instanceof ConnectionNotFoundException) {
            stopWorkers();
            onErrorType = 5;
        } else {
            stopWorkers();
            if (Thread.currentThread() == sendWorker) {
                onErrorType = 0;
            } else if (Thread.currentThread() == recvWorker) {
                onErrorType = 1;
            } else {
                onErrorType = 3;
            }
        }
        handleError(onErrorType, e);
    }

    /**
     * handle ErrorMessage
     * @param errorType 
     * @param e exception prompt message
     */
    private void handleError(int errorType, Exception e) {
        String errorMsg = "网络异常" + e.toString();
        int stopReceive = 0;
        switch (errorType) {
            case 0: {
                errorMsg = "网络发送数据异常，请重新登陆" + e.toString();
                stopReceive = 1;
                break;
            }
            case 1: {
                errorMsg = "网络接收数据异常，请重新登陆" + e.toString();
                stopReceive = 1;
                break;
            }
            case 3: {
                errorMsg = "连接游戏服务器失败" + e.toString();
                stopReceive = 0;
                break;
            }
            case 4: {
                errorMsg = "您没有同意游戏访问网络，请查看手机中的程序权限设置，并重新启动游戏";
                stopReceive = 0;
                break;
            }
            case 5: {
                errorMsg = "游戏服务器正在维护中";
                stopReceive = 0;
                break;
            }
            case 6: {
                errorMsg = "服务器暂未开放";
                stopReceive = 0;
                break;
            }
            case 7: {
                errorMsg = "网络不稳定，请重新登陆" + e.toString();
                stopReceive = 1;
                break;
            }

            default:
        }
        this.handler.showAlert(stopReceive, errorMsg);
    }

    /**
     * commits the packet just built so the send worker sends it; drops no received data
     */
    public final void clearReceiveBuffer() {
        bufferPool.advanceSend();
    }

    /**
     * commits the packet just built, as clearReceiveBuffer
     */
    public final void send() {
        bufferPool.advanceSend();
    }

    /**
     * commits the packet just built, as clearReceiveBuffer
     */
    public final void flush() {
        bufferPool.advanceSend();
    }

    /**
     * sets the server-list address (host:port) as the socket URL
     */
    public final void setHost(String host) {
        setUrl("socket://" + host);
    }
    
    /**
     * connect state
     */
    public final boolean isConnected() {
        if (recvWorker == null || sendWorker == null) {
            return false;
        }
        if (!recvWorker.running || !sendWorker.running) {
            return false;
        }
        return true;
    }

    /**
     * Stop threads and clear the buffer thread
     */
    public final void shutdown() {
        stopWorkers();
    }
}

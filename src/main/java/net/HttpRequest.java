/*
 * An HTTP request for the account channel, built on NetConnection, carrying a content type, a flag
 * word and one shared body buffer. getBody must be called before acquireSendBuffer, which reads
 * outBuffer. The send copy is a zero byte, then the body's first byte (logged), then the rest of
 * outBuffer. The same outBuffer is reused for the response through acquireRecvBuffer, and
 * releaseSendBuffer hands it to handler.handleAccountPackets. Failures are turned into an error
 * code and shown to the user through handler.showAlert.
 */
package net;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.HttpConnection;

public final class HttpRequest extends NetConnection {

    // 响应内容的数据类型
    protected String contentType = "application/x-www-form-urlencoded";

    // 标志位
    protected int flags;

    // 发送给服务器的数据
    protected ByteBuffer outBuffer;

    protected HttpRequest fallback;

    private int retryLimit;

    // 构造函数
    public HttpRequest(String url) {
        super(url);
    }

    public final HttpRequest getFallback() {
        return fallback;
    }

    /**
     * A response is accepted only when its Content-Type header starts with "game/http". A missing
     * or different type shows the generic message (code 9) and returns false.
     */
    public final boolean checkResponse(HttpConnection connection) throws Exception {
        String contentType = connection.getHeaderField("Content-Type");
        if (contentType != null && contentType.startsWith("game/http")) {
            return true;
        }
        new Exception("Deal false +" + contentType);
        showError(9);
        System.out.println("deal false");
        return false;
    }

    public final void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public final String getContentType() {
        return contentType;
    }

    // Set means the body is POSTed (read back as isPost).
    public final void setPost(boolean isSet) {
        // Bit 0x1 is the flag; -2 equals ~1, so clearing keeps every other bit.
        flags = (isSet ? (flags | 0x1) : (flags & -2));
    }

    public final boolean isPost() {
        if ((flags & 0x1) != 0) {
            return true;
        }
        return false;
    }

    // Set routes the request through the CMWAP gateway (read back as useProxy).
    public final void setSecure(boolean isSet) {
        // Bit 0x2 is the flag; -3 equals ~2, so clearing touches only that bit.
        flags = (isSet ? (flags | 0x2) : (flags & -3));
    }

    public final boolean useProxy() {
        if ((flags & 0x2) != 0) {
            return true;
        }
        return false;
    }

    public final boolean decrypt(ByteBuffer buffer, int packetLen) {
        return true;
    }

    /**
     * Permission denial gives 4, an unreachable host gives 6, and a message starting with the
     * exact text "invaild responsecode" gives 8. Anything else gives 9.
     */
    public final void onError(Exception e) {
        int error;
        if (e instanceof SecurityException) {
            error = 4;
        } else if (e instanceof ConnectionNotFoundException) {
            error = 6;
        } else if (e.getMessage() != null && e.getMessage().startsWith("invaild responsecode")) {
            error = 8;
        } else {
            error = 9;
        }
        showError(error);
    }

    /**
     * Codes with no case, such as 9, keep the default "cannot connect" message.
     */
    private void showError(int errorCode) {
        String errorMsg = "无法连接服务器";
        switch (errorCode) {
        case 4:
            errorMsg = "您没有同意游戏访问网络，请查看手机中的程序权限设置，并重新启动游戏";
            break;
        case 6:
            errorMsg = "服务器暂未开放";
            break;
        case 8:
            errorMsg = "收到错误信息，请重试";
            break;
        }
        handler.showAlert(0, errorMsg);
    }

    /**
     * The buffer is created lazily at 256 bytes and rewound on every call, so a new body
     * overwrites the previous one from the start.
     */
    public final ByteBuffer getBody() {
        if (outBuffer == null) {
            outBuffer = new ByteBuffer(256);
        }
        return outBuffer.rewind();
    }

    public final ByteBuffer acquireSendBuffer() {
        ByteBuffer tempoBuffer = new ByteBuffer(outBuffer.buffer.length);
        tempoBuffer.writeByte(0);
        tempoBuffer.writeByte(outBuffer.flip().readByte());
        System.out.println("游戏发送协议:" + outBuffer.getByteAt(0));
        tempoBuffer.writeByteBuffer(outBuffer);
        return tempoBuffer.flip();
    }

    /**
     * The array is replaced only when it is smaller than size, and old contents are not kept.
     * Example: a 256-byte body buffer and size 1000 give a fresh 1000-byte array, while size 100
     * reuses the 256 bytes.
     */
    public final ByteBuffer acquireRecvBuffer(int size) {
        if (outBuffer == null) {
            outBuffer = new ByteBuffer(size);
        } else if (outBuffer.buffer.length < size) {
            outBuffer.buffer = new byte[size];
        }
        return outBuffer.rewind();
    }

    public final void releaseSendBuffer() {
        handler.handleAccountPackets(outBuffer.flip());
    }

    public final void releaseRecvBuffer() {
    }

    public final int getRetryLimit() {
        return retryLimit;
    }
}

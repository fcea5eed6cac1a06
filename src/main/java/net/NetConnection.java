package net;

import unnamed.PacketHandler;

/**
 * Network connection base: buffer handling and error reporting
 * 
 */
public abstract class NetConnection {

    /**
     * this connection url
     */
    protected String url;
    /**
     * packageHandler
     */
    public PacketHandler handler;

    /**
     * 创建网络连接, 使用Url确定要连接的网络
     *
     * @param _url url
     */
    public NetConnection(final String _url) {
        this.url = _url;
    }

    /**
     * set URL
     * 
     * @param _url the connection url
     */
    public final void setUrl(String _url) {
        this.url = _url;
    }
    
    /**
     * get URL
     * 
     * @return url
     */
    public final String getUrl() {
        return this.url;
    }
    
    /**
     * acquires the buffer to send
     * 
     * @return the ByteBuffer which send the data
     */
    public abstract ByteBuffer acquireSendBuffer();
    
    /**
     * acquires a buffer for received data
     * 
     * @param _size the buffer size which is read
     * @return the ByteBuffer which the data has create
     */
    public abstract ByteBuffer acquireRecvBuffer(final int _size);
    
    /**
     * release the receive buffer
     */
    public abstract void releaseRecvBuffer();
    
    /**
     * release the send buffer
     */
    public abstract void releaseSendBuffer();

    /**
     * decodes the first _size bytes of the buffer
     * 
     * @param _b the buffer
     * @param _size number of bytes
     * @return if decrypt success return true else return false
     */
    public abstract boolean decrypt(final ByteBuffer _b, final int _size);
    
    /**
     * 连接有错误发生
     *
     * @param _e 错误
     */
    public abstract void onError(Exception _e);
}

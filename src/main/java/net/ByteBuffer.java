package net;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A simple byte buffer, it is not thread safe
 * 
 */
public final class ByteBuffer {

    /**
     * 字节数组
     */
    public byte[] buffer;
    /**
     * 读写的位置
     */
    private int position;
    /**
     * 可读写的上限
     */
    private int limit;
    /**
     * readString共用的字符缓冲
     */
    private static final StringBuffer sb = new StringBuffer();

    /**
     * Class Constructor
     * 
     * @param _capacity
     *            buffer capacity
     */
    public ByteBuffer(int _capacity) {
        buffer = new byte[_capacity];
        position = 0;
        limit = buffer.length;
    }

    /**
     * copies the remaining bytes into a new buffer of the same limit
     * 
     * @return new ByteBuffer
     */
    public final ByteBuffer copy(){
        ByteBuffer out = new ByteBuffer(getLimit());
        System.arraycopy(buffer, position, out.buffer, out.position, remaining());
        return(out);
    }

    /**
     * writing data to buffer
     * @param _b
     *            be written into byte
     * @return
     *            this buffer
     */
    public final ByteBuffer writeByte(int _b) {
        if (position >= limit) {
            throw new ArrayIndexOutOfBoundsException("ByteBuffer writeByte" + position + ">=" + limit);
        } else {
            buffer[position++] = (byte)(_b);
        }
        return this;
    }

    /**
     * writing short type data to buffer
     * @param _i
     *            be written into short
     * @return
     *            this buffer
     */
    public final ByteBuffer writeShort(int _i) {
        if (position + 1 >= limit) {
            throw new ArrayIndexOutOfBoundsException("ByteBuffer writeShort " + position + ">=" + limit);
        } else {
            buffer[position++] = (byte) (_i >>> 8);
            buffer[position++] = (byte) (_i);
        }
        return this;
    }
    
    /**
     * writing int type data to buffer
     * @param _i
     *              be written into int
     * @return
     *              this buffer
     */
    public final ByteBuffer writeInt(int _i) {
        if (position + 3 >= limit) {
            throw new ArrayIndexOutOfBoundsException("ByteBuffer writeInt " + position + ">=" + limit);
        } else {
            buffer[position++] = (byte) (_i >>> 24);
            buffer[position++] = (byte) (_i >>> 16);
            buffer[position++] = (byte) (_i >>> 8);
            buffer[position++] = (byte) (_i);
        }
        return this;
    }

    /**
     * writing string type data to buffer
     * @param _s
     *          be written into String
     * @return
     *          this buffer
     */
    public final ByteBuffer writeString(String _s) {
        int size = _s.length();
        writeShort(size);
        for (int i = 0; i < size; i++) {
            writeShort((short) _s.charAt(i));
        }
        return this;
}

    /**
     * writing ByteBuffer to this ByteBuffer
     * @param _b
     *          be written into ByteBuffer
     */
    public final void writeByteBuffer(ByteBuffer _b) {
        if (_b.remaining() <= remaining()) {
            System.arraycopy(_b.buffer, _b.position, buffer, position, _b.remaining());
            position += _b.remaining();
            _b.position = _b.limit;
            return;
        }
        throw new ArrayIndexOutOfBoundsException("ByteBuffer writeByteBuffer");
    }

    /**
     * return buffer position
     * @return
     *        current position
     */
    public final int getPosition() {
        return position;
    }

    /**
     * return buffer limit
     * @return
     *        current limit
     */
    public final int getLimit() {
        return limit;
    }

    /**
     * reading int type data from ByteBuffer
     * 读buffer的position下标的数据，并指向下一位
     * @return
     *        return read data
     */
    public final int readInt() {
        if (position + 3 >= limit) {
            throw new ArrayIndexOutOfBoundsException();
        } else {
            return ((buffer[position++] & 0xff) << 24) | ((buffer[position++] & 0xff) << 16)
                    | ((buffer[position++] & 0xff) << 8) | (buffer[position++] & 0xff);
        }
    }

    /**
     * reading short type data from ByteBuffer
     * 读buffer的position下标的数据，并指向下一位
     * @return
     *        return read data
     */
    public final short readShort() {
        if (position + 1 >= limit) {
            throw new ArrayIndexOutOfBoundsException();
        } else {
            return (short) (((buffer[position++] & 0xff) << 8) | (buffer[position++] & 0xff));
        }
    }

    /**
     * reading byte type data from ByteBuffer
     * 读buffer的position下标的数据，并指向下一位
     * @return
     *        return read data
     */
    public final byte readByte() {
        if (position >= limit) {
            throw new ArrayIndexOutOfBoundsException();
        } else {
            return buffer[position++];
        }
    }

    /**
     * reading byte type data from ByteBuffer and position++
     * 读buffer的position下标的数据，并指向下一位
     * @return
     *        return read data
     */
    public final byte readNextByte() {
        if (position >= limit) {
            throw new ArrayIndexOutOfBoundsException();
        } else {
            return buffer[position++];
        }
    }

    /**
     * @param _idx
     *             数组对应下标
     * @return
     *             the byte at the index
     */
    public final byte getByteAt(int _idx) {
        if (_idx >= limit) {
                throw new ArrayIndexOutOfBoundsException();
        } else {
            return buffer[_idx];
        }
    }

    /**
     * 读取以short为长度前缀的字节数组
     * @return
     *        return read data
     */
    public final byte[] readShortBytes() {
        final int size = readShort();
        byte[] bs = new byte[size];
        for (int i = 0; i < size; i++) {
            bs[i] = readByte();
        }
        return bs;
    }

    /**
     * 读取以byte为长度前缀的字节数组
     * @return
     *        return read data
     */
    public final byte[] readByteBytes() {
        final int size = readByte() & 0xff;
        byte[] bs = new byte[size];
        for (int i = 0; i < size; i++) {
            bs[i] = readByte();
        }
        return bs;
    }

    /**
     * 读取以short为长度前缀、每个字符占两字节的字符串
     * 
     * @return the read string
     */
    public final String readString() {
        int size = readShort();
        sb.setLength(0);
        for (int i = 0; i < size; i++) {
            sb.append((char) readShort());
        }
        return sb.toString();
    }

    /**
     * resets position to 0 and limit to the capacity
     * @return
     *       this ByteBuffer
     */
    public final ByteBuffer rewind() {
        position = 0;
        limit = buffer.length;
        return this;
    }

    /**
     * 返回剩余的字节可读数量
     * @return the available bytes which can been read
     */
    public final int remaining() {
        return limit - position;
    }

    /**
     * sets limit to the current position and position to 0
     * @return
     *       this ByteBuffer
     */
    public final ByteBuffer flip() {
        limit = position;
        return rewindPosition();
    }

    /**
     * 移动到开始位置继续读数据
     * 
     * @return this ByteBuffer
     */
    private ByteBuffer rewindPosition() {
        position = 0;
        return this;
    }

    /**
     * 从输入流读字节到字节数组
     * 
     * @param _is the InpuStream which will be read data
     * @param _afterPosition the position up to which bytes are read
     * @return the length of bytes which been read
     * @throws Exception
     *             exception of IOException
     */
    public final int readFrom(final InputStream _is, final int _afterPosition) throws Exception {
        final int read = _is.read(buffer, position, _afterPosition - position);
        position += read;
        return read;
    }

    /**
     * 把默认字节数组写到指的输出字节流
     * 
     * @param _os the OutputStream which the data write to
     * @throws Exception
     *             if happened any exception
     */
    public final void writeTo(final OutputStream _os) throws Exception {
        _os.write(buffer, position, remaining());
        position = limit;
    }
}

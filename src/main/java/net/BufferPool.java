/*
 * Keeps fixed rings of send and receive ByteBuffers for one GameConnection. A sender fills
 * currentSendBuffer and calls advanceSend; collectPending then packs every buffer from sentIndex
 * up to sendIndex into assembleBuffer behind a header. Incoming data goes into getRecvBuffer
 * followed by advanceRecv, and releaseRecv hands buffers from recvTail up to recvIndex to the
 * connection's handler. Equal index pairs mean nothing is pending, and reset clears both rings
 * that way.
 */
package net;

public final class BufferPool {
	// 发送缓冲区
	private final ByteBuffer[] sendBuffers;

	// 接收缓冲区
	private final ByteBuffer[] recvBuffers;

	private final ByteBuffer assembleBuffer;

	private volatile int sendIndex;

	private volatile int recvIndex;

	private volatile int recvTail;

	// 最后发送的buffer位置
	private int sentIndex;

	private final GameConnection owner;

	// 构造函数
	public BufferPool(GameConnection connection, int numSendBuffers,
			int maxSendSize, int numberRecvBuffers, int maxRecvSize,
			int maxOutPacketSize) {
		this.owner = connection;
		this.sendBuffers = new ByteBuffer[numSendBuffers];
		this.recvBuffers = new ByteBuffer[numberRecvBuffers];
		for (int i = -1; ++i < sendBuffers.length;) {
			sendBuffers[i] = new ByteBuffer(maxSendSize);
		}
		for (int i = -1; ++i < recvBuffers.length;) {
			recvBuffers[i] = new ByteBuffer(maxRecvSize);
		}
		assembleBuffer = new ByteBuffer(maxOutPacketSize);
	}

	// 获取当前发送缓冲区
	public final ByteBuffer currentSendBuffer() {
		return sendBuffers[sendIndex].rewind();
	}

	public final void advanceSend() {
		sendIndex = (sendIndex + 1) % sendBuffers.length;
	}

	/**
	 * An oversize packet first swaps in a large enough buffer from the free slots after recvIndex
	 * and before recvTail. If none fits, the current slot's array is replaced. Example: four
	 * 1024-byte buffers, recvIndex 1, recvTail 3, size 2000: only slot 2 is checked, and if it is
	 * too small, slot 1 gets a new 2000-byte array.
	 */
	public final ByteBuffer getRecvBuffer(int bufferSize) {

		int index = recvIndex;

		if (recvBuffers[index].buffer.length < bufferSize) {
			System.out.println("收到超长的数据包=" + bufferSize);

			int i = (index + 1) % recvBuffers.length;
			int retre = recvTail;
			while (i != retre) {
				if (recvBuffers[i].buffer.length >= bufferSize) {
					ByteBuffer temp = recvBuffers[index];
					recvBuffers[index] = recvBuffers[i];
					recvBuffers[i] = temp;
					break; // end while
				}

				if (++i == recvBuffers.length) {
					i = 0;
				}
			}

			if (recvBuffers[index].buffer.length < bufferSize) {
				recvBuffers[index].buffer = new byte[bufferSize];
			}
		}

		recvBuffers[index].rewind();
		return recvBuffers[index];
	}

	public final void advanceRecv() {
		recvIndex = (recvIndex + 1) % recvBuffers.length;
	}

	/**
	 * The count wraps around the ring. With 8 buffers, sendIndex 2 and sentIndex 6, length is
	 * -4+8=4, so buffers 6, 7, 0 and 1 are packed. It returns null when nothing is pending.
	 */
	public final ByteBuffer collectPending() {
		int begin = sendIndex;
		int end = sentIndex;

		int length;
		if ((length = begin - end) == 0) {
			return null;
		}
		if (length < 0) {
			length += sendBuffers.length;
		}

		assembleBuffer.rewind();
		owner.writeHeader(assembleBuffer, length);

		for (;;) {
			//把buffer内数据追加到assembleBuffer
			GameConnection.writePacket(assembleBuffer, sendBuffers[end].flip());
			if (++end == sendBuffers.length) {
				end = 0;
			}
			if (end == begin) {
				break; // end for
			}
		}

		sentIndex = begin;
		return assembleBuffer.flip();
	}

	/**
	 * If the handler returns false, recvTail moves just past that buffer and the rest stay pending
	 * for the next call.
	 */
	public final void releaseRecv() {
		int begin = recvIndex;
		int end = recvTail;
		if (begin == end) {
			return;
		}

		for (;;) {
			boolean keep = owner.handler.handleWorldPackets(recvBuffers[end]
					.flip());
			if (++end == recvBuffers.length) {
				end = 0;
			}
			if (!keep) {
				recvTail = end;
				return;
			}
			if (end == begin) {
				break; // end for
			}
		}

		recvTail = begin;
	}

	public final void reset() {
		recvTail = recvIndex;
		sentIndex = sendIndex;
	}
}

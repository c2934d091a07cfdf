/*
 * A byte FIFO held in a fixed 50 KiB array that never wraps. The data always starts at index 0 and
 * writePos is the number of bytes held. write appends at writePos and read removes bytes from the
 * front, both under lock.
 */
package com.zenronex.ikk.live.audiohandler;

public class ByteRingBuffer {
	private int capacity = 1024 * 50;
	private byte[] tempBuffer = new byte[this.capacity];
	private byte[] buffer = new byte[this.capacity];
	private int writePos = 0;

	private Object lock = new Object();

	public void clear() {
		synchronized (this.lock) {
			this.writePos = 0;
		}
	}

	public void write(byte[] srcBuffer, int length) {
		synchronized (this.lock) {
			if (this.capacity < length) {
				throw new RuntimeException(
						"长度超过缓冲区的最大长度，请设置缓冲区最大值");
			}
			// When the new bytes do not fit, the held data is discarded. With 50000 bytes held and
			// 2048 arriving, only 1200 bytes are free, so writing restarts at 0.
			if (this.capacity - this.writePos < length) {
				this.writePos = 0;
			}

			System.arraycopy(srcBuffer, 0, this.buffer, this.writePos, length);
			this.writePos += length;
		}
	}

	public int read(byte[] dstBuffer, int dstPos, int length) {
		synchronized (this.lock) {
			int ret = -1;
			// Reads are all or nothing: it returns -1 and consumes nothing when fewer than length
			// bytes are held.
			if (this.writePos < length) {
				ret = -1;
			}
			else {
				System.arraycopy(this.buffer, 0, dstBuffer, dstPos, length);
				this.writePos -= length;
				// The rest is moved to the front through tempBuffer, so the data keeps starting at
				// index 0.
				System.arraycopy(this.buffer, length, this.tempBuffer, 0, this.writePos);
				System.arraycopy(this.tempBuffer, 0, this.buffer, 0, this.writePos);
				ret = length;
			}
			return ret;
		}
	}
}

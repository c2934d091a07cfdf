/*
 * Reads values one after another from a byte array, moving a shared cursor, position, past each
 * value it returns. Numbers, byte runs and IP addresses are copied into a scratch ByteBuffer of
 * capacity limit, decoded from index 0 in the buffer's default big-endian order, and the buffer is
 * then cleared for the next read. Strings are read up to a zero byte, and the terminator is
 * consumed as well. Calls must follow the wire layout in order, and release drops the array and
 * buffer, so no read may follow it.
 */
package com.zenronex.ikk.net.protocol.parse;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public abstract class ProtocolReader<T> implements IProtocolParser<T> {

	protected int position;
	protected int limit;
	protected byte[] data;
	protected ByteBuffer buffer;
	protected ParseCallback<T> callback;

	public ProtocolReader(byte[] data, int limit) {
		this(data, limit, null);
	}

	public ProtocolReader(byte[] data, int limit, ParseCallback<T> callback) {
		this(data, 0, limit, callback);
	}

	public ProtocolReader(byte[] data, int position, int limit) {
		this(data, position, limit, null);
	}

	public ProtocolReader(byte[] data, int position, int limit, ParseCallback<T> callback) {
		this.position = position;
		this.data = data;
		this.limit = limit;
		// The scratch buffer holds at most limit bytes, so a single read longer than limit
		// overflows it.
		this.buffer = ByteBuffer.allocate(limit);
		this.callback = callback;
	}

	public byte readByte() {
		// The second argument picks the decoder in readNumber: 0 byte, 1 short, 2 int, 4 long.
		return ((Byte) readNumber(1, 0)).byteValue();
	}

	public short readShort() {
		return ((Short) readNumber(2, 1)).shortValue();
	}

	public int readInt() {
		return ((Integer) readNumber(4, 2)).intValue();
	}

	public long readLong() {
		return ((Long) readNumber(8, 4)).longValue();
	}

	public boolean readBoolean() {

		// Only the exact value 1 is true; 0 and any other byte, such as 2, read as false.
		return readByte() == 0x01;
	}

	/**
	 * Copies size bytes from the cursor into the scratch buffer and decodes from absolute index 0,
	 * so the buffer's own position does not matter. It then clears the buffer and advances the
	 * cursor. Example: bytes 0x01 0x02 with type 1 give short 258 and move position by 2. A type
	 * code that matches no case returns null.
	 */
	private Object readNumber(int size, int type) {

		buffer.put(data, position, size);
		Number number = null;

		switch (type) {
			case 0:
				number = Byte.valueOf(buffer.get(0));
				break;
			case 1:
				number = Short.valueOf(buffer.getShort(0));
				break;
			case 2:
				number = Integer.valueOf(buffer.getInt(0));
				break;
			case 3:
				number = Float.valueOf(buffer.getFloat(0));
				break;
			case 4:
				number = Long.valueOf(buffer.getLong(0));
				break;
			case 5:
				number = Double.valueOf(buffer.getDouble(0));
				break;
		}

		// Clearing resets the scratch position so the next put starts at index 0 again; without
		// it, successive reads would pile up until the buffer overflows.
		buffer.clear();
		position = position + size;
		return number;
	}

	public byte[] readBytes(int length) {

		byte[] bytes = new byte[length];

		buffer.put(data, position, length);
		// Flipping limits the following get to exactly the bytes just put, so the copy matches
		// length.
		buffer.flip();
		buffer.get(bytes);
		buffer.clear();
		position = position + length;

		return bytes;
	}

	public String readRemainingString() {
		// Reads up to the end of the data but stops earlier at a zero byte, as readString does.
		return readString(limit - position);
	}

	public String readString(int maxLength) {

		// byte[].length is initialized with 0x00
		// we need to check the length of real result
		for (int i = 0; i < maxLength; i++) {
			// The first zero byte cuts the length; if none appears within maxLength, all maxLength
			// bytes are decoded.
			if (0 == data[position + i]) {
				maxLength = i; // reduce to real length
				break;
			}
		}

		// if we have no need to read any bytes, return empty string
		if (0 == maxLength) {

			// An empty string still consumes its one terminator byte.
			position++; // skip one byte
			return "";
		}

		// now read bytes and decode UTF-8
		ByteBuffer textBuffer = ByteBuffer.allocate(maxLength);
		textBuffer.put(data, position, maxLength);
		textBuffer.flip();
		String result = null;

		try {

			result = new String(textBuffer.array(), "UTF-8");

		} catch (UnsupportedEncodingException e) {

			result = new String(textBuffer.array()).trim();
			e.printStackTrace();
		}

		if (TextUtils.isEmpty(result)) {
			position += 1; // skip one byte, if result string is empty
		} else {
			// The advance is the byte length of the decoded string in the platform charset plus
			// one terminator byte. Example: bytes 'a','b',0 advance position by 3. When no zero
			// byte was found, the extra byte is still skipped.
			position += result.getBytes().length + 1;
		}

		// Trimming affects only the returned value; the cursor was already moved using the
		// untrimmed string.
		return result.trim();
	}

	public String readIpAddress() {

		buffer.put(data, position, 4);
		// Adding 256 and taking the remainder maps each signed byte into 0 to 255; for example,
		// byte -64 becomes 192.
		String ipAddress = ((buffer.get(0) + 256) % 256) + "." + ((buffer.get(1) + 256) % 256) + "." + ((buffer.get(2) + 256) % 256) + "."
		        + ((buffer.get(3) + 256) % 256);
		buffer.clear();
		position = position + 4;

		return ipAddress;
	}

	public int getPosition() {
		return position;
	}

	public void skipBytes(int skipLength) {

		// Unlike the read methods, skipping is clamped so the cursor never passes limit.
		if (position + skipLength > limit) {
			position = limit;

		} else {
			position = position + skipLength;
		}
	}

	public void release() {
		// After release, data and buffer are null, so any further read throws
		// NullPointerException.
		buffer.clear();
		buffer = null;
		data = null;
	}
}

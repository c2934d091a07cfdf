/*
 * Holds the fields of a protocol packet header and converts them to and from bytes in one fixed
 * order. The constructor fills the defaults. toBytes writes the fields big-endian into a reused
 * 40-byte buffer, and parse reads the same fields in the same order from the start of a byte array
 * and marks the header as parsed.
 */
package com.zenronex.ikk.net.bus;

import com.zenronex.ikk.net.protocol.parse.SimpleProtocolReader;

import java.nio.ByteBuffer;

public class PacketHeader {
    public byte[] magic;
    public short version;
    public int reserved;
    public byte type;
    public byte subType;
    public byte flagsByte;
    public byte extFlags;
    public int command;
    public long sessionTime;
    public long timestamp;
    public short keyIdx;
    public short length;
    public int seq;
    public byte tail;
    private boolean parsed;
    /**
     * Forty bytes fits exactly the fields toBytes writes: 2+2+4+1+1+1+1+4+8+8+2+2+4 = 40. Adding a
     * field without enlarging this makes put throw BufferOverflowException.
     */
    private ByteBuffer sendBuffer = ByteBuffer.allocate(40);
    private ByteBuffer recvBuffer = ByteBuffer.allocate(40);
    private ByteBuffer tmpBuffer = ByteBuffer.allocate(40);

    public PacketHeader() {
        magic = new byte[]{'H', 'M'};
        version = (short) 0x01;
        reserved = 0x000000;
        type = 0x00;
        subType = 0x00;
        flagsByte = 0x00;
        extFlags = 0x00;
        command = 0x00;
        sessionTime = 0;
        timestamp = 0;
        keyIdx = -1;
        length = 0x000f;
        seq = 0;
        tail = 'W';
        parsed = false;
    }

    /**
     * Returns the buffer's backing array, not a copy, so the next call overwrites bytes a caller
     * may still hold. The tail field is not written.
     */
    public byte[] toBytes() {
        sendBuffer.clear();
        sendBuffer.put(magic);
        sendBuffer.putShort(version);
        sendBuffer.putInt(reserved);
        sendBuffer.put(type);
        sendBuffer.put(subType);
        sendBuffer.put(flagsByte);
        sendBuffer.put(extFlags);
        sendBuffer.putInt(command);
        sendBuffer.putLong(sessionTime);
        sendBuffer.putLong(timestamp);
        sendBuffer.putShort(keyIdx);
        sendBuffer.putShort(length);
        sendBuffer.putInt(seq);

        return sendBuffer.array();
    }

    /**
     * Reads fields in the same order toBytes writes them, filling the magic array created by the
     * constructor. parsed is set before reading, so it stays true even if a read throws.
     */
    public void parse(byte[] data) {
        parsed = true;
        SimpleProtocolReader reader = new SimpleProtocolReader(data, 0, 40);
        magic[0] = reader.readByte();
        magic[1] = reader.readByte();
        version = reader.readShort();
        reserved = reader.readInt();
        type = reader.readByte();
        subType = reader.readByte();
        flagsByte = reader.readByte();
        extFlags = reader.readByte();
        command = reader.readInt();
        sessionTime = reader.readLong();
        timestamp = reader.readLong();
        keyIdx = reader.readShort();
        length = reader.readShort();
        seq = reader.readInt();
        reader.release();
    }

    public boolean isParsed() {
        return parsed;
    }

    /**
     * Lets callers clear or set the flag, since parse itself only ever sets it true.
     */
    public void setParsed(boolean success) {
        parsed = success;
    }

    public void setSeq(int value) {
        seq = value;
    }
}

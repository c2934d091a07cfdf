/*
 * Part of the live server stand-in (see LiveServer): the packet framing of the app's live protocol
 * (net/bus/PacketHeader, PacketCodec) and big-endian body builders and readers.
 */
package liveserver;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

final class Wire {

    static final int HEADER = 40;

    /** One packet: the header fields that matter here and the plain body. */
    static final class Packet {
        int command;
        long sessionTime;
        short keyIdx;
        byte[] body;
    }

    private Wire() {
    }

    /** Reads one packet and decrypts its body (session key when keyIdx is -1, else the public key). */
    static Packet read(InputStream in, byte[] sessionKey) throws IOException {
        byte[] head = readFully(in, HEADER);
        ByteBuffer h = ByteBuffer.wrap(head);
        Packet p = new Packet();
        h.position(12);
        p.command = h.getInt();
        p.sessionTime = h.getLong();
        h.getLong(); // the sender's time
        p.keyIdx = h.getShort();
        h.getShort();
        int len = h.getInt();
        if (len < 0 || len > 512000) throw new IOException("bad packet length " + len);
        p.body = readFully(in, len);
        readFully(in, 1);
        if (len > 0) PacketCipher.apply(p.body, len, p.keyIdx == -1 ? sessionKey : PacketCipher.publicKey(p.keyIdx));
        return p;
    }

    /** Frames a body as PacketHeader/PacketCodec do, encrypting it as keyIdx says. */
    static byte[] frame(int command, short keyIdx, long sessionTime, byte[] body, byte[] sessionKey) {
        byte[] data = body.clone();
        if (data.length > 0) PacketCipher.apply(data, data.length, keyIdx == -1 ? sessionKey : PacketCipher.publicKey(keyIdx));
        ByteBuffer b = ByteBuffer.allocate(HEADER + data.length + 1);
        b.put((byte) 'H').put((byte) 'M').putShort((short) 1).putInt(0);
        b.put((byte) 0).put((byte) 0).put((byte) 0).put((byte) 0);
        b.putInt(command).putLong(sessionTime).putLong(0).putShort(keyIdx).putShort((short) 0x0f).putInt(data.length);
        b.put(data).put((byte) 'W');
        return b.array();
    }

    static byte[] readFully(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        int off = 0;
        while (off < n) {
            int r = in.read(b, off, n - off);
            if (r < 0) throw new EOFException();
            off += r;
        }
        return b;
    }

    /** A body builder. */
    static final class Out {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        Out i8(int v) {
            bytes.write(v);
            return this;
        }

        Out i16(int v) {
            return i8(v >> 8).i8(v);
        }

        Out i32(int v) {
            return i16(v >> 16).i16(v);
        }

        Out i64(long v) {
            return i32((int) (v >> 32)).i32((int) v);
        }

        /** A text followed by a 0 byte. */
        Out str(String s) {
            byte[] b = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
            bytes.write(b, 0, b.length);
            return i8(0);
        }

        /** Exactly n bytes of text, cut or 0-padded. */
        Out fixed(String s, int n) {
            byte[] b = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
            for (int i = 0; i < n; i++) bytes.write(i < b.length ? b[i] : 0);
            return this;
        }

        Out raw(byte[] b) {
            bytes.write(b, 0, b.length);
            return this;
        }

        Out ip(String address) {
            for (String part : address.split("\\.")) i8(Integer.parseInt(part));
            return this;
        }

        byte[] bytes() {
            return bytes.toByteArray();
        }
    }

    /** A body reader. */
    static final class In {
        private final ByteBuffer buffer;

        In(byte[] body) {
            buffer = ByteBuffer.wrap(body);
        }

        byte i8() {
            return buffer.get();
        }

        short i16() {
            return buffer.getShort();
        }

        int i32() {
            return buffer.getInt();
        }

        long i64() {
            return buffer.getLong();
        }

        /** A 0-terminated text (the rest when no 0 follows). */
        String str() {
            int start = buffer.position();
            while (buffer.hasRemaining() && buffer.get() != 0) {
            }
            int end = buffer.position() - (buffer.position() > start && buffer.get(buffer.position() - 1) == 0 ? 1 : 0);
            return new String(buffer.array(), start, end - start, StandardCharsets.UTF_8);
        }

        String fixed(int n) {
            byte[] bytes = new byte[n];
            buffer.get(bytes);
            int len = 0;
            while (len < n && bytes[len] != 0) len++;
            return new String(bytes, 0, len, StandardCharsets.UTF_8);
        }
    }
}

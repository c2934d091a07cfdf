package com.zenronex.ikk.net.bus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PacketCodecTest {

	private static byte[] encode(PacketCodec codec, int command, short keyIdx, byte[] body) {
		PacketHeader header = new PacketHeader();
		header.command = command;
		header.keyIdx = keyIdx;
		ByteBuffer bb = codec.encodePacket(header, body.clone(), body.length);
		bb.flip();
		return bb.array();
	}

	/** Two packets arriving in pieces decode one by one, under the session key or the public key. */
	@Test
	public void packetsSplitAcrossReadsDecodeInOrder() {
		PacketCodec sender = new PacketCodec();
		PacketCodec receiver = new PacketCodec();
		sender.key[0] = 7;
		receiver.key[0] = 7;
		byte[] a = encode(sender, 0x3040041, (short) -1, "hello".getBytes());
		byte[] b = encode(sender, 0x1040001, (short) 1, "world!".getBytes());
		byte[] stream = new byte[a.length + b.length];
		System.arraycopy(a, 0, stream, 0, a.length);
		System.arraycopy(b, 0, stream, a.length, b.length);

		PacketHeader header = new PacketHeader();
		assertNull(receiver.decodePacket(header, stream, 30));
		byte[] rest = new byte[stream.length - 30];
		System.arraycopy(stream, 30, rest, 0, rest.length);
		assertArrayEquals("hello".getBytes(), receiver.decodePacket(header, rest, rest.length));
		assertEquals(0x3040041, header.command);
		assertArrayEquals("world!".getBytes(), receiver.decodePacket(header, null, 0));
		assertEquals(0x1040001, header.command);
		assertNull(receiver.decodePacket(header, null, 0));
	}
}

/*
 * Asks a lookup server for a main server's address over a short-lived TCP socket. lookup builds a
 * request with buildRequest, reads replies through PacketCodec until a packet with command
 * 0x01030003 decodes, and turns its body into a ServerAddress with processResponse. The request
 * carries the public key index from Encrypt and, when given, a list of IPv4 addresses to avoid.
 * lookup returns null when the stream ends without a matching reply, or when the reply code is
 * nonzero or lists no ports. Exceptions reach the caller after the streams and socket are closed.
 */
package com.zenronex.ikk.net.bus;

import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.encrypt.Encrypt;
import com.zenronex.ikk.net.protocol.parse.SimpleProtocolReader;

import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class ServerLocator {
	private static final String TAG = "j";
	private static final short[] PORTS = new short[] {
		80,
		8080
	};
	/**
	 * Static, so port alternation is shared by all instances: successive lookups use 80, 8080, 80
	 * and so on.
	 */
	private static int portIndex = 0;
	private short pubKeyIdx = 0;
	private PacketCodec codec;
	
	public ServerLocator() {
		codec = new PacketCodec();
		Encrypt encrpt = new Encrypt();
		pubKeyIdx = encrpt.GetPubKeyIdx();
	}

	/**
	 * 从通信机获取主站地址
	 * @param	avoidIps 	在获取主站地址时要求避免的ip地址列表
	 */
	public ServerAddress lookup(List<String> avoidIps) throws Exception {
		short port = PORTS[portIndex++ % 2];
		String host = AppConfig.isOnline ? "203.0.113.10" : "lbs.example";

		Socket s = null;
		DataOutputStream out = null;
		InputStream in = null;
		ServerAddress addr = null;
		
		try {
			log("connecting host=" + host + " port=" + port + "...");
			PacketHeader header = new PacketHeader();
			InetAddress address = InetAddress.getByName(host);
			s = new Socket(address, port);
			// With a 10-second read timeout, a silent server makes read throw
			// SocketTimeoutException instead of blocking forever.
			s.setSoTimeout(10 * 1000);
			log("create socket");
			
			out = new DataOutputStream(s.getOutputStream());
			in = s.getInputStream();
			log("get socket out and in stream");

			byte[] cmdBuf = buildRequest(avoidIps);
			out.write(cmdBuf);
			log("write command to server for get ip and prot");
			// 获取服务器地址
			byte[] buf = new byte[8192];
			int len = 0;

			// read returns -1 at end of stream, which ends the loop. The same header object goes
			// to every decode call, and its command is tested after each one.
			len = in.read(buf);
			while (len > 0) {
				byte[] packet = codec.decodePacket(header, buf, len);
				if (packet != null && header.command == 0x01030003) {
					addr = processResponse(header, packet, packet.length);
					log("process server result paket");
					
					break;
				}
				len = in.read(buf);
			}
			
			log("process server result paket succeed");
		} catch (Exception ex) {
			throw ex;

		} finally {
			// Each close failure is printed and ignored, so every resource still gets its close
			// attempt.
			closeQuietly(out);
			closeQuietly(in);
			closeQuietly(s);
		}

		return addr;
	}

	/**
	 * @param	avoidIps 	在获取主站地址时要求避免的ip地址列表
	 * @return 编码后的请求包
	 */
	private byte[] buildRequest(List<String> avoidIps) {
		PacketHeader header = new PacketHeader();
		header.command = 0x01030003;
		header.version = 1;
		header.keyIdx = pubKeyIdx;

		ByteBuffer byteBuffer = null;
		byte[] ipPortBuf = encodeAddresses(avoidIps);
		
		// Body layout: a 2-byte count, 4 bytes per address, a zero byte, int 5 and long 0. The
		// extra 15 bytes are 2+1+4+8, so two addresses give an 8+15 = 23-byte body.
		if (ipPortBuf != null && avoidIps != null && avoidIps.size() > 0) {
			byteBuffer = ByteBuffer.allocate(ipPortBuf.length + 15);
			byteBuffer.putShort((short) avoidIps.size());
			byteBuffer.put(ipPortBuf);
			byteBuffer.put((byte) 0);
			byteBuffer.putInt(5);
			byteBuffer.putLong(0);
			byteBuffer.flip();
		}

		ByteBuffer sendBuf;
		if (byteBuffer == null) {
			// With no addresses to avoid, or if encoding failed, the packet has an empty body.
			sendBuf = codec.encodePacket(header, null, 0);
		} else {
			byte[] bytes = byteBuffer.array();
			sendBuf = codec.encodePacket(header, bytes, bytes.length);
		}

		sendBuf.flip();
		return sendBuf.array();
	}

	private ServerAddress processResponse(PacketHeader header, final byte[] packet, final int packetLength) {
		log("processPaket ...");
		String ipAddr = null;
		int rspCode = -1;
		ArrayList<Integer> ports = new ArrayList<Integer>();

		SimpleProtocolReader reader = new SimpleProtocolReader(packet, 0, packetLength);
		// The body starts with a 4-byte response code, and only code 0 is followed by an IP
		// address and a count-prefixed port list.
		rspCode = reader.readInt();
		if (rspCode == 0) {
			ipAddr = reader.readIpAddress();
			short portNum = reader.readShort();
			for (int i = 0; i < portNum; i++) {
				// Masking reads each port as unsigned, so a raw short of -1 becomes 65535 rather
				// than a negative port.
				ports.add(reader.readShort() & 0xFFFF);
			}
			log("processPaket rspCode:" + rspCode + " ipAddr:" + ipAddr + " portNum:"
					+ portNum + " ports:" + ports);

			// A reply with zero ports falls through to the null return like an error code.
			if (ports.size() > 0) return new ServerAddress(ipAddr, ports);
		}

		log("processPaket rspCode:" + rspCode);
		return null;
	}

	/**
	 * Encodes the ip addresses into a byte array.
	 *
	 * @param avoidIps ip list
	 * @return byte array
	 */
	private byte[] encodeAddresses(List<String> avoidIps) {
		if (avoidIps == null || avoidIps.size() <= 0) return null;
		
		try {
			ByteBuffer buffer = ByteBuffer.allocate(avoidIps.size() * 4);
			for (String ip : avoidIps) {
				String[] splits = ip.split("\\.");
				// Values above 255 wrap through the byte cast, so 300 becomes 44.
				buffer.put((byte) Integer.parseInt(splits[0]));
				buffer.put((byte) Integer.parseInt(splits[1]));
				buffer.put((byte) Integer.parseInt(splits[2]));
				buffer.put((byte) Integer.parseInt(splits[3]));
			}
			buffer.flip();

			return buffer.array();
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	private void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private void closeQuietly(Socket item) {
		if (item != null) {
			try {
				item.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * The body is empty, so every message passed here is discarded, though callers still build the
	 * strings.
	 */
	private void log(String msg) {
	}
}

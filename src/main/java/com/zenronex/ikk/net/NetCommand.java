/*
 * Builds binary request packets for a session protocol and hands each one to a connection to send.
 * Every sender fills a PacketHeader with a command code and, except sendLogin, the session id from
 * sourceId. It then writes a payload into a ByteBuffer in big-endian order (the ByteBuffer
 * default), with strings as default-charset bytes followed by a zero byte. Most packets go through
 * the CkppConnection given to setCallback, which must be set before sending; sendMediaData and
 * sendMediaControl use the MediaRoomConnection singleton instead. The int returned is the
 * connection's send result, or a local code for rejected input or caught exceptions.
 */
package com.zenronex.ikk.net;

import android.text.TextUtils;
import android.util.Log;

import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.bean.PlayRecord;
import com.zenronex.ikk.bean.ReportPacket;
import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.net.message.CourseManager;
import com.zenronex.ikk.net.bus.CkppConnection;
import com.zenronex.ikk.net.bus.PacketHeader;
import com.zenronex.ikk.net.bus.ProtocolConfig;
import com.zenronex.ikk.net.ckpp.mediaroom.MediaRoomConnection;
import com.zenronex.ikk.utils.ValidationUtils;
import com.zenronex.ikk.utils.Md5Util;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

public class NetCommand {
	/**
	 * Created eagerly and shared by all callers, so callback, sourceId and sequence are
	 * process-wide state.
	 */
	private static NetCommand instance = new NetCommand();

	/**
	 * With this null, sendAddressRequest returns -1 and sendTokenRefresh returns 0. sendCommand,
	 * sendIntValue, sendUploadedAvatar and sendLongValue return -2 through their catch, and the
	 * remaining senders throw.
	 */
	private CkppConnection callback = null;

	/**
	 * Copied into each header's sessionTime and into some payloads; if it is set to null, the
	 * payload writers that call longValue throw.
	 */
	public Long sourceId = 0L;

	/**
	 * Written into each media data packet and then incremented; it is never reset here.
	 */
	int sequence = 0;

	private NetCommand() {
		Log.v("net", "new NetCommand");
	}

	public static NetCommand getInstance() {
		return instance;
	}

	public void setCallback(CkppConnection connection) {
		this.callback = connection;
	}

	public void setSourceId(Long id) {
		sourceId = id;
	}

	public int sendLogin(String account, String password, byte loginType) {
		// Locks on the class, so concurrent logins are built and sent one at a time.
		synchronized (NetCommand.class) {
			// A null or empty account or password returns -1 with nothing sent.
			if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
				return -1;
			}

			PacketHeader header = new PacketHeader();
			header.command = 0x01040004;
			// Unlike the other senders, login sets keyIdx to -1 and leaves sessionTime unset.
			header.keyIdx = -1;

			byte accountFlag;

			// The size assumes a 32-byte hash string: the flag, two zero separators, the login
			// type and the hash make 1 + 1 + 1 + 1 + 32 = 36, which is 34 + 1 + 1. The account and
			// password bytes are added to that.
			ByteBuffer buffer = ByteBuffer.allocate(34 + account.getBytes().length + 1 + 1 + password.getBytes().length);
			// 1 when the account is not made of digits only
			if (!ValidationUtils.isDigitsOnly(account)) {
				accountFlag = 1;
			} else {
				accountFlag = 0;
			}

			buffer.put(accountFlag);
			buffer.put(account.getBytes());
			buffer.put(((byte) 0));
			buffer.put(this.hashPassword(password).getBytes());
			buffer.put(loginType);
			buffer.put(((byte) 0));
			buffer.put(password.getBytes());
			((Buffer) buffer).flip();
			return this.callback.send(header, buffer.array(), buffer.array().length);
		}
	}

	// MD5 of the password (hashed first unless it already has 32 characters) followed by the protocol key
	private String hashPassword(String password) {
		// The password string goes first and the protocol key follows it; the whole 48-byte array
		// is hashed, so any bytes left unfilled are hashed as zeros.
		ByteBuffer buffer = ByteBuffer.allocate(48);
		// A 32-character input is used as is, so callers may pass either the plain password or a
		// 32-character pre-hashed form.
		if (password.length() != 32) {
			password = Md5Util.md5Hex(password.getBytes());
		}

		buffer.put(password.getBytes());
		buffer.put(ProtocolConfig.secretKey);
		return Md5Util.md5Hex(buffer.array());
	}

	public int sendCommand(int command) {
		try {
			PacketHeader header = new PacketHeader();
			header.command = command;
			// Header-only packet: the payload is null with length 0.
			header.sessionTime = this.sourceId;
			return this.callback.send(header, null, 0);
		} catch (Exception e) {
			e.printStackTrace();
			return -2;
		}
	}

	public int sendPacket(ReportPacket packet) {
		PacketHeader header = new PacketHeader();
		header.command = 50397188;
		header.sessionTime = this.sourceId;
		byte[] data = packet.toBytes();
		return this.callback.send(header, data, data.length);
	}

	public int sendAddressRequest(long first, long second, long third) {
		PacketHeader header = new PacketHeader();
		header.command = 67371105;
		header.sessionTime = this.sourceId;
		// The fields fill 40 of the 48 bytes (three longs, a short, an int, two bytes and a long).
		// array() returns the whole backing array regardless of flip, so 48 bytes are sent with
		// the last 8 zero.
		ByteBuffer buffer = ByteBuffer.allocate(48);
		buffer.putLong(first);
		buffer.putLong(second);
		buffer.putLong(third);
		buffer.putShort(((short) 0));
		buffer.putInt(0);
		buffer.put(((byte) 0));
		buffer.put(((byte) 0));
		buffer.putLong(0);
		((Buffer) buffer).flip();
		return this.callback == null ? -1
				: this.callback.send(header, buffer.array(), buffer.array().length);
	}

	public int sendRoomChat(String content, String name) {
		PacketHeader header = new PacketHeader();
		header.command = 67371170;
		header.sessionTime = this.sourceId;
		String style = "ft=宋体|cr=0|hi=9|bd=0|it=0|ul=0";
		// A null or empty name sends the plain style; otherwise a name field is appended.
		if (!TextUtils.isEmpty(name)) {
			style = "ft=宋体|cr=0|hi=9|bd=0|it=0|ul=0|name=" + name;
		}

		// Two zero-terminated strings plus 8 bytes for the time long and 4 for the seconds int.
		ByteBuffer buffer = ByteBuffer.allocate(style.getBytes().length + 1 + content
				.getBytes().length + 1 + 8 + 4);
		buffer.putLong(CourseManager.getInstance().getCurrentTime());
		// Wall-clock time in whole seconds, truncated to an int.
		buffer.putInt(((int) (System.currentTimeMillis() / 1000)));
		buffer.put(style.getBytes());
		buffer.put(((byte) 0));
		buffer.put(content.getBytes());
		buffer.put(((byte) 0));
		((Buffer) buffer).flip();
		return this.callback.send(header, buffer.array(), buffer.array().length);
	}

	public int sendAuthToken(long first, long second, long third) {
		PacketHeader header = new PacketHeader();
		header.command = 67371106;
		header.sessionTime = this.sourceId;
		// There is no null check here, so this requires getSession2() to return a record whose
		// play URL is not null.
		PlayRecord record = IkkApp.initCache().getSession2();
		byte[] playUrl = record.getPlayUrl().getBytes();
		int playState = record.getPlayState();
		// The fixed bytes total 43, which is what 1 + 32 + 4 + 4 + 1 + 1 adds up to: three longs
		// (24), playState (4), one flag byte, a zero long (8), the flags int (4) and two zero
		// terminators. The URL and version bytes are added to that.
		ByteBuffer buffer = ByteBuffer.allocate(playUrl.length + 1 + 32 + 4 + 4 + 1
				+ AppConfig.appVersion.getBytes().length + 1);
		buffer.putLong(first);
		buffer.putLong(second);
		buffer.putLong(third);
		buffer.put(playUrl, 0, playUrl.length);
		buffer.put(((byte) 0));
		buffer.putInt(playState);
		// The top byte of PROTOCOL_FLAGS; the full int is written again two fields later.
		buffer.put(((byte) (ProtocolConfig.PROTOCOL_FLAGS >> 24)));
		buffer.putLong(0);
		buffer.putInt(ProtocolConfig.PROTOCOL_FLAGS);
		buffer.put(AppConfig.appVersion.getBytes());
		buffer.put(((byte) 0));
		((Buffer) buffer).flip();
		return this.callback
				.send(header, buffer.array(), buffer.array().length);
	}

	public int sendTokenRefresh(long first, long second, long third) {
		if (this.callback == null) {
			return 0;
		} else {
			// Falls back to an empty URL when there is no record or its URL is empty. In that case
			// the packet is 25 bytes: three longs and a lone zero terminator.
			String playUrl = "";
			if (IkkApp.initCache().getSession2() != null) {
				playUrl = IkkApp.initCache().getSession2().getPlayUrl();
				if (TextUtils.isEmpty(playUrl)) {
					playUrl = "";
				}
			}

			PacketHeader header = new PacketHeader();
			header.command = 67371110;
			header.sessionTime = this.sourceId;
			byte[] urlBytes = playUrl.getBytes();
			ByteBuffer buffer = ByteBuffer.allocate(urlBytes.length + 1 + 24);
			buffer.putLong(first);
			buffer.putLong(second);
			buffer.putLong(third);
			buffer.put(urlBytes, 0, urlBytes.length);
			buffer.put(((byte) 0));
			((Buffer) buffer).flip();
			return this.callback
					.send(header, buffer.array(), buffer.array().length);
		}
	}

	public int sendWithCommand(long first, long second, long third, int command) {
		PacketHeader header = new PacketHeader();
		header.command = command;
		header.sessionTime = this.sourceId;
		// A generic payload of three longs for whatever command code the caller passes.
		ByteBuffer buffer = ByteBuffer.allocate(24);
		buffer.putLong(first);
		buffer.putLong(second);
		buffer.putLong(third);
		((Buffer) buffer).flip();
		return this.callback.send(header, buffer.array(), buffer.array().length);
	}

	public int sendRaiseHand() {
		PacketHeader header = new PacketHeader();
		header.command = 67371125;
		header.sessionTime = this.sourceId;
		ByteBuffer buffer = ByteBuffer.allocate(24);
		// The payload is the course's current, start and end time; sendReset sends the same
		// payload under another command code.
		CourseManager courseManager = CourseManager.getInstance();
		buffer.putLong(courseManager.getCurrentTime());
		buffer.putLong(courseManager.getStartTime());
		buffer.putLong(courseManager.getEndTime());
		((Buffer) buffer).flip();
		return this.callback.send(header, buffer.array(), buffer.array().length);
	}

	public int sendReset() {
		PacketHeader header = new PacketHeader();
		header.command = 67371126;
		header.sessionTime = this.sourceId;
		ByteBuffer buffer = ByteBuffer.allocate(24);
		CourseManager courseManager = CourseManager.getInstance();
		buffer.putLong(courseManager.getCurrentTime());
		buffer.putLong(courseManager.getStartTime());
		buffer.putLong(courseManager.getEndTime());
		((Buffer) buffer).flip();
		return this.callback.send(header, buffer.array(), buffer.array().length);
	}

	public int sendMediaData(byte[] data, int length, int type) {
		PacketHeader header = new PacketHeader();
		header.command = 67436592;
		// Media packets take keyIdx from ProtocolConfig.sequence and a zero timestamp.
		header.keyIdx = ProtocolConfig.sequence;
		header.timestamp = 0;
		header.sessionTime = this.sourceId;
		// The 29 fixed bytes are the time long (8), the constant 3 (4), seconds (4), the sequence
		// (4), one byte, the type (4) and the length (4). length must not exceed data.length, or
		// put throws.
		ByteBuffer buffer = ByteBuffer.allocate(length + 25 + 4);
		buffer.putLong(CourseManager.getInstance().getCurrentTime());
		buffer.putInt(3);
		buffer.putInt(((int) (System.currentTimeMillis() / 1000)));
		// Post-increment: the packet carries the value before the increment, so the first media
		// packet carries 0.
		int current = this.sequence;
		this.sequence = current + 1;
		buffer.putInt(current);
		buffer.put(((byte) 1));
		buffer.putInt(type);
		buffer.putInt(length);
		buffer.put(data, 0, length);
		((Buffer) buffer).flip();
		return MediaRoomConnection.getInstance().send(header, buffer.array(),
				buffer.array().length);
	}

	public int sendMediaControl(byte control) {
		PacketHeader header = new PacketHeader();
		header.command = 67436577;
		header.keyIdx = ProtocolConfig.sequence;
		header.timestamp = 0;
		header.sessionTime = this.sourceId;
		ByteBuffer buffer = ByteBuffer.allocate(1);
		buffer.put(control);
		((Buffer) buffer).flip();
		return MediaRoomConnection.getInstance()
				.send(header, buffer.array(), buffer.array().length);
	}

	public int sendRoomJoin(long first, long second) {
		PacketHeader header = new PacketHeader();
		header.command = 67371030;
		header.sessionTime = this.sourceId;
		ByteBuffer buffer = ByteBuffer.allocate(16);
		buffer.putLong(first);
		buffer.putLong(second);
		((Buffer) buffer).flip();
		return this.callback.send(header, buffer.array(), buffer.array().length);
	}

	public int sendFlag(long first, long second) {
		PacketHeader header = new PacketHeader();
		header.command = 67371029;
		header.sessionTime = this.sourceId;
		// 19 bytes are a zero byte, the short 1 and two longs; second is written before first, the
		// reverse of the parameter order.
		ByteBuffer buffer = ByteBuffer.allocate(19);
		buffer.put(((byte) 0));
		buffer.putShort(((short) 1));
		buffer.putLong(second);
		buffer.putLong(first);
		((Buffer) buffer).flip();
		return this.callback.send(header, buffer.array(), buffer.array().length);
	}

	public int sendAckA() {
		PacketHeader header = new PacketHeader();
		header.command = 67371078;
		header.sessionTime = this.sourceId;
		ByteBuffer buffer = ByteBuffer.allocate(8);
		// The payload is only the session id; sendAckB sends the same payload under another
		// command code.
		buffer.putLong(this.sourceId.longValue());
		((Buffer) buffer).flip();
		return this.callback.send(header, buffer.array(), buffer.array().length);
	}

	public int sendAckB() {
		PacketHeader header = new PacketHeader();
		header.command = 67371076;
		header.sessionTime = this.sourceId;
		ByteBuffer buffer = ByteBuffer.allocate(8);
		buffer.putLong(this.sourceId.longValue());
		((Buffer) buffer).flip();
		return this.callback.send(header, buffer.array(), buffer.array().length);
	}

	public int sendStateUpdate(byte flag, int value, long first, long second, long third) {
		PacketHeader header = new PacketHeader();
		header.command = 67371086;
		header.sessionTime = this.sourceId;
		// 37 bytes are four longs, a flag and an int; the longs go in as third, first, second and
		// then the session id.
		ByteBuffer buffer = ByteBuffer.allocate(37);
		buffer.putLong(third);
		buffer.putLong(first);
		buffer.putLong(second);
		buffer.putLong(this.sourceId.longValue());
		buffer.put(flag);
		buffer.putInt(value);
		((Buffer) buffer).flip();
		return this.callback.send(header, buffer.array(), buffer.array().length);
	}

	public int sendShortList(long first, long second, ArrayList<Short> values) {
		PacketHeader header = new PacketHeader();
		header.command = 67371181;
		header.sessionTime = this.sourceId;
		// Two longs and a short count make 18 bytes, and each value adds 2. The count is cast to
		// short, so a list of 40000 entries would write -25536.
		ByteBuffer buffer = ByteBuffer.allocate(values.size() * 2 + 18);
		buffer.putLong(first);
		buffer.putLong(second);
		buffer.putShort(((short) values.size()));
		Iterator iterator = values.iterator();
		while (iterator.hasNext()) {
			buffer.putShort(((Short) iterator.next()).shortValue());
		}

		((Buffer) buffer).flip();
		int code = this.callback.send(header, buffer.array(),
				buffer.array().length);
		System.out.println("code:" + code);
		return code;
	}

	public int sendFlag(long first, long second, byte flag) {
		PacketHeader header = new PacketHeader();
		header.command = 67371080;
		header.sessionTime = this.sourceId;
		// 25 bytes are first, second, the session id and the flag.
		ByteBuffer buffer = ByteBuffer.allocate(25);
		buffer.putLong(first);
		buffer.putLong(second);
		buffer.putLong(this.sourceId.longValue());
		buffer.put(flag);
		((Buffer) buffer).flip();
		return this.callback.send(header, buffer.array(), buffer.array().length);
	}

	public int sendIntValue(int command, int value) {
		try {
			PacketHeader header = new PacketHeader();
			header.command = command;
			header.sessionTime = this.sourceId;
			System.out.println("source:" + this.sourceId);
			ByteBuffer buffer = ByteBuffer.allocate(4);
			buffer.putInt(value);
			((Buffer) buffer).flip();
			// The length is fixed at 4, the size of the int payload.
			return this.callback.send(header, buffer.array(), 4);
		} catch (Exception e) {
			e.printStackTrace();
			return -2;
		}
	}

	public int sendUploadedAvatar() {
		try {
			PacketHeader header = new PacketHeader();
			header.command = 50397194;
			header.sessionTime = this.sourceId;
			ByteBuffer buffer = ByteBuffer.allocate(4);
			// The payload is always the int -1.
			buffer.putInt(-1);
			((Buffer) buffer).flip();
			return this.callback.send(header, buffer.array(), 4);
		} catch (Exception e) {
			e.printStackTrace();
			return -2;
		}
	}

	public int sendStaffQuery(long first, long second, long third, String text) {
		PacketHeader header = new PacketHeader();
		header.command = 67371203;
		header.sessionTime = this.sourceId;
		// 26 bytes are three longs (24), the constant byte 1 and the zero terminator; the text
		// bytes are added to that.
		ByteBuffer buffer = ByteBuffer.allocate(26 + text.getBytes().length);
		buffer.putLong(first);
		buffer.putLong(second);
		buffer.put(((byte) 1));
		buffer.putLong(third);
		buffer.put(text.getBytes());
		buffer.put(((byte) 0));
		((Buffer) buffer).flip();
		int code = this.callback.send(header, buffer.array(),
				buffer.array().length);
		System.out.println(code + ":" + "获取学校客服人员");
		return code;
	}

	public int sendChat(long first, long second, long third, long timestamp, String message) {
		PacketHeader header = new PacketHeader();
		header.command = 50593857;
		header.sessionTime = this.sourceId;
		// The caller's timestamp goes both into the header and into the payload as its fourth
		// long.
		header.timestamp = timestamp;
		// The 52 fixed bytes are five longs (40), the seconds int (4) and a zero long (8). Each of
		// the two strings adds its bytes plus one zero terminator.
		ByteBuffer buffer = ByteBuffer.allocate("ft=宋体|cr=0|hi=9|bd=0|it=0|ul=0"
				.getBytes().length + 52 + 1 + message.getBytes().length + 1);
		buffer.putLong(first);
		buffer.putLong(second);
		buffer.putLong(this.sourceId.longValue());
		buffer.putLong(timestamp);
		buffer.putLong(third);
		buffer.putInt(((int) (System.currentTimeMillis() / 1000)));
		buffer.putLong(0);
		buffer.put("ft=宋体|cr=0|hi=9|bd=0|it=0|ul=0".getBytes());
		buffer.put(((byte) 0));
		buffer.put(message.getBytes());
		buffer.put(((byte) 0));
		((Buffer) buffer).flip();
		buffer.array();
		return this.callback.send(header, buffer.array(), buffer.array().length);
	}

	public int sendSequenced(long first, Long second, long third, short sequenceNumber) {
		PacketHeader header = new PacketHeader();
		header.command = 50593858;
		header.sessionTime = this.sourceId;
		// 26 bytes are three longs and the sequence short.
		ByteBuffer buffer = ByteBuffer.allocate(26);
		buffer.putLong(first);
		// second is unboxed, so passing null throws NullPointerException.
		buffer.putLong(second.longValue());
		buffer.putLong(third);
		buffer.putShort(sequenceNumber);
		((Buffer) buffer).flip();
		return this.callback.send(header, buffer.array(), buffer.array().length);
	}

	public int sendLongValue(int command, long value) {
		try {
			PacketHeader header = new PacketHeader();
			header.command = command;
			header.sessionTime = this.sourceId;
			ByteBuffer buffer = ByteBuffer.allocate(8);
			buffer.putLong(value);
			((Buffer) buffer).flip();
			// The length is fixed at 8, the size of the long payload.
			return this.callback.send(header, buffer.array(), 8);
		} catch (Exception e) {
			e.printStackTrace();
			return -2;
		}
	}
}

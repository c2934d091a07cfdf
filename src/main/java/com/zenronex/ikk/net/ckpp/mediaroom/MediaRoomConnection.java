/*
 * Singleton socket connection to the media-room server. connect stores the class, course and sid
 * values, and handshake sends them in a 29-byte body along with the session id from the app cache.
 * Each incoming packet is parsed by its command. Audio packets go straight to the AudioMixer
 * singleton and stop there. Other commands are packed into a map and passed to every NetCallback
 * in handlers, which is guarded by its own lock.
 */
package com.zenronex.ikk.net.ckpp.mediaroom;

import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.listener.DataCallback;
import com.zenronex.ikk.listener.NetCallback;
import com.zenronex.ikk.live.audiohandler.AudioMixer;
import com.zenronex.ikk.net.ProtocolParser;
import com.zenronex.ikk.net.bus.CkppConnection;
import com.zenronex.ikk.net.bus.PacketHeader;
import com.zenronex.ikk.net.bus.ProtocolConfig;
import com.zenronex.ikk.net.message.AudioMediaPacket;
import com.zenronex.ikk.utils.Logger;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

public class MediaRoomConnection extends CkppConnection {

	private static volatile MediaRoomConnection instance;

	/**
	 * This is double-checked locking, and the volatile field keeps another thread from seeing a
	 * partly built instance.
	 */
	public static MediaRoomConnection getInstance(){
		if(null == instance){
			synchronized(MediaRoomConnection.class){
				if(null == instance){
					instance = new MediaRoomConnection();
				}
			}
		}
		return instance;
	}

	private HashMap<Integer, NetCallback> handlers = new HashMap<Integer, NetCallback>();

	private HashMap<Integer, DataCallback> errorHandlers = new HashMap<Integer, DataCallback>();

	private MediaRoomConnection() {
	}

	/**
	 * A second call with the same id replaces the earlier handler, and the result is always 1.
	 */
	public int addHandler(Integer id, NetCallback handler) {
		synchronized (handlers) {
			handlers.put(id, handler);
		}
		return 1;
	}

	public int removeHandler(Integer id) {
		synchronized (handlers) {
			handlers.remove(id);
		}
		return 1;
	}

	@Override
	protected void onStatus(int status, String msg) {
		Iterator<Integer> handlerIte = errorHandlers.keySet().iterator();
		int k;
		while (handlerIte.hasNext()) {
			k = handlerIte.next();
			DataCallback cb = errorHandlers.get(k);
			if (cb != null) {
				cb.onData(status, msg);
			}
		}
	}

	private long sid;
	private long courseId;
	private long classId;

	/**
	 * handshake builds its body from these fields, so they are set before connecting.
	 */
	public void connect(String address, int port, long classId, long courseId, long sid) throws IOException {
		this.classId = classId;
		this.sid = sid;
		this.courseId = courseId;
		connect(address, port);
	}

	@Override
	public int handshake() {
		Logger.info(TAG5, "连接媒体传输服务教室");
		PacketHeader header = new PacketHeader();
		header.command = 67436576;
		header.sessionTime = IkkApp.initCache().getSessionId();
		header.keyIdx = ProtocolConfig.sequence;

		// 29 bytes are classId, courseId and sid as three 8-byte longs, then one byte, then a
		// 4-byte int: 24 + 1 + 4 = 29. The field order must not change.
		ByteBuffer buffer = ByteBuffer.allocate(29);
		buffer.putLong(classId);
		buffer.putLong(courseId);
		buffer.putLong(sid);
		buffer.put((byte)0xF);
		buffer.putInt(ProtocolConfig.PROTOCOL_FLAGS);
		((Buffer) buffer).flip();
		// array() returns the whole 29-byte backing array, so the full body is sent whatever the
		// buffer position.
		return send(header, buffer.array(), buffer.array().length);
	}

	@Override
	protected void onDataReceived(PacketHeader header, byte[] data, int size) {
		// resultData holds the parsed record for the known commands, and SHeader always holds the
		// header. Any other command reaches the handlers with only SHeader.
		Hashtable<String, Object> dataMap = new Hashtable<String, Object>();
		switch (header.command) {
			case 67436576:
				dataMap.put("resultData", ProtocolParser.parseProgressRecord(header, data, size));
				break;
			case 67436592:
				AudioMediaPacket packet = ProtocolParser.parseNotifyRecord(header, data, size);
				if (packet != null) {
					AudioMixer mixer = AudioMixer.getInstance();
					// The first audio packet that arrives while the mixer is idle switches
					// playback on.
					if (!mixer.isPlaying()) {
						mixer.setPlaying(true);
					}
					mixer.onAudioPacket(packet);
				}
				break;
			case 67436593:
			case 67436595:
				dataMap.put("resultData", ProtocolParser.parseBlockRecord(header, data, size));
				break;
			default:
				break;
		}
		// Audio packets go only to the mixer and never reach the NetCallback handlers.
		if (header.command == 67436592) {
			return;
		}
		// The try wraps the whole loop, so an exception from one callback is logged and the
		// handlers after it miss this packet.
		try {
			dataMap.put("SHeader", header);
			synchronized (handlers) {
				int k;
				Iterator<Integer> handlerIte = handlers.keySet().iterator();
				while (handlerIte.hasNext()) {
					k = handlerIte.next();
					NetCallback cb = handlers.get(k);
					if (cb != null) {
						cb.ansnet(data, header.command, dataMap);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.info("new", "CNetMT Error cmd=" + header.command);
		}
	}

	private static final String TAG5 = "a";

}

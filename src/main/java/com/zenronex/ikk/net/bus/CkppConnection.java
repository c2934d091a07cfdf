/*
 * Manages one TCP socket to a server, with reader, writer and heartbeat threads sharing its
 * streams and the closing flag. connect opens the socket, runs the subclass handshake on the
 * caller's thread, then starts the heartbeat, writer and reader threads. send encodes a packet
 * with codec and queues it in pendingWrites for the writer, and the reader feeds received bytes to
 * codec and hands each complete packet to onDataReceived. Failures and close both end in
 * closeStreams, which sets closing and nulls the streams, so reset must clear closing and renew
 * the codec before the object is connected again.
 */
package com.zenronex.ikk.net.bus;

import com.zenronex.ikk.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public abstract class CkppConnection implements Runnable {

	private Socket socket;
	private InputStream inputStream;
	private OutputStream outputStream;
	/**
	 * Set by close and closeStreams and read by all three threads; once true, the read loop, send,
	 * the writer and the heartbeat all stop until reset clears it.
	 */
	private boolean closing = false;
	/**
	 * 
	 * 待发送的流水
	 */
	private ArrayList<ByteBuffer> pendingWrites = new ArrayList<ByteBuffer>();
	private Thread connectionThread;
	private WriterThread writerThread;

	private ConnectCallback listener;
	private boolean enabled = true;

	private final static String TAG = CkppConnection.class.getSimpleName();
	protected PacketCodec codec = new PacketCodec();

	public CkppConnection() {
		super();

		closing = false;
	}

	/**
	 * 重置链接<br/>
	 * 重置各种状态
	 */
	public void reset() {
		closeStreams();
		closing = false;
		codec = new PacketCodec();
	}

	public void setListener(ConnectCallback listener) {
		this.listener = listener;
	}

	public boolean isConnected() {
		try {
			// closeStreams sets socket to null, which is what makes this false after a close.
			return (socket != null && socket.isConnected());
		} catch (Exception e) {
		}
		return false;
	}

	public void close() {
		closing = true;

		// Wakes a writer thread blocked in wait so it rechecks closing and exits.
		synchronized (this.pendingWrites) {
			this.pendingWrites.notifyAll();
		}

		closeStreams();
		onStatus(2, "链接关闭中...");
		if (listener != null)
			listener.onSuccess();
	}

	public synchronized void connect(String host, int port) throws IOException {
		if (isConnected())
			return;

		final InetSocketAddress address = new InetSocketAddress(host, port);

		try {

			log("init connecetion ... ");
			log("host :" + host + " port:" + port);

			socket = new Socket();
			// A timeout of 0 makes reads block with no limit; the 5000 ms below bounds only the
			// connect itself.
			socket.setSoTimeout(0);
			socket.connect(address, 5000);

			inputStream = socket.getInputStream();
			outputStream = socket.getOutputStream();

			// 握手
			handshake();

			// 启动心跳
			startHeartBeat();

			// 启动发送线程
			{

				if (writerThread != null) {
					log("Ck send Thread is runing must interrupt...");

					writerThread.interrupt();
				}
				log("Ck send Thread staring...");
				this.writerThread = new WriterThread();
				writerThread.start();

			}

			// 启动链接线程
			{
				log("CkConncetionThread starting...");

				if (connectionThread != null) {
					log("CkConncetionThread is runing must interrupt...");

					connectionThread.interrupt();
				}

				connectionThread = new Thread(this);
				connectionThread.setName("CkConncetionThread ： "
						+ threadCounter++);
				connectionThread.start();

			}

		} catch (IOException e) {
			closeStreams();
			throw e;
		}
		onStatus(4, "链接服务器成功");
	}

	protected abstract void onStatus(int status, String msg);

	protected abstract int handshake();

	protected abstract void onDataReceived(PacketHeader header, byte[] data,
			int DataLength);

	private static int threadCounter = 0;

	@Override
	public void run() {

		// 读取线程
		{
			int readBytes;
			byte readBuffer[] = new byte[1024 * 64];
			try {
				log("CkConncetionThread runing...");

				do {
					if (inputStream == null || closing) {
						onStatus(1, "链接关闭成功");
						return;
					}

					// Blocks until data arrives; one read fills at most 64 KiB and may hold part
					// of a packet or several packets.
					readBytes = inputStream.read(readBuffer);

					// 链接关闭
					if (readBytes == -1) {
						onStatus(1, "链接关闭成功");
						return;
					}
					byte[] packet;
					PacketHeader header = new PacketHeader();

					try {
						// The first call passes the new bytes; later calls with null and 0 fetch
						// further packets from the same data until null comes back.
						packet = codec.decodePacket(header, readBuffer,
								readBytes);
					} catch (Exception e) {
						packet = codec.decodePacket(header, null, 0);
						e.printStackTrace();
					}

					// 逐个处理已解码出的数据包
					while (packet != null) {

						try {
							// A failing handler is logged and skipped so one bad packet does not
							// end the read loop.
							onDataReceived(header, packet, packet.length);
						} catch (Exception e) {
							Logger.error(TAG, "处理接收的数据失败");
							e.printStackTrace();
						}

						packet = codec.decodePacket(header, null, 0);
					}

				} while (true);

			} catch (Exception e) {
				// When close shut the socket, the resulting exception is expected and the thread
				// ends without reporting a failure.
				if (closing)
					return;

				e.printStackTrace();

				closeStreams();
				if (listener != null)
					listener.onFailure(e);

				onStatus(3, "链接异常关闭了");

			} finally {
				closeStreams();
				log("CkConncetionThread stop");
			}
		}
	}

	/**
	 * 发送数据
	 * 
	 * @param data
	 *            发送数据
	 * @param dataLength
	 *            数据长度
	 * @return 发送数据长度 -1:表示出错 -2 数据错误
	 */
	public int send(PacketHeader header, byte[] data, int dataLength) {
		// Null data is accepted only for a header-only packet, as the heartbeat sends with length
		// 0.
		if (data == null && dataLength > 0)
			return -2;
		try {
			if (closing || !isConnected()) {

				closeStreams();
				if (listener != null)
					listener.onFailure(null);

				return -1;
			}
			ByteBuffer packet = codec.encodePacket(header, data, dataLength);
			// flip prepares the buffer for reading before the writer thread takes it.
			packet.flip();
			synchronized (pendingWrites) {
				pendingWrites.add(packet);
				pendingWrites.notifyAll();
			}
			// Reports the length queued, not written; write errors surface later through the
			// writer thread calling listener.onFailure.
			return dataLength;

		} catch (Exception e) {
			e.printStackTrace();

			closeStreams();
			if (listener != null)
				listener.onFailure(e);
			onStatus(3, "链接异常关闭了");
		}
		return -1;
	}

	public void startHeartBeat() {
		log("heartBeatThread starting ...");
		Thread thread = new Thread(new HeartBeatTask());
		thread.setName("Heart beat Thread ： " + threadCounter++);
		thread.start();
	}

	class HeartBeatTask implements Runnable {
		private PacketHeader heartBeatPacket;
		/**
		 * Captured at creation so the loop ends once connect replaces socket, leaving one live
		 * heartbeat per connection.
		 */
		private final Socket ownSocket = socket;

		public HeartBeatTask() {
			heartBeatPacket = new PacketHeader();
			heartBeatPacket.keyIdx = ProtocolConfig.sequence;
			heartBeatPacket.command = 0x01040003;
		}

		@Override
		public void run() {
			try {

				while (!closing && isConnected() && socket == ownSocket
						&& !Thread.interrupted()) {
					send(heartBeatPacket, null, 0);
					// Sends one header-only heartbeat every 9 seconds while the connection lasts.
					Thread.sleep(9000);
					log(Thread.currentThread().getName()
							+ " : heartBeatThread sent Hear beat paket");
				}
			} catch (InterruptedException e1) {
				closeStreams();
				e1.printStackTrace();
			}
		}

	}

	private void closeStreams() {
		// Setting closing first lets the other threads treat the stream errors that follow as an
		// expected shutdown.
		closing = true;

		try {
			if (outputStream != null) {
				outputStream.close();
				outputStream = null;
			}
			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}
			if (socket != null) {
				socket.close();
				socket = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送线程
	 */
	class WriterThread extends Thread {

		@Override
		public void run() {
			while (!closing) {
				try {
					synchronized (pendingWrites) {
						// The lock is held during the write, so send blocks while a packet is
						// being written.
						if (pendingWrites.size() > 0 && outputStream != null) {
							byte[] unsendPacket = pendingWrites.remove(0)
									.array();

							outputStream.write(unsendPacket);
							outputStream.flush();
						} else {
							pendingWrites.wait();
						}
					}
				} catch (Exception e) {
					// An interrupt comes from connect replacing this writer, so the thread ends
					// quietly.
					if (closing || e instanceof InterruptedException)
						return;

					e.printStackTrace();
					closeStreams();

					if (listener != null)
						listener.onFailure(e);

					onStatus(3, "链接异常关闭了");

				}
			}
		}
	}

	private void log(String log) {
	}

}

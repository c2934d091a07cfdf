/*
 * Controller for the media-room connection that runs its connect step as a queued task.
 * ConnectTask asks NetCommand for the server address, then polls for up to five seconds while
 * ansnet, registered as a NetCallback, fills serverInfo from the reply. Once it has an address, it
 * resets the MediaRoomConnection singleton, attaches this session's listener and connects. Every
 * failure path calls dropTask(2), starts the reconnection thread and then moves on with runTask.
 */
package com.zenronex.ikk.net.ckpp.mediaroom;

import android.os.SystemClock;
import android.util.Log;

import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.stat.SkeletonHelper;
import com.zenronex.ikk.listener.NetCallback;
import com.zenronex.ikk.net.NetCommand;
import com.zenronex.ikk.net.bus.AbsCkppManagerService;
import com.zenronex.ikk.net.bus.ConnectionController;
import com.zenronex.ikk.net.bus.ServerAddress;
import com.zenronex.ikk.net.message.FileMetadata;
import com.zenronex.ikk.net.message.RequestRecord;

import java.util.ArrayList;
import java.util.Map;

public class MediaRoomSession extends ConnectionController implements NetCallback {

	public MRManagerService getMediaService() {
		return (MRManagerService) super.getService();
	}

	@Override
	public AbsCkppManagerService getService() {
		return getMediaService();
	}

	/**
	 * This is volatile because ansnet may clear it on another thread while ConnectTask polls it.
	 */
	private volatile boolean awaitingServer = true;

	/**
	 * Only a metadata reply with result code 0 sets this, and nothing here clears it, so an
	 * address from an earlier round stays in place.
	 */
	private ServerAddress serverInfo = null;

	public MediaRoomSession(AbsCkppManagerService service) {
		super(service);
	}

	@Override
	public void doConnect() {
		submitConnectTask();
	}

	private void submitConnectTask() {
		log(TAG6, "submitConnectTask()...");
		addTask(new ConnectTask());
	}

	@Override
	public int ansnet(byte[] data, int cmd, Map<String, Object> data_map) {
		Object objObj = data_map.get("resultData");
		switch (cmd) {
			case 67371105:
				// Any metadata reply ends the wait, but only result code 0 replaces serverInfo.
				if (objObj != null && objObj instanceof FileMetadata) {
					awaitingServer = false;
					FileMetadata metadata = (FileMetadata) objObj;
					if (metadata.getResultCode() == 0) {
						short[] temp = metadata.getData();
						ArrayList<Integer> addresses = new ArrayList<Integer>();
						for (int i = 0; i < temp.length; i++) {
							// The mask reads each short as unsigned, so a port stored as
							// (short)-25536 becomes 40000.
							addresses.add(temp[i] & 0xFFFF);
						}
						AppConfig.userDir = metadata.getIpAddress();
						serverInfo = new ServerAddress(metadata.getIpAddress(), addresses);
					}
				}
				break;
			case 67436576:
				if (objObj != null && objObj instanceof RequestRecord) {
					((RequestRecord) objObj).getResultCode();
				}
				break;
			default:
				break;
		}
		return 0;
	}

	private class ConnectTask implements Runnable {

		final MediaRoomSession session = MediaRoomSession.this;
		final MRManagerService mService = session.getMediaService();


		@Override
		public void run() {
			// An open connection needs no work, so the queue just moves on to its next task.
			if (session.isConnected()) {
				session.log(TAG6, "CKPP connected already");
				session.runTask();
				return;
			} else {
				// This is reset before the request is sent, so the poll below waits for a fresh
				// reply.
				session.awaitingServer = true;

				// Without a session id from the app cache, no address request is sent and
				// reconnection is scheduled.
				if (IkkApp.initCache().getSessionId() <= 0) {
					session.dropTask(2);
					session.startReconnectionThread();
					session.runTask();
					return;
				}

				// 获取服务器地址
				long requestId = NetCommand.getInstance().sendAddressRequest(mService.getClassId(), mService.getCourseId(),
						mService.getSid());
				if (requestId <= 0) {

					session.dropTask(2);
					session.startReconnectionThread();
					session.runTask();
					return;
				}
				// Polls once a second, up to five times, and stops early once ansnet clears
				// awaitingServer.
				for (int i = 1; i <= 5 && session.awaitingServer; i++) {
					session.log(TAG6, "等待验证是否获取服务器地址成功...");
					SystemClock.sleep(1000);
				}

				// No address at all, not even from an earlier reply that came late: reconnection
				// is scheduled and the next task runs.
				if (session.serverInfo == null) {
					session.dropTask(2);
					session.startReconnectionThread();
					session.runTask();
					return;
				}
			}

			MediaRoomConnection connections = MediaRoomConnection.getInstance();
			// The singleton is reset and given this session's listener before it becomes this
			// controller's connection.
			connections.reset();
			connections.setListener(session.getListener());
			setConnection(connections);
			try {
				// The value from serverInfo.nextWeight() is passed as the port.
				connections.connect(session.serverInfo.getHost(), session.serverInfo.nextWeight(),
						mService.getClassId(), mService.getCourseId(), mService.getSid());
				// After a connect that does not throw, the task waits one second before runTask.
				Thread.sleep(1000);
			} catch (Exception e) {
				// On failure the host is recorded and reconnection is started, and runTask below
				// still runs.
				recordKey(session.serverInfo.getHost());
				SkeletonHelper.noopM(session.getContext(), session.serverInfo.getHost());
				session.dropTask(2);
				session.startReconnectionThread();
				Log.e(TAG6, "CKPP connection failed", e);
			}
			runTask();
		}
	}
	private final static String TAG6 = "b";
}

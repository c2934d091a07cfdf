/*
 * Handles network replies by command code, after the constructor registers the given
 * CkppConnection as NetCommand's callback. ansnet takes the reply object from the "resultData"
 * entry of the parameter map. A session reply (0x01040001) may notify the UI and, when the guide
 * flag is set, show a dialog with the result code. A learn-record reply (0x01040004) is first
 * passed to saveLearnRecord and then, on result 0, triggers the key request and follow-up sends.
 * Both callback methods return 0 in every case.
 */
package com.zenronex.ikk.net.bus;

import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.account.LoginConfig;
import com.zenronex.ikk.api.request.ServiceApi;
import com.zenronex.ikk.bean.LearnRecord;
import com.zenronex.ikk.bean.PlayRecord;
import com.zenronex.ikk.dao.DownloadDao;
import com.zenronex.ikk.listener.DataCallback;
import com.zenronex.ikk.listener.NetCallback;
import com.zenronex.ikk.net.NetCommand;
import com.zenronex.ikk.net.message.ErrorCodes;
import com.zenronex.ikk.net.message.SessionInfo;
import com.zenronex.ikk.utils.PrivateKeyManager;
import com.zenronex.ikk.utils.preference.PreferenceUtils;

import java.util.Map;

public class LookupResultHandler implements DataCallback, NetCallback {
	public LookupResultHandler(CkppConnection callback) {
		NetCommand.getInstance().setCallback(callback);
	}
	
	@Override
	public int onData(int what, Object params) {
		return 0;
	}

	@Override
	public int ansnet(byte[] data, int what, Map<String, Object> param) {
		// A null map or a missing entry leaves o null, so neither case below acts.
		Object o = param != null ? param.get("resultData") : null;

		switch (what) {
			case 0x01040001:
				if (o != null && o instanceof SessionInfo) {
					SessionInfo info = (SessionInfo) o;
					// A result code of 0 while logged in posts message 0 to the UI handler.
					if (info.getResultCode() == 0 && LoginConfig.getInstance().isLoggedIn()) {
						IkkApp.initCache().uiHandler.sendEmptyMessage(0);
					}
					if (AppConfig.showGuide) {
						// The code is shown in hexadecimal, so a result code of 255 appears as
						// "ff".
						IkkApp.initCache().showMessageDialog("连接服务器", "rspCode=" + Integer.toHexString(info.getResultCode()) +
								" rspMsg=" + ErrorCodes.getErrorMessage(info.getResultCode()));
					}
				}
				break;

			case 0x01040004:
				if (o != null && o instanceof LearnRecord) {
					LearnRecord learnRecord = (LearnRecord) o;
					// Saving runs before the send sequence below, so the source id set in
					// saveLearnRecord is already in place when the acks go out.
					saveLearnRecord(learnRecord);
					// Only result code 0 triggers this sequence. It requests the key for the
					// user id, sends ack B then ack A, then sends two int values.
					if (learnRecord.getResultCode() == 0) {
						PrivateKeyManager.getInstance().requestPrivateKey(learnRecord.getUserId());
						NetCommand.getInstance().sendAckB();
						NetCommand.getInstance().sendAckA();
						// Sends whatever static session id ProtocolConfig holds at this moment.
						NetCommand.getInstance().sendIntValue(0x03010003, ProtocolConfig.sessionId);
						NetCommand.getInstance().sendIntValue(0x03010009, 0);
					}
				}
				break;
		}

		return 0;
	}
	
	/**
	 * On result code 0, moves download data for the user id and makes that id NetCommand's source
	 * id. It then copies the record into a PlayRecord handed to onLogin, sends command 0x01040007,
	 * and registers push using stored preferences.
	 */
	private void saveLearnRecord(LearnRecord learnRecord) {
		// Only result code 0 records are stored; other codes change nothing.
		int resultCode = learnRecord.getResultCode(); 
		PlayRecord playRecord = new PlayRecord();
		if (resultCode == 0) {
			DownloadDao playRecordDao = new DownloadDao(IkkApp.initCache(), learnRecord.getUserId()+"");
			playRecordDao.moveData();
			NetCommand.getInstance().setSourceId(Long.valueOf(learnRecord.getUserId()));
			// Fields are copied crosswise as written: duration goes to end time, position to
			// duration, and end time to start time. Keep this mapping when changing either bean.
			playRecord.setId(learnRecord.getUserId());
			playRecord.setUserName(learnRecord.getUserName());
			playRecord.setEndTime(learnRecord.getDuration());
			playRecord.setStatus(learnRecord.getStatus());
			playRecord.setDuration(learnRecord.getPosition());
			playRecord.setStartTime(learnRecord.getEndTime());
			IkkApp.initCache().onLogin(playRecord);
			NetCommand.getInstance().sendCommand(0x01040007);
			try {
				// IFDISTURB defaults to false and is sent as 0 or 1. NOTICETIME defaults to 600.
				boolean isPush = PreferenceUtils.getBoolean(IkkApp.initCache(),
						"IFDISTURB", false);
				int timeOut = PreferenceUtils.getInt(IkkApp.initCache(),
						"NOTICETIME", 600);
				ServiceApi.registerPush(IkkApp.initCache().getSessionId(), AppConfig.refreshToken, isPush ? 1 : 0, timeOut, IkkApp.initCache().responseHandler);
			} catch (Exception ex) {

			}
		}
	}
}

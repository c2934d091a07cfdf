package com.zenronex.ikk.net.bus;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * 移动数据连接恢复时通知连接服务重新连接
 */
public class PhoneStateMonitor extends PhoneStateListener {

	private final ConnectionListener service;

	public PhoneStateMonitor(ConnectionListener service) {
		this.service = service;
	}

	@Override
	public void onDataConnectionStateChanged(int state) {
		if (state == TelephonyManager.DATA_CONNECTED) {
			service.onConnected();
		}
	}
}

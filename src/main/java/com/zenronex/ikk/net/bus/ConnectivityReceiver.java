package com.zenronex.ikk.net.bus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络变化时通知连接服务：有网则连接，断网则断开
 */
public class ConnectivityReceiver extends BroadcastReceiver {

	private final ConnectionListener service;

	public ConnectivityReceiver(ConnectionListener service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			service.onConnected();
		} else {
			service.onDisconnected();
		}
	}
}

/*
 * Reacts to connectivity broadcasts by working out whether Wi-Fi or mobile data is connected. Only
 * when that result differs from the state stored on the shared UIManager does it store the new
 * value and tell the current page.
 */
package com.zenronex.ikk.view.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenronex.ikk.f.LogUtils;

class NetWorkChangedReceive extends BroadcastReceiver {

	final UIManager uiManager;
	NetWorkChangedReceive(UIManager uiManager) {
		this.uiManager = uiManager;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			boolean netState = false;
			// Wi-Fi is checked first, and mobile data only when Wi-Fi is not connected, so either
			// one being connected counts as online.
			NetworkInfo.State wifi = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			if (NetworkInfo.State.CONNECTED == wifi) {
				netState = true;
			} else {
				NetworkInfo mobleInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (mobleInfo != null && NetworkInfo.State.CONNECTED == mobleInfo.getState()) {
					netState = true;
				}
			}
			
			// lastNetState starts false, so the first broadcast that finds a connection reports
			// true once; repeat broadcasts with an unchanged result are dropped.
			if(netState != this.uiManager.lastNetState) {
				this.uiManager.lastNetState = netState;
				this.uiManager.getCurrentView().onNetWorkChanged(netState);
			}
		} catch (Exception e) {
			// Any exception from the lookup or the page callback is only logged, and the broadcast
			// ends without changing state.
			LogUtils.warn("UIManager", "网络监听器发生异常-");
		}
	}

}

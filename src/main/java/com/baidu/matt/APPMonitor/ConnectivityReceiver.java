package com.baidu.matt.APPMonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.matt.util.NetworkUtils;

/**
 * 无网络时登记；网络恢复后注销自己并重新拉取监控配置
 */
class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            APPMonitor.context().unregisterReceiver(this);
            APPMonitor.scheduleUpdate(0L);
        }
    }
}

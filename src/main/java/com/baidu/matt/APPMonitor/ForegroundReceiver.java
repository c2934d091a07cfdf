package com.baidu.matt.APPMonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 进入后台时暂停监视器，回到前台时恢复
 */
class ForegroundReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.baidu.matt.action.enterbackground".equals(intent.getAction())) {
            APPMonitor.pauseMonitors();
        } else if ("com.baidu.matt.action.enterforeground".equals(intent.getAction())) {
            APPMonitor.resumeMonitors();
        }
    }
}

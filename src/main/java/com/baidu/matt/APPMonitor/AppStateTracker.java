package com.baidu.matt.APPMonitor;

import android.app.Activity;
import android.content.Intent;

/**
 * 按已启动的 Activity 数判断前后台，切换时发本地广播
 * com.baidu.matt.action.enterforeground / enterbackground。
 */
class AppStateTracker {

    private static int startedCount;
    private static boolean initialized;

    static synchronized void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        LifecycleAdapter.application().registerActivityLifecycleCallbacks(new LifecycleAdapter() {
            @Override
            public void onActivityStarted(Activity activity) {
                if (startedCount++ == 0) {
                    send("com.baidu.matt.action.enterforeground");
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (startedCount > 0 && --startedCount == 0) {
                    send("com.baidu.matt.action.enterbackground");
                }
            }
        });
    }

    private static void send(String action) {
        APPMonitor.getLocalBroadcastManager().sendBroadcast(new Intent(action));
    }

    static boolean isInBackground() {
        return startedCount == 0;
    }
}

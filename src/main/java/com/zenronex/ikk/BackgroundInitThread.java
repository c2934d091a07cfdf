package com.zenronex.ikk;

import android.content.Context;

/**
 * 首次运行（显示引导页时）在后台做的初始化：创建桌面快捷方式
 */
class BackgroundInitThread extends Thread {

    private MainActivity activity;
    private Context context;

    BackgroundInitThread(MainActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void run() {
        activity.addShortcut();
    }
}

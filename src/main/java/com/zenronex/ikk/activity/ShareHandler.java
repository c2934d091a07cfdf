package com.zenronex.ikk.activity;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * ShareActivity的主线程Handler，只弱引用页面
 */
class ShareHandler extends Handler {

    private WeakReference<ShareActivity> activityRef;

    ShareHandler(ShareActivity activity) {
        activityRef = new WeakReference<ShareActivity>(activity);
    }
}

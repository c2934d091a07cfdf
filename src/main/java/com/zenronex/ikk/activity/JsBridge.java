package com.zenronex.ikk.activity;

import android.app.Activity;
import android.content.Context;

/**
 * 抽奖页与网页交互时使用的上下文
 */
class JsBridge {

    private Context context;
    private Activity activity;

    JsBridge(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }
}

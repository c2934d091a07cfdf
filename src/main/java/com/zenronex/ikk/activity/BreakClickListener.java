package com.zenronex.ikk.activity;

import android.app.Activity;
import android.view.View;

/**
 * 标题栏返回：关闭页面
 */
class BreakClickListener implements View.OnClickListener {

    private Activity activity;

    BreakClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}

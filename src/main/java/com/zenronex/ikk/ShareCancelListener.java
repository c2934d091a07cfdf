package com.zenronex.ikk;

import android.app.Dialog;
import android.view.View;

/**
 * 分享确认框的取消：只关闭对话框
 */
class ShareCancelListener implements View.OnClickListener {

    private MainActivity activity;
    private Dialog dialog;

    ShareCancelListener(MainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}

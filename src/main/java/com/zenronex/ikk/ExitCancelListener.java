package com.zenronex.ikk;

import android.app.Dialog;
import android.view.View;

/**
 * 退出确认框的取消：只关闭对话框
 */
class ExitCancelListener implements View.OnClickListener {

    private MainActivity activity;
    private Dialog dialog;

    ExitCancelListener(MainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}

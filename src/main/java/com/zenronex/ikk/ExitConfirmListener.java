package com.zenronex.ikk;

import android.app.Dialog;
import android.view.View;

/**
 * 退出确认框的确定：关闭对话框并退出
 */
class ExitConfirmListener implements View.OnClickListener {

    private MainActivity activity;
    private Dialog dialog;

    ExitConfirmListener(MainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.finish();
    }
}

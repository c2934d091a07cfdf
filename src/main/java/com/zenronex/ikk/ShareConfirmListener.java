package com.zenronex.ikk;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

/**
 * 分享确认框的确定：用系统分享发送当前的分享内容
 */
class ShareConfirmListener implements View.OnClickListener {

    private MainActivity activity;
    private Dialog dialog;

    ShareConfirmListener(MainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, AppState.shareContent);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.menu_share)));
    }
}

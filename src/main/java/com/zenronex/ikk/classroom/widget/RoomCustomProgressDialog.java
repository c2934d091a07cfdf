package com.zenronex.ikk.classroom.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 教室里的加载对话框
 */
public class RoomCustomProgressDialog extends ProgressDialog {

    public RoomCustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public void showMessage(String message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        setMessage(message);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
        show();
    }
}

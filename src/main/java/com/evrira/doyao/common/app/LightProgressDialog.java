package com.evrira.doyao.common.app;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Indeterminate progress dialog with a message.
 */
@SuppressWarnings("deprecation")
public class LightProgressDialog extends ProgressDialog {

    public static LightProgressDialog create(Context context, int messageResId) {
        return create(context, context.getString(messageResId));
    }

    public static LightProgressDialog create(Context context, CharSequence message) {
        LightProgressDialog dialog = new LightProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setMessage(message);
        return dialog;
    }

    public LightProgressDialog(Context context) {
        super(context);
    }
}

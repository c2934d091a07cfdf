/*
 * Builds the indeterminate spinner dialog shown while a share is being prepared, with the given
 * title as its message.
 */
package com.zenronex.ikk.share;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;

public class HoldTargetProgressDialog extends ProgressDialog {

    public HoldTargetProgressDialog(Context context) {
        super(context);
    }

    private HoldTargetProgressDialog(Context context, CharSequence title)
    {
        super(context, THEME_HOLO_LIGHT);
    }


    /**
     * Picks the look by platform level: below Ice Cream Sandwich it uses the default theme with a
     * forced inverse background, otherwise Holo Light. The title reaches the dialog only through
     * setMessage.
     */
    public static Dialog create(Context context, CharSequence title) {
        HoldTargetProgressDialog dialog;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            dialog = new HoldTargetProgressDialog(context);
            dialog.setInverseBackgroundForced(true);
        } else {
            dialog = new HoldTargetProgressDialog(context, title);
        }

        dialog.setMessage(title);
        dialog.setIndeterminate(true);
        dialog.setProgressStyle(STYLE_SPINNER);

        return dialog;
    }
}

// Stand-in for the Baidu voice recognition SDK's dialog
// (com.baidu.voicerecognition.android.ui.BaiduASRDigitalDialog). The recognition service can't be
// had: the dialog says so, and hands no results to the listener.
package com.baidu.voicerecognition.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class BaiduASRDigitalDialog extends Dialog {
    private final Bundle params;
    private DialogRecognitionListener listener;

    public BaiduASRDigitalDialog(Context context, Bundle params) {
        super(context);
        this.params = params == null ? new Bundle() : params;
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setText("语音识别暂不可用");
        setContentView(text);
        setCanceledOnTouchOutside(true);
    }

    public Bundle getParams() {
        return params;
    }

    public void setDialogRecognitionListener(DialogRecognitionListener listener) {
        this.listener = listener;
    }
}

package com.zenronex.ikk.mediaroom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 教室文字消息输入框，发送成功后关闭
 */
public class RoomChatEditerDialog extends Dialog {

    public interface OnSendListener {
        boolean onSend(String message);
    }

    private final EditText editText;
    private OnSendListener sendListener;

    public RoomChatEditerDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        editText = new EditText(context);
        layout.addView(editText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString().trim();
                if (!TextUtils.isEmpty(text) && sendListener != null && sendListener.onSend(text)) {
                    editText.setText("");
                    dismiss();
                }
            }
        });
        layout.addView(send);
        setContentView(layout);
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    public void setSendListener(OnSendListener listener) {
        this.sendListener = listener;
    }
}

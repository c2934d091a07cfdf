// Part of the stand-in for the Baidu user-feedback SDK: the screen for writing a feedback. The
// bar's right button keeps the text in the device's feedback store and closes the screen.
package com.baidu.ufosdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.baidu.ufosdk.FeedbackStore;

public class FeedbackNewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText text = new EditText(this);
        text.setGravity(Gravity.TOP);
        text.setHint("请输入反馈内容");
        Screen screen = Screen.of(this, Screen.id(this, "string", "abc_action_mode_done"),
                Screen.id(this, "string", "abc_action_bar_home_description_format"),
                Screen.id(this, "string", "abc_action_bar_home_subtitle_description_format"), "意见反馈");
        screen.right(Screen.id(this, "string", "abc_action_bar_up_description"), "提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = text.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                FeedbackStore.add(FeedbackNewActivity.this, content);
                setResult(RESULT_OK);
                finish();
            }
        });
        setContentView(screen.content(text).root);
    }
}

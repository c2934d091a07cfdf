// Part of the stand-in for the Baidu user-feedback SDK: one feedback ("msgid") and its replies
// (the stand-in service has no one to reply); the bottom bar writes a new feedback.
package com.baidu.ufosdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.baidu.ufosdk.FeedbackStore;

import java.util.Map;

public class FeedbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<String, String> item = FeedbackStore.get(this, getIntent().getStringExtra("msgid"));
        TextView text = new TextView(this);
        text.setText(item == null ? "" : item.get("content"));
        TextView more = new TextView(this);
        more.setId(Screen.id(this, "bool", "abc_action_bar_embed_tabs"));
        more.setGravity(Gravity.CENTER);
        more.setText("继续反馈");
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FeedbackActivity.this, FeedbackNewActivity.class));
            }
        });
        setContentView(Screen.of(this, Screen.id(this, "bool", "abc_config_actionMenuItemAllCaps"),
                Screen.id(this, "bool", "abc_action_bar_embed_tabs_pre_jb"),
                Screen.id(this, "bool", "abc_config_allowActionMenuItemTextWithIcon"), "反馈详情")
                .content(text).bottom(more).root);
    }
}

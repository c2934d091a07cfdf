// Part of the stand-in for the Baidu user-feedback SDK: its FAQ screen. The FAQ page is the
// feedback server's, so the page area stays empty; the bar's right button opens the feedback
// list and the bottom bar a new feedback.
package com.baidu.ufosdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FeedbackFaqActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Screen screen = Screen.of(this, Screen.id(this, "bool", "abc_action_bar_embed_tabs"),
                Screen.id(this, "bool", "abc_action_bar_embed_tabs_pre_jb"),
                Screen.id(this, "bool", "abc_config_allowActionMenuItemTextWithIcon"), "常见问题");
        screen.right(Screen.id(this, "bool", "abc_config_closeDialogWhenTouchOutside"), "我的反馈",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(FeedbackFaqActivity.this, FeedbackListActivity.class));
                    }
                });
        RelativeLayout page = new RelativeLayout(this);
        page.setId(Screen.id(this, "bool", "abc_action_bar_expanded_action_views_exclusive"));
        WebView webView = new WebView(this);
        webView.loadDataWithBaseURL(null, "<html><body></body></html>", "text/html", "utf-8", null);
        page.addView(webView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        LinearLayout newFeedback = new LinearLayout(this);
        newFeedback.setId(Screen.id(this, "bool", "abc_config_actionMenuItemAllCaps"));
        newFeedback.setGravity(Gravity.CENTER);
        TextView label = new TextView(this);
        label.setText("我要反馈");
        newFeedback.addView(label);
        newFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FeedbackFaqActivity.this, FeedbackNewActivity.class));
            }
        });
        setContentView(screen.content(page).bottom(newFeedback).root);
    }
}

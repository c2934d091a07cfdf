// Part of the stand-in for the Baidu user-feedback SDK: a hot-question page ("hoturl") in a web
// view, driven by the SDK's page client (ak).
package com.baidu.ufosdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.RelativeLayout;

public class FeedbackHotActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout page = new RelativeLayout(this);
        page.setId(Screen.id(this, "bool", "abc_action_bar_expanded_action_views_exclusive"));
        WebView webView = new WebView(this);
        webView.setWebViewClient(new ak(this));
        page.addView(webView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        setContentView(Screen.of(this, Screen.id(this, "bool", "abc_action_bar_embed_tabs"),
                Screen.id(this, "bool", "abc_action_bar_embed_tabs_pre_jb"),
                Screen.id(this, "bool", "abc_config_allowActionMenuItemTextWithIcon"), "常见问题")
                .content(page).root);
        String url = getIntent().getStringExtra("hoturl");
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}

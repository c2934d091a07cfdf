// Stand-in for the Baidu wallet SDK's light-app browser (com.baidu.wallet.lightapp.business.LightappBrowseActivity):
// a plain web page screen for the "jump_url" the app hands it.
package com.baidu.wallet.lightapp.business;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class LightappBrowseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        String url = getIntent().getStringExtra("jump_url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}

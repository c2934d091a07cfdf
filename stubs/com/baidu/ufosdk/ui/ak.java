// Part of the stand-in for the Baidu user-feedback SDK: the hot-question page's web client
// (short name com.baidu.ufosdk.ui.ak): pages open in the same view; the title follows the page.
package com.baidu.ufosdk.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class ak extends WebViewClient {
    private final FeedbackHotActivity activity;

    ak(FeedbackHotActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (view.getTitle() != null) {
            activity.setTitle(view.getTitle());
        }
    }
}

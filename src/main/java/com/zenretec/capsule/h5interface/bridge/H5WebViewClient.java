package com.zenretec.capsule.h5interface.bridge;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 把主页面的开始、完成、失败转给PageListener；失败的加载在H5WebView上记为加载错误，之后的完成不再报告。
 */
public class H5WebViewClient extends WebViewClient {

    private final PageListener listener;
    private boolean failed;

    public H5WebViewClient(PageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        failed = false;
        if (view instanceof H5WebView) {
            ((H5WebView) view).setLoadError(false);
        }
        if (listener != null) {
            listener.onLoadStart();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        failed = true;
        if (view instanceof H5WebView) {
            ((H5WebView) view).setLoadError(true);
        }
        if (listener != null) {
            listener.onLoadFailed();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (!failed && listener != null) {
            listener.onLoadFinished();
        }
    }
}

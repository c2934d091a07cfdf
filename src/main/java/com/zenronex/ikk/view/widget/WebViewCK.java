package com.zenronex.ikk.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 页面内的WebView：开启脚本和本地存储，页面内的跳转留在本视图中。
 */
public class WebViewCK extends WebView {

	public WebViewCK(Context context) {
		super(context);
		init();
	}

	public WebViewCK(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		setWebViewClient(new WebViewClientEx());
		setWebChromeClient(new WebChromeClientEx());
	}

	public void setWebViewClientEx(WebViewClientEx client) {
		setWebViewClient(client);
	}

	public void setWebChromeClientEx(WebChromeClientEx client) {
		setWebChromeClient(client);
	}

	/** 默认在本视图中打开页面内的链接 */
	public static class WebViewClientEx extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	public static class WebChromeClientEx extends WebChromeClient {
	}
}

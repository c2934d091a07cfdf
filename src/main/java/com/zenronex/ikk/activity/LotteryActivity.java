/*
 * Shows a lottery page in a title-less WebView with JavaScript and an "h5Lottery" script bridge.
 * The URL comes from ConfigUtil on every onResume and is loaded then. The cached URL is also
 * reloaded after any activity result, so the page refreshes whenever the user comes back to this
 * screen.
 */
package com.zenronex.ikk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.BaseActivity;
import com.zenronex.ikk.util.ConfigUtil;
import com.zenronex.ikk.view.custom.ZenronexTitleImage;

/**
 * 抽奖Activity
 * 
 */
public class LotteryActivity extends BaseActivity {

	private ZenronexTitleImage titleImage;

	WebView webView;
	
	String lotteryUrl;

	JsBridge jsBridge = new JsBridge(this, this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reuses the URL cached by the last onResume; webView and lotteryUrl are both set before
		// any result can arrive.
		webView.loadUrl(lotteryUrl);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lottery);

		// 界面美化:设置界面标题样式
		titleImage = (ZenronexTitleImage) findViewById(R.id.ctiCourseTitle);
		titleImage.setVisibility(View.VISIBLE);
		titleImage.setBreakClickListener(new BreakClickListener(this));
		titleImage.setTitle(R.string.lottery);

		webView = (WebView)findViewById(R.id.lotteryWebView);
		
		WebSettings webSettings = webView.getSettings();
		webView.setHorizontalScrollBarEnabled(false);//水平不显示小方块  
        webView.setVerticalScrollBarEnabled(true); //垂直显示小方块  
		webSettings.setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient());
		// Page scripts reach LotteryJsInterface methods through the global name h5Lottery, which
		// needs JavaScript enabled as set above.
		webView.addJavascriptInterface(new LotteryJsInterface(this), "h5Lottery");
		
		//隐藏软键盘，弹出时调整布局
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
        		WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onPause() {
		super.onPause();
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		lotteryUrl = ConfigUtil.getLotteryUrl("");
		// onCreate always runs before onResume, so webView is already bound here.
		webView.loadUrl(lotteryUrl);
	}

}

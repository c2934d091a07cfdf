package com.zenretec.capsule.ui.activity.feedback;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.ufosdk.UfoSDK;
import com.zenronex.ikk.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class FeedbackHotActivity extends com.baidu.ufosdk.ui.FeedbackHotActivity {

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the background thread that openFeedbackNew may start.
        context = this;

        setupToolbar();
        setupWebView();
    }

    private void setupToolbar() {
        int toolbarId = R.bool.abc_action_bar_embed_tabs;
        int backId = R.bool.abc_action_bar_embed_tabs_pre_jb;
        int titleId = R.bool.abc_config_allowActionMenuItemTextWithIcon;
        FeedbackFaqActivity.ToolbarHelper toolbarHelper = new FeedbackFaqActivity.ToolbarHelper(this);
        toolbarHelper.setToolbarBackground(toolbarId);
        toolbarHelper.addBackButton(toolbarId, backId);
        toolbarHelper.setTitle(titleId);
    }

    private void setupWebView() {
        int relativeLayoutId = R.bool.abc_action_bar_expanded_action_views_exclusive;
        View tempView = findViewById(relativeLayoutId);
        if (tempView == null) {
            return;
        }

        RelativeLayout relativeLayout = (RelativeLayout) tempView;
        int childCount = relativeLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = relativeLayout.getChildAt(i);
            if (childView == null) {
                continue;
            }
            if (!(childView instanceof WebView)) {
                continue;
            }
            WebView tempWebView = (WebView) childView;
            WebViewClient client = null;
            // The SDK client is created through its declared constructor that takes the SDK
            // FeedbackHotActivity; setAccessible lifts its access check, and this activity is
            // passed as the argument.
            try {
                Class<?> clazz = Class.forName("com.baidu.ufosdk.ui.ak");

                Constructor<?> constructor =
                        clazz.getDeclaredConstructor(new Class[]{com.baidu.ufosdk.ui.FeedbackHotActivity.class});
                constructor.setAccessible(true);
                Object obj = constructor.newInstance(new Object[]{this});
                if (obj == null) {
                    break;
                }
                client = (WebViewClient) obj;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (ClassCastException e) {
                e.printStackTrace();
            }

            // Any reflection failure is only printed and leaves client null, so the WebView keeps
            // the client it already had. The break ends the scan after the first WebView either
            // way.
            if (client != null) {
                tempWebView.setWebViewClient(new WebViewClientWrapper(this, client));
            }
            break;
        }
    }


    public final void openFeedbackNew() {
        // With an empty clientid, a toast is shown. Then, unless the string from a_2.b contains
        // "UNKNOWN" or "NONE", com.baidu.ufosdk.d.a_2.a runs on a background thread, and the
        // method returns without opening anything.
        if (UfoSDK.clientid.length() == 0) {
            Toast.makeText(this.getApplicationContext(), "网络不给力，请检查网络", Toast.LENGTH_LONG).show();
            if (com.baidu.ufosdk.b.a_2.b(this.getApplicationContext()).contains("UNKNOWN") || com.baidu.ufosdk.b.a_2.b(getApplicationContext()).contains("NONE")) {
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    com.baidu.ufosdk.d.a_2.a(context.getApplicationContext());
                }
            }).start();
            return;
        }
        Intent intent = new Intent(this, FeedbackNewActivity.class);
        // Passes an empty msgid, unlike FeedbackActivity, which forwards the one it received.
        intent.putExtra("msgid", "");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Handles URL routing itself and passes page start, finish and error callbacks to delegate
     * after the base WebViewClient versions run; delegate must be non-null.
     */
    public static class WebViewClientWrapper extends WebViewClient {

        private FeedbackHotActivity hostActivity;
        private WebViewClient delegate;

        WebViewClientWrapper(final FeedbackHotActivity startupactivity, WebViewClient delegate) {
            this.hostActivity = startupactivity;
            this.delegate = delegate;
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView webview, String url) {
            if (url.startsWith("feedback://")) {
                hostActivity.openFeedbackNew();
            } else if (url.startsWith("solve://")) {
                Toast.makeText(hostActivity.getApplicationContext(), "谢谢支持",
                        Toast.LENGTH_LONG).show();
            } else {
                webview.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView webview, String url, Bitmap favicon) {
            super.onPageStarted(webview, url, favicon);
            delegate.onPageStarted(webview, url, favicon);
        }

        @Override
        public final void onPageFinished(WebView webview, String url) {
            super.onPageFinished(webview, url);
            delegate.onPageFinished(webview, url);
        }

        @Override
        public final void onReceivedError(WebView webview, int errorCode, String description,
                                          String failingUrl) {
            super.onReceivedError(webview, errorCode, description, failingUrl);
            delegate.onReceivedError(webview, errorCode, description, failingUrl);
        }

        @Override
        public final void onLoadResource(WebView webview, String s) {
            super.onLoadResource(webview, s);
        }

    }
}

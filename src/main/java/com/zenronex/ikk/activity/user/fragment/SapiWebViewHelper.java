/*
 * Attaches helper views to a SapiWebView: a thin horizontal progress bar, a no-network view whose
 * button opens the system settings, and a timeout view whose button retries the load. setupWebView
 * applies all three in turn, and each setup method can also be called on its own.
 */
package com.zenronex.ikk.activity.user.fragment;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.utils.SapiUtils;
import com.zenronex.ikk.R;

@Deprecated
public class SapiWebViewHelper {

    public static void setupWebView(Context context, SapiWebView webView) {
        setupProgressBar(context, webView);
        setupNetworkUnavailableView(context, webView);
        setupTimeoutView(context, webView);
    }

    public static void setupNetworkUnavailableView(final Context context, SapiWebView webView) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View networkUnavailableView = li.inflate(R.layout.layout_sapi_network_unavailable, null);
        View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                // FLAG_ACTIVITY_NEW_TASK lets the settings screen start even when context is not
                // an Activity, such as an application context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(intent);
            }
        };
        networkUnavailableView.findViewById(R.id.btn_network_settings).setOnClickListener(buttonListener);
        webView.setNoNetworkView(networkUnavailableView);
    }

    public static void setupTimeoutView(Context context, final SapiWebView webView) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View timeoutView = li.inflate(R.layout.layout_sapi_loading_timeout, null);
        timeoutView.findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry is posted to the web view's message queue. There the timeout view is
                // hidden before reload, so it does not stay over the reloading page.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        timeoutView.setVisibility(View.INVISIBLE);
                        webView.reload();
                    }
                });
            }
        });
        webView.setTimeoutView(timeoutView);
    }

    /**
     * 设置SDK的进度条
     */
    public static void setupProgressBar(Context context, SapiWebView webView) {
        try {
            // The horizontal style gives a determinate bar. It is 2 dp high, converted to pixels,
            // and pinned at the top-left corner.
            ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            int height = SapiUtils.dip2px(context, 2.0F);
            progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, 0, 0));
            webView.setProgressBar(progressBar);
        } catch (Throwable ignored) {
        }
    }
}

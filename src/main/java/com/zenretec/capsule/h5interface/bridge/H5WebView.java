package com.zenretec.capsule.h5interface.bridge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zenretec.capsule.h5interface.bridge.v2.H5JsBridge;
import com.zenretec.capsule.util.CookieUtil;

/**
 * 承载H5页面的WebView：开启JS、带上小课的UA与Cookie，记录加载错误、销毁状态，并把滚动连同是否由手指拖动一起报告出去。
 */
public class H5WebView extends WebView {

    private OnScrollChangedListener scrollListener;
    private boolean touching;
    private boolean loadError;
    private boolean destroyed;

    public H5WebView(Context context) {
        super(context);
        init(context);
    }

    public H5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public H5WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUserAgentString(H5JsBridge.getUserAgent(context));
        H5JsBridge.syncCookies(context, "");
        CookieUtil.syncBdussCookie(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        touching = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
        return super.onTouchEvent(event);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onPageScrolled(l, t, oldl, oldt, touching);
        }
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.scrollListener = listener;
    }

    /**
     * 最近一次加载是否出错，新的加载开始时清除
     */
    public boolean hasLoadError() {
        return loadError;
    }

    void setLoadError(boolean loadError) {
        this.loadError = loadError;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public void destroy() {
        destroyed = true;
        super.destroy();
    }

    public interface OnScrollChangedListener {
        void onPageScrolled(int l, int t, int oldl, int oldt, boolean isUser);
    }
}

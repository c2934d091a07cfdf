/*
 * A ScrollView that passes each scroll change to one optional listener. It uses its own method and
 * interface names, so it does not clash with the OnScrollChangedListener of ViewTreeObserver.
 */
package com.zenretec.capsule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private OnScrollChangedListener scrollListener;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The superclass runs first, so the view's own scroll handling is done before the listener
        // hears about it. The t argument is the current vertical offset, which can be passed to
        // ToolbarControl.onScroll.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public void setOnSelfScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
        // Only one listener is held: a new call replaces the old one, and passing null stops
        // notifications.
        scrollListener = onScrollChangedListener;
    }

    public interface OnScrollChangedListener {
        public void onScrollChanged(int l, int t, int oldl, int oldt);
    }}

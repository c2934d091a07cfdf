package com.zenronex.ikk.view.custom.mediaroom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 课件的缩放容器，换页时恢复原始大小
 */
public class ZoomView extends FrameLayout {

    public ZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void reset() {
        setScaleX(1f);
        setScaleY(1f);
        setTranslationX(0f);
        setTranslationY(0f);
    }
}

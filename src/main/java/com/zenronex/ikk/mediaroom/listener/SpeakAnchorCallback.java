package com.zenronex.ikk.mediaroom.listener;

import android.view.View;

/**
 * 点击了发言按钮，anchor 为弹出发言窗口的位置
 */
public interface SpeakAnchorCallback {
    void onSpeakAnchor(View anchor);
}

package com.zenronex.ikk.mediaroom.listener;

/**
 * 课件和老师视频两个画面之间的切换
 */
public interface ScreenSwitchListener {
    void onShowSmallWindow();

    void onShowFullScreen();
}

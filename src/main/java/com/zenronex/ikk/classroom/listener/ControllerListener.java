package com.zenronex.ikk.classroom.listener;

/**
 * 教室界面上各控制条的按钮事件
 */
public interface ControllerListener {
    void onExitClick();

    void onShareClick();

    void onCollectClick();

    void onFullScreenClick();

    void onExitFullScreenClick();

    void onChatInputClick();
}

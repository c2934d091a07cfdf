package com.zenronex.ikk.mediaroom.listener;

/**
 * 点击了发文字消息的按钮
 */
public interface ChatInputCallback {
    void onChatInput();
}

package com.zenronex.ikk.classroom.listener;

/**
 * 麦克风音量变化
 */
public interface MicVolumeListener {
    void onVolumeChanged(int volume);
}

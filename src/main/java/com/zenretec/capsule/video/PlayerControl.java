package com.zenretec.capsule.video;

/**
 * 视频播放控制，由播放器实现，控制栏调用；时间以秒计
 */
public interface PlayerControl {

    void start();

    void pause();

    boolean isPlaying();

    int getCurrentPosition();

    int getDuration();

    void seekTo(int position);

    void onBack();

    void toggleOrientation();

    void setSpeed(float speed);

    void setAspectRatio(int ratio);
}

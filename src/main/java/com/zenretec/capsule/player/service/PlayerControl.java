package com.zenretec.capsule.player.service;

/**
 * Playback engine contract. Besides the getters, start, completion, failure and progress are
 * pushed through the PlaybackCallback given to setCallback.
 */
public interface PlayerControl {

    void start();

    void pause();

    void stop();

    void reset();

    int getDurationMs();

    int getCurrentPositionMs();

    int getBufferPercent();

    boolean isPlaying();

    boolean isCompleted();

    boolean isStarted();

    boolean isPaused();

    boolean isCached(String chapterId);

    int getTrackPosition(int currentIndex);
    void setPlaybackSpeed(float speed);

    void setCallback(PlaybackCallback callback);

    interface PlaybackCallback {
        void onTrackStarted(String chapterId);

        void onTrackCompleted(String chapterId);

        void onTrackFailed(String chapterId);

        void onPositionChanged(int position);

        void onTrackProgress(String chapterId, long progress, boolean isPlaying);

        boolean onTrackReady(String chapterId, int duration, int bufferPercent);

        void onPlayingChanged(boolean isPlaying);
    }
}

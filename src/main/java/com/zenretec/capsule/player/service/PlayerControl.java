/*
 * Declares the low-level player for one loaded source: load a path, then start, pause, stop,
 * reset, seek and set volume, plus queries for duration and position in milliseconds, audio
 * session and state. Playback events go back through the PlaybackCallback passed to setCallback.
 */
package com.zenretec.capsule.player.service;

public interface PlayerControl {

    void start();

    void pause();

    void stop();

    void reset();

    int getDurationMs();

    int getCurrentPositionMs();

    int getAudioSessionId();

    boolean isPlaying();

    boolean isCompleted();

    boolean isStarted();

    boolean isPaused();

    boolean load(String path);

    int seekTo(int position);
    void setVolume(float volume);

    void setCallback(PlaybackCallback callback);

    interface PlaybackCallback {
        void onTrackCompleted(String chapterId);

        void onTrackStarted(String chapterId);

        void onTrackPaused(String chapterId);

        void onBufferingUpdate(int percent);

        void onTrackProgress(String chapterId, long progress, boolean isPlaying);

        boolean onTrackError(String chapterId, int what, int extra);

        void onLoadingChanged(boolean loading);
    }
}

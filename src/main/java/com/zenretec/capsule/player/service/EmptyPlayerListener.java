/*
 * Implements every PlayerListener callback with an empty body, so an instance accepts any playback
 * event and does nothing with it.
 */
package com.zenretec.capsule.player.service;

import java.util.List;

/**
 * The class is not final and has no state, so a subclass can override only the callbacks it cares
 * about and keep the empty bodies for the rest, for example when passed to
 * MusicPlayer.addListener.
 */
public class EmptyPlayerListener implements PlayerListener {
    @Override
    public void onTrackChanged(MusicTrack musicTrack) {

    }

    @Override
    public void onPlaybackReset() {

    }

    @Override
    public void onChapterStarted(String chapterId) {

    }

    @Override
    public void onChapterPaused(String chapterId) {

    }

    @Override
    public void onChapterError(String chapterId) {

    }

    @Override
    public void onChapterProgress(String currentChapterId, int currentPosition, int mediaDuration) {
    }

    @Override
    public void onPlaylistUpdated(List<MusicTrack> playlist) {

    }

    @Override
    public void onCurrentIndexChanged(int index) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onChapterBuffering(String chapterId, int percent) {

    }

    @Override
    public void onChapterFailed(String currentChapterId, String chapterId, int what, int extra) {

    }


}

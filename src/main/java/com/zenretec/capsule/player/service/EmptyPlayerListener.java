package com.zenretec.capsule.player.service;

import java.util.List;

/**
 * No-op PlayerListener, so a caller can override only the callbacks it needs. Any method added to
 * PlayerListener needs an empty body here too.
 */
public class EmptyPlayerListener implements PlayerListener {
    @Override
    public void onTrackChanged(MusicTrack musicTrack) {

    }

    @Override
    public void onPlaybackReset() {

    }

    @Override
    public void onPlayError(String errorDes) {

    }

    @Override
    public void onChapterFinished(String chapterId) {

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
    public void onPlayModeChanged(int playMode) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onChapterStateChanged(String chapterId, int state) {

    }

    @Override
    public void onChapterDownloadProgress(String courseId, String musicId, int downloadState, int finishedSize) {

    }


}

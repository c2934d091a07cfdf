package com.zenretec.capsule.player.service;

import java.util.List;

/**
 * Playback and download events. MusicPlayer registers one proxy with the service and re-posts each
 * event to every listener added through MusicPlayer.addListener.
 */
public interface PlayerListener {
    void onTrackChanged(MusicTrack trackInfo);

    void onPlaylistUpdated(List<MusicTrack> playlist);

    void onPlaybackReset();

    void onPlayError(String errorInfo);

    void onChapterProgress(String chapterId, int position, int duration);

    void onPlayModeChanged(int playMode);

    void onLoadingChanged(boolean isLoading);

    void onChapterStateChanged(String currentChapterId, int chapterPosition);

    void onChapterError(String chapterId);

    void onChapterFinished(String currentId);

    void onChapterDownloadProgress(String courseId, String chapterId, int fileState, int progress);
}

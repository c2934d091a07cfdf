/*
 * Receives playback events from the media service; MusicPlayer's proxy forwards each of these 11
 * callbacks to every registered listener, and EmptyPlayerListener gives all 11 empty bodies.
 */
package com.zenretec.capsule.player.service;

import java.util.List;

public interface PlayerListener {
    void onTrackChanged(MusicTrack trackInfo);

    void onPlaylistUpdated(List<MusicTrack> playlist);

    void onPlaybackReset();

    void onChapterStarted(String chapterId);

    void onChapterProgress(String chapterId, int position, int duration);

    void onCurrentIndexChanged(int index);

    void onLoadingChanged(boolean isLoading);

    void onChapterBuffering(String chapterId, int percent);

    void onChapterError(String chapterId);

    void onChapterPaused(String chapterId);

    void onChapterFailed(String currentChapterId, String chapterId, int what, int extra);
}

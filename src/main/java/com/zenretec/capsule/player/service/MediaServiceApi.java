package com.zenretec.capsule.player.service;

import com.zenretec.capsule.player.db.entity.PlayModel;

import java.util.List;

/**
 * Package-private contract implemented by MediaServiceStub. MusicPlayer casts the bound IBinder
 * straight to this type, so it only works when bound within the same process.
 */
interface MediaServiceApi {
    String getPlaylistId();
    PlayModel getPlayModel();
    boolean isPrepared();
    boolean isAutoPlay();
    int getLoadState();
    int getBufferPercent();
    int getDuration();
    int getCurrentPosition();
    int getCurrentIndex();
    int getPlaylistCount();
    int getPlayMode();
    int getTrackDuration(int trackIndex);
    boolean isRepeating();
    MusicTrack getCurrentTrack();
    MusicTrack getTrackAt(int trackIndex);
    List<MusicTrack> getPlaylist();


    void play();
    void pause();
    void seekTo(int msec);
    void stop();
    void release();
    void playTrackAt(int newIndex, boolean autoPlay);

    void setPlayModel(PlayModel playModel, boolean isPlay);
    void addListener(PlayerListener listener);

}

/*
 * Declares the calls that MusicPlayer makes on the bound media service: playlist and position
 * queries, transport controls, seeking, play-model setup and listener registration.
 * MediaServiceStub implements it by forwarding to MediaService, and MusicPlayer reaches it by
 * casting the IBinder it receives on connection.
 */
package com.zenretec.capsule.player.service;

import com.zenretec.capsule.player.db.entity.PlayModel;

import java.util.List;

/**
 * Package-private, so only classes in this package can hold or call the service through this type.
 */
interface MediaServiceApi {
    String getCurrentTrackId();
    PlayModel getPlayModel();
    boolean isPlaying();
    boolean hasPrevious();
    int getPosition();
    int getBuyStatus();
    int playPrevious();
    int getCurrentIndex();
    int playNext();
    int getPlaylistCount();
    int getDuration();
    int seekTo(int position);
    boolean hasNext();
    MusicTrack getCurrentTrack();
    MusicTrack getTrackAt(int trackIndex);
    List<MusicTrack> getPlaylist();


    void pause();
    void play();
    void seekBy(int offset);
    void stop();
    void release();
    void playTrackAt(int newIndex, boolean autoPlay);

    void setPlayModel(PlayModel playModel, boolean isPlay);
    void addListener(PlayerListener listener);

}

/*
 * Binder object that MusicPlayer receives in onServiceConnected and casts to MediaServiceApi, so
 * each call runs directly on the MediaService instance it wraps. Every method forwards to exactly
 * one MediaService method and returns its result unchanged. A few names differ between the two
 * sides: stop calls reset, release calls shutdown, playTrackAt calls selectTrack, getPlaylist
 * calls getTracks and addListener calls setCallback. The Java cast only succeeds when the binder
 * is this local object rather than a proxy from another process.
 */
package com.zenretec.capsule.player.service;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import com.zenretec.capsule.player.db.entity.PlayModel;

import java.util.List;

public final class MediaServiceStub extends Binder implements MediaServiceApi {
    private final MediaService service;

    /**
     * Runs Binder's default handling, rethrows runtime exceptions, prints a RemoteException, and
     * returns true for every transaction code whatever the default handling returned.
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        try {
            super.onTransact(code, data, reply, flags);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Protected, so only code in this package or a subclass can create the stub around a service.
     */
    protected MediaServiceStub(MediaService service) {
        this.service = service;
    }

    @Override
    public void setPlayModel(PlayModel playModel, boolean isPlay) {
        service.setPlayModel(playModel, isPlay);
    }

    @Override
    public PlayModel getPlayModel() {
        return service.getPlayModel();
    }

    @Override
    public void pause() {
        service.pause();
    }

    @Override
    public void play() {
        service.play();
    }

    @Override
    public int playPrevious() {
        return service.playPrevious();
    }

    @Override
    public int playNext() {
        return service.playNext();
    }

    @Override
    public boolean isPlaying() {
        return service.isPlaying();
    }

    @Override
    public List<MusicTrack> getPlaylist() {
        return service.getTracks();
    }

    @Override
    public int getPlaylistCount() {
        return service.getTrackCount();
    }

    @Override
    public int getDuration() {
        return service.getDuration();
    }

    @Override
    public int getPosition() {
        return service.getPosition();
    }

    @Override
    public int seekTo(int position) {
        return service.seekTo(position);
    }

    @Override
    public void seekBy(int offset) {
        service.seekBy(offset);
    }

    @Override
    public void stop() {
        service.reset();
    }

    @Override
    public String getCurrentTrackId() {
        return service.getCurrentTrackId();
    }

    @Override
    public MusicTrack getCurrentTrack() {
        return service.getCurrentTrack();
    }

    @Override
    public MusicTrack getTrackAt(int index) {
        return service.getTrack(index);
    }

    @Override
    public int getCurrentIndex() {
        return service.getCurrentIndex();
    }

    @Override
    public void playTrackAt(int index, boolean autoPlay) {
        service.selectTrack(index, autoPlay);
    }

    @Override
    public boolean hasNext() {
        return service.hasNext();
    }

    @Override
    public boolean hasPrevious() {
        return service.hasPrevious();
    }

    @Override
    public void addListener(PlayerListener listener) {
        // MusicPlayer passes its single proxyListener here each time the connection is
        // established.
        service.setCallback(listener);
    }

    @Override
    public void release() {
        service.shutdown();
    }

    @Override
    public int getBuyStatus() {
        return service.getBuyStatus();
    }
}

package com.zenretec.capsule.player.service.exo;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.zenretec.capsule.player.service.PlayerControl;

/**
 * 音频播放引擎，交给android.media.MediaPlayer播放。
 * load(来源)载入一个本地文件或地址并返回能否播放；isPaused、isPlaying、isStarted都表示正在播放，
 * isCompleted表示没有可继续播放的内容（未载入或已播完）。
 * 回调：暂停或停止onTrackPaused，出错onTrackError(来源, what, extra)，缓冲中onLoadingChanged。
 */
public class ExoPlayerEngine implements PlayerControl,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnInfoListener {

    private final Context context;
    private MediaPlayer player;
    private PlaybackCallback callback;
    private String source;
    private boolean prepared;
    private boolean completed;
    private boolean startWhenPrepared;
    private int seekWhenPrepared;

    public ExoPlayerEngine(Context context) {
        this.context = context.getApplicationContext();
    }

    private MediaPlayer player() {
        if (player == null) {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setOnBufferingUpdateListener(this);
            player.setOnInfoListener(this);
        }
        return player;
    }

    @Override
    public boolean load(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        boolean wasPlaying = isPlaying();
        MediaPlayer mp = player();
        mp.reset();
        prepared = false;
        completed = false;
        startWhenPrepared = false;
        seekWhenPrepared = 0;
        source = path;
        if (wasPlaying && callback != null) {
            callback.onTrackPaused(source);
        }
        try {
            mp.setDataSource(path);
            mp.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (callback != null) {
            callback.onLoadingChanged(true);
        }
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (seekWhenPrepared > 0) {
            mp.seekTo(seekWhenPrepared);
        }
        if (callback != null) {
            callback.onLoadingChanged(false);
        }
        if (startWhenPrepared) {
            startWhenPrepared = false;
            start();
        }
    }

    @Override
    public void start() {
        if (player == null || source == null) {
            return;
        }
        if (!prepared) {
            startWhenPrepared = true;
            return;
        }
        if (completed) {
            player.seekTo(0);
            completed = false;
        }
        player.start();
        if (callback != null) {
            callback.onTrackStarted(source);
        }
    }

    @Override
    public void pause() {
        startWhenPrepared = false;
        if (isPlaying()) {
            player.pause();
            if (callback != null) {
                callback.onTrackPaused(source);
            }
        }
    }

    @Override
    public void stop() {
        boolean wasPlaying = isPlaying();
        startWhenPrepared = false;
        if (player != null) {
            player.reset();
        }
        prepared = false;
        completed = false;
        if (wasPlaying && callback != null) {
            callback.onTrackPaused(source);
        }
    }

    @Override
    public void reset() {
        stop();
        if (player != null) {
            player.release();
            player = null;
        }
        source = null;
    }

    @Override
    public int getDurationMs() {
        return prepared ? player.getDuration() : 0;
    }

    @Override
    public int getCurrentPositionMs() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    @Override
    public int getAudioSessionId() {
        return player().getAudioSessionId();
    }

    @Override
    public boolean isPlaying() {
        return prepared && player != null && player.isPlaying();
    }

    @Override
    public boolean isCompleted() {
        return !prepared || completed;
    }

    @Override
    public boolean isStarted() {
        return isPlaying();
    }

    @Override
    public boolean isPaused() {
        return isPlaying();
    }

    @Override
    public int seekTo(int position) {
        if (prepared) {
            player.seekTo(position);
            completed = false;
        } else {
            seekWhenPrepared = position;
        }
        return position;
    }

    @Override
    public void setVolume(float volume) {
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    @Override
    public void setCallback(PlaybackCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        completed = true;
        if (callback != null) {
            callback.onTrackCompleted(source);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        prepared = false;
        startWhenPrepared = false;
        if (callback != null) {
            callback.onLoadingChanged(false);
            callback.onTrackError(source, what, extra);
        }
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (callback != null) {
            callback.onBufferingUpdate(percent);
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (callback != null) {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                callback.onLoadingChanged(true);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                callback.onLoadingChanged(false);
            }
        }
        return false;
    }
}

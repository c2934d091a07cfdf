package com.zenretec.capsule.video;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.zenretec.capsule.player.db.entity.PlayModel;
import com.zenretec.capsule.player.service.MusicTrack;
import com.zenretec.capsule.video.view.CoreView;
import com.zenretec.capsule.video.view.PlayerControlView;

import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频播放器：CoreView播放画面，PlayerControlView叠在上面做控制栏。点击画面显示或隐藏控制栏，
 * 返回键在横屏时先回到竖屏。
 */
public class VideoPresenter implements PlayerControl {

    private final Activity activity;
    private final FrameLayout playerView;
    private final CoreView coreView;
    private final PlayerControlView controlView;

    public VideoPresenter(Activity activity) {
        this.activity = activity;
        coreView = new CoreView(activity);
        controlView = new PlayerControlView(activity, this);
        playerView = new FrameLayout(activity);
        FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        videoParams.gravity = Gravity.CENTER;
        playerView.addView(coreView, videoParams);
        playerView.addView(controlView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        controlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlView.toggleControls();
            }
        });

        coreView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                controlView.setDuration(getDuration());
                start();
                controlView.setPlayBtnState(true);
            }
        });
        coreView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                controlView.setPlayBtnState(false);
            }
        });
        coreView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                controlView.setPlayBtnState(false);
                Toast.makeText(VideoPresenter.this.activity, "视频播放失败", Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        coreView.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                controlView.setSecondaryProgress(percent);
            }
        });
    }

    public View getPlayerView() {
        return playerView;
    }

    public void updateTitle(String title) {
        controlView.setTitle(title);
    }

    /**
     * 播放本地文件或网络地址；空地址不播放
     */
    public void playPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        coreView.setVideoPath(path);
    }

    /**
     * 播放清单当前项：已离线的用本地文件，否则用播放地址
     */
    public void playModel(PlayModel model) {
        List<MusicTrack> playlist = model.getPlaylist();
        int index = model.getPlayIndex();
        if (playlist == null || index < 0 || index >= playlist.size()) {
            return;
        }
        MusicTrack track = playlist.get(index);
        updateTitle(TextUtils.isEmpty(track.mTrackName) ? "" : track.mTrackName);
        playPath(TextUtils.isEmpty(track.filePath) ? track.mPlayUrl : track.filePath);
    }

    /**
     * 离开播放：停止当前播放
     */
    public void onUserExit() {
        coreView.stopPlayback();
    }

    public void releaseAll() {
        controlView.releaseHandler();
        coreView.release(true);
    }

    @Override
    public void start() {
        coreView.start();
    }

    @Override
    public void pause() {
        coreView.pause();
    }

    @Override
    public boolean isPlaying() {
        return coreView.isPlaying();
    }

    @Override
    public int getCurrentPosition() {
        return (int) (coreView.getCurrentPosition() / 1000);
    }

    @Override
    public int getDuration() {
        return (int) (coreView.getDuration() / 1000);
    }

    @Override
    public void seekTo(int position) {
        coreView.seekTo(position * 1000L);
    }

    @Override
    public void onBack() {
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            toggleOrientation();
        } else {
            activity.finish();
        }
    }

    @Override
    public void toggleOrientation() {
        boolean landscape = activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void setSpeed(float speed) {
        coreView.setSpeed(speed);
    }

    @Override
    public void setAspectRatio(int ratio) {
        coreView.setAspectRatio(ratio);
    }
}

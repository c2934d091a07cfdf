/*
 * Full-screen video page that plays either a PlayModel handed over through the static
 * PlayModelHolder or a path and title given in the intent. start() sets the boolean extra that
 * selects the PlayModel source, so the model must be set through PlayModelHolder.setModel
 * beforehand; if none is set, nothing plays. onCreate loads the ijk native libraries, builds a
 * VideoPresenter and adds its view to the container. onResume starts playback each time the page
 * comes back, and onDestroy releases the presenter.
 */
package com.zenretec.capsule.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.zenronex.ikk.R;
import com.zenretec.capsule.base.XkBaseActivity;
import com.zenretec.capsule.player.db.entity.PlayModel;
import com.zenretec.capsule.video.VideoPresenter;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 视频播放页
 * <p>
 * 使用此页面可直接加载播放信息并播放：{@link #start(Context)}
 * <p>
 * 也可通过Intent传入标题和本地视频路径进行播放
 *
 * @see VideoPresenter 视频播放器
 */
public class VideoActivity extends XkBaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, VideoActivity.class);
        // This flag makes onResume play PlayModelHolder.model instead of an intent path.
        intent.putExtra("bundle_key_data_house_type", true);
        context.startActivity(intent);
    }

    FrameLayout playerContainer;

    VideoPresenter videoPlayer;

    private boolean fromPlayModel;
    private String title;

    private String videoPath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The ijk native libraries are loaded before the presenter is created.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        setContentView(R.layout.xk_activity_video);
        playerContainer = (FrameLayout) findViewById(R.id.xk_activity_video_player);
        videoPlayer = new VideoPresenter(this);
        videoPlayer.onUserExit();
        // The player view fills the container, held at the left and centred vertically.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        playerContainer.addView(videoPlayer.getPlayerView(), params);
        readIntent();
    }

    private void readIntent() {
        Intent intent = getIntent();
        // The flag is false when absent, and title and path are null when not passed.
        this.fromPlayModel = intent.getBooleanExtra("bundle_key_data_house_type", false);
        this.title = intent.getStringExtra("bundle_key_title");
        this.videoPath = intent.getStringExtra("bundle_key_video_path");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (fromPlayModel) {
            // Runs on every resume, so returning to the page starts playback again from the chosen
            // source.
            if (PlayModelHolder.model != null) {
                videoPlayer.playModel(PlayModelHolder.model);
            }
        } else {
            // A null or empty title is shown as an empty string.
            videoPlayer.updateTitle(TextUtils.isEmpty(title) ? "" : title);
            videoPlayer.playPath(videoPath);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because the presenter exists only after onCreate has run past its creation.
        if (videoPlayer != null) {
            videoPlayer.releaseAll();
        }
    }

    @Override
    public boolean shouldShowFloatingPlayer() {
        return false;
    }

    public static class PlayModelHolder {
        /**
         * Written only through setModel; it keeps the last model after the page closes until
         * setModel is called again.
         */
        private static PlayModel model;

        public static void setModel(PlayModel model) {
            PlayModelHolder.model = model;
        }

    }

}

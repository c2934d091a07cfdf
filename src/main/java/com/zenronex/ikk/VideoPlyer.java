/*
 * Video player activity. onCreate checks the Vitamio native libraries, binds the VideoView and the
 * loading widgets, reads the localVideo extra and starts LoadVideoTask. On pause it stores the
 * playback position and pauses; on resume it seeks back to that position. For network video,
 * onResume also shows the loading widgets when no network is available. Back presses and touches
 * go to mediaController once it is set, and configuration changes re-apply videoLayoutMode.
 */
package com.zenronex.ikk;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.analytics.session.SessionTracker;
import com.zenronex.ikk.model.VideoSource;
import com.zenronex.ikk.util.NetworkUtils;
import com.zenronex.ikk.view.custom.MediaController;
import com.zenronex.ikk.view.custom.VideoView;

import io.vov.vitamio.LibsChecker;

public class VideoPlyer extends Activity {
    VideoView videoView;
    MediaController mediaController;
      TextView loadingText;
     ProgressBar loadingProgress;
    ImageView loadingImage;
    View loadingLayout;
    /**
     * Starts true, and while it stays true onResume never hides the loading widgets.
     */
    boolean showLoading = true;
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The null check covers onCreate returning early after a failed Vitamio check.
        // videoLayoutMode is reapplied with a second argument of 0.
        if (videoView != null)
            videoView.setVideoLayout(videoLayoutMode, 0);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!LibsChecker.checkVitamioLibs(this, R.string.vitamio_error, R.raw.libarm))
            return;
        setContentView(R.layout.videoplayer);
        videoView = (VideoView) findViewById(R.id.videoPlyer);
        loadingImage =( ImageView) findViewById(R.id.videoImage);
        loadingProgress =( ProgressBar) findViewById(R.id.videoProgessBar);
        loadingText =( TextView) findViewById(R.id.videoTxt);
        loadingLayout = findViewById(R.id.videoLayout);
        // Read before loadVideo runs; onResume skips the network check entirely when it is true.
        localVideo = getIntent().getBooleanExtra("localVideo", false);
        loadVideo();
    }

    @Override
    protected void onPause() {
        // Only a playing video updates savedPosition, so pausing while already paused keeps the
        // earlier value.
        if (videoView.isPlaying()) {
            savedPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
        super.onPause();
        SessionTracker.onPause(this);
    }

    @Override
    protected void onResume() {

        // 如果是网络视频的话
        if (!localVideo) {
            // Without a network, all four loading widgets are shown. With one, they are hidden
            // only when showLoading is false and otherwise left as they are.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                networkAvailable = false;
                loadingProgress.setVisibility(View.VISIBLE);
                loadingImage.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.VISIBLE);
                loadingText.setVisibility(View.VISIBLE);
            } else {
                networkAvailable = true;
                // 不在加载中时, 不显示缓冲提示
                if (!showLoading) {
                    loadingProgress.setVisibility(View.GONE);
                    loadingImage.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                    loadingText.setVisibility(View.GONE);
                }
            }
        }

        // A savedPosition of 0 is treated as nothing to restore, and a video that is still playing
        // is not moved.
        if (!videoView.isPlaying() && savedPosition != 0) {
            videoView.seekTo(savedPosition);
        }
        super.onResume();
        SessionTracker.onResume(this);
    }

    VideoSource videoSource;
    boolean localVideo;
    String videoUrl;
    int playCount = 0;
    private int videoLayoutMode = 0;
    String title = "";
    Handler handler = new VideoHandler(this);

    private void loadVideo() {
        (new LoadVideoTask(this)).execute();
    }

    /** 返回键与退出一样：保存观看位置，翻回本地文件的首字节，再关闭 */
    @Override
    public void onBackPressed() {
        // Until mediaController is set, back falls through to the default and finishes the
        // activity.
        if (mediaController != null)
            mediaController.back();
        else
            super.onBackPressed();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A touch reaches mediaController only when its controls are not showing; the event is
        // passed to the superclass in every case.
        if (mediaController != null && !mediaController.isShowing())
            mediaController.onTouch();

        return super.onTouchEvent(event);
    }

    /**
     * Playback position captured in onPause and restored by seekTo in onResume.
     */
    private long savedPosition;

    private long startTime = 0;
    private boolean networkAvailable = true;

}

/*
 * Shows the web page of the track now playing inside the H5V2Activity host and keeps it in step
 * with playback. onCreate writes the current track's source and a purchase-dependent title into
 * the launching intent before the base is created. If no track exists yet, onResume starts a
 * one-second poll through PlayerHandler that retries until a track appears, then loads its page
 * and refreshes the MainPlayer. Playback starts and login changes reload the page, and each large
 * enough scroll step triggers the player's operator. trackLoaded ends the polling once a track has
 * been shown.
 */
package com.zenretec.capsule.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.zenronex.ikk.R;
import com.zenronex.ikk.utils.NetworkUtils2;
import com.zenretec.capsule.base.H5V2Activity;
import com.zenretec.capsule.common.PlayController;
import com.zenretec.capsule.player.db.entity.PlayModel;
import com.zenretec.capsule.player.service.MusicPlayer;
import com.zenretec.capsule.player.service.MusicTrack;
import com.zenretec.capsule.view.player.MainPlayer;

import java.lang.ref.WeakReference;

/**
 * 播放页
 * <p/>
 * 继承H5V2，当前曲目变化时自动刷新页面，滚动时操作播放控制器
 */
public class PlayerV2Activity extends H5V2Activity {

    /**
     * Any failure to start is caught and printed, so callers never see an exception from this
     * call.
     */
    public static void start(Context context) {
        try {
            context.startActivity(new Intent(context, PlayerV2Activity.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set once a track's page has been put in place, either in onCreate or by loadCurrentTrack;
     * while false, each onResume tries to load the current track again.
     */
    boolean trackLoaded;

    /**
     * 播放模块控制器
     */
    MainPlayer player;

    /**
     * One handler per page; its queued retry messages are dropped in onDestroy.
     */
    Handler handler = new PlayerHandler(this);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        MusicTrack track = MusicPlayer.getCurrentTrack();
        Intent intent = getIntent();
        // The extras are written before super.onCreate so they are already in the intent while the
        // base creates the page; with no track, no URL or title is written and onResume takes
        // over.
        if (track != null) {
            intent.putExtra("bundle_key_h5_url", track.mSource);
            intent.putExtra("bundle_key_h5_title", getPlayingTitle());
            trackLoaded = true;
        }
        intent.putExtra("bundle_key_h5_support_float_player", false);
        super.onCreate(savedInstanceState);
        initViews();
        // player is only found inside initViews, so show() must come after it.
        player.show();
    }

    @Override
    public void setContentView(int layoutResID) {
        // The argument is ignored: whatever layout is requested, this page's own player layout is
        // set.
        super.setContentView(R.layout.xk_activity_player_v2);
    }

    private void initViews() {
        // Reads the web view's settings, so it runs only after super.onCreate has set up the page.
        configureCache();
        player = (MainPlayer) findViewById(R.id.xk_activity_player_v2_main_player);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!trackLoaded) {
            loadCurrentTrack();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        player.hide();
        // Removes every pending retry so loadCurrentTrack is not posted to a destroyed page.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onLoginStateChanged(boolean logged) {
        super.onLoginStateChanged(logged);
        // After a login the current track is played again through PlayController with position -1;
        // title and page are refreshed whether the user logged in or out.
        if (logged) {
            MusicTrack track = MusicPlayer.getCurrentTrack();
            if (track != null) {
                String courseId = track.courseId;
                String resId = track.mId;
                PlayController.getInstance().play(courseId, resId, -1);
            }
        }
        updateTitle();
        loadPage(true);
    }

    @Override
    public boolean shouldShowFloatingPlayer() {
        return false;
    }

    @Override
    protected boolean shouldBindPlayerService() {
        return true;
    }

    @Override
    protected void handleScroll(int l, int t, int oldl, int oldt) {
        int delta = t - oldt;
        // Only scrolls that grow the offset by 30 or more in one step count: t going from 100 to
        // 140 gives 40 and fires perform(), 100 to 120 gives 20 and is ignored, and any scroll
        // back gives a negative delta.
        if (delta > 0 && delta >= 30) {
            player.getOperator().perform();
        }
    }

    @Override
    protected void onPlaybackStarted() {
        super.onPlaybackStarted();
        updateTitle();
        MusicTrack track = MusicPlayer.getCurrentTrack();
        // The page reloads only when the new track has a non-empty source that differs from the
        // one shown, so restarting the same track keeps the page.
        if (track != null && !TextUtils.isEmpty(track.mSource) && !track.mSource.equals(url)) {
            url = track.mSource;
            loadPage(true);
        }
    }

    private String getPlayingTitle() {
        PlayModel model = MusicPlayer.getPlayModel();
        // "正在播放" when there is no play model or it is bought (isBuy == 1); any other isBuy value
        // shows "试听中".
        return model == null || model.getIsBuy() == 1 ? "正在播放" : "试听中";
    }

    private void updateTitle() {
        String title = getPlayingTitle();
        if (getToolbar() != null) {
            getToolbar().setTitle(title);
        }
    }

    private void configureCache() {
        WebSettings webSettings = webView.getSettings();
        if (webSettings == null) {
            return;
        }
        // With a network the normal cache rules apply; offline, cached pages are used first so an
        // earlier-loaded page can still appear.
        if (NetworkUtils2.isNetworkAvailable(this)) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }

    private void loadCurrentTrack() {
        updateTitle();
        MusicTrack track = MusicPlayer.getCurrentTrack();
        if (track != null) {
            if (!TextUtils.isEmpty(track.mSource) && !track.mSource.equals(url)) {
                url = track.mSource;
                loadPage(true);
            }
            // The player is refreshed even when the page URL is unchanged, so its controls match
            // the current track.
            player.refresh();
            trackLoaded = true;
        } else {
            // No track yet: retry after 1000 ms with message 0. This repeats each second until a
            // track exists, the page finishes, or onDestroy clears the queue.
            handler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    /**
     * Static, holding the page only weakly, so queued messages do not keep a closed page in
     * memory.
     */
    static class PlayerHandler extends Handler {

        WeakReference<PlayerV2Activity> activityRef;

        PlayerHandler(PlayerV2Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 0 is handled, and only while the page is still reachable and not
            // finishing.
            if (msg.what == 0 && activityRef.get() != null) {
                if (!activityRef.get().isFinishing()) {
                    activityRef.get().loadCurrentTrack();
                }
            }
        }

    }

}

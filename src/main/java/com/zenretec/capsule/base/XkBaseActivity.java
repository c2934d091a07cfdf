/*
 * Base activity that wraps content views set through setContentView(int) or setContentView(View)
 * with a floating mini-player unless a subclass opts out, and passes music player events to the UI
 * thread. setContentView inserts the player view, binds the player service and adds a player
 * listener. onResume refreshes the player and registers its broadcast receiver, and onPause
 * unregisters it. onDestroy unbinds the service, removes the listener, cancels reachable calls and
 * leaves EventBus. Login changes arrive as LoginEvent on the main thread and go to
 * onLoginStateChanged; subclasses tune behaviour through overridable hooks for player visibility,
 * anchor view, service binding and status bar styling.
 */
package com.zenretec.capsule.base;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.BaseActivity;
import com.zenronex.ikk.utils.DimensionUtil;
import com.zenretec.capsule.base.floating.FloatingPlayerViewV2;
import com.zenretec.capsule.event.LoginEvent;
import com.zenretec.capsule.player.service.EmptyPlayerListener;
import com.zenretec.capsule.player.service.MusicPlayer;
import com.zenretec.capsule.player.service.MusicTrack;
import com.zenretec.capsule.stat2.StatFacade;
import com.zenretec.capsule.util.StatusBarUtil;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

public class XkBaseActivity extends BaseActivity {
    private int loginState = 0;
    /**
     * Calls are held weakly so the list does not keep them alive; onDestroy cancels any that are
     * still reachable and not yet cancelled.
     */
    private LinkedList<WeakReference<Call>> pendingCalls = new LinkedList<WeakReference<Call>>();
    /**
     * Exposed through isStatusBarLight; XkBaseFragment reads it from its host to decide whether to
     * pad its views for the status bar.
     */
    private boolean statusBarLight = false;

    /**
     * Stays null unless attachFloatingPlayer ran, which happens only when shouldShowFloatingPlayer
     * is true; every floating helper below checks for null, so they do nothing otherwise.
     */
    private FloatingPlayerViewV2 floatingPlayerView;
    private FloatingPlayerViewV2.FloatingViewReceiver floatingReceiver;
    /**
     * Set only when a setContentView call bound the service; onDestroy unbinds it and clears it.
     */
    private MusicPlayer.ServiceToken playerConnection;
    private PlayerCallback playerCallback;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (loginState != 0) {
            // 这里已经由界面知会登录状态发生了变迁，更新界面
            loginResult(null);
        }
        EventBus.getDefault().register(this);
        applyStatusBar();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating without a parent hands the raw view to setContentView(View), where the
        // floating player is inserted before the view reaches the window.
        if (shouldShowFloatingPlayer()) {
            setContentView(LayoutInflater.from(this).inflate(layoutResID, null));
        } else {
            super.setContentView(layoutResID);
        }
    }

    @Override
    public void setContentView(View view) {
        if (shouldShowFloatingPlayer()) {
            // Must run first, because it creates floatingPlayerView, which the delayed refresh
            // below is posted on.
            attachFloatingPlayer(view);
            // An extra refresh 1500 ms after attach, separate from the onResume refresh and the
            // refresh on service connection.
            floatingPlayerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshFloatingPlayer();
                }
            }, 1500);
            // With a floating player the service is always bound and playback events are always
            // heard; without one this happens only if shouldBindPlayerService is overridden to
            // return true.
            playerConnection = MusicPlayer.bindService(this, new PlayerServiceConnection());
            playerCallback = new PlayerCallback();
            MusicPlayer.addListener(playerCallback);
        } else {
            super.setContentView(view);
            if (shouldBindPlayerService()) {
                playerConnection = MusicPlayer.bindService(this, new PlayerServiceConnection());
                playerCallback = new PlayerCallback();
                MusicPlayer.addListener(playerCallback);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs even without a floating player, because refreshFloatingPlayer ignores a null view.
        refreshFloatingPlayer();
        StatFacade.onResume(this);

        // Registration here pairs with unregistration in onPause, so both branches depend on
        // shouldShowFloatingPlayer returning the same value each time.
        if (shouldShowFloatingPlayer()) {
            floatingReceiver = FloatingPlayerViewV2.FloatingViewHelper.registerReceiver(this, floatingPlayerView);
            showFloatingPlayer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatFacade.onPause(this);

        if (shouldShowFloatingPlayer()) {
            FloatingPlayerViewV2.FloatingViewHelper.unregisterReceiver(this, floatingReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IkkApp.refWatcherOf(this).watch(this);

        // Only references that have not been cleared and whose calls are not already cancelled
        // lead to cancel().
        for (WeakReference<Call> reference : pendingCalls) {
            Call call = reference.get();
            if (call != null && !call.isCanceled()) {
                call.cancel();
            }
        }

        if (playerConnection != null) {
            MusicPlayer.unbindService(playerConnection);
            // Clearing the token's context field stops the token from referencing this destroyed
            // activity.
            playerConnection.context = null;
            playerConnection = null;
        }

        if (playerCallback != null) {
            MusicPlayer.removeListener(playerCallback);
            playerCallback = null;
        }

        // Matches the register in onCreate; after this, LoginEvents no longer reach loginResult.
        EventBus.getDefault().unregister(this);
    }

    /**
     * @param view 本Activity原始的ContentView
     */
    private void attachFloatingPlayer(View view) {
        // Starts GONE, so nothing shows until the player view's own methods change its visibility.
        floatingPlayerView = new FloatingPlayerViewV2(this);
        floatingPlayerView.setVisibility(View.GONE);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Bottom-left with an 18dp bottom gap; setFloatingMargins can later replace the left and
        // bottom values.
        lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
        lp.setMargins(0, 0, 0, DimensionUtil.dpToPx(18.0F));

        int anchor = getFloatingAnchorId();
        // An id of -1, an id not found in the view (findViewById gives null, so instanceof fails)
        // or an anchor that is not a FrameLayout all fall through to the wrapping branch.
        if (anchor != -1 && view.findViewById(anchor) instanceof FrameLayout) {
            FrameLayout frameLayout = (FrameLayout) view.findViewById(anchor);
            // Adding the player inside the anchor leaves the original view as the window's root.
            frameLayout.addView(floatingPlayerView, lp);
            super.setContentView(view);
        } else {
            // 没有FloatingAnchor设置，新建一个，并把原始ContentView放置到其中
            FrameLayout container = new FrameLayout(this);
            // The original view fills the wrapper, and the player is added after it, so the
            // FrameLayout draws the player on top.
            container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(floatingPlayerView, lp);
            super.setContentView(container);
        }
    }

    /**
     * Resets the top and right margins to 0. The cast holds because both branches of
     * attachFloatingPlayer add the player with FrameLayout.LayoutParams.
     */
    public void setFloatingMargins(int leftMargin, int bottomMargin) {
        if (floatingPlayerView != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) floatingPlayerView.getLayoutParams();
            lp.setMargins(leftMargin, 0, 0, bottomMargin);
            floatingPlayerView.setLayoutParams(lp);
        }
    }

    /**
     * 刷新悬浮球
     */
    protected void refreshFloatingPlayer() {
        if (floatingPlayerView != null) {
            floatingPlayerView.refresh();
        }
    }

    protected void setFloatingProgress(int percentage) {
        if (floatingPlayerView != null) {
            floatingPlayerView.setProgress(percentage);
        }
    }

    /**
     * 设置高优先级隐藏
     */
    public void setFloatingPriorityHide(boolean hide) {
        if (floatingPlayerView != null) {
            floatingPlayerView.setPriorityHide(hide);
        }
    }

    public void setFloatingShown(boolean show) {
        if (floatingPlayerView != null) {
            if (show) {
                floatingPlayerView.animateIn();
            } else {
                floatingPlayerView.animateOut();
            }
        }
    }

    /**
     * 设置播放器动画类型
     */
    public void setFloatingAnimationType(int type) {
        if (floatingPlayerView == null) {
            return;
        }

        // Only 0 and 1 are recognised; any other value leaves the current animation type
        // unchanged.
        switch (type) {
            case 0:
                floatingPlayerView.setDisplayAnimationType(FloatingPlayerViewV2.DisplayAnimationType.TRANSLATION_Y);
                break;
            case 1:
                floatingPlayerView.setDisplayAnimationType(FloatingPlayerViewV2.DisplayAnimationType.MODIFY_HEIGHT);
                break;
        }
    }

    /**
     * 显示悬浮球
     */
    public void showFloatingPlayer() {
        if (floatingPlayerView != null) {
            floatingPlayerView.reset();
        }
    }

    /**
     * 隐藏悬浮球，关闭
     */
    public void hideFloatingPlayer() {
        if (floatingPlayerView != null) {
            floatingPlayerView.performCloseClick();
        }
    }

    /**
     * 登录状态变更
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginResult(LoginEvent event) {
        // EventBus calls this on the main thread between the register in onCreate and the
        // unregister in onDestroy.
        onLoginStateChanged(event.isLoggedIn());
    }

    protected void onLoginStateChanged(boolean loggedIn) {
    }

    protected void onPlaybackStarted() {
    }

    protected void onPlaybackPaused() {
    }

    /**
     * Default false; a subclass without a floating player overrides it to still get
     * onPlaybackStarted and onPlaybackPaused.
     */
    protected boolean shouldBindPlayerService() {
        return false;
    }

    /**
     * 决定是否显示悬浮球
     */
    public boolean shouldShowFloatingPlayer() {
        // Read in setContentView, onResume and onPause, so an override must return a constant
        // result for the activity's lifetime or receiver registration becomes unbalanced.
        return true;
    }

    /**
     * 获取悬浮球依附的View Id
     */
    public int getFloatingAnchorId() {
        // -1 means no anchor, so the content is wrapped in a new FrameLayout instead.
        return -1;
    }

    protected final void setStatusBarColor(int color, boolean light) {
        StatusBarUtil.setStatusBarColorWithIcons(getWindow(), color, light);
        statusBarLight = false;
    }

    /**
     * The only place statusBarLight can become true: it takes the result of making the window
     * transparent, while setStatusBarColor sets it to false.
     */
    protected final void refreshStatusBarLight() {
        statusBarLight = StatusBarUtil.makeStatusBarTransparent(getWindow());
    }

    public final boolean isStatusBarLight() {
        return statusBarLight;
    }

    /**
     * Called from onCreate, so in a subclass that calls super.onCreate first it runs before that
     * subclass sets its content view.
     */
    protected void applyStatusBar() {
        setStatusBarColor(getResources().getColor(R.color.xk_toolbar_bg_color), true);
    }

    /**
     * Refreshes the player when the bound service connects; disconnection is ignored.
     */
    class PlayerServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            refreshFloatingPlayer();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    /**
     * Each handler posts its view work through runOnUiThread, which runs it at once on the UI
     * thread or queues it there otherwise, so views are touched only on that thread.
     */
    class PlayerCallback extends EmptyPlayerListener {
        @Override
        public void onChapterStarted(String chapterId) {
            super.onChapterStarted(chapterId);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshFloatingPlayer();
                    onPlaybackStarted();
                }
            });

        }

        @Override
        public void onChapterPaused(String chapterId) {
            super.onChapterPaused(chapterId);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshFloatingPlayer();
                    onPlaybackPaused();
                }
            });
        }

        @Override
        public void onPlaylistUpdated(List<MusicTrack> oldList) {
            super.onPlaylistUpdated(oldList);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshFloatingPlayer();
                }
            });
        }

        @Override
        public void onChapterProgress(String chapterId, final int current, final int max) {
            super.onChapterProgress(chapterId, current, max);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Float division avoids integer truncation and a divide-by-zero exception:
                    // current 45 of max 180 gives 25; max 0 gives infinity, cast to
                    // Integer.MAX_VALUE and clamped to 100, or NaN when current is also 0, cast to
                    // 0.
                    int progress = (int) (current * 100f / max);
                    progress = progress < 0 ? 0 : progress;
                    progress = progress > 100 ? 100 : progress;
                    setFloatingProgress(progress);
                }
            });
        }

        @Override
        public void onTrackChanged(MusicTrack oldTrack) {
            super.onTrackChanged(oldTrack);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshFloatingPlayer();
                    onPlaybackPaused();
                }
            });
        }

        @Override
        public void onChapterFailed(String currentChapterId, String chapterId, int what, int extra) {
            super.onChapterFailed(currentChapterId, chapterId, what, extra);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshFloatingPlayer();
                    onPlaybackPaused();
                }
            });
        }
    }
}

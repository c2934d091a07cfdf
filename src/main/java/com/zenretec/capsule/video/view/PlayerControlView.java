/*
 * Overlay over the video that wires the title bar, bottom bar and lock buttons to a PlayerControl.
 * It listens to both bars and forwards play/pause, seek, speed, ratio, orientation and back to the
 * controller. A Handler loop polls the controller once a second and feeds the bottom bar while it
 * is visible, and cached animations show and hide the bars. The locked and landscape flags decide
 * which parts appear. Locking hides the controls and disables the bottom bar's seek and play
 * button. releaseHandler must be called when the view is done, since the loop keeps reposting
 * itself.
 */
package com.zenretec.capsule.video.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Toast;

import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.player.view.PlayerAnimations;
import com.zenronex.ikk.activity.player.view.PlayerLoadingView;
import com.zenretec.capsule.video.PlayerControl;

public class PlayerControlView extends FrameLayout implements View.OnClickListener,
        PlayerBottomBar.BottomBarControlListener, PlayerTitleBar.TitleBarListener {

    private static final String TAG = PlayerControlView.class.getSimpleName();

    private Context context;

    private PlayerControl videoController;

    private PlayerBottomBar bottomBar;

    private PlayerTitleBar titleBar;

    private PlayerLoadingView loadingView;

    private ImageButton lockButton;

    private View lockContainer;

    private View lockScreenAlt;

    private PlayerControlListener playerControlListener;

    private Animation titleHideAnimation;

    private Animation titleShowAnimation;

    private Animation bottomBarHideAnimation;

    private Animation bottomBarShowAnimation;
    /**
     * A single Toast is reused, so rapid lock toggles replace the text instead of queuing several
     * toasts.
     */
    private Toast toast;

    /**
     * 锁屏按钮容器是否随controls一起显示
     */
    private boolean lockContainerEnabled = false;

    /**
     * Changed only by the lock buttons in onClick; showControls and hideControls read it to leave
     * the title bar alone while locked.
     */
    private boolean locked = false;
    /**
     * Set by onConfigurationChanged; in portrait the title bar is never animated and stays
     * visible.
     */
    private boolean landscape = false;

    public PlayerControlView(Context context, PlayerControl videoController) {
        super(context);

        this.context = context;
        this.videoController = videoController;
        initViews();

        // Runs after initViews, whose toggleControls already called showControls while landscape
        // was still false.
        onConfigurationChanged(getResources().getConfiguration());
    }

    private void initViews() {
        View.inflate(context, R.layout.xk_video_view_player_control_view, this);
        lockContainer = findViewById(R.id.video_player_control_lock_container);
        lockButton = (ImageButton) findViewById(R.id.video_player_control_lock_screen);
        lockScreenAlt = findViewById(R.id.video_player_control_lock_screen2);
        bottomBar = (PlayerBottomBar) findViewById(R.id.video_player_control_bottom_bar);
        bottomBar.setVisibility(View.INVISIBLE);
        loadingView = (PlayerLoadingView) findViewById(R.id.video_player_control_loading);
        loadingView.setVisibility(View.INVISIBLE);
        titleBar = (PlayerTitleBar) findViewById(R.id.video_player_control_title_bar);

        bindListeners();
        // The bottom bar and loading view were just made INVISIBLE, so this always shows the
        // controls and starts the refresh loop.
        toggleControls();
    }

    private void bindListeners() {
        titleBar.setTitleBarListener(this);
        bottomBar.setBottomBarControlListener(this);
        lockButton.setOnClickListener(this);
        lockScreenAlt.setOnClickListener(this);
    }

    // 257: 刷新进度, 258: 隐藏控制栏
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each 257 posts another after 1000 ms whether or not the bar is visible, so the loop
            // runs until releaseHandler clears it; it reads the controller only while the bottom
            // bar is visible.
            if (msg.what == 257) {

                if (bottomBar.getVisibility() == VISIBLE) {
                    boolean isPlay = videoController.isPlaying();
                    int currentPosition = videoController.getCurrentPosition();
                    int duration = videoController.getDuration();
                    setPlayBtnState(isPlay);
                    // Has no effect during a drag, because the bottom bar ignores updateProgress
                    // while its autoRefresh is off.
                    bottomBar.updateProgress(currentPosition, duration);
                }

                Message message = handler.obtainMessage(257);
                handler.sendMessageDelayed(message, 1000);
            } else if (msg.what == 258) {
                hideControls();
            }
        }

    };

    /**
     * Removes every pending message, which ends the 257 loop and drops any queued 258; after this,
     * only showControls starts the loop again.
     */
    public void releaseHandler() {
        if (handler != null) {
            // 清空handler下所有的消息及runnable
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Both lock buttons flip the same flag before setLocked reads it.
        if (id == R.id.video_player_control_lock_screen) {
            locked = !locked;
            setLocked(locked, true);
        } else if (id == R.id.video_player_control_lock_screen2) {
            locked = !locked;
            setLocked(locked, true);
        }
    }

    public void showToast(Context context, String msg) {
        if (toast == null) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    /**
     * The parameter shadows the field, so this method never changes the field. hideControls and
     * showControls read the field, which onClick has already flipped. A call from elsewhere with a
     * different value changes the icons and bottom bar but not how the title bar is treated.
     */
    public void setLocked(boolean locked, boolean showMessage) {
        if (locked) {
            // When locking in landscape, hideControls sees locked already true and skips the title
            // animation; the title still turns INVISIBLE when the bottom bar's hide animation
            // ends.
            hideControls();
            lockButton.setImageResource(R.drawable.player_control_unlock);
        } else {
            showControls();
            lockButton.setImageResource(R.drawable.player_control_lock);
        }
        if (showMessage) {
            // With showMessage false the lock changes without a toast.
            int msg = locked ? R.string.player_screen_locked : R.string.player_screen_unlocked;
            showToast(getContext(), getContext().getString(msg));
        }

        bottomBar.setScreenLocked(locked);

        if (playerControlListener != null) {
            playerControlListener.onLockChanged(locked);
        }
    }

    public void setTitle(String title) {
        titleBar.setTitle(title);
    }

    public int getSeekbarMax() {
        return bottomBar.getMax();
    }

    public void setDuration(int duration) {
        bottomBar.setDuration(duration);
    }

    public void setProgress(int progress) {
        bottomBar.setPosition(progress);
    }

    public void setSecondaryProgress(int secondProgress) {
        // secondProgress是百分比, 换算成时长后在拖动条上显示
        int duration = videoController.getDuration();
        // Multiplies before dividing, so only the final division truncates. For example, 40 with
        // duration 200000 gives 80000, which the bottom bar sets as 80010.
        bottomBar.setSecondaryProgress(secondProgress * duration / 100);
    }

    public void setAutoRefresh(boolean autoRefresh) {
        bottomBar.setAutoRefresh(autoRefresh);
    }

    public void setPlayBtnState(boolean isPlay) {
        bottomBar.setPlaying(isPlay);
    }

    public void setAspectRatio(int ratio) {
        bottomBar.setAspectRatio(ratio);
    }

    public void toggleControls() {
        // While the loading view is visible, taps neither show nor hide the controls.
        if (loadingView.getVisibility() == VISIBLE) {
            return;
        }

        // During a hide animation the bottom bar is still VISIBLE, so a tap then starts another
        // hide instead of showing the controls.
        if (bottomBar.getVisibility() == View.VISIBLE) {
            hideControls();
        } else {
            showControls();
        }
    }

    public void showControls() {
        // Removing any pending 257 before sending one now keeps a single refresh chain and updates
        // the bar at once rather than up to a second later.
        handler.removeMessages(257);
        Message message = handler.obtainMessage(257);
        message.sendToTarget();

        // In portrait the title bar is left as onConfigurationChanged set it, so only landscape
        // animates it.
        if (!locked && landscape) {
            titleBar.setVisibility(View.VISIBLE);
            Animation showAnimation = getTitleShowAnim();
            titleBar.startAnimation(showAnimation);
        }

        bottomBar.setVisibility(View.VISIBLE);
        Animation showAnimation = getBottomShowAnim();
        bottomBar.startAnimation(showAnimation);
        // True only in landscape.
        if (lockContainerEnabled) {
            lockContainer.setVisibility(View.VISIBLE);
        }
    }

    public void hideControls() {
        // Drops a queued 258 so an auto-hide cannot fire again while the controls are already
        // hiding.
        handler.removeMessages(258);
        if (!locked && landscape) {
            Animation hideAnimation = getTitleHideAnim();
            titleBar.startAnimation(hideAnimation);
        }

        // The bottom bar turns INVISIBLE only when this animation ends, through the listener set
        // in getBottomBarHideAnim. The refresh loop keeps running afterwards but skips its
        // updates.
        Animation hideAnimation = getBottomBarHideAnim();
        bottomBar.startAnimation(hideAnimation);
        lockContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscape = true;
            lockContainerEnabled = true;
            if (bottomBar.getVisibility() == VISIBLE) {
                lockContainer.setVisibility(VISIBLE);
            }
            int barHeight = getPixelSize(R.dimen.player_control_bar_landscape_height);
            setTitleBarHeight(barHeight);
            setBottomBarHeight(barHeight);

            // Each switch into landscape re-shows the controls and restarts the refresh loop.
            showControls();
        } else {
            landscape = false;
            lockContainerEnabled = false;
            // Portrait always shows the title bar and removes the lock container, whatever the
            // lock state.
            titleBar.setVisibility(VISIBLE);
            lockContainer.setVisibility(GONE);
            int barHeight = getPixelSize(R.dimen.player_control_bar_portrait_height);
            setTitleBarHeight(barHeight);
            setBottomBarHeight(barHeight);
        }
        super.onConfigurationChanged(newConfig);
    }

    private void setBottomBarHeight(int height) {
        // The cast needs the bar's parent to supply FrameLayout.LayoutParams; any other kind
        // throws ClassCastException.
        FrameLayout.LayoutParams params = (LayoutParams) bottomBar.getLayoutParams();
        params.height = height;
        bottomBar.setLayoutParams(params);
    }

    private void setTitleBarHeight(int height) {
        FrameLayout.LayoutParams params = (LayoutParams) titleBar.getLayoutParams();
        params.height = height;
        titleBar.setLayoutParams(params);
    }

    private int getPixelSize(int resource) {
        return getResources().getDimensionPixelSize(resource);
    }

    @Override
    public void onBackClick() {
        // Back goes straight to the controller, not through playerControlListener.
        videoController.onBack();
    }

    @Override
    public void onChapterListClick() {
        if (playerControlListener != null) {
            playerControlListener.onChapterListClick();
        }
    }

    @Override
    public void onDownloadClick() {

    }

    @Override
    public void onSeekStart(SeekBar seekBar) {
    }

    @Override
    public void onSeekProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onSeekStop(SeekBar seekBar) {
        // Seeks once on release to the final thumb position; drag updates in between are not
        // forwarded.
        videoController.seekTo(seekBar.getProgress());
    }

    @Override
    public void onPlayPauseClick() {
        // The button state is set right away instead of waiting for the next refresh tick.
        if (videoController.isPlaying()) {
            videoController.pause();
            setPlayBtnState(false);
        } else {
            videoController.start();
            setPlayBtnState(true);
        }
    }

    @Override
    public void onScreenSwitchClick() {
        videoController.toggleOrientation();
    }

    @Override
    public void setSpeed(float speed) {
        videoController.setSpeed(speed);
    }

    @Override
    public void onRatioChanged(int ratio) {
        videoController.setAspectRatio(ratio);
    }

    /**
     * Each animation is created once on first use and reused afterwards; all of them last 300 ms.
     */
    private Animation getTitleHideAnim() {
        if (titleHideAnimation == null) {
            titleHideAnimation = PlayerAnimations.createTitleHideAnim(300L);
        }

        return titleHideAnimation;
    }

    private Animation getTitleShowAnim() {
        if (titleShowAnimation == null) {
            titleShowAnimation = PlayerAnimations.createTitleShowAnim(300L);
        }

        return titleShowAnimation;
    }

    private Animation getBottomBarHideAnim() {
        if (bottomBarHideAnimation == null) {
            bottomBarHideAnimation = PlayerAnimations.createBottomHideAnim(300L);
            // Attached only when the animation is first created. It reads landscape when the
            // animation ends, not when it started.
            bottomBarHideAnimation.setAnimationListener(new PlayerAnimations.AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    bottomBar.setVisibility(View.INVISIBLE);
                    if (landscape) {
                        titleBar.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }

        return bottomBarHideAnimation;
    }

    private Animation getBottomShowAnim() {
        if (bottomBarShowAnimation == null) {
            bottomBarShowAnimation = PlayerAnimations.createBottomShowAnim(300L);
        }

        return bottomBarShowAnimation;
    }

    public void setPlayerControlListener(PlayerControlListener playerControlListener) {
        this.playerControlListener = playerControlListener;
    }

    /**
     * Lets the host react to lock changes and chapter-list taps, the two events this view does not
     * handle itself.
     */
    public interface PlayerControlListener {
        void onLockChanged(boolean lock);

        void onChapterListClick();
    }
}

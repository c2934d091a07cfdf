/*
 * A floating mini-player bar that mirrors the shared MusicPlayer state: refresh() reads the
 * current PlayModel and MusicTrack, fills the cover, titles, duration and round progress, then
 * switches between a playing and a paused look. The paused look widens the close button to its
 * natural width and the playing look shrinks it to zero, animated when switching between the two
 * and set at once for the first state after reset(). animateOut and animateIn slide or shrink the
 * whole bar together with a fade. The nested receiver and helper let other code trigger those two
 * animations through in-process LocalBroadcastManager broadcasts.
 */
package com.zenretec.capsule.base.floating;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenronex.ikk.R;
import com.zenronex.ikk.utils.DimensionUtil;
import com.zenretec.capsule.common.TimeFormatter;
import com.zenretec.capsule.player.db.entity.PlayModel;
import com.zenretec.capsule.player.service.MusicTrack;
import com.zenretec.capsule.player.service.MusicPlayer;
import com.zenretec.capsule.ui.activity.PlayerV2Activity;
import com.zenretec.capsule.widget.RoundProgress;

/**
 * 悬浮播放界面
 */
public class FloatingPlayerViewV2 extends FrameLayout {

    private ImageView closeView;
    private ImageView coverView;
    private TextView titleView;
    private TextView durationView;
    private TextView subTitleView;
    private View stateContainerView;
    private ImageView stateIcon;
    private RoundProgress progressView;

    /**
     * Id of the track last shown; refresh calls reset() whenever the current track's id differs
     * from it.
     */
    private String trackId;

    /**
     * Null means no state has been shown since reset(), which makes the show methods set the close
     * width at once instead of animating it.
     */
    private PlayState playState;
    /**
     * Close-button width animator, created on first use and reused by both expandCloseView and
     * collapseCloseView.
     */
    private ValueAnimator animator;
    /**
     * Stays null until the first animateOut, and animateIn does nothing while it is null.
     */
    private DisplayState displayState;

    /**
     * While true, refresh keeps the bar GONE whatever the player holds.
     */
    private boolean priorityHide = false;
    /**
     * The -1 sentinel is replaced in initViews with the close view's padding plus its image's
     * intrinsic width.
     */
    int closeWidth = -1;

    /**
     * Distance from the bar's top to the bottom of its parent, measured on the first animateOut
     * and then kept, e.g. parent 1920 px tall and top at 1780 gives 140.
     */
    int hiddenTranslationY = -1;
    /**
     * Height of the bar before its first animateOut; height animations scale it by a 0 to 100
     * percentage.
     */
    int fullHeight = -1;
    int parentHeight;
    int viewTop;

    enum DisplayState {
        VIEW_IN_STATE, VIEW_OUT_STATE
    }

    enum PlayState {
        PLAY_STATE, PAUSE_STATE
    }

    public FloatingPlayerViewV2(@NonNull Context context) {
        super(context);
        initViews();
    }

    public FloatingPlayerViewV2(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FloatingPlayerViewV2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflates the layout into this view, wires the three click targets and measures closeWidth.
     */
    public void initViews() {
        View view = View.inflate(getContext(), R.layout.xk_floating_player_v2_layout, this);
        closeView = (ImageView) view.findViewById(R.id.floating_player_close_view);
        coverView = (ImageView) view.findViewById(R.id.floating_player_cover_view);
        titleView = (TextView) view.findViewById(R.id.floating_player_title);
        durationView = (TextView) view.findViewById(R.id.floating_player_duration);
        subTitleView = (TextView) view.findViewById(R.id.floating_player_sub_title);
        stateContainerView = view.findViewById(R.id.floating_player_state_view);
        stateIcon = (ImageView) view.findViewById(R.id.floating_player_state);
        progressView = (RoundProgress) view.findViewById(R.id.floating_player_progress);

        //事件绑定
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops playback, hides the bar and clears its cached states, so the next refresh
                // starts from scratch.
                if (MusicPlayer.isPlaying()) {
                    MusicPlayer.pause();
                }
                MusicPlayer.stop();
                setVisibility(GONE);
                reset();
            }
        });
        stateContainerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Updates the icon and close width right away rather than waiting for the next
                // refresh.
                if (MusicPlayer.isPlaying()) {
                    MusicPlayer.pause();
                    showPausedState();
                } else {
                    MusicPlayer.play();
                    showPlayingState();
                }
            }
        });
        // A tap on the bar outside the close and state controls opens the full player screen.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerV2Activity.start(getContext());
            }
        });

        // Measured from padding and image rather than layout width, which the animators later
        // change; e.g. 12 px padding on each side of a 48 px icon gives 72.
        if (closeWidth == -1) {
            closeWidth = closeView.getPaddingLeft() + closeView.getDrawable().getIntrinsicWidth()
                    + closeView.getPaddingRight();
        }
    }

    /**
     * Undoes the offset left by animateOut, using the current animationType, then forgets both
     * cached states.
     */
    public void reset() {

        if (displayState == DisplayState.VIEW_OUT_STATE) {
            //view动画时下移，复原高度
            if (animationType == DisplayAnimationType.TRANSLATION_Y) {
                setTranslationY(0);
            } else if (animationType == DisplayAnimationType.MODIFY_HEIGHT) {
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                layoutParams.height = fullHeight;
                setLayoutParams(layoutParams);
            }
        }

        playState = null;
        displayState = null;
        // Also drops the fill-after fade-out, which would otherwise leave the bar transparent.
        clearAnimation();
    }

    /**
     * Lets outside code run the same stop, hide and reset path as tapping the close button.
     */
    public void performCloseClick() {
        if (closeView != null) {
            closeView.performClick();
        }
    }

    /**
     * The order is fixed: priority hide first, then the no-PlayModel case, then content, then play
     * state.
     */
    public void refresh() {

        //如果优先隐藏属性为true
        if (priorityHide) {
            // Hides without calling reset(), so cached states survive until the flag is cleared.
            if (isViewVisible()) setVisibility(GONE);
            return;
        }

        PlayModel playModel = MusicPlayer.getPlayModel();
        if (playModel == null) {
            // 播放信息为空时，不显示
            if (isViewVisible()) {
                setVisibility(GONE);
                reset();
            }
            return;
        } else {
            // 有播放信息时，显示
            setVisibility(VISIBLE);
        }

        // 设置封面图
        String coverUrl = playModel.getCoverUrl();
        if (coverView != null) {
            if (!TextUtils.isEmpty(coverUrl)) {
                try {
                    Context context = getContext();
                    // The cover is only loaded for an Activity context that is not finishing;
                    // otherwise the current image stays.
                    if (context instanceof Activity && !((Activity) context).isFinishing()) {
                        Glide.with(getContext()).load(playModel.coverUrl)
                                .error(R.drawable.nc_place_holder_album)
                                .placeholder(R.drawable.nc_place_holder_album)
                                .centerCrop().crossFade().crossFade(500)
                                .into(coverView);
                    }
                } catch (Exception ex) {
                    // Image-loading failures are printed and ignored, and the rest of the refresh
                    // still runs.
                    ex.printStackTrace();
                }
            } else {
                coverView.setImageDrawable(getResources().getDrawable(R.drawable.nc_place_holder_album));
            }
        }

        MusicTrack track = MusicPlayer.getCurrentTrack();
        if (track != null) {
            // A new track resets the cached states, so its first play state sets the close width
            // instead of animating from the previous track's state.
            if (trackId == null || !trackId.equals(track.mId)) {
                reset();
                trackId = track.mId;
            }
            String title = track.mTrackName;
            String subTitle = playModel.getTitle();

            titleView.setText(title);
            titleView.setSelected(true); // 跑马灯
            // The duration is divided by 1000 before formatting, e.g. 185000 becomes 185.
            durationView.setText(TimeFormatter.formatDuration(track.mDuration / 1000));
            subTitleView.setText(subTitle);

            // Percent done in float math, e.g. 45000 of 180000 gives 25; with a zero duration, NaN
            // casts to 0 and positive infinity to Integer.MAX_VALUE, which the clamps below limit
            // to 100.
            int progress = (int) (MusicPlayer.getPosition() * 100.0F / MusicPlayer.getDuration());
            if (progress < 0) {
                progress = 0;
            }
            if (progress > 100) {
                progress = 100;
            }
            progressView.setProgress(progress);
        }

        // The show methods return early when the state is unchanged, so repeated refreshes don't
        // restart animations.
        if (MusicPlayer.isPlaying()) {
            showPlayingState();
        } else {
            showPausedState();
        }
    }

    /**
     * Shows the pause icon while playing; coming from paused it animates the close view to zero
     * width, and coming from no state it sets zero at once.
     */
    public void showPlayingState() {
        if (playState == PlayState.PLAY_STATE) return;
        PlayState oldState = playState;
        playState = PlayState.PLAY_STATE;

        stateIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_floating_player_pause));
        // Clears the 2 dp left padding that showPausedState gives the play icon.
        stateIcon.setPadding(0, 0, 0, 0);

        if (oldState == PlayState.PAUSE_STATE) {
            collapseCloseView();
        } else if (oldState == null) {
            hideCloseViewImmediately();
        }
    }

    /**
     * Mirror of showPlayingState: the play icon, and a close view that grows to closeWidth or is
     * set to it at once.
     */
    public void showPausedState() {
        if (playState == PlayState.PAUSE_STATE) return;
        PlayState oldState = playState;
        playState = PlayState.PAUSE_STATE;

        stateIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_floating_player_start));
        stateIcon.setPadding(DimensionUtil.dpToPx(2.0F), 0, 0, 0);

        if (oldState == PlayState.PLAY_STATE) {
            expandCloseView();
        } else if (oldState == null) {
            showCloseViewImmediately();
        }
    }

    /**
     * Each animation frame writes the animated float, truncated to int, as the close view's layout
     * width over 500 ms.
     */
    private void initAnimator() {
        animator = new ValueAnimator();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = closeView.getLayoutParams();
                params.width = ((Float) animation.getAnimatedValue()).intValue();
                closeView.setLayoutParams(params);
            }
        });
        animator.setDuration(500);
    }

    /**
     * Cancels a running run first so the two directions never drive the width together; the new
     * run always starts from 0, whatever width a cancelled run reached.
     */
    private void expandCloseView() {

        if (animator == null) {
            initAnimator();
        }

        if (animator.isRunning()) {
            animator.cancel();
        }

        animator.setFloatValues(0, closeWidth);
        animator.start();
    }

    /**
     * Same as expandCloseView in reverse, always starting from closeWidth.
     */
    private void collapseCloseView() {
        if (animator == null) {
            initAnimator();
        }

        if (animator.isRunning()) {
            animator.cancel();
        }

        animator.setFloatValues(closeWidth, 0);
        animator.start();
    }

    /**
     * Used for the first paused state after reset(), where no animation is wanted.
     */
    private void showCloseViewImmediately() {
        ViewGroup.LayoutParams params = closeView.getLayoutParams();
        params.width = closeWidth;
        closeView.setLayoutParams(params);
    }

    private void hideCloseViewImmediately() {
        ViewGroup.LayoutParams params = closeView.getLayoutParams();
        params.width = 0;
        closeView.setLayoutParams(params);
    }

    /**
     * Reverses animateOut with a slide or height growth plus a 500 ms fade-in.
     */
    public void animateIn() {

        if (!isViewVisible() || displayState == DisplayState.VIEW_IN_STATE) return;

        // Null means the bar was never animated out since reset(), so there is no offset to undo.
        if (displayState == null) {
            return;
        }
        displayState = DisplayState.VIEW_IN_STATE;

        ValueAnimator animator = null;

        //view动画时上移
        if (animationType == DisplayAnimationType.TRANSLATION_Y) {
            // Slides back from the offset cached by animateOut to 0.
            animator = ObjectAnimator.ofFloat(this, "translationY", hiddenTranslationY, 0);
        } else {
            //动画时修改高度
            animator = ValueAnimator.ofFloat(0, 100);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    ViewGroup.LayoutParams layoutParams = getLayoutParams();
                    layoutParams.height = Float.valueOf(fullHeight * (Float) animation.getAnimatedValue() / 100).intValue();
                    setLayoutParams(layoutParams);
                }
            });
        }

        animator.setDuration(500);
        animator.start();

        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(500);
        // Clearing first removes the fill-after fade-out so the new fade starts cleanly.
        clearAnimation();
        startAnimation(alphaAnimation);
    }

    /**
     * Slides the bar below its parent or shrinks its height to 0 while fading it out; visibility
     * stays VISIBLE.
     */
    public void animateOut() {

        if (!isViewVisible() || displayState == DisplayState.VIEW_OUT_STATE) return;

        displayState = DisplayState.VIEW_OUT_STATE;

        ValueAnimator animator = null;

        // The offsets are measured once, at rest, on the first animateOut; later calls reuse the
        // cached values.
        if (hiddenTranslationY == -1) {
            parentHeight = ((View) getParent()).getHeight();
            viewTop = getTop();
            hiddenTranslationY = parentHeight - viewTop;
        }

        if (fullHeight == -1) {
            // Taken before shrinking starts so animateIn and reset() can restore the full height.
            fullHeight = getHeight();
        }

        //view动画时下移
        if (animationType == DisplayAnimationType.TRANSLATION_Y) {
            animator = ObjectAnimator.ofFloat(this, "translationY", 0, hiddenTranslationY);
        } else {
            //动画时修改高度
            animator = ValueAnimator.ofFloat(100, 0);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    ViewGroup.LayoutParams layoutParams = getLayoutParams();
                    layoutParams.height = Float.valueOf(fullHeight * (Float) animation.getAnimatedValue() / 100).intValue();
                    setLayoutParams(layoutParams);
                }
            });
        }
        animator.setDuration(500);
        animator.start();

        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        // Keeps the bar transparent after the fade ends until clearAnimation runs in animateIn or
        // reset().
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(500);
        clearAnimation();
        startAnimation(alphaAnimation);
    }

    /**
     * 设置优先隐藏
     */
    public void setPriorityHide(boolean priorityHide) {
        // Refreshes at once so the flag takes effect; clearing it shows the bar again if a
        // PlayModel exists.
        this.priorityHide = priorityHide;
        refresh();
    }

    /**
     * 设置播放进度
     */
    public void setProgress(int progress) {
        // Ignored while the bar is not VISIBLE; the next refresh recomputes progress from the
        // player anyway.
        if (isViewVisible()) {
            progressView.setProgress(progress);
        }
    }

    /**
     * Read at each animateIn, animateOut and reset() call; set it before animating so an out and
     * its matching in use the same kind.
     */
    DisplayAnimationType animationType = DisplayAnimationType.TRANSLATION_Y;

    public void setDisplayAnimationType(DisplayAnimationType animationType) {
        this.animationType = animationType;
    }

    public enum DisplayAnimationType {
        TRANSLATION_Y,      //view位移方式产生动画
        MODIFY_HEIGHT       //修改view高度方式产生动画
    }

    /**
     * Only VISIBLE counts, so INVISIBLE is treated like GONE.
     */
    private boolean isViewVisible() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Maps the display action's type extra to the onShow and onHide hooks, which do nothing unless
     * overridden; other actions and types are ignored.
     */
    public static class FloatingViewReceiver extends BroadcastReceiver {

        public static String ACTION_DISPLAY = "INTENT_ACTION_FLOATING_VIEW_DISPLAY";
        public static String EXTRA_TYPE = "TYPE";
        public static String TYPE_SHOW_VALUE = "TYPE_SHOW";
        public static String TYPE_HIDE_VALUE = "TYPE_HIDE";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_DISPLAY.equals(intent.getAction())) {
                String type = intent.getStringExtra(EXTRA_TYPE);
                if (TYPE_SHOW_VALUE.equals(type)) {
                    onShow();
                } else if (TYPE_HIDE_VALUE.equals(type)) {
                    onHide();
                }
            }
        }

        public void onShow() {
        }

        public void onHide() {
        }
    }

    public static class FloatingViewHelper {

        /**
         * The receiver is registered with LocalBroadcastManager, so it only sees broadcasts sent
         * inside this process. The returned instance must be passed to unregisterReceiver to stop
         * it and release the view.
         */
        public static FloatingViewReceiver registerReceiver(Context context, final FloatingPlayerViewV2 view) {
            // The anonymous subclass holds the given view and turns show into animateIn and hide
            // into animateOut.
            FloatingViewReceiver receiver = new FloatingViewReceiver() {
                @Override
                public void onShow() {
                    if (view != null) {
                        view.animateIn();
                    }
                }

                @Override
                public void onHide() {
                    if (view != null) {
                        view.animateOut();
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter(FloatingViewReceiver.ACTION_DISPLAY);
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
            return receiver;
        }

        /**
         * A null receiver is ignored.
         */
        public static void unregisterReceiver(Context context, FloatingViewReceiver receiver) {
            if (receiver != null) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            }
        }

        public static void sendDisplayBroadcast(Context context, boolean show) {
            Intent intent = new Intent(FloatingViewReceiver.ACTION_DISPLAY);
            // True selects the show type, which the receiver from registerReceiver turns into
            // animateIn; false leads to animateOut.
            String type = show ? FloatingViewReceiver.TYPE_SHOW_VALUE : FloatingViewReceiver.TYPE_HIDE_VALUE;
            intent.putExtra(FloatingViewReceiver.EXTRA_TYPE, type);
            // The intent goes only to receivers registered through LocalBroadcastManager, such as
            // the one from registerReceiver.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }
}

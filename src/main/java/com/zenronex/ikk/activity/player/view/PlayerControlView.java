/*
 * Overlay of playback controls drawn over the video: a title bar, a bottom bar with seek and play
 * controls, a screen-lock button and a loading view, all inflated from one layout. A single
 * Handler drives two messages. Message 0x0101 refreshes the play button and progress from the
 * PlayerCore once a second while the bottom bar is visible, and 0x0102 hides the controls five
 * seconds after they are shown. Events from the bars and the lock buttons go to the PlayerHost or
 * to an optional PlayerControlListener. Orientation decides whether the title bar animates with
 * the bottom bar and whether the lock button is offered, and the constructor applies the current
 * orientation once the views exist.
 */
package com.zenronex.ikk.activity.player.view;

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
import com.zenronex.ikk.activity.player.PlayerCore;
import com.zenronex.ikk.stat.SkeletonHelper;

public class PlayerControlView extends FrameLayout implements View.OnClickListener, PlayerControlBottomBar.BottomBarControlListener, PlayerControlTitleBar.TitleBarListener {
	private final static String TAG = "PlayerControlView";
	/**
	 * Lock state flipped by the lock buttons; while true, showControls and hideControls leave the
	 * title bar untouched.
	 */
	private boolean screenLocked = false;

	private Context context;

	private PlayerHost playerController;
	private ImageButton lockButton;

	private PlayerControlBottomBar bottomBar;
	private PlayerControlTitleBar titleBar;
	private PlayerControlListener listener;

	private Toast toast;

	private View lockContainer;
	private View lockButtonOverlay;

	/**
	 * Set only in landscape; showControls reveals the lock container only when this is true.
	 */
	private boolean showLockContainer = false;
	/**
	 * Handler() binds to the looper of the constructing thread, so both messages are handled on
	 * that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The refresh message reposts itself every 1000 ms whether or not the bars are
			// visible. The loop keeps running until showControls replaces it or clearMessages
			// removes it.
			if (msg.what == 0x0101) {
				// 显示进度
				PlayerCore player = playerController.getPlayerCore();
				// Skipped while the bottom bar is hidden; showControls posts an immediate tick so
				// a newly shown bar is current.
				if(bottomBar.getVisibility() == View.VISIBLE) {
					setPlayBtnState(player.isPlaying());
					bottomBar.updateProgress(player.getCurrentPosition(), player.getDuration());
				}
				Message msg2 = handler.obtainMessage(0x0101);
				handler.sendMessageDelayed(msg2, 1000);
			} else if(msg.what == 0x0102) {
				// 隐藏控制条
				hideControls();
			}
		}
	};
	private boolean isLandscape = false;

	public PlayerControlView(Context context, PlayerHost playerController) {
		super(context);
		this.context = context;
		this.playerController = playerController;
		initViews();
		// Needs the views from initViews; in landscape this also shows the controls right away.
		onConfigurationChanged(getResources().getConfiguration());
	}

	private void initViews() {
		View.inflate(context, R.layout.v2_player_control_view, this);
		lockButton = (ImageButton) findViewById(R.id.player_control_lock_screen);
		lockButtonOverlay = findViewById(R.id.player_control_lock_screen2);

		lockContainer = findViewById(R.id.player_control_lock_container);
		titleBar = (PlayerControlTitleBar) findViewById(R.id.player_control_title_bar);
		// Both bars start invisible; in portrait, the onConfigurationChanged call that follows
		// makes the title bar visible again.
		titleBar.setVisibility(View.INVISIBLE);

		bottomBar = (PlayerControlBottomBar) findViewById(R.id.player_control_bottom_bar);
		bottomBar.setVisibility(View.INVISIBLE);

		loadingView = (PlayerLoadingView) findViewById(R.id.palyer_control_loading);
		loadingView.setVisibility(View.INVISIBLE);

		bindListeners();
	}

	private void bindListeners() {
		titleBar.setTitleBarListener(this);
		bottomBar.setBottomBarControlListener(this);

		lockButton.setOnClickListener(this);
		lockButtonOverlay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.player_control_lock_screen 
				|| v.getId() == R.id.player_control_lock_screen2) {
			// The field is flipped before setScreenLocked, so the hide or show that follows
			// already sees the new lock state.
			screenLocked = !screenLocked;
			setScreenLocked(screenLocked, true);
			if (screenLocked) {
				SkeletonHelper.onEvent(context, "播放器锁定");
				lockButton.setImageResource(R.drawable.player_control_unlock);
			} else {
				SkeletonHelper.onEvent(context, "播放器解锁");
				lockButton.setImageResource(R.drawable.player_control_lock);
			}
		}
	}

	/**
	 * Removes both the refresh loop and any pending auto-hide; a new refresh loop starts only on
	 * the next showControls.
	 */
	public void clearMessages() {
		handler.removeCallbacksAndMessages(null);
	}

	private PlayerLoadingView loadingView;

	/**
	 * Showing the loading view also reveals the title bar; hiding it leaves the title bar as it
	 * is.
	 */
	public void setLoadingVisible(boolean visible) {
		if (visible) {
			loadingView.setVisibility(View.VISIBLE);
			titleBar.setVisibility(View.VISIBLE);
		} else {
			loadingView.setVisibility(View.GONE);
		}
	}

	public boolean isLoading() {
		return loadingView.getVisibility() == View.VISIBLE;
	}

	/**
	 * One Toast is reused so repeated messages replace its text rather than creating new ones; the
	 * first call's context is kept.
	 */
	public void showToast(Context context, String text) {
		if (toast == null) {
			toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		} else {
			toast.setText(text);
		}

		toast.show();
	}

	/*
	 * shows or hides the controls for the lock state and notifies the listener
	 */
	public void setScreenLocked(boolean locked, boolean needToast) {
		// The flag only picks show or hide here and is passed on to the bottom bar and the
		// listener; the screenLocked field itself is set by onClick.
		if (locked) {
			hideControls();
			if (needToast) {
				showToast(getContext(), getContext().getString(R.string.player_screen_locked));
			}
		} else {
			showControls();
			if (needToast) {
				showToast(getContext(), getContext().getString(R.string.player_screen_unlocked));
			}
		}
		bottomBar.setScreenIsLocked(locked);
		if (listener != null) {
			listener.onScreenLockChanged(locked);
		}
	}

	public int getSeekbarMax() {
		return bottomBar.getMax();
	}

	public void setProgress(int sec) {
		bottomBar.setPosition(sec);
	}

	public void setAutoRefresh(boolean isAutoRefresh) {
		bottomBar.setAutoRefresh(isAutoRefresh);
	}

	public void setTitle(String title) {
		loadingView.setVideoTitle(title);
		titleBar.setTitle(title);
	}

	public void setPlayBtnState(boolean isPlay) {
		bottomBar.setPlayBtnImage(isPlay);
	}

	public void setDuration(int length) {
		bottomBar.setDuration(length);
	}

	/**
	 * 修改画面比例显示
	 * @param ratio
	 */
	public void setAspectRatio(int ratio) {
		bottomBar.setAspectRatio(ratio);
	}

	/**
	 * 切换控制菜单的显示与隐藏
	 */
	public void toggleControls() {
		// While loading, taps are ignored so the bars cannot be toggled over the loading view.
		if (loadingView.getVisibility() == View.VISIBLE) {
			//当前处于视频缓冲界面中，不能切换界面
			return;
		}

		// The bottom bar stays VISIBLE until its hide animation ends, so a tap during the 300 ms
		// fade counts as visible and starts another hide.
		if (bottomBar.getVisibility() == View.VISIBLE) {
			hideControls();
		} else {
			showControls();
		}
	}

	/** 
	 * 显示控制条，并重置自动隐藏的计时器
	 */
	public void showControls() {
		// The note and download buttons are refreshed on each show only when a current chapter
		// exists; otherwise they keep their last state.
		if (playerController.getClassSeries() != null && playerController.getClassSeries().getCurrentChapter() != null) {
			// show or hide note button
			if (playerController.getNotesAt(
					playerController.getClassSeries().getCurrentChapter().getCid()) != null) {
				titleBar.setShowNote(true);
			} else {
				titleBar.setShowNote(false);
			}
			//show or hide download button
			if(playerController.isClassDownloadable()) {
				titleBar.setShowDownload(true);

				if(playerController.isClassDownloaded()) {
					titleBar.setDownloadBtnMode(true);
				} else {
					titleBar.setDownloadBtnMode(false);
				}
			} else {
				titleBar.setShowDownload(false);
			}
		}

		// Removing first keeps a single refresh chain; the new message runs at once so progress is
		// current as the bar appears.
		handler.removeMessages(0x0101);
		handler.obtainMessage(0x0101).sendToTarget();
		if (!screenLocked) {
			// In portrait the title bar is not animated here; onConfigurationChanged keeps it
			// visible.
			if(isLandscape) {
				titleBar.setVisibility(View.VISIBLE);
				// 显示标题上方控制区域
				Animation titleAnim = getTitleShowAnim();
				titleBar.startAnimation(titleAnim);		
			}
		}
		bottomBar.setVisibility(View.VISIBLE);
		Animation bottomAnim = getBottomShowAnim();
		bottomBar.startAnimation(bottomAnim);
		if (showLockContainer) {
			lockContainer.setVisibility(View.VISIBLE);
		}

		// The bottom bar is already VISIBLE at this point, so the 5 s auto-hide is always
		// scheduled.
		scheduleAutoHide();
	}

	/**
	 * 隐藏控制条，在定时器激活的时候触发
	 */
	public void hideControls() {
		// Cancels a pending auto-hide so a manual hide is not followed by a second one.
		handler.removeMessages(0x0102);

		if(!screenLocked) {
			if(isLandscape) {
				Animation titleAnim = getTitleHideAnim();
				titleBar.startAnimation(titleAnim);	
			}
		}

		// The bottom bar, and in landscape the title bar, become invisible only when this
		// animation ends, through the listener set in getBottomBarHideAnim; the lock container
		// hides at once.
		Animation bottomAnim = getBottomBarHideAnim();
		bottomBar.startAnimation(bottomAnim);
		lockContainer.setVisibility(View.INVISIBLE);
	}

	/**
	 * 自动关闭的计时器
	 */
	public void scheduleAutoHide() {
		// Does nothing while the controls are hidden, so callers can reset the timer without
		// hidden bars coming back.
		if (bottomBar.getVisibility() != View.VISIBLE) {
			return;
		}
		handler.removeMessages(0x0102);
		// Any earlier pending hide is dropped first, so the countdown restarts from 5000 ms.
		handler.sendMessageDelayed(handler.obtainMessage(0x0102, null), 5000);
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isLandscape = true;
			showLockContainer = true;
			// The lock container appears at once only if the controls are already shown.
			if (bottomBar.getVisibility() == VISIBLE) {
				lockContainer.setVisibility(VISIBLE);
			}

			setBottomBarHeight(dimenToPixels(R.dimen.player_control_bar_landscape_height));
			// Entering landscape always shows the controls and restarts the auto-hide timer.
			showControls();

		} else {
			// After construction, only the landscape paths hide the title bar, so in portrait it
			// stays visible.
			titleBar.setVisibility(View.VISIBLE);
			isLandscape = false;
			showLockContainer = false;
			lockContainer.setVisibility(GONE);

			setBottomBarHeight(dimenToPixels(R.dimen.player_control_bar_portrait_height));
		}

		super.onConfigurationChanged(newConfig);
	}

	private void setBottomBarHeight(int height) {
		// Assumes the bar's layout params are FrameLayout.LayoutParams; any other type throws
		// ClassCastException here.
		LayoutParams params = (LayoutParams) bottomBar.getLayoutParams();
		params.height = height;
		bottomBar.setLayoutParams(params);
	}

	private void setTitleBarHeight(int height) {
		LayoutParams params = (LayoutParams) titleBar.getLayoutParams();
		params.height = height;
		titleBar.setLayoutParams(params);
	}

	private int dimenToPixels(int resId) {
		return getResources().getDimensionPixelSize(resId);
	}

	@Override
	public void onBackClick() {
		playerController.goBack();
	}

	@Override
	public void onClassListClick() {
		if (listener != null) {
			listener.toggleClassList();
		}
	}

	@Override
	public void onNoteClick() {
		if (listener != null) {
			listener.toggleNoteList();
		}
	}
	@Override
	public void onDownloadClick() {
		playerController.downloadCurrentClass();
	}

	@Override
	public void onSeekStart(SeekBar seekBar) {

	}

	@Override
	public void onSeekProgress(SeekBar seekBar, int progress, boolean fromUser) {

	}

	@Override
	public void onSeekStop(SeekBar seekBar) {
		// Seeks to the seek bar's progress only when the drag ends; the start and move callbacks
		// do nothing.
		playerController.seekTo(seekBar.getProgress());
	}

	@Override
	public void onPlayClicked() {
		// The button image is set immediately rather than waiting up to a second for the refresh
		// tick.
		if (playerController.isPlaying()) {
			playerController.pausePlaying();
			setPlayBtnState(false);
		} else {
			playerController.resumePlaying();
			setPlayBtnState(true);
		}
	}

	@Override
	public void onScreenSwitch() {
		playerController.toggleOrientation();
	}

	@Override
	public void setSpeed(float value) {
		playerController.setPlaybackRate(value);
	}

	@Override
	public void onRatioChanged(int ratio) {
		playerController.setAspectRatio(ratio);
	}

	private Animation hideTitleAnim;
	private Animation showTitleAnim;
	private Animation hideBottomAnim;
	private Animation showBottomAnim;

	/**
	 * Each animation is built once with a 300 ms duration and reused for every show and hide.
	 */
	private Animation getTitleHideAnim() {
		if (hideTitleAnim == null) {
			hideTitleAnim = PlayerAnimations.createTitleHideAnim(300);
		}

		return hideTitleAnim;
	}
	private Animation getTitleShowAnim() {
		if (showTitleAnim == null) {
			showTitleAnim = PlayerAnimations.createTitleShowAnim(300);
		}
		return showTitleAnim;
	}
	private Animation getBottomBarHideAnim() {
		if (hideBottomAnim == null) {
			hideBottomAnim = PlayerAnimations.createBottomHideAnim(300);
			// The listener is attached when the animation is first built. Every hide therefore
			// ends with the bottom bar invisible, and in landscape the title bar as well.
			hideBottomAnim.setAnimationListener(new PlayerAnimations.AnimationEndListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					bottomBar.setVisibility(View.INVISIBLE);
					if(isLandscape) {
						titleBar.setVisibility(View.INVISIBLE);
					}
				}
			});
		}
		return hideBottomAnim;
	}
	private Animation getBottomShowAnim() {
		if (showBottomAnim == null) {
			showBottomAnim = PlayerAnimations.createBottomShowAnim(300);
		}
		return showBottomAnim;
	}

	public void setPlayerControlListener(PlayerControlListener listener) {
		this.listener = listener;
	}

	/**
	 * Callbacks for the class list, the note list and lock changes; this view invokes each one
	 * only when a listener is set.
	 */
	public interface PlayerControlListener {
		public void toggleClassList();
		public void toggleNoteList();
		public void onScreenLockChanged(boolean locked);
	}
}

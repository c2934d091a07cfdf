package com.zenronex.ikk.activity.player.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.course.CourseDetailManager;
import com.zenronex.ikk.activity.player.PlayerPresenter;
import com.zenronex.ikk.activity.player.gesturecontroler.FullGestureControler;
import com.zenronex.ikk.activity.player.gesturecontroler.GestureCallback;
import com.zenronex.ikk.activity.player.gesturecontroler.GestureControler;
import com.zenronex.ikk.bean.ClassInfo;

/**
 * 播放器根界面：视频画面之上依次是缓冲提示、控制层、手势提示、课节和笔记列表、状态提示、引导和网络提示。
 * 单击切换控制条，滑动调节进度、音量和亮度。
 */
public class PlayerRootView extends FrameLayout implements GestureCallback, PlayerControlView.PlayerControlListener {

	private PlayerHost host;
	private PlayerControlView controlView;
	private PlayerClassListView classListView;
	private PlayerNoteListView noteListView;
	private PlayerGuideView guideView;
	private PlayerCacheView cacheView;
	private PlayerPopImageView popView;
	private StatusHintView statusHintView;
	private TextView networkNotice;
	private View centerPlayButton;
	private GestureControler gestureControler;
	private boolean screenLocked = false;

	private Runnable hideNetworkNotice = new Runnable() {
		@Override
		public void run() {
			networkNotice.setVisibility(View.GONE);
		}
	};

	public PlayerRootView(Context context, final PlayerHost host) {
		super(context);
		this.host = host;
		setBackgroundColor(Color.BLACK);
		ScreenInfo.screenDensity = getResources().getDisplayMetrics().density;

		addView(host.getPlayerCore().getVideoView(), new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, Gravity.CENTER));

		cacheView = new PlayerCacheView(context);
		cacheView.setVisibility(View.GONE);
		addView(cacheView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		controlView = new PlayerControlView(context, host);
		controlView.setPlayerControlListener(this);
		addView(controlView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		popView = new PlayerPopImageView(context);
		popView.setVisibility(View.INVISIBLE);
		addView(popView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		int listWidth = getResources().getDisplayMetrics().widthPixels / 2;
		// 列表在标题栏之下，标题栏的课节、笔记按钮仍可点击关闭列表
		LayoutParams listParams = new LayoutParams(listWidth, LayoutParams.MATCH_PARENT, Gravity.RIGHT);
		listParams.topMargin = getResources().getDimensionPixelSize(R.dimen.player_control_bar_portrait_height);
		classListView = new PlayerClassListView(context, host);
		classListView.setVisibility(View.GONE);
		classListView.setOnClassListPlayItemListener(new PlayerClassListView.OnItemPlayListener() {
			@Override
			public void onItemPlay(int index) {
				classListView.animateVisible(false);
				host.playClassIndex(index);
			}
		});
		addView(classListView, listParams);

		noteListView = new PlayerNoteListView(context, host);
		noteListView.setVisibility(View.GONE);
		noteListView.setOnNoteListPlayItemListener(new PlayerNoteListView.NoteItemPlayListener() {
			@Override
			public void onNotePlay(Long cId, long videoId, long seconds) {
				noteListView.setListShown(false);
				host.playNoteAtTime(cId, videoId, seconds);
			}
		});
		addView(noteListView, new LayoutParams(listParams));

		View.inflate(context, R.layout.v2_player_root_view, this);
		statusHintView = new StatusHintView(findViewById(R.id.player_status_hint));
		networkNotice = (TextView) findViewById(R.id.player_network_notice);
		centerPlayButton = findViewById(R.id.player_center_play);
		centerPlayButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				host.resumePlaying();
			}
		});

		guideView = new PlayerGuideView(context);
		addView(guideView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		gestureControler = new FullGestureControler(this, host);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		ScreenInfo.screenWidth = w;
		ScreenInfo.screenHeight = h;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (screenLocked || !host.isPlayerReady()) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				toggleControls();
			}
			return true;
		}
		gestureControler.onTouch(event);
		return true;
	}

	private void toggleControls() {
		controlView.toggleControls();
		if (host.isPlayerReady() && !host.isPlaying() && !screenLocked) {
			centerPlayButton.setVisibility(View.VISIBLE);
		}
	}

	public PlayerControlView getControlView() {
		return controlView;
	}

	public StatusHintView getStatusHintView() {
		return statusHintView;
	}

	/** 显示或隐藏“即将播放”的加载界面 */
	public void setLoadingVisible(boolean visible) {
		controlView.setLoadingVisible(visible);
	}

	public void hideVideoControls() {
		controlView.clearMessages();
		controlView.hideControls();
	}

	public void setTitle(String title) {
		controlView.setTitle(title);
	}

	public void setAspectRatio(int ratio) {
		controlView.setAspectRatio(ratio);
	}

	public void setCenterPlayBtnHide() {
		centerPlayButton.setVisibility(View.GONE);
	}

	public void showStatusHint() {
		controlView.setLoadingVisible(false);
		statusHintView.view.setVisibility(View.VISIBLE);
	}

	public void hideStatusHint() {
		statusHintView.view.setVisibility(View.GONE);
	}

	public void showNetworkNotice(int durationMs) {
		networkNotice.setVisibility(View.VISIBLE);
		removeCallbacks(hideNetworkNotice);
		postDelayed(hideNetworkNotice, durationMs);
	}

	public void showGuide() {
		guideView.setVisibility(View.VISIBLE);
	}

	public boolean isGuideShowing() {
		return guideView.getVisibility() == View.VISIBLE;
	}

	public void setCacheVisible(boolean visible) {
		if (visible) {
			cacheView.updateSpeed();
		}
		cacheView.setCacheVisiable(visible ? View.VISIBLE : View.GONE);
	}

	public void updateCacheHint(int percent) {
		cacheView.setCacheHint(percent);
	}

	public void hideNoteList() {
		noteListView.setListShown(false);
	}

	public void hideClassList() {
		classListView.animateVisible(false);
	}

	/**
	 * 关闭打开着的列表或引导，有关闭时返回true
	 */
	public boolean hideOverlays() {
		boolean hidden = false;
		if (classListView.getVisibility() == View.VISIBLE) {
			hideClassList();
			hidden = true;
		}
		if (noteListView.getVisibility() == View.VISIBLE) {
			hideNoteList();
			hidden = true;
		}
		if (isGuideShowing()) {
			guideView.setVisibility(View.GONE);
			hidden = true;
		}
		return hidden;
	}

	/** 标题栏的课节按钮：打开或关闭课节列表 */
	@Override
	public void toggleClassList() {
		hideNoteList();
		classListView.animateVisible(classListView.getVisibility() != View.VISIBLE);
	}

	/** 标题栏的笔记按钮：打开或关闭笔记列表 */
	@Override
	public void toggleNoteList() {
		hideClassList();
		noteListView.setListShown(noteListView.getVisibility() != View.VISIBLE);
	}

	@Override
	public void onScreenLockChanged(boolean locked) {
		screenLocked = locked;
	}

	@Override
	public void onGestureEnd(GestureControler.ChangedType changeType) {
		if (changeType == GestureControler.ChangedType.IDEL) {
			toggleControls();
		} else {
			popView.setHide();
		}
	}

	@Override
	public void setVolume(float volume) {
		host.setVolume((int) volume);
		showPop(getContext().getString(R.string.player_gesture_volume), null,
				(int) (volume * 100 / Math.max(1, host.getMaxVolume())));
	}

	@Override
	public void onVolumeChanged() {
	}

	/** deltaPosition为毫秒 */
	@Override
	public void seekDelta(int startPosition, int deltaPosition) {
		int duration = host.getPlayerCore().getDuration();
		int target = targetPosition(startPosition, deltaPosition);
		showPop(getContext().getString(deltaPosition >= 0 ? R.string.player_gesture_forward : R.string.player_gesture_backward),
				TimeFormatter.formatDuration(target) + "/" + TimeFormatter.formatDuration(duration), -1);
	}

	@Override
	public void seekTo(int startPosition, float deltaPosition) {
		host.seekTo(targetPosition(startPosition, (int) deltaPosition));
	}

	private int targetPosition(int startPosition, int deltaPosition) {
		int target = startPosition + deltaPosition / 1000;
		return Math.max(0, Math.min(target, host.getPlayerCore().getDuration()));
	}

	@Override
	public void setBrightness(float brightness) {
		host.setBrightness((int) brightness);
		showPop(getContext().getString(R.string.player_gesture_brightness), null, (int) (brightness * 100 / 255));
	}

	@Override
	public void onBrightnessChanged() {
	}

	private void showPop(String title, String content, int progress) {
		popView.clearAnimation();
		popView.setVisibility(View.VISIBLE);
		popView.setTitle(title);
		popView.setContent(content == null ? "" : content);
		popView.setProgressVisibility(progress < 0 ? View.GONE : View.VISIBLE);
		if (progress >= 0) {
			popView.setProgress(progress);
		}
	}

	/**
	 * 播放出错、移动网络、试听结束、已是最后一节时盖在画面上的提示
	 */
	public class StatusHintView {
		final View view;
		private TextView text;
		private Button actionButton;
		private Button nextButton;

		StatusHintView(View view) {
			this.view = view;
			text = (TextView) view.findViewById(R.id.player_status_hint_text);
			actionButton = (Button) view.findViewById(R.id.player_status_hint_action);
			nextButton = (Button) view.findViewById(R.id.player_status_hint_next);
			nextButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hideStatusHint();
					host.playNextClass();
				}
			});
		}

		private void show(int textId, int actionId, OnClickListener action, boolean hasNext) {
			text.setText(textId);
			actionButton.setText(actionId);
			actionButton.setOnClickListener(action);
			nextButton.setVisibility(hasNext ? View.VISIBLE : View.GONE);
		}

		private OnClickListener retry = new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideStatusHint();
				host.retryPlayback();
			}
		};

		/**
		 * 2 播放失败 5 获取视频密钥失败 7 获取视频列表失败
		 */
		public void showHint(int status, boolean hasNext) {
			int textId = status == 5 ? R.string.player_hint_key_error
					: status == 7 ? R.string.player_hint_no_video : R.string.player_hint_play_error;
			show(textId, R.string.player_hint_retry, retry, hasNext);
		}

		public void showClassHint(ClassInfo classInfo, final PlayerPresenter.StatusHintCallback callback) {
			show(R.string.player_hint_mobile_network, R.string.player_hint_continue, new OnClickListener() {
				@Override
				public void onClick(View v) {
					callback.onConfirm();
				}
			}, false);
		}

		public void showNoNextHint() {
			show(R.string.player_hint_no_next, R.string.player_hint_replay, retry, false);
		}

		public void showTrailHint(CourseDetailManager course, ClassInfo classInfo, boolean hasNext) {
			show(R.string.player_hint_trail_end, R.string.player_hint_buy, new OnClickListener() {
				@Override
				public void onClick(View v) {
					host.playTrailNext();
				}
			}, hasNext);
		}
	}
}

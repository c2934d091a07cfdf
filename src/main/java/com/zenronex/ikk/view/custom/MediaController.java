/*
 * Drives on-screen controls for a video player. Play/pause, next, volume, download, playlist and
 * exit buttons are wired to a VideoView and a MediaPlayerControl, and a Handler keeps the seek bar
 * and time labels current by polling every half second while the controls are shown. The view is
 * either inflated from XML, where onFinishInflate binds its children, or built with a course item
 * and shown in a PopupWindow once setAnchorView inflates the layout; show and hide do nothing
 * until an anchor is set. Moving to the next video or leaving goes through saveStateToDatabase,
 * which records the watch position in a background task and then posts to a second Handler that
 * loads the next item or finishes the Activity. currentPlyerPosition and isNexting are shared
 * across these steps.
 */
package com.zenronex.ikk.view.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenronex.ikk.R;
import com.zenronex.ikk.VideoPlyer;
import com.zenronex.ikk.a.ClassItem;
import com.zenronex.ikk.a.ClassVideo;
import com.zenronex.ikk.ViewGlobals;
import com.zenronex.ikk.f.NetworkState;

import io.vov.utils.Log;
import io.vov.utils.StringUtils;
import io.vov.vitamio.MediaPlayer;

import java.io.RandomAccessFile;

public class MediaController extends FrameLayout {
	/**
	 * Message codes for `handler`. NEXT is also passed to saveStateToDatabase as watch state 0.
	 */
	protected static final int EXIT = 1;
	protected static final int NEXT = 0;
	/**
	 * Message codes for mHandler. FADE_OUT shares the value 1 with EXIT, but each goes to a
	 * different Handler, so they never collide.
	 */
	private static final int FADE_OUT = 1;
	private static final int SHOW_PROGRESS = 2;
	private static final int VOLUME_CONTROL_HIDE = 3;
	private static final int NOT_DOWNLOAD = 4;
	private static final int ADD_DOWNLOAD_LIST = 5;

	/**
	 * Delay in milliseconds before the controls auto-hide.
	 */
	private static final int sDefaultTimeout = 8000;
	private TextView mEndTime;
	TextView buffed_size;
	TextView mCurrentTime;
	/**
	 * True between a successful show and hide; the progress loop only reschedules itself while
	 * this holds.
	 */
	boolean mShowing;
	/**
	 * Set while the user drags the seek bar, so setProgress returns 0 and does not move the thumb
	 * under the finger.
	 */
	boolean mDragging;
	/**
	 * True from the start of a background save until `handler` handles EXIT or NEXT; the next,
	 * break and back actions skip a second save while it is set.
	 */
	boolean isNexting;
	boolean mInstantSeeking = true;
	private boolean mFromXml = false;
	private int currentVolume = 0;
	boolean isBuffering = false;
	long mVideoDuration;
	/**
	 * Index into classLite.getVideos() of the playing item; saveStateToDatabase advances it before
	 * the NEXT handler loads that index.
	 */
	int currentPlyerPosition = 0;
	/**
	 * When true, videos are files in videoDir named after the video plus ".mp4"; otherwise they
	 * play from the video's URL.
	 */
	boolean isLocal;
	AudioManager mAM;
	private int mAudioMax;
	private Button mBreak;

	MediaController.MyControllerListener conListener = null;

	public interface MyControllerListener {
		public void onPrepared(MediaPlayer mp);

		public void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	long lastBreakClick = 0;

	private View.OnClickListener mBreakListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Five-second debounce: with clicks at t=0 s and t=3 s, only the first saves. Watch
			// state 3 makes the task reset the player and post EXIT, which finishes the Activity.
			if (System.currentTimeMillis() - lastBreakClick >= 5 * 1000) {
				lastBreakClick = System.currentTimeMillis();
				if (!isNexting) {
					saveStateToDatabase(3);
				}
			}
		}
	};
	long lastTimemNextListener = 0;

	private View.OnClickListener mPlayListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// One timestamp serves both buttons, so a next click 500 ms after a pause click is
			// dropped.
			if (System.currentTimeMillis() - lastTimemNextListener >= 1000) {
				lastTimemNextListener = System.currentTimeMillis();
				switch (v.getId()) {

				case R.id.play_pause:
					doPauseResume();
					show(sDefaultTimeout);
					break;

				case R.id.play_next:
					int listSize = classLite.getVideos().size();
					// With 3 videos at position 2, 2 + 1 >= 3, so only the "last video" toast
					// shows; negative positions are rejected the same way.
					if (currentPlyerPosition + 1 >= listSize
							|| currentPlyerPosition < 0) {
						Toast.makeText(mContext, "已经是最后一个视频了",
								Toast.LENGTH_SHORT).show();
					} else {
						if (!isNexting) {
							// State NEXT stores the current position as a resume point; the task
							// then advances the index and posts NEXT.
							saveStateToDatabase(NEXT);// 保存当前视频的观看状态
						}
					}

					break;
				}
			}
		}
	};

	private View.OnClickListener mSoundControlListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// When opening, the slider is first synced to the real music-stream volume, and the
			// panel is hidden again after 2 s unless the slider is touched; the flag flips in both
			// branches.
			if (isVolumeShowing) {
				volumeControlView.setVisibility(View.GONE);
			} else {
				mVolumeSeekBar.setProgress(mAM
						.getStreamVolume(AudioManager.STREAM_MUSIC));
				volumeControlView.setVisibility(View.VISIBLE);
				mHandler.removeMessages(VOLUME_CONTROL_HIDE);
				mHandler.sendEmptyMessageDelayed(VOLUME_CONTROL_HIDE, 2 * 1000);
			}
			isVolumeShowing = !isVolumeShowing;

		}
	};

	long lastDoenloadClick = 0;

	private View.OnClickListener mDownloadListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (System.currentTimeMillis() - lastDoenloadClick >= 1000) {
				lastDoenloadClick = System.currentTimeMillis();
				// The toast goes through the Handler; every accepted click only reports that
				// download is not supported.
				mHandler.sendEmptyMessage(NOT_DOWNLOAD);
			}
		}
	};

	private View.OnClickListener mPlayListListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Restarts the progress loop and cancels the pending fade-out, so the controls stay up
			// until something else hides them.
			mHandler.sendEmptyMessage(SHOW_PROGRESS);
			mHandler.removeMessages(FADE_OUT);
		}
	};

	TextView tv_course_title;
	private TextView tv_course_brief;
	private Button mControlerDownload;
	View volumeControlView;

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			long pos;
			switch (msg.what) {
			case NOT_DOWNLOAD:
				Toast.makeText(mContext, "该视频不支持下载", Toast.LENGTH_LONG).show();
				break;

			case FADE_OUT:
				hide();
				break;
			case SHOW_PROGRESS:
				pos = setProgress();
				if (!mDragging && mShowing) {
					msg = obtainMessage(SHOW_PROGRESS);
					// Aligns the next poll to the next 500 ms mark of playback position: at pos
					// 1230 the delay is 500 - 230 = 270 ms. The loop stops once hidden or
					// dragging.
					sendMessageDelayed(msg, 500 - (pos % 500));
				}
				break;

			case VOLUME_CONTROL_HIDE:
				// Also resets isVolumeShowing, so the next sound click opens the panel rather than
				// closing it.
				volumeControlView.setVisibility(View.GONE);
				isVolumeShowing = false;
			}
		}
	};

	MediaController.MediaPlayerControl mPlayer;

	private PopupWindow mWindow;

	private int mAnimStyle;

	private View mAnchor;

	private Button mSoundControl;

	private OnHiddenListener mHiddenListener;

	View video_plyer_loading_container;

	private View mRoot;

	private SeekBar mPlayerSeekBar;

	VideoView mVideoView;

	private Button mPauseButton;

	private Button mNext;

	Context mContext;

	ClassItem classLite;

	Context context;

	private Button mPlayList;

	private OnShownListener mShownListener;

	VerticalSeekBar mVolumeSeekBar;

	String videoDir;

	protected boolean isVolumeShowing = false;

	public MediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		// On the XML path this view itself is the root, and its children are bound in
		// onFinishInflate once they exist.
		mRoot = this;
		mFromXml = true;
		initController(context);
	}

	public MediaController(Context context, ClassItem classLite,
			VideoView mVideoView, boolean isLocal, String videoDir,
			int currentPlyerPosition) {

		super(context);

		// The popup layout is not inflated here; setAnchorView does that and binds the children.
		this.currentPlyerPosition = currentPlyerPosition;
		this.videoDir = videoDir;
		this.isLocal = isLocal;
		this.mVideoView = mVideoView;
		this.context = context;
		this.classLite = classLite;

		setVideoViewListener();

		// mFromXml is always false on this path, and initController always returns true, so the
		// popup is always created.
		if (!mFromXml && initController(context))
			initFloatingWindow();
	}

	/**
	 * XORs the first byte with 0xFF in place, for example 0x00 becomes 0xFF and 0xFF becomes 0x00;
	 * a second call restores the byte, so each call toggles the file between two forms. Mode "rwd"
	 * writes the content through to storage synchronously. Any exception is printed and ignored.
	 */
	final void decode(final ClassVideo v) {
		RandomAccessFile accessFile;
		try {
			accessFile = new RandomAccessFile(videoDir + v.getName() + ".mp4",
					"rwd");
			// flip the first byte of the file
			int oldValue = accessFile.read();
			int newValue = oldValue ^ 0xFF;
			accessFile.seek(0);
			accessFile.write(newValue);
			accessFile.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void disableUnsupportedButtons() {
		try {
			// Only disables; a player that can pause never re-enables the button here.
			if (mPauseButton != null && !mPlayer.canPause()) {
				mPauseButton.setEnabled(false);
			}
		} catch (IncompatibleClassChangeError ex) {
			// the player has no canPause(); leave the buttons enabled
		}
	}

	final void doPauseResume() {
		if (mPlayer.isPlaying()) {
			mPlayer.pause();
		} else {
			mPlayer.start();
		}
		// Refreshes the icon after toggling so it matches the new playing state.
		updatePausePlay();
	}

	private boolean initController(Context context) {
		mContext = context;
		mAM = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		currentVolume = mAM.getStreamVolume(AudioManager.STREAM_MUSIC);
		// The maximum becomes the range of the volume slider in initControllerView.
		mAudioMax = mAM.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		return true;
	}

	private void initControllerView(View v) {

		// Lookups go through this FrameLayout, which works on both paths because
		// makeControllerView inflates the layout into this view.
		volumeControlView = findViewById(R.id.sound_container_rl);

		tv_course_brief = (TextView) findViewById(R.id.tv_course_brief);
		tv_course_title = (TextView) findViewById(R.id.tv_course_title);

		mEndTime = (TextView) findViewById(R.id.mediacontroller_time_total);
		mCurrentTime = (TextView) findViewById(R.id.mediacontroller_time_current);
		mPauseButton = (Button) findViewById(R.id.play_pause);
		mNext = (Button) findViewById(R.id.play_next);

		mSoundControl = (Button) findViewById(R.id.controller_sound);
		mControlerDownload = (Button) findViewById(R.id.controller_download);

		mPlayList = (Button) findViewById(R.id.play_list);
		mBreak = (Button) findViewById(R.id.play_break);
		buffed_size = (TextView) findViewById(R.id.buffed_size);

		video_plyer_loading_container = findViewById(R.id.video_plyer_loading_container);

		mPauseButton.setOnClickListener(mPlayListener);
		mNext.setOnClickListener(mPlayListener);
		mSoundControl.setOnClickListener(mSoundControlListener);
		mControlerDownload.setOnClickListener(mDownloadListener);
		mPlayList.setOnClickListener(mPlayListListener);
		mBreak.setOnClickListener(mBreakListener);

		mPlayerSeekBar = (SeekBar) findViewById(R.id.mediacontroller_seekbar);
		// The seek bar works in per-mille of the duration, 0 to 1000.
		mPlayerSeekBar.setMax(1000);

		mVolumeSeekBar = (VerticalSeekBar) findViewById(R.id.vsb_volume);
		mVolumeSeekBar.setMax(mAudioMax);

		// Besides setting the stream volume, this schedules the volume panel and controller to
		// hide.
		updateVolume(currentVolume);

		if (classLite.getVideos().size() > 1) {
			mNext.setVisibility(View.VISIBLE);
		} else {
			mNext.setVisibility(View.GONE);
		}
		if (isLocal) {
			// Local files are fully available, so the buffer bar is shown full.
			mPlayerSeekBar.setSecondaryProgress(1000);
		}
		mPlayerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			// Kept across the callbacks of one drag; duration is read once, when the drag starts.
			int newposition = 0;
			long duration = 0;

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Without instant seeking, the only seek happens here, to the last computed
				// position; the progress loop is then restarted.
				if (!mInstantSeeking)
					mPlayer.seekTo(newposition);
				mDragging = false;
				setProgress();
				show(sDefaultTimeout);
				mHandler.removeMessages(FADE_OUT);
				mHandler.removeMessages(SHOW_PROGRESS);
				mHandler.sendEmptyMessage(SHOW_PROGRESS);

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// A one-hour timeout keeps the controls up during the drag; fade-out and polling
				// are then cancelled so the loop cannot overwrite the thumb.
				show(3600000);

				mDragging = true;
				mHandler.removeMessages(FADE_OUT);
				mHandler.removeMessages(SHOW_PROGRESS);
				duration = mPlayer.getDuration();
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (!fromUser) {
					return;
				}

				// With duration 600000 ms and progress 250: 600000 * 250 / 1000 = 150000 ms, shown
				// as 2:30.
				newposition = (int) ((duration * progress) / 1000);
				if (mInstantSeeking)
					mPlayer.seekTo(newposition);
				if (mCurrentTime != null) {
					mCurrentTime.setText(StringUtils.generateTime(newposition));
				}
			}
		});
		mVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			// Holds the last level the user chose; the volume changes only on release, not while
			// dragging.
			int current = 0;

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mHandler.removeMessages(VOLUME_CONTROL_HIDE);
				mHandler.sendEmptyMessageDelayed(VOLUME_CONTROL_HIDE, 3 * 1000);
				updateVolume(current);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				mHandler.removeMessages(VOLUME_CONTROL_HIDE);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				if (fromUser) {
					current = progress;
				}

			}

		});

	}

	private void initFloatingWindow() {
		// A non-focusable popup with no background; its content and full-screen size are set in
		// setAnchorView.
		mWindow = new PopupWindow(mContext);
		mWindow.setFocusable(false);
		mWindow.setBackgroundDrawable(null);
		mWindow.setOutsideTouchable(true);
		mAnimStyle = R.style.PopupAnimation;
	}

	/**
	 * Watch state 1 means finished (resume at 0 and record the end position), 3 means leave, and
	 * any other value saves the current position as a resume point. Each save rewrites the whole
	 * course through HistoryDao.
	 */
	final void saveStateToDatabase(final int watchState) {

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				video_plyer_loading_container.setVisibility(View.VISIBLE);
				buffed_size.setVisibility(View.GONE);
			}

			@Override
			protected Void doInBackground(Void... arg0) {
				isNexting = true;
				ViewGlobals.reloadHistory = true;
				// Runs on a worker thread and throws if currentPlyerPosition is outside the list.
				ClassVideo item = (ClassVideo) classLite
						.getVideos().get(currentPlyerPosition);
				if (watchState == 1) {
					item.setPosition(0L);
					item.setEndPosition(mVideoView.getCurrentPosition());
					item.setWatchState(1);
				} else {
					item.setPosition(mVideoView.getCurrentPosition());
					item.setWatchState(0);
				}
				new com.zenronex.ikk.b.HistoryDao(context).save(classLite);
				if (isLocal) {
					// Toggles the first byte of the file that just played.
					decode(item);
				}
				// The index advances for every state, 3 included.
				currentPlyerPosition++;
				if (currentPlyerPosition < classLite.getVideos().size()) {
					// The new current file is toggled only when it exists and the user is not
					// leaving, before the NEXT handler opens it.
					if (watchState != 3 && isLocal) {
						decode((ClassVideo) classLite.getVideos().get(currentPlyerPosition));
					}
				}

				if (watchState == 3) {
					mVideoView.reset();
					// The sleep runs on the worker thread, so EXIT is posted about a second after
					// the reset.
					SystemClock.sleep(1000);
					System.out.println("是否加载完成："
							+ MediaPlayer.isLibraryLoaded());
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// onPostExecute runs on the UI thread, which is why `handler` can touch views and
				// finish the Activity.
				if (watchState == 3) {
					handler.sendEmptyMessage(EXIT);

				} else {
					handler.sendEmptyMessage(NEXT);
				}
			}
		};
		task.execute();

	}

	final long setProgress() {
		// Returns the position in ms, or 0 when there is no player or a drag is active.
		if (mPlayer == null || mDragging)
			return 0;
		long position = mPlayer.getCurrentPosition();
		long duration = mPlayer.getDuration();
		if (mPlayerSeekBar != null) {
			if (duration > 0) {
				// With position 90000 of 360000 ms the bar gets 250. A duration of 0 leaves the
				// bar unchanged, but the labels still update.
				long pos = (long) (1000.0F * position / duration);
				mPlayerSeekBar.setProgress((int) pos);
			}
		}

		mVideoDuration = duration;
		if (mEndTime != null)
			mEndTime.setText(StringUtils.generateTime(mVideoDuration));
		if (mCurrentTime != null)
			mCurrentTime.setText(StringUtils.generateTime(position));

		return position;
	}

	private void setVideoViewListener() {

		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// The title comes from the item at the current index, so it reflects the index
				// advanced by the last save; playback starts automatically once prepared.
				tv_course_title.setText(((ClassVideo) classLite
						.getVideos().get(currentPlyerPosition)).getName());
				mVideoView.setSubShown(true);
				mVideoView.start();
				if (conListener != null) {
					conListener.onPrepared(mp);
				}
			}
		});
		mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {

			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				switch (what) {
				case MediaPlayer.MEDIA_INFO_BUFFERING_START:
					// The buffering overlay and percentage appear only for online playback.
					if (!isLocal) {
						isBuffering = true;
						video_plyer_loading_container.setVisibility(View.VISIBLE);
						buffed_size.setVisibility(View.VISIBLE);
					}
					break;
				case MediaPlayer.MEDIA_INFO_BUFFERING_END:
					if (!isLocal) {

						video_plyer_loading_container.setVisibility(View.GONE);
						buffed_size.setVisibility(View.GONE);
						isBuffering = false;
					}
					break;
				}

				return false;
			}
		});

		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Completion saves the video as finished; state 1 makes onPostExecute post NEXT,
				// which loads the following item or closes the page after the last one.
				saveStateToDatabase(1);
			}
		});

		mVideoView.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {

				if (!isLocal) {
					buffed_size.setText("已缓冲  "+percent  + " %");
				}
				if (conListener != null) {
					conListener.onBufferingUpdate(mp, percent);
				}
			}
		});

		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				System.out.println("arg1" + what);
				System.out.println("arg2" + extra);
				// Without a network only a toast appears and the page stays; with a network the
				// error stops playback and closes the page, which requires the context to be a
				// VideoPlyer.
				if (!NetworkState.isAvailable(context)) {
					Toast.makeText(context, "无网络，请检查网络连接",
							Toast.LENGTH_SHORT).show();
				} else {

					Toast.makeText(context, "播放出错了", Toast.LENGTH_SHORT).show();
					if (mVideoView != null) {
						mVideoView.stopPlayback();
					}
					((VideoPlyer) context).finish();
				}
				return true;
			}
		});
	}

	public void setAnimationStyle(int animationStyle) {
		mAnimStyle = animationStyle;
	}

	public void setControllerListener(MyControllerListener listener) {
		conListener = listener;
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (mPauseButton != null) {
			mPauseButton.setEnabled(enabled);
		}
		if (mPlayerSeekBar != null) {
			mPlayerSeekBar.setEnabled(enabled);
		}
		// Runs after the buttons are enabled, so a player that cannot pause keeps its pause button
		// disabled.
		disableUnsupportedButtons();
		super.setEnabled(enabled);
	}

	public void setInstantSeeking(boolean seekWhenDragging) {
		mInstantSeeking = seekWhenDragging;
	}

	public void setMediaPlayer(MediaController.MediaPlayerControl player) {
		// updatePausePlay dereferences the player, so a null argument fails here once the view is
		// bound.
		mPlayer = player;
		updatePausePlay();
	}

	public void setOnHiddenListener(OnHiddenListener l) {
		mHiddenListener = l;
	}

	public void setOnShownListener(OnShownListener l) {
		mShownListener = l;
	}

	public void setSecondaryProgress(int percent) {

		if (!isLocal) {
			// Adds percent to the current progress on the 0–1000 scale: progress 300 with percent
			// 20 gives 320. Local playback keeps the full bar set at bind time.
			mPlayerSeekBar.setSecondaryProgress(mPlayerSeekBar.getProgress()
					+ percent);
		}
	}

	public void show() {
		show(sDefaultTimeout);
	}

	public void show(int timeout) {
		// 显示音量状态
		updateVolumeBtn();

		// Shows only when not already showing and the anchor is attached to a window. The popup is
		// placed at the anchor's bottom-left corner in screen coordinates.
		if (!mShowing && mAnchor != null
				&& mAnchor.getWindowToken() != null) {
			if (mPauseButton != null) {
				mPauseButton.requestFocus();
			}
			disableUnsupportedButtons();

			if (mFromXml) {
				setVisibility(View.VISIBLE);

			} else {
				int[] location = new int[2];
				mAnchor.getLocationOnScreen(location);
				Rect anchorRect = new Rect(location[0], location[1],
						location[0] + mAnchor.getWidth(), location[1]
								+ mAnchor.getHeight());

				mWindow.setAnimationStyle(mAnimStyle);
				mWindow.showAtLocation(mAnchor, Gravity.NO_GRAVITY,
						anchorRect.left, anchorRect.bottom);
			}
			mShowing = true;
			if (mShownListener != null) {
				mShownListener.onShown();
			}
		}
		// These run even when already showing: the icon is refreshed, polling restarts, and a
		// nonzero timeout restarts the fade-out, while 0 keeps the controls up until hide.
		updatePausePlay();
		mHandler.sendEmptyMessage(SHOW_PROGRESS);
		if (timeout != 0) {
			mHandler.removeMessages(FADE_OUT);
			mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT), timeout);
		}
	}

	final void updatePausePlay() {
		// Does nothing until the view is bound.
		if (mRoot == null || mPauseButton == null) {
			return;
		}
		if (mPlayer.isPlaying()) {
			mPauseButton.setBackgroundResource(R.drawable.selector_ppause);
		} else {
			mPauseButton.setBackgroundResource(R.drawable.selector_pplay);
		}
	}

	/**
	 * 更新音量按键的显示状态
	 */
	private void updateVolumeBtn() {
		if (mSoundControl == null) {
			return;
		}

		// 0 gives the muted icon, 1–6 the first level, 7–13 the second and 14–15 the third; above
		// 15 the previous icon stays.
		if (currentVolume <= 0) {
			mSoundControl.setBackgroundResource(R.drawable.selector_pvolume_zero);
		} else if (currentVolume <= 6) {
			mSoundControl.setBackgroundResource(R.drawable.selector_pvolume_one);
		} else if (currentVolume <= 13) {
			mSoundControl.setBackgroundResource(R.drawable.selector_pvolume_two);
		} else if (currentVolume <= 15) {
			mSoundControl
					.setBackgroundResource(R.drawable.selector_pvolume_three);
		}
	}

	private long lastOnTouchTime = 0;

	private long lastBackTime;

	public void onStart() {
		// Starts polling after 500 ms, but the loop continues only if the controls are showing by
		// then.
		mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 500);
	}

	protected View makeControllerView() {
		// Inflating with this view as root attaches the layout to it and returns this view, so
		// mRoot becomes this.
		return ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.media_controller, this);
	}

	@Override
	public void onFinishInflate() {
		if (mRoot != null)
			initControllerView(mRoot);
	}

	public void hide() {
		// No-op before an anchor is set or while hidden.
		if (mAnchor == null)
			return;
		if (mShowing) {
			try {
				mHandler.removeMessages(SHOW_PROGRESS);
				if (mFromXml) {
					volumeControlView.setVisibility(View.GONE);
					setVisibility(View.GONE);
				} else {
					mWindow.dismiss();
				}

			} catch (IllegalArgumentException ex) {
				Log.d("MediaController already removed");
			}
			mShowing = false;
			// 监听菜单的消失动作
			if (mHiddenListener != null) {
				mHiddenListener.onHidden();
			}
		}
	}

	public boolean isPlaying() {
		return mPlayer != null ? mPlayer.isPlaying() : false;
	}

	public boolean isShowing() {
		return mShowing;
	}

	public interface MediaPlayerControl {
		void start();

		void pause();

		long getDuration();

		long getCurrentPosition();

		void seekTo(long pos);

		boolean isPlaying();

		int getBufferPercentage();

		boolean canPause();

		boolean canSeekBackward();

		boolean canSeekForward();
	}

	public interface OnHiddenListener {
		public void onHidden();
	}

	public interface OnShownListener {
		public void onShown();
	}

	public void back() {
		// Same five-second debounce as the break button, with its own timestamp; state 3 saves and
		// then finishes the Activity.
		if (System.currentTimeMillis() - lastBackTime >= 5 * 1000) {
			lastBackTime = System.currentTimeMillis();

			if (!isNexting) {
				saveStateToDatabase(3);
			}

		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		int keyCode = event.getKeyCode();
		// Only the first press of these keys toggles playback; repeats fall through to the last
		// branch, which shows the controls and passes the event on. Back and menu are consumed and
		// only hide the controls.
		if (event.getRepeatCount() == 0
				&& (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
						|| keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_SPACE)) {
			doPauseResume();
			show(sDefaultTimeout);
			if (mPauseButton != null) {
				mPauseButton.requestFocus();
			}
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
			if (mPlayer.isPlaying()) {
				mPlayer.pause();
				updatePausePlay();
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_MENU) {
			hide();
		} else {
			show(sDefaultTimeout);
			return super.dispatchKeyEvent(event);
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Any touch on the shown controller hides it, and the event still goes to the superclass.
		if (mShowing) {

			hide();

		}
		return super.onTouchEvent(event);
	}

	public void onTouch() {
		// Toggles visibility, ignoring calls within 600 ms of the last accepted one.
		if (System.currentTimeMillis() - lastOnTouchTime >= 600) {
			lastOnTouchTime = System.currentTimeMillis();

			if (mShowing) {
				hide();
			} else {
				show(sDefaultTimeout);
			}

		}
	}

	@Override
	public boolean onTrackballEvent(MotionEvent ev) {
		show(sDefaultTimeout);
		return false;
	}

	public void setAnchorView(View view) {
		mAnchor = view;
		// The popup path replaces the children with a fresh layout and sizes the popup to fill the
		// screen; both paths then rebind the views and listeners.
		if (!mFromXml) {
			removeAllViews();
			mRoot = makeControllerView();
			mWindow.setContentView(mRoot);
			mWindow.setWidth(LayoutParams.MATCH_PARENT);
			mWindow.setHeight(LayoutParams.MATCH_PARENT);
		}
		initControllerView(mRoot);
	}

	public int getVolume() {
		return mAM.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	public void updateVolume(int value) {
		if (mAM != null) {
			// Flag 0 changes the volume without system UI; the slider and cached level are updated
			// to match.
			mAM.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
			mVolumeSeekBar.setProgress(value);
			currentVolume = value;
		}

		updateVolumeBtn();

		// 延迟隐藏
		mHandler.removeMessages(FADE_OUT);
		mHandler.removeMessages(VOLUME_CONTROL_HIDE);

		mHandler.sendEmptyMessageDelayed(VOLUME_CONTROL_HIDE, 3 * 1000);
		mHandler.sendEmptyMessageDelayed(FADE_OUT, 5 * 1000);
	}

	/**
	 * Receives the result of saveStateToDatabase on the UI thread. Both cases clear isNexting so a
	 * later action can save again.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EXIT:
				video_plyer_loading_container.setVisibility(View.GONE);
				buffed_size.setVisibility(View.GONE);
				isNexting = false;
				ViewGlobals.reloadHistory = false;
				((Activity) mContext).finish();
				break;
			case NEXT:

				// currentPlyerPosition was already advanced in the background task: a local item
				// plays its file, an online one its address. After the last item the page closes.
				mVideoView.pause();
				// Reset clears the old source before setVideoPath; the prepared listener then
				// starts the new item.
				mVideoView.reset();

				if (currentPlyerPosition >= classLite.getVideos().size()) {
					((Activity) mContext).finish();
				} else if (isLocal) {
					mVideoView.setVideoPath(videoDir
							+ ((ClassVideo) classLite.getVideos().get(currentPlyerPosition)).getName()
							+ ".mp4");
				} else {
					mVideoView.setVideoPath(((ClassVideo) classLite.getVideos().get(currentPlyerPosition)).getUrl());
				}

				// Re-enables the playlist button and gives it focus once the new source is set.
				mPlayList.setEnabled(true);
				mPlayList.requestFocus();
				video_plyer_loading_container.setVisibility(View.GONE);
				buffed_size.setVisibility(View.GONE);
				isNexting = false;
				ViewGlobals.reloadHistory = false;
				break;

			default:
				break;
			}

		}
	};

}

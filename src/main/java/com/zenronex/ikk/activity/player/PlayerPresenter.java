/*
 * Drives course playback by joining the player core, the on-screen root view and the hosting
 * activity. A caller passes a class series to setPlayData, and playClass sends each class to
 * startClassPlayback. That method plays the class's videos directly, or for a paid course that is
 * not bought it first fetches trial URLs from the server. Player callbacks update the views,
 * resume or advance classes and count errors, while a one-second timer counts watched seconds that
 * reportPlayStat sends to stat services, storing them offline when sending fails. Watch history is
 * saved on pause, stop, class switch and completion, and read back to reopen a video at its saved
 * position. The activity must forward onResume, onPause, onStop, onConfigurationChanged and
 * onDestroy, and onDestroy unregisters the local note receiver.
 */
package com.zenronex.ikk.activity.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.course.CourseDetailActivity;
import com.zenronex.ikk.activity.course.CourseDetailManager;
import com.zenronex.ikk.activity.player.view.PlayerClassSeries;
import com.zenronex.ikk.activity.player.view.PlayerHost;
import com.zenronex.ikk.activity.player.view.PlayerPrefs;
import com.zenronex.ikk.activity.player.view.PlayerRootView;
import com.zenronex.ikk.activity.player.view.PlayerVideoSeries;
import com.zenronex.ikk.api.WeakResponseHandler;
import com.zenronex.ikk.api.request.ApiService;
import com.zenronex.ikk.api.stat.CJFStatApi;
import com.zenronex.ikk.bean.ClassInfo;
import com.zenronex.ikk.bean.Course;
import com.zenronex.ikk.bean.VideoInfo;
import com.zenronex.ikk.bean.note.Note;
import com.zenronex.ikk.dao.DownloadDao;
import com.zenronex.ikk.dao.OffLinePlayDao;
import com.zenronex.ikk.dao.WatchHistoryDao;
import com.zenronex.ikk.db.model.DownloadCourseInfo;
import com.zenronex.ikk.db.model.WatchHistoryClass;
import com.zenronex.ikk.db.model.WatchHistoryCourse;
import com.zenronex.ikk.net.NetCommand;
import com.zenronex.ikk.service.download.CourseDownloadManager;
import com.zenronex.ikk.stat.SkeletonHelper;
import com.zenronex.ikk.utils.DialogUtils;
import com.zenronex.ikk.utils.DownloadInfoMapper;
import com.zenronex.ikk.utils.Logger;
import com.zenronex.ikk.utils.NetworkUtils;
import com.zenronex.ikk.utils.pref.PreferenceUtils;
import com.zenronex.ikk.view.dialog.CommonDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 播放器主要控制类 对外提供接口
 */
public class PlayerPresenter implements PlayerHost {
	private static final String TAG = "b";

	private Activity activity;
	private PlayerPrefs playerSettings;
	private PlayerCallback host;
	/**
	 * Owns the media player for the current video series; most playback calls in this presenter
	 * delegate to it.
	 */
	private PlayerCore mediaController;
	private PlayerRootView rootView;
	private WatchHistoryDao watchHistoryDao;

	private long startTime;

	private int playIndex = -1;
	private PlayerClassSeries playList;

	private NoteReceiver noteReceiver;

	/**
	 * Set to 1 by pausePlayback only when the player was playing at that moment, so onResume
	 * restarts playback only in that case.
	 */
	private int pausedWhilePlaying = 0;
	/**
	 * True between onResume and onStop; onConfigurationChanged shows the guide only while this is
	 * set.
	 */
	boolean resumed = false;
	private boolean landscape = false;
	
	// 初始化计时器
	private volatile Timer progressTimer;
	/**
	 * studyState and studyLength copy the selected class's stored values when the progress timer
	 * starts; reportPlayStat adds watchedSeconds to studyLength.
	 */
	private int studyState;
	private int studyLength;
	private int watchedSeconds;
	
	public PlayerPresenter(Activity activity, PlayerCallback host) {
		this.host = host;
		this.activity = activity;
		
		playerSettings = new PlayerPrefs(activity);
		mediaController = new PlayerCore(activity, this);
		rootView = new PlayerRootView(activity, this);
		watchHistoryDao = new WatchHistoryDao(activity);

		startTime = System.currentTimeMillis();
		
		// The receiver is registered on the local broadcast manager, so only in-process broadcasts
		// of the note action can trigger a note jump; onDestroy must run to unregister it.
		IntentFilter intent = new IntentFilter();
		intent.addAction(PlayNoteAction);
		noteReceiver = new NoteReceiver();
		LocalBroadcastManager.getInstance(this.activity).registerReceiver(noteReceiver, intent);
		
		pausedWhilePlaying = 0;
	}

	@Override
	public PlayerCallback getPlayListener() {
		return this.host;
	}

	public PlayerRootView getRootView() {
		return this.rootView;
	}

	@Override
	public PlayerPrefs getPrefs() {
		return playerSettings;
	}
	
	/**
	 * Playback restarts only if pausePlayback recorded that the player was playing, and the
	 * loading indicator is shown whenever the core is not in a playback state.
	 */
	public void onResume() {
		resumed = true;
		if (pausedWhilePlaying == 1) {
			resumePlaying();
		}
		
		if (mediaController.isInPlaybackState() == false) {
			rootView.setLoadingVisible(true);
		}
		
	}

	public void onDestroy() {
		// Teardown order: drop any pending rate stat and stop the timer, then stop and release the
		// player, then report stats for the session before unregistering the receiver.
		speedHandler.removeMessages(RATE_UPDATE);
		
		// Any exception from cancelling the timer is swallowed so that the rest of the teardown
		// still runs.
		try {
			if (progressTimer != null) {
				progressTimer.cancel();
			}
		} catch (Exception e) {
		}

		rootView.hideVideoControls();
		mediaController.stop();
		mediaController.release();

		IjkMediaPlayer.native_profileEnd();
		
		// Sends the session's watched seconds; it returns early if the timer never ran or counted
		// no seconds.
		reportPlayStat();

		if (noteReceiver != null) {
			LocalBroadcastManager.getInstance(activity).unregisterReceiver(noteReceiver);
			noteReceiver = null;
		}
	}

	public void onPause() {
		// History is saved before the release because saveHistoryDetail reads position and
		// duration from the core and writes a video entry only while it is prepared.
		saveHistory(false);
		
		mediaController.release();
	}

	public void onStop() {
		resumed = false;
		saveHistory(false);
		rootView.hideNoteList();
		rootView.hideClassList();
	}

	/**
	 * Remembers whether playback was active for onResume, sets playbackPaused so the timer stops
	 * counting, then pauses and tears down the core.
	 */
	public void pausePlayback() {
		if (mediaController.isPlaying()) {
			pausedWhilePlaying = 1;
		} else {
			pausedWhilePlaying = 0;
		}
		
		playbackPaused = true;
		mediaController.pause();
		mediaController.onDestroy();
	}

	/**
	 * 接收课程列表，并设置当前播放课程索引 开始播放指定索引的课程
	 * 
	 * @param classSeries
	 *            课程列表
	 * @param isPlay
	 *            是否播放
	 * @param playingIndex
	 *            课程列表的当前索引
	 */
	public void setPlayData(PlayerClassSeries classSeries, boolean isPlay, int playingIndex) {
		Logger.debug(TAG, "setPlayerDate");
		// With isPlay false the list and index are only stored and nothing starts playing until a
		// later call.
		this.playIndex = playingIndex;
		this.playList = classSeries;

		if (isPlay) {
			ClassInfo classInfo = playList.getSelectedClass();
			playClass(classInfo);
		}
	}

	@Override
	public PlayerClassSeries getClassSeries() {
		return this.playList;
	}

	@Override
	public void openClassList() {
		rootView.toggleClassList();
	}

	@Override
	public void playClassIndex(int index) {
		Logger.debug(TAG, "playIndex:" + index);
		// Stats and history are written for the outgoing class first, because both read playList's
		// selected class, which changes below.
		reportPlayStat();
		saveHistory(false);

		// 视频列表不为空
		if (playList != null) {
			// 若切的课程是正在播放的课程
			if (playList.getSelectedIndex() == index) {
				// Selecting the class already chosen only resumes it when the player is prepared;
				// otherwise the player is released and the class is started again from the top.
				if (mediaController.isPrepared()) {
					if (!mediaController.isPlaying()) {
						mediaController.start();
					}
				} else {
					playList.setSelectedIndex(index);
					mediaController.release();
					playClass(playList.getSelectedClass());
				}
			} else {
				// 若切的课程不是正在播放的课程
				playList.setSelectedIndex(index);
				mediaController.release();
				playClass(playList.getSelectedClass());
			}
		}
	}

	@Override
	public void retryPlayback() {
		playClass(playList.getSelectedClass());
	}
	
	private void playClass(ClassInfo classInfo) {
		if (playList == null || classInfo == null) {
			return;
		}

		Logger.debug(TAG, "playClass type=" + classInfo.getStudytype() + " hasNex:" + playList.hasNextClass());

		// A zero step index or class index shows the plain class name; otherwise the indexed name
		// is used.
		if (classInfo.getStepIndex() == 0 || classInfo.getClassindex() == 0) {
			rootView.setTitle(classInfo.getClassname());
		} else {
			rootView.setTitle(classInfo.getClassNameForIndex());
		}

		// The note vid is read and reset here, so a note jump set by playNoteAtTime applies
		// to one playClass call only.
		long noteVid = playList.getNoteVid();
		playList.setNoteVid(0);

		// 音频或文档 不作任何处理
		if (classInfo.getStudytype() == 2) {
			startClassPlayback(classInfo, noteVid);
		} else {
			// Any study type other than 2 releases the player and plays nothing, but the host is
			// still shown the class info below.
			mediaController.release();
			playIndex = -1;
		}
		if (host != null) {
			host.showClassInfo(classInfo);
		}
	}

	private void startClassPlayback(final ClassInfo classInfo, long noteVid) {
		//标记下载列表
		new DownloadDao(activity,"" + IkkApp.getInstance().getSessionId()).updateClassItem(classInfo.getCid(), false);

		rootView.hideStatusHint();
		refreshLandscapeControls();
		rootView.setLoadingVisible(true);
		rootView.setCenterPlayBtnHide();
		
		// host must be non-null here. Play goes straight ahead when there is no course manager,
		// the course is bought, or it is free; otherwise requestPreview runs with trailflag 0 when
		// the class's trail flag is 2 and 1 in every other case.
		final CourseDetailManager courseManager = host.getCourse();
		// 可播放课程判断
		// 课程为空 || 已购 || 免费
		if (courseManager == null || courseManager.isBought() || !courseManager.isPaid()) {
			playVideoList(classInfo, noteVid);
		} else {
			// 获取预览视频
			requestPreview(classInfo, courseManager, classInfo.getTrailflag() == 2 ? 0 : 1);
		}
	}
	

	/**
	 * Fetches trial URLs, writes them into the class's videos and then plays them. Every failure
	 * path ends in status hint 7.
	 */
	private void requestPreview(final ClassInfo classInfo, final CourseDetailManager courseManager, final int trailflag) {
		if (trailflag == 0) {// 试听 trailflag==2
			SkeletonHelper.noopI(activity, "试听PV");
		} else {
			SkeletonHelper.noopI(activity, "2分钟观看PV");
		}
		// The response handler carries the activity as its container, and both callbacks cast it
		// back before handling.
		ApiService.playTrail(new WeakResponseHandler(activity) {
			@Override
			public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e, Object container) {
				handleFailure(statusCode, headers, errorResponse, e, (Activity) container);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString, Object container) {
				handleSuccess(statusCode, headers, responseString, (Activity) container);
			}

			public void handleSuccess(int statusCode, Header[] headers, String responseString, Activity container) {
				if (!TextUtils.isEmpty(responseString)) {
					try {
						JSONObject jsonRoot = JSON.parseObject(responseString);
						Logger.debug(TAG, jsonRoot.toJSONString());
						int result = jsonRoot.getIntValue("result");
						// Only result 10000 leads to playback; that path returns early so the
						// failure hint below is skipped.
						if (result == 10000) {
							JSONObject data = jsonRoot.getJSONObject("data");
							JSONArray pList = data.getJSONArray("play_list");

							List<VideoInfo> olds = classInfo.getVideourl();
							List<VideoInfo> news;

							if (trailflag == 0) {
								JSONArray kList = data.getJSONArray("klist");
								// news is the same list as olds, so the existing VideoInfo objects
								// are edited in place.
								news = olds;
								// Pairs URLs and keys with videos up to the shorter list: for
								// example, three URLs for a class of two videos update only those
								// two videos.
								for (int pIndex = 0; pIndex < pList.size() && pIndex < news.size(); pIndex++) {
									VideoInfo oldVideo = news.get(pIndex);
									oldVideo.setPlayUrl(pList.getString(pIndex));
									oldVideo.setVideoKey(kList.getString(pIndex));
									Logger.debug(TAG, olds.toString());
								}
							} else {
								// For trailflag 1 only the first video is kept, with its URL
								// replaced; setVideourl below drops the class's other videos.
								news = new ArrayList<VideoInfo>();
								VideoInfo oldVideo = classInfo.getVideourl().get(0);
								oldVideo.setPlayUrl(pList.getString(0));
								news.add(classInfo.getVideourl().get(0));
							}

							classInfo.setVideourl(news);

							// noteVid 0 means playVideoList restores the saved history position
							// instead of a note jump.
							playVideoList(classInfo, 0);

							return;
						}
						// Any other result code is thrown into the shared catch, as are parse
						// errors such as a missing data object, so all of them log and fall
						// through to hint 7.
						throw new Exception();
						
					} catch (Exception e) {
						e.printStackTrace();
						Logger.error(TAG, "获取预览视频列表失败：" + responseString);
					}
				} else {
					Logger.error(TAG, "获取预览视频列表失败：" + responseString);
				}
				showStatusHint(7);
			}

			public void handleFailure(int statusCode, Header[] headers, String errorResponse, Throwable e, Activity container) {
				Logger.error(TAG, "获取预览视频失败=" + e.toString());
				showStatusHint(7);
			}

		}, IkkApp.getInstance().getSessionId(), courseManager.sid, courseManager.courseId, classInfo.getCid(), trailflag);
	}

	private void playVideoList(ClassInfo classInfo, long noteVid) {
		List<VideoInfo> videoList = classInfo.getVideourl();

		if (videoList.size() <= 0) { // 视频列表为空
			showStatusHint(7);
		} else {
			// The series wraps the class's own list, so the watch state and position set below
			// change the same VideoInfo objects that the class holds.
			PlayerVideoSeries videoSeries = new PlayerVideoSeries();
			videoSeries.setVideoInfos(videoList);
			mediaController.attachSeries(videoSeries, classInfo.getCid());

			// A non-zero noteVid comes from a note jump: select the video whose vid matches and
			// seek to the note time. If nothing matches, the series keeps its default selection.
			if (noteVid != 0) {
				for (int i = 0; i < videoList.size(); i++) {
					if (noteVid == videoList.get(i).getVid()) {
						videoSeries.setSelectedIndex(i);
						videoSeries.getCurrentVideo().setCurrentPos(playList.getNotePosition());
						break;
					}
				}
			} else {
				restoreHistoryPosition(classInfo, videoSeries);
			}

			// 网络通知显示
			if (NetworkUtils.isMobileNetwork(activity) && !isClassDownloaded()) {
				// On a mobile network with the class not downloaded, a prompt appears while the
				// preference is true (default true) and AppConfig.autoLogin is set. Otherwise
				// playback starts and a network notice shows for 3000 ms.
				boolean noWifiNotice = PreferenceUtils.getBoolean(activity, "IS_NO_WIFI_PLAY_NOTICE", true);
				
				if (noWifiNotice && AppConfig.autoLogin) {
					showNoWifiNotice(classInfo);
				} else {
					mediaController.init();
					rootView.showNetworkNotice(3000);
				}
			} else {
				mediaController.init();
			}
		}
	}

	/**
	 * Shows the class hint; confirming on a mobile network opens a continue dialog, and accepting
	 * it clears AppConfig.autoLogin so later plays skip the prompt. If the network is no longer
	 * mobile, playback starts at once. Declining leaves the hint showing.
	 */
	public void showNoWifiNotice(final ClassInfo classInfo) {
		rootView.showStatusHint();
		rootView.getStatusHintView().showClassHint(classInfo, new StatusHintCallback() {
			@Override
			public void onConfirm() {
				if(NetworkUtils.isMobileNetwork(activity)){
					DialogUtils.showContinueWatchDialog(activity, new CommonDialog.DialogCallback() {
						@Override
						public void callback(boolean isOk) {
							if (isOk) {
								AppConfig.autoLogin = false;
								rootView.hideStatusHint();
								mediaController.init();
								rootView.showNetworkNotice(3000);
							}
						}
					});
				}else{
					mediaController.init();
				}
				
			}
		});
	}
	
	/**
	 * True while paused through pausePlaying or pausePlayback; the timer task counts no seconds
	 * while it is set.
	 */
	private boolean playbackPaused = false;

	/**
	 * Does nothing for a downloaded class or when no series is attached. If the prompt preference
	 * is off or autoLogin was already cleared, only the network notice appears; otherwise playback
	 * pauses behind the continue dialog.
	 */
	public void requestPlay() {
		if (isClassDownloaded()) {
			return;
		}

		boolean noWifiNotice = PreferenceUtils.getBoolean(activity, "IS_NO_WIFI_PLAY_NOTICE", true);

		if (!noWifiNotice || AppConfig.autoLogin == false) {
			rootView.showNetworkNotice(3000);
			return;
		} else {
			PlayerVideoSeries series = mediaController.getSeries();
			if (series != null) {
				pausePlaying();
				DialogUtils.showContinueWatchDialog(activity, new CommonDialog.DialogCallback() {
					@Override
					public void callback(boolean isOk) {
						if (isOk) {
							resumePlaying();
							AppConfig.autoLogin = false;
							rootView.showNetworkNotice(3000);
						} else {
							// Declining shows the class hint again while still on mobile data, and
							// resumes playback if the network has changed.
							if (NetworkUtils.isMobileNetwork(activity)) {
								showNoWifiNotice(playList.getSelectedClass());
							} else {
								resumePlaying();
							}
						}
					}
				});
			}
		}
	}
	
	/**
	 * Compares the value from getLastWatchTime with each video's vid. For vids [11, 12, 13] and a
	 * stored 12, video 11 gets watch state 1, video 12 gets 0 and is selected at the saved
	 * position, and 13 is left as it was. With no match every video gets state 1 and the default
	 * selection stays.
	 */
	private void restoreHistoryPosition(ClassInfo classInfo, PlayerVideoSeries videoSeries) {
		List<VideoInfo> videoList = classInfo.getVideourl();
		WatchHistoryClass classHistory = watchHistoryDao.findClass(classInfo.getCid());
		if (classHistory != null) {
			long lastWatchVid = classHistory.getLastWatchTime();
			for (int i = 0; i < videoList.size(); i++) {
				videoList.get(i).setWatchState(1);
				if (lastWatchVid == videoList.get(i).getVid()) {
					videoList.get(i).setWatchState(0);
					videoSeries.setSelectedIndex(i);
					videoSeries.getCurrentVideo().setCurrentPos(classHistory.getPosition());
					break;
				}
			}
		}
	}

	private void refreshLandscapeControls() {
		if (playerSettings.isGuideShown()) {
			rootView.showGuide();
		}
	}



	/**
	 * The status code goes straight to the hint view; the second argument is the has-next flag,
	 * always false here.
	 */
	public void showStatusHint(int status) {
		rootView.showStatusHint();
		rootView.getStatusHintView().showHint(status, false);
	}
	
	@Override
	public void reloadCourse() {
		if (host != null) {
			host.showLoading();
		}
	}

	@Override
	public PlayerCore getPlayerCore() {
		return mediaController;
	}

	@Override
	public void onBeforeNextVideo() {
		rootView.setLoadingVisible(true);
	}

	/**
	 * Reapplies the stored aspect ratio and starts the progress timer, which does nothing if one
	 * is still counting. It resets errorCount so the error threshold counts again from zero after
	 * each successful prepare.
	 */
	@Override
	public void onVideoPrepared() {
		rootView.setAspectRatio(playerSettings.getAspectRatio());
		
		// 开始计时
		startProgressTimer();
		
		errorCount = 0;

		rootView.setLoadingVisible(false);
		rootView.hideNoteList();
		rootView.hideClassList();
		
		int duration = mediaController.getDuration();
		rootView.getControlView().setDuration(duration);

		if (rootView.isGuideShowing() == false) {
			rootView.getControlView().showControls();
		}
	}

	@Override
	public String toString() {
		return super.toString();
	}

	@Override
	public void onClassCompleted() {
		// Stats go out before the next class starts, because playClass changes the selected class.
		reportPlayStat();

		Logger.debug(TAG, "onCompletion...");

		CourseDetailManager course = host.getCourse();
		if (course == null || course.isBought() || !course.isPaid()) {
			// Passing true stores position 0 on the first video, so reopening a finished class
			// starts from its beginning.
			saveHistory(true);
			Logger.debug(TAG, "onCompletion... play nomal video");
			
			if (playList == null || playList.hasNextClass() == false) {
				Logger.debug(TAG, "onCompletion... next class is no has");
				rootView.showStatusHint();
				rootView.getStatusHintView().showNoNextHint();
				return;
			}
			
			ClassInfo nextClass = playList.nextClass();
			Logger.debug(TAG, "onCompletion... play Next Class :" + nextClass);
			if (nextClass != null) {
				playClass(nextClass);
			}
		} else {
			Logger.debug(TAG, "onCompletion... play trail video");
			rootView.showStatusHint();
			rootView.getStatusHintView().showTrailHint(course, playList.getSelectedClass(), playList.hasNextClass());
		}
		
	}

	@Override
	public void onSeekCompleted() {
	}

	@Override
	public void onPlayerInfo(int what, int extra) {
		// Code 702 hides the buffering indicator that 701 shows; every other info code is ignored.
		if (what == 701) {//数据不足，开始缓冲
			rootView.setCacheVisible(true);
		} else if (what == 702) {
			rootView.setCacheVisible(false);
		}
	}

	@Override
	public void onBufferingUpdate(int percent) {
		rootView.updateCacheHint(percent);
	}

	@Override
	public void onPlayerError(int what, int extra) {
		// Only study type 2 classes react to errors. The first three errors in a row show a hint
		// with hasNext false. The fourth resets the count to 0 and offers the next class if there
		// is one. One specific error code selects hint 5; all others select hint 2.
		if (playList.getSelectedClass().getStudytype() == 2) {
			errorCount++;
			boolean hasNext = false;
			if (errorCount > 3) {
				errorCount = 0;
				hasNext = playList.hasNextClass();
			}

			rootView.showStatusHint();
			if (what == -98989898) {
				rootView.getStatusHintView().showHint(5, hasNext);
			} else {
				rootView.getStatusHintView().showHint(2, hasNext);
			}
		}
	}

	@Override
	public void seekTo(int position) {
		mediaController.seekTo(position);
	}
	

	@Override
	public void pausePlaying() {
		playbackPaused = true;
		mediaController.pause();
	}

	@Override
	public boolean isPlayerReady() {
		return mediaController.isPrepared();
	}

	@Override
	public void resumePlaying() {
		rootView.setCenterPlayBtnHide();
		
		playbackPaused = false;
		mediaController.start();
	}

	@Override
	public boolean isPlaying() {
		return mediaController.isPlaying();
	}

	@Override
	public void goBack() {
		if (host != null) {
			host.onBackPressed();
		}
	}

	/**
	 * Moves to the class returned by nextClass; a null result leaves playback unchanged.
	 */
	@Override
	public void playNextClass() {
		Logger.debug(TAG, "playNextClass");
		if (playList != null) {
			ClassInfo nextClass = playList.nextClass();
			if (nextClass != null) {
				playClass(nextClass);
			}
		}
	}
	
	
	@Override
	public void setBrightness(int brightness) {
		// Clamps to 1..255 and scales to the window's 0..1 range: 0 becomes 1 (about 0.0039) and
		// 300 becomes 255 (1.0).
		if (brightness <= 0) {
			brightness = 1;
		} else if (brightness > 0xFF) {
			brightness = 0xFF;
		}

		playerSettings.setBrightnessLevel(brightness);
		WindowManager.LayoutParams lpa = activity.getWindow().getAttributes();
		lpa.screenBrightness = brightness * (1f / 255);
		activity.getWindow().setAttributes(lpa);
	}
	
	
	

	
		/**
		 * Reads the music stream from the system audio service on each call instead of caching it.
		 */
		@Override
		public int getVolume() {
			AudioManager mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
			return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		}

		@Override
		public int getMaxVolume() {
			AudioManager mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
			return mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		}

		@Override
		public void setVolume(int soundB) {
			AudioManager mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
			// Flags 0 change the music stream volume without showing the system volume UI.
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, soundB, 0);
		}


	@Override
	public int getCurrentPosition() {
		return mediaController.getCurrentPosition();
	}

	@Override
	public void downloadCurrentClass() {
		// Blocks download of unbought courses and of classes already queued. With no course
		// manager nothing happens; otherwise the selected class is stored in the session's
		// download table and handed to the download manager.
		CourseDetailManager courseDetailManager = host.getCourse();
		if (courseDetailManager != null) {
			if (courseDetailManager.isBought() == false) {
				String author = activity.getString(R.string.tip_unbought);
				String message = activity.getString(R.string.downloadable_course);
				Toast.makeText(activity, author + message, Toast.LENGTH_SHORT).show();
				return;
			}

			if (isInDownloadList()) {
				Toast.makeText(activity, "此课程已经存在下载列表中", Toast.LENGTH_SHORT).show();
				return;
			}
		}

		if (courseDetailManager == null) {
			return;
		}
		Course course = courseDetailManager.getCourse();
		DownloadCourseInfo courseInfo = DownloadInfoMapper.toDownloadCourseInfo(course);
		ArrayList classList = new ArrayList();
		classList.add(DownloadInfoMapper.toDownloadClassInfo(playList.getSelectedClass(), course.getCourseid(), course.getSid()));
		new DownloadDao(activity, ""+IkkApp.getInstance().getSessionId()).addDownloadClass(courseInfo, classList, courseInfo.getCourseId(), courseInfo.getSid());
		CourseDownloadManager.getInstance().addClassList(classList);
		Toast.makeText(activity, R.string.ass_dwonload_list_complete, Toast.LENGTH_SHORT).show();
	}

	@SuppressLint("InlinedApi")
	@Override
	public void toggleOrientation() {
		Configuration config = activity.getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			// Above API level 8 the sensor-based landscape lets the device pick either landscape
			// side; older levels get fixed landscape.
			if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				landscape = true;
			} else {
				landscape = false;
			}

		// The guide appears only while resumed, when the preference asks for it and the selected
		// class is study type 2.
		if (resumed) {
			if (playerSettings.isGuideShown() && playList != null && playList.getSelectedClass().getStudytype() == 2) {
				rootView.showGuide();
			}
		}
	}

	public boolean hideOverlays() {
		return rootView.hideOverlays();
	}
	
	private void saveHistoryDetail(boolean saveLastPosition, boolean hasHint) {
			// Writes nothing without a host course and a class list. The course entry is written
			// on every other path except when the current video is null. The class entry is
			// written only for a prepared type 2 class with a positive duration.
			if (host == null || host.getCourse() == null) {
				return;
			}

			Course course = host.getCourse().getCourse();
			if (course == null || playList == null) {
				return;
			}

			ClassInfo classInfo = playList.getSelectedClass();
			// 记录课程历史
			WatchHistoryCourse watchHistoryCourse = new WatchHistoryCourse();
			watchHistoryCourse.setCourseId(course.getCourseid());
			watchHistoryCourse.setIntro(course.getCoursename());
			watchHistoryCourse.setEndTime(classInfo.getCid());
			watchHistoryCourse.setTag(classInfo.getClassname());
			watchHistoryCourse.setFinishedCount(classInfo.getStudytype());
			watchHistoryCourse.setCategory(course.getPhotourl());
			watchHistoryCourse.setStartTime(course.getSid());

			// 根据是否记录视频历史切当前媒体播放是否准备 记录当前视频
			if (classInfo.getStudytype() == 2 && mediaController.isPrepared() && mediaController.getDuration() > 0) {
				classInfo.getVideotimelength();
				List<VideoInfo> videoList = classInfo.getVideourl();
				VideoInfo currentVideo = mediaController.getSeries().getCurrentVideo();
				if (currentVideo == null) {
					return;
				}
				int duration = mediaController.getDuration();
				int realLength = mediaController.getCurrentPosition();
				// The course entry's total count takes the whole percent reached: position 45000
				// of duration 90000 gives 50.
				float positionPercent = realLength * 100.0f / duration;
				int position = (int) positionPercent;

				watchHistoryCourse.setTotalCount(position);

				// A position within 3 of the duration is stored as 0, so a video watched to the
				// end reopens from the start.
				if(Math.abs(realLength - duration) <= 3) {//与播放时长相差3以内，则不记录当前播放进度
					realLength = 0;
				}
				// saveLastPosition overrides both values to the first video at position 0; hasHint
				// is only logged.
				if (saveLastPosition) {
					realLength = 0;
					currentVideo = videoList.get(0);
				}

				Logger.debug(TAG, "保存历史--：" + hasHint + " currentPos=" + realLength + " duration=" + duration);
				saveClassHistory(Long.valueOf(course.getCourseid()), classInfo.getCid(), currentVideo.getVid(), realLength);
			}
			watchHistoryDao.addCourseHistory(watchHistoryCourse);
		}

	private void saveHistory(boolean saveLastPosition) {
		saveHistoryDetail(saveLastPosition, false);
	}

	/**
	 * The vid is stored through setLastWatchTime, which restoreHistoryPosition later matches
	 * against the video vids.
	 */
	private void saveClassHistory(Long courseId, long classId, long vid, long currentPos) {
		WatchHistoryClass watchHistoryClass = new WatchHistoryClass();
		watchHistoryClass.setCourseId(courseId.longValue());
		watchHistoryClass.setHistoryId(classId);
		watchHistoryClass.setLastWatchTime(vid);
		watchHistoryClass.setPosition(currentPos);
		watchHistoryDao.addClassHistory(watchHistoryClass);
	}

	private static final String PlayNoteAction = "com.zenronex.ikk.play_note.action";

	
	
	
	@Override
	public List<Note> getNotesAt(long cid) {
		if (host != null) {
			return host.getNotes(cid);
		}
		return null;
	}

	
	
	
	@Override
	public void playNoteAtTime(Long cid, long vid, long timer) {
		if (playList == null) {
			return;
		}
		if (cid.longValue() == playList.getSelectedClass().getCid()) {
			mediaController.switchVideo(cid, vid, timer);
		} else {
			int index = playList.indexOfCid(cid.longValue());
			playList.setNotePosition(timer);
			playList.setNoteVid(vid);
			playClassIndex(index);
		}
	}
	
	
	
	
	@Override
	public boolean isClassDownloaded() {
		if (playList != null && playList.getSelectedClass() != null && playList.getSelectedClass().getStudytype() == 2) {
			long cid = playList.getSelectedClass().getCid();
			return new DownloadDao(activity, "" + IkkApp.getInstance().getSessionId()).hasDownloadedClass(cid);
		} else {
			return false;
		}
	}

	@Override
	public boolean isClassDownloadable() {
		if (playList != null && playList.getSelectedClass() != null && playList.getSelectedClass().getStudytype() == 2) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks the session's download table for the class whether or not its download has finished,
	 * unlike isClassDownloaded.
	 */
	public boolean isInDownloadList() {
		if (playList != null && playList.getSelectedClass() != null && playList.getSelectedClass().getStudytype() == 2) {
			long classId = playList.getSelectedClass().getCid();
			return new DownloadDao(activity, "" + IkkApp.getInstance().getSessionId()).hasClass(classId);
		} else {
			return false;
		}
	}

	public interface StatusHintCallback {
		void onConfirm();
	}

	/**
	 * Reports the chosen playback rate to the stat helper after a delay; setPlaybackRate removes
	 * pending messages, so only the last rate chosen within 10 s is reported. For example,
	 * choosing 1.5 and then 2.0 within 10 s reports only 2.0.
	 */
	Handler speedHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == RATE_UPDATE) {
				float rate = (Float) (msg.obj);
				SkeletonHelper.noopI(activity, String.format("视频播放页_倍速播放_%s倍播放", (rate + "")));

			}
		}
	};
	private static final int RATE_UPDATE = 257;
	
	/**
	 * 开始记录播放时间
	 */
	private void startProgressTimer() {
		// A running timer blocks a restart. Once reportPlayStat sets timerStopped, the old timer
		// is cancelled here and replaced.
		if (progressTimer != null) {
			if (!timerStopped) {
				return;
			}
			progressTimer.cancel();
		}
		
		timerRunning = true;
		timerStopped = false;
		
		// The task keeps this local reference so it can cancel its own timer even after
		// progressTimer points to a newer one.
		final Timer timer = new Timer();
		progressTimer = timer;
		ClassInfo classInfo = playList.getSelectedClass();
		if (classInfo == null) {
			return;
		}
		
		watchedSeconds = 0;
		studyLength = classInfo.getStudyLength();
		studyState = classInfo.getStudyState();
		progressTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The first tick comes 2000 ms after scheduling and then one every 1000 ms, each
				// adding a second unless playback is paused.
				if (!playbackPaused) {
					watchedSeconds++;
				}
				
				// Once reportPlayStat sets timerStopped, the task cancels itself. It clears the
				// field only if it still refers to this timer, so a replacement timer is kept.
				if (timerStopped) {
					timer.cancel();
					if (progressTimer == timer) {
						progressTimer = null;
					}
				}
			}
		}, 2000, 1000);
	}
	
	private int errorCount = 0; // 错误总数

	/**
	 * Volatile because the timer thread reads it while the main thread writes it in reportPlayStat
	 * and startProgressTimer.
	 */
	private volatile boolean timerStopped = false;
	private boolean timerRunning = false;

	private void reportPlayStat() {
		// With no counted seconds nothing is reported and the flags stay as they are, so the
		// running timer is kept and continues counting.
		if (!timerRunning || watchedSeconds <= 0) {
			return;
		}
		
		timerRunning = false;
		timerStopped = true;
		
		ClassInfo playInfo = playList.getSelectedClass();
		if (playInfo == null) {
			return;
		}
		
		// Play type 2 is normal play. An unbought paid course gives 3 when the class's trail flag
		// is 2 and 1 otherwise.
		int playType = 2;
		CourseDetailManager course = host.getCourse();
		if (course != null && course.isPaid() && !course.isBought()) {
			if (playInfo.getTrailflag() == 2) {
				playType = 3;
				// 试听
			} else {
				playType = 1;
				// 预览
			}
		}
		
		// 用户在线，上报学程状态
		if (IkkApp.getInstance().isLoggedIn()) {
			// 查询是否完成视频观看
			boolean finished = true;
			List<VideoInfo> playVideoList = playInfo.getVideourl();
			// finished holds only if every video has watch state 1; any other state clears it.
			for (VideoInfo video : playVideoList) {
				if (video.getWatchState() != 1) {// 没有观看完成
					finished = false;
					break;
				}
			}

			// A state already at 3 or above, or a finished class, gives 3; otherwise 2. For
			// example, state 1 with one video unwatched becomes 2.
			studyState = (byte) (studyState < 3 && !finished ? 2 : 3);
			
			playInfo.setStudyState((byte) studyState);
			playInfo.setStudyLength(studyLength + watchedSeconds);
		}
		
		// 上报学程记录
		if (course == null) {
			return;
		}
		Course courseInfo = course.getCourse();
		final long courseId = courseInfo.getCourseid();
		final long sid = courseInfo.getSid();
		final long cid = playInfo.getCid();
		
		// The course record is added only for play types 2 and 3; its response is ignored.
		if (playType == 2 || playType == 3) {
			ApiService.addCourseRecord(courseId, sid, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				}
				
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				}
			});
		}
		
		final int reportType = playType;
		// The seconds and type are captured now so that the offline record holds this session's
		// values when the response arrives.
		final int reportedSeconds = watchedSeconds;
		AsyncHttpResponseHandler statHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String resString = response != null ? new String(response) : null;
				// Any body other than "1", including an empty response, is treated as not accepted
				// and saved offline like a failure.
				if (!"1".equals(resString)) {
					// 先保存后台上报
					OffLinePlayDao offLinePlayDao = new OffLinePlayDao(IkkApp.appContext);
					offLinePlayDao.savaOfflinePlayStat(sid, courseId, cid, reportedSeconds, IkkApp.getInstance().getSessionId(), reportType);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				// 先保存后台上报
				OffLinePlayDao offLinePlayDao = new OffLinePlayDao(IkkApp.appContext);
				offLinePlayDao.savaOfflinePlayStat(sid, courseId, cid, reportedSeconds, IkkApp.getInstance().getSessionId(), reportType);
			}
		};

		CJFStatApi.reportVideoPlay(sid, courseId, cid, watchedSeconds, playType, statHandler);

		// 上报服务器学习记录
		if (IkkApp.getInstance().isLoggedIn()) {
			NetCommand.getInstance().sendStateUpdate((byte) studyState, studyLength + watchedSeconds, courseId, sid, cid); // 发送记录
		}
	}

	@Override
	public void setPlaybackRate(float rate) {
		if (mediaController != null) {
			// Any pending rate report is dropped before the new one is queued, while the core
			// applies the new speed at once.
			speedHandler.removeMessages(RATE_UPDATE);
			Message msg = speedHandler.obtainMessage();
			msg.what = RATE_UPDATE;
			msg.obj = rate;
			speedHandler.sendMessageDelayed(msg, 10000);
			mediaController.setSpeed(rate);
		}
	}

	@Override
	public void setAspectRatio(int index) {
		if (mediaController != null) {
			// The ratio is also saved in the preferences, so onVideoPrepared applies it again to
			// each newly prepared video.
			mediaController.setAspectRatio(index);
			playerSettings.setAspectRatio(index);
		}
	}


	
	
	/**
	 * Turns note-play broadcasts carrying vid, cid and timer extras into playNoteAtTime calls.
	 */
	class NoteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			Logger.debug(TAG, "receiver note play action:" + intent.getAction());

			// All three values must be positive, or the broadcast is ignored.
			if (intent.getAction() == PlayNoteAction) {
				// 注意2个id参数
				long videoId = intent.getLongExtra("vid", 0);
				long classId = intent.getLongExtra("cid", 0);
				long position = intent.getLongExtra("timer", 0);
				Logger.debug(TAG, "receiver note play vid:" + videoId + " cid:" + classId + " timer:" + position);

				if (videoId > 0 && classId > 0 && position > 0) {
					playNoteAtTime(Long.valueOf(classId), videoId, position);
				}
			}
		}
	}

	@Override
	public void playTrailNext() {
		// Works only when the host activity is a CourseDetailActivity; startStudy runs only after
		// ensureLoggedIn succeeds.
		if(activity instanceof CourseDetailActivity) {
			SkeletonHelper.noopI(activity, "试听_购买按钮点击次数");
			CourseDetailActivity cActivity = (CourseDetailActivity) activity;
			if (cActivity.ensureLoggedIn(9)) {
				cActivity.startStudy(2);
			}
		}
	}
}

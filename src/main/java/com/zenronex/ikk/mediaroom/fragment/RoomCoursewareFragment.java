/*
 * Shows the live class content inside the switchable screen: slide images, highlighted text, video
 * and a shared screen. onRoomEvent takes room events by numeric code, checks displayMode, which
 * only setVideoMode sets, and passes page and playback commands to messageHandler with a
 * one-second delay so only the newest of a burst is applied. setDisplayMode keeps one content view
 * visible and records it in contentType. setScreenSharedShown and setScreenSharedOnTop place the
 * shared screen over or under the video as the base class switches between full screen and small
 * window.
 */
package com.zenronex.ikk.mediaroom.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.zenronex.ikk.R;
import com.zenronex.ikk.stat.ImageFetcher;
import com.zenronex.ikk.stat.ImageFileCache;
import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.mediaroom.MediaRoomActivity;
import com.zenronex.ikk.net.message.CursorPosition;
import com.zenronex.ikk.net.message.PPTBoardTransfer;
import com.zenronex.ikk.net.message.ClassInfo2;
import com.zenronex.ikk.net.message.TextTransfer;
import com.zenronex.ikk.net.message.DataBlock;
import com.zenronex.ikk.net.message.StepRecord;
import com.zenronex.ikk.net.message.CourseManager;
import com.zenronex.ikk.net.NetCommand;
import com.zenronex.ikk.utils.DimensionUtil;
import com.zenronex.ikk.utils.Logger;
import com.zenronex.ikk.view.custom.mediaroom.MediaRoomPPTContainer;
import com.zenronex.ikk.view.custom.mediaroom.MediaRoomScreenSharedView;
import com.zenronex.ikk.view.custom.mediaroom.MediaRoomVideoPlayer;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 教室内讲座显示界面
 * 管理ppt   视频之间的切换
 */
public class RoomCoursewareFragment extends AbsRoomScreenSwitchableFragment implements View.OnClickListener{

	private FrameLayout coursewareContainer, screenSharedContainer;

	private MediaRoomPPTContainer pptContainer;
	private MediaRoomVideoPlayer videoPlayer;
	private MediaRoomScreenSharedView screenSharedView;
	private EditText tabletView;

	/**
	 * Holds only the latest page load; each loadPptImage call replaces it, and onDestroyView
	 * cancels whichever one it holds then.
	 */
	private AsyncTask<String, Void, Bitmap> pageLoadTask;

	/**
	 * URL of the page last passed to showPptImage, blank included; a page message with the same
	 * title skips reloading.
	 */
	private String currentPageUrl = "";

	/**
	 * 课程开始时间
	 */
	private long sessionStartTime = 0;

	/**
	 * 课程结束时间
	 */
	private long sessionEndTime = 0;

	private long playbackTime = 0;

	/**
	 * 直播出错后的重试次数
	 */
	private int videoRetryCount = 0;

	//数据类型
	private int displayMode;

	/**
	 * isScreenShared follows bit 1 of the state given to handlePlaybackState; screenSharedOnTop
	 * keeps the last requested z-order so it can be reapplied when sharing starts or stops.
	 */
	private boolean isScreenShared;
	private boolean screenSharedOnTop;
	/**
	 * What setDisplayMode last made visible; a video page can set this to MP4 while displayMode
	 * stays DOCUMENT.
	 */
	private int contentType;

	@Override public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The live retry budget starts again only here, when the fragment is created.
		videoRetryCount = 0;
	}

	@Override
	protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_media_room_courseware,null);
		bindViews(root);
		return root;
	}


	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (screenSharedView != null){
			screenSharedView.onResume();
			System.gc();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (screenSharedView != null){
				screenSharedView.onPause();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Pending messages are dropped here so they cannot touch the player or pages after the
		// views are torn down.
		messageHandler.removeCallbacksAndMessages(null);

		// A cancelled AsyncTask does not run onPostExecute, so a late download never reaches the
		// recycled slide container.
		if (pageLoadTask != null)
			pageLoadTask.cancel(true);

		if (videoPlayer != null)
            videoPlayer.stopPlayback();

		if (screenSharedView != null){
			screenSharedView.onDestroy();
		}

		if (pptContainer != null){
			pptContainer.recycle();
		}
	}

	private void bindViews(View root){
		screenSharedContainer = (FrameLayout) root.findViewById(R.id.media_room_screen_shared_container);
		screenSharedView = (MediaRoomScreenSharedView) root.findViewById(R.id.media_room_screen_shared);
		coursewareContainer = (FrameLayout) root.findViewById(R.id.media_room_courseware_container);
		videoPlayer = (MediaRoomVideoPlayer) root.findViewById(R.id.media_room_video_player);
		pptContainer = (MediaRoomPPTContainer) root.findViewById(R.id.media_room_ppt_container);
		tabletView = (EditText) root.findViewById(R.id.media_room_tablet);
		tabletView.setMovementMethod(ScrollingMovementMethod.getInstance());

		screenSharedView.setOnClickListener(this);
		videoPlayer.setOnClickListener(this);
		pptContainer.setOnClickListener(this);
		tabletView.setOnClickListener(this);
	}

	@Override public void onClick(View v) {
		// The base class handles the switcher, hide and show buttons first. A tap on any content
		// view also toggles the landscape title bar.
		super.onClick(v);
		if (v.getId() == R.id.media_room_video_player
				|| v.getId() == R.id.media_room_ppt_container 
				|| v.getId() == R.id.media_room_tablet
				|| v.getId() == R.id.media_room_screen_shared ){
			((MediaRoomActivity)getActivity()).toggleTitle(false);
		}
	}


	/**
	 * 收到教室的事件
	 * @param type
	 * @param obj
	 */
	public void onRoomEvent(int type, Object obj){
		// Codes are matched as raw numbers and unmatched events are ignored; each code is expected
		// to carry the payload type it is cast to.
		switch (type){
			case 67371106:
				//更新课程信息  视频等操作
				CourseManager courseState = (CourseManager) obj;
				// Only an update with index 0 refreshes the session times and playback position,
				// then passes the timestamp from getOtherUser to handlePlaybackState.
				if (courseState.getIndex() == 0){
					sessionStartTime = courseState.getStartTime();
					sessionEndTime = courseState.getEndTime();
					playbackTime = courseState.getCurrentTime();
					handlePlaybackState(courseState.getOtherUser().getTimestamp(), true);
				}
				break;
			case 67371176:
				if (obj != null && obj instanceof ClassInfo2){
					showPageMessage((ClassInfo2) obj);
				}
				break;
			case 67371179:
				// Text selections are shown only while displayMode is DOCUMENT, and the text view
				// then takes the slide's place.
				if (displayMode == DOCUMENT && obj != null && obj instanceof TextTransfer){
					TextTransfer textTransfer = (TextTransfer) obj;
					setDisplayMode(TEXT);
					showTextSelection(textTransfer);
				}
				break;
			case 67371137:
				// The flags come from the CourseManager singleton, not from obj; the log prints
				// their low 32 bits in binary.
				long functionFlags = CourseManager.getInstance().getLastUpdate();
				Logger.debug("RoomCoursewareFragment", "教室功能变更=" + Integer.toBinaryString((int) functionFlags));
				handlePlaybackState(functionFlags, false);
				break;
			case 67371177:
				if (displayMode == MP4)
					return;
				if (obj != null && obj instanceof StepRecord){
					//进行播放控制
					videoPlayer.checkComplet();
					messageHandler.removeMessages(MESSAGE_TYPE_MEDIA_COMMAND);
                    StepRecord record = (StepRecord) obj;
					
                    Message msg = Message.obtain();
                    msg.what = MESSAGE_TYPE_MEDIA_COMMAND;
                    msg.arg1 = record.getState();
                    msg.obj = record.getTime() * 1000L;
                    messageHandler.sendMessageDelayed(msg, MEDIA_COMMAND_DELAY);
                    System.out.println("播放控制");
                    System.out.println("msg.arg1:" + msg.arg1);
                    System.out.println("msg.obj:" + msg.obj);
				}
				break;
			case 67371178:
                // A page titled blank makes the handler show the bundled blank image instead of
                // starting a download.
                ClassInfo2 message = new ClassInfo2();
                message.setTitle("blank");
                showPageMessage(message);
                break;
			case 67371175:
				if (displayMode == DOCUMENT && obj != null && obj instanceof PPTBoardTransfer){
					pptContainer.roomBoardDraw((PPTBoardTransfer) obj);
				}
				break;
			case 67436595:
				if (obj != null){
					DataBlock dataBlock = (DataBlock) obj;
					// SCREEN_SHARE matches no case in setDisplayMode, so it only stops and hides
					// the video, slide and text views and the splash, and leaves contentType
					// unchanged.
					setDisplayMode(SCREEN_SHARE);
					if (screenSharedView != null)
                        screenSharedView.putData(dataBlock);
				}
				break;
			case 67371174:
				if (displayMode == DOCUMENT && obj != null && obj instanceof CursorPosition){
					CursorPosition pos = (CursorPosition) obj;
					pptContainer.roomCursorPositionChanged(pos);
				}
				break;
		}
	}

	private Handler messageHandler = new Handler(){
		@Override public void handleMessage(Message msg) {
			switch (msg.what){
				case MESSAGE_TYPE_MEDIA_COMMAND:
					int state = msg.arg1;
					long time = (Long) msg.obj;

					// Adds one second, the same as MEDIA_COMMAND_DELAY, to the position the
					// command carried.
					time += 1000L;
					if (videoPlayer != null)
                        videoPlayer.videoPlayerControl(state, time);
					break;
				case MESSAGE_TYPE_PPTPAGE_COMMAND:
					ClassInfo2 info = (ClassInfo2) msg.obj;
					// Mode -2 carries a video address in the description; any query part is cut
					// off, so a.mp4?t=1 plays as a.mp4.
					if (info.getMode() == -2) {
							String urlpath = info.getDescription();
							int questionMarkPos = urlpath.indexOf('?');
							String url = urlpath;
							if (questionMarkPos != -1){
								url = urlpath.substring(0, questionMarkPos);
							}
							setDisplayMode(MP4);
							videoPlayer.setVideoPath(url);
					} else {
                        String url = info.getTitle();
                        // The view switches to DOCUMENT even when the URL is unchanged and no load
                        // starts.
                        if (!currentPageUrl.equals(url)){
                            if ("blank".equals(url)){
                                Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.online_room_blank);
                                showPptImage(url, bitmap);
                            }else
                                loadPptImage(url);
                        }
						setDisplayMode(DOCUMENT);
					}
					break;
				case MESSAGE_TYPE_LIVE_RETRY:
					// The first retry to run removes any others still queued, so triggers that
					// come close together restart the stream once.
					messageHandler.removeMessages(MESSAGE_TYPE_LIVE_RETRY);
					initLayoutParams();
					break;
			}
		}
	};

	/**
	 * 显示ppt或者video消息  更新界面
	 */
	private void showPageMessage(ClassInfo2 obj){
		// While displayMode is MP4, page messages are ignored; otherwise a newer page within one
		// second replaces the pending one.
		if (displayMode == RoomCoursewareFragment.MP4)
            return;
		messageHandler.removeMessages(MESSAGE_TYPE_PPTPAGE_COMMAND);
		Message msg = Message.obtain();
		msg.obj = obj;
		msg.what = MESSAGE_TYPE_PPTPAGE_COMMAND;
		messageHandler.sendMessageDelayed(msg, PPTPAGE_DELAY);
	}

	/**
	 * 业务代码, 根据收到的课程权限进行判断，获取本身的权限
	 * 更新到服务器
	 * 如果收到的是屏幕共享就更新为屏幕权限
	 * @param state
	 */
	private void handlePlaybackState(long state, boolean delay){
		if (displayMode == MP4){
            // In MP4 mode bit 7 of state decides between restarting the live stream one second
            // later and stopping playback.
            if ((state >> 7 & 1) == 1){
                messageHandler.sendEmptyMessageDelayed(MESSAGE_TYPE_LIVE_RETRY,MESSAGE_LIVE_RETRY_DELAY);
            }else{
                videoPlayer.stopPlayback();
            }
		}else{
			//改变权限
			byte prePermission = CourseManager.getInstance().getPermissions();

            // flag is 8, so the mask (byte)(15 - 8) is 7 and keeps only bits 0 to 2. Example:
            // permissions 13 become 5, and with bit 1 of state set, adding 8 gives 13 again.
            byte flag = (byte) Math.pow(2, 3);
            byte afterChanged = (byte) (prePermission & (byte)(15 - flag));

			//屏幕分享
			if (((state>>1)&1) == 1){
				afterChanged += flag;
				setScreenSharedShown(true);
			}else if (((state>>1)&1) == 0){
				setScreenSharedShown(false);
			}

			// The result goes to the server and then into CourseManager, whether or not it
			// changed.
			NetCommand.getInstance().sendMediaControl(afterChanged);
			CourseManager.getInstance().setPermissions(afterChanged);
		}
	}

	/**
	 * 设置屏幕共享是否可见
	 * @param isShared
	 */
	private void setScreenSharedShown(boolean isShared){
		boolean wasShared = isScreenShared;
		isScreenShared = isShared;

		if (isScreenShared){
			coursewareContainer.setVisibility(View.GONE);
			screenSharedView.setVisibility(View.VISIBLE);
			((RoomPlayerFragment)getParentFragment()).setSplashVisibility(View.GONE);

			// When sharing starts, the pause flag is reset and then set from the player if a video
			// is showing, so ending sharing resumes only a video that was playing.
			if (!wasShared)
				wasPlayingBeforePause = false;
			if (contentType == MP4 && !wasShared){
				wasPlayingBeforePause = videoPlayer.isPlaying();
				videoPlayer.pause();
			}
		}else{
			coursewareContainer.setVisibility(View.VISIBLE);
			screenSharedView.setVisibility(View.GONE);
			if (screenSharedView != null)
                screenSharedView.onClear();
			if (contentType == MP4 && wasPlayingBeforePause){
				videoPlayer.start();
			}
		}
		// Reapplies the remembered z-order, because setScreenSharedOnTop handles the shared and
		// unshared cases differently.
		setScreenSharedOnTop(screenSharedOnTop);
	}

	/**
	 * The base class method of the same name is private, so this one stands apart; it is the live
	 * retry target and restarts the stream from playbackTime. With no player it changes nothing,
	 * not even the mode.
	 */
	private void initLayoutParams(){
		String videoPath = ImageFetcher.buildRtmpUrl(playbackTime);
		if (videoPlayer != null){
			setDisplayMode(MP4);
			videoPlayer.setVideoPath(videoPath, playbackTime, 0);
			videoPlayer.start();
		}
	}
	

	/**
	 * Hides every content view that is not the target, then shows the target and records it in
	 * contentType. Any target other than MP4 stops playback, and any target but LOADING hides the
	 * parent's splash.
	 */
	private void setDisplayMode(int mode){
		if (mode != MP4){
			videoPlayer.stopPlayback();
			setViewVisibility(videoPlayer, View.GONE);
		}

		if (mode != DOCUMENT){
			setViewVisibility(pptContainer, View.INVISIBLE);
		}

		if (mode != TEXT){
			setViewVisibility(tabletView, View.INVISIBLE);
		}

		if (mode != LOADING){
			((RoomPlayerFragment)getParentFragment()).setSplashVisibility(View.GONE);
		}

		switch (mode){
			case LOADING:
				contentType = LOADING;
				((RoomPlayerFragment)getParentFragment()).setSplashVisibility(View.VISIBLE);
				break;
			case DOCUMENT:
				contentType = DOCUMENT;
				setViewVisibility(pptContainer, View.VISIBLE);
				break;
			case TEXT:
				contentType = TEXT;
				setViewVisibility(tabletView, View.VISIBLE);
				break;
			case MP4:
				contentType = MP4;
				setViewVisibility(videoPlayer, View.VISIBLE);
				break;
		}
	}

	private void setViewVisibility(View view, int visibilty){
        if (view.getVisibility() != visibilty)
            view.setVisibility(visibilty);
	}

	private void showTextSelection(TextTransfer textTransfer){
        int selStart = textTransfer.getSelectedStartPos();
        int selEnd = textTransfer.getSelectedEndPos();
        String content = textTransfer.getText();
        Spannable content2 = new SpannableString(content);
        int lastIndex = content2.length();
        // Selection ends are clamped to the text length; with ten characters, a selection from 3
        // to 15 becomes 3 to 10, so neither end passes the end of the text.
        selStart = selStart > lastIndex? lastIndex : selStart;
        selEnd = selEnd > lastIndex? lastIndex : selEnd;

		content2.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.azure)), selStart, selEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		content2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), selStart, selEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Font size is the transferred size plus 7 sp across the whole text, so 12 becomes 19 sp;
		// the style flags also cover the whole text.
		content2.setSpan(new AbsoluteSizeSpan(DimensionUtil.spToPx(getResources(), textTransfer.getFontSize() + 7)), 0, lastIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (textTransfer.isItalic()){
			content2.setSpan(new StyleSpan(Typeface.ITALIC), 0, lastIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);			
		}
		if (textTransfer.isBold()){
			content2.setSpan(new StyleSpan(Typeface.BOLD), 0, lastIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);			
		}
		if (textTransfer.isUnderline()){
			content2.setSpan(new UnderlineSpan(), 0, lastIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tabletView.setText(content2);
        tabletView.setSelection(selStart, selEnd);
	}

	private void showPptImage(String url, Bitmap bitmap){
        // recentSearches records page URLs in first-seen order to pick the slide animation.
        // Example: with p1, p2, p3 recorded and p3 current, moving to p1 compares index 2 with 0
        // and uses right-out, while moving forward uses left-out. The first page, while
        // currentPageUrl is empty, is neither recorded nor animated.
        if (AppConfig.recentSearches != null && !TextUtils.isEmpty(currentPageUrl)){
            if (!AppConfig.recentSearches.contains(url)){
                AppConfig.recentSearches.add(url);
            }

            int currentIndex = AppConfig.recentSearches.indexOf(currentPageUrl);
            int nextIndex = AppConfig.recentSearches.indexOf(url);
            if (currentIndex >= 0 && nextIndex >= 0){
                if (currentIndex > nextIndex)
                    pptContainer.setPPTSwitcherAnimRigehtOut();
                else
                    pptContainer.setPPTSwitcherAnimLeftOut();
            }
        }
		// The current URL moves on even when the bitmap is null, so a repeated message with the
		// same title does not retry a failed page.
		currentPageUrl = url;
        if (bitmap != null && pptContainer != null)
            pptContainer.setPPTImage(new BitmapDrawable(bitmap));
        else
            Logger.logDivider("获取ppt演示图片失败");
	}

	private void loadPptImage(String url){
		pageLoadTask = new AsyncTask<String, Void, Bitmap>(){

			// Set on the background thread in doInBackground and read in onPostExecute, which
			// AsyncTask runs afterwards on the main thread.
			private String url;

			@Override
			protected Bitmap doInBackground(String... params) {
				return fetchBitmap(params);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				showBitmap(bitmap);
			}

            protected Bitmap fetchBitmap(String... params){
                url = params[0];
                return ImageFileCache.getInstance().getOrDownload(url);
            }

            protected void showBitmap(Bitmap bitmap){
                showPptImage(url,bitmap);
            }
		}.execute(url);
	}

	public void setVideoMode(int mode){
		displayMode = mode;
		if (mode == MP4){
            videoPlayer.setVideoType(0);

			videoPlayer.setOnErrorListener(new MediaRoomVideoPlayer.VideoPlayerOnErrorListener() {
				@Override
				public boolean onError(IMediaPlayer mp, int what, int subType) {

                    ((RoomPlayerFragment)getParentFragment()).showLiveError();
					// Retries continue while the count is at most 10, so up to 11 restarts are
					// scheduled five seconds apart; from the twelfth error on, the listener
					// returns false.
					if (videoRetryCount <= MESSAGE_VIDEO_RETRY_QUANTITY){
						messageHandler.sendEmptyMessageDelayed(MESSAGE_TYPE_LIVE_RETRY, RoomCoursewareFragment.MESSAGE_VIDEO_RETRY_DELAY);
						videoRetryCount++;
						return true;
                    }
					return false;
				}
			});
		}else{
            videoPlayer.setVideoType(1);
		}
	}


	/**
	 * Set when sharing starts over a playing video, and read when sharing ends to decide whether
	 * to restart it.
	 */
	boolean wasPlayingBeforePause = false;

	@Override
	public void showFullScreen() {
		// Full screen takes the video and the shared screen out of the media overlay layer before
		// the base class resizes the view; the small window reverses this.
		setScreenSharedOnTop(false);
		super.showFullScreen();
		seekVideoToCurrent();
	}

	@Override
	public void onSmallWindowHide() {
		super.onSmallWindowHide();
		setScreenSharedOnTop(false);
	}

	@Override
	public void showSmallWindow() {
		setScreenSharedOnTop(true);
		super.showSmallWindow();
		seekVideoToCurrent();
	}

	@Override
	public void onSmallWindowShow() {
		super.onSmallWindowShow();
		setScreenSharedOnTop(true);
		seekVideoToCurrent();
	}

	private void setScreenSharedOnTop(boolean onTop){
		screenSharedOnTop = onTop;

		if (isScreenShared){
			screenSharedContainer.removeView(screenSharedView);
			screenSharedView.setZOrderMediaOverlay(onTop);
			screenSharedContainer.addView(screenSharedView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			videoPlayer.setZOrderMediaOverlay(false);
		}else{
			videoPlayer.setZOrderMediaOverlay(onTop);
		}
	}

	/**
	 * Only a video page that is not playing, shown while displayMode is DOCUMENT, is re-seeked to
	 * its own position.
	 */
	private void seekVideoToCurrent(){
		if (contentType == MP4 && displayMode == DOCUMENT && !videoPlayer.isPlaying()){
			videoPlayer.seekTo(videoPlayer.getCurrentPosition());
		}
	}

	/**
	 * The handler codes reuse values of the content mode constants below but are a separate set;
	 * all three handler delays are one second.
	 */
	private static final int MESSAGE_TYPE_PPTPAGE_COMMAND = 0x01;
	private static final int MESSAGE_TYPE_MEDIA_COMMAND = 0x00;
	private static final int MESSAGE_TYPE_LIVE_RETRY = 0x10;
	private static final long MESSAGE_LIVE_RETRY_DELAY = 1000L;
	private static final long PPTPAGE_DELAY = 1000L;
	private static final long MEDIA_COMMAND_DELAY = 1000L;
	private static final int MESSAGE_VIDEO_RETRY_DELAY = 5 * 1000;
	private static final int MESSAGE_VIDEO_RETRY_QUANTITY = 10;

	//加载中
	private static final int LOADING = 0x00;
	//文档
	private static final int DOCUMENT = 0x01;
	//文本
	private static final int TEXT = 0x02;
	//视频
	private static final int MP4 = 0x03;
	//屏幕共享
	private static final int SCREEN_SHARE = 0x04;
}

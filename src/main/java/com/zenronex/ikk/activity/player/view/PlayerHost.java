package com.zenronex.ikk.activity.player.view;

import com.zenronex.ikk.activity.player.PlayerCallback;
import com.zenronex.ikk.activity.player.PlayerCore;
import com.zenronex.ikk.bean.note.Note;

import java.util.List;

/**
 * 播放器的控制接口：由PlayerPresenter实现，供PlayerCore、播放器各界面和手势控制调用
 */
public interface PlayerHost {

	PlayerCallback getPlayListener();

	PlayerPrefs getPrefs();

	PlayerClassSeries getClassSeries();

	PlayerCore getPlayerCore();

	/** 显示课节列表 */
	void openClassList();

	void playClassIndex(int index);

	void retryPlayback();

	void reloadCourse();

	void playNextClass();

	void playTrailNext();

	/** 播放下一段视频前 */
	void onBeforeNextVideo();

	/** 视频准备完成 */
	void onVideoPrepared();

	/** 课节播放完成 */
	void onClassCompleted();

	/** 拖动完成 */
	void onSeekCompleted();

	/** 播放器信息 701 开始缓冲 702 缓冲结束 */
	void onPlayerInfo(int what, int extra);

	/** 缓冲百分比 */
	void onBufferingUpdate(int percent);

	/** 播放出错 */
	void onPlayerError(int what, int extra);

	/** 跳到指定秒数 */
	void seekTo(int position);

	void pausePlaying();

	void resumePlaying();

	boolean isPlayerReady();

	/** 是否正在播放 */
	boolean isPlaying();

	/** 返回 */
	void goBack();

	void setBrightness(int brightness);

	int getVolume();

	int getMaxVolume();

	void setVolume(int volume);

	/** 当前播放位置（秒） */
	int getCurrentPosition();

	/** 下载当前课节 */
	void downloadCurrentClass();

	/** 切换横竖屏 */
	void toggleOrientation();

	List<Note> getNotesAt(long cid);

	void playNoteAtTime(Long cid, long vid, long timer);

	/** 当前课节是否已下载 */
	boolean isClassDownloaded();

	/** 当前课节是否可下载 */
	boolean isClassDownloadable();

	void setPlaybackRate(float rate);

	/** 画面比例 */
	void setAspectRatio(int ratio);
}

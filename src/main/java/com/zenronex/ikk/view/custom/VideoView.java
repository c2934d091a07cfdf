package com.zenronex.ikk.view.custom;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

/**
 * 旧版播放页的视频视图：在自身的画面上用系统播放器播放setVideoPath给的文件或地址；
 * 各监听者收到的播放器对象只作标识，不可调用。
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback, MediaController.MediaPlayerControl {
	private final MediaPlayer token = new MediaPlayer();
	private android.media.MediaPlayer player;
	private SurfaceHolder holder;
	private String path;
	private boolean prepared;
	private boolean startWhenPrepared;
	private long seekWhenPrepared;
	private int bufferPercent;
	private MediaPlayer.OnPreparedListener onPrepared;
	private MediaPlayer.OnInfoListener onInfo;
	private MediaPlayer.OnCompletionListener onCompletion;
	private MediaPlayer.OnBufferingUpdateListener onBuffering;
	private MediaPlayer.OnErrorListener onError;

	public VideoView(Context context) {
		this(context, null);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		onPrepared = l;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		onInfo = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		onCompletion = l;
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
		onBuffering = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		onError = l;
	}

	public void setVideoPath(String path) {
		this.path = path;
		seekWhenPrepared = 0;
		open();
	}

	/** 画面缩放方式；画面随视图大小铺满，此处无需处理 */
	public void setVideoLayout(int layout, float aspectRatio) {
		requestLayout();
	}

	/** 字幕显示（播放的文件不带字幕） */
	public void setSubShown(boolean shown) {
	}

	private void open() {
		release();
		if (path == null) {
			return;
		}
		try {
			player = new android.media.MediaPlayer();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(android.media.MediaPlayer mp) {
					prepared = true;
					if (seekWhenPrepared > 0) {
						mp.seekTo((int) seekWhenPrepared);
					}
					if (onPrepared != null) onPrepared.onPrepared(token);
					if (startWhenPrepared) mp.start();
				}
			});
			player.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
				@Override
				public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
					return onInfo != null && onInfo.onInfo(token, what, extra);
				}
			});
			player.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(android.media.MediaPlayer mp) {
					if (onCompletion != null) onCompletion.onCompletion(token);
				}
			});
			player.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {
				@Override
				public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
					bufferPercent = percent;
					if (onBuffering != null) onBuffering.onBufferingUpdate(token, percent);
				}
			});
			player.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
					return onError != null && onError.onError(token, what, extra);
				}
			});
			player.setDataSource(path);
			if (holder != null) player.setDisplay(holder);
			player.prepareAsync();
		} catch (Exception e) {
			if (onError != null) onError.onError(token, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	private void release() {
		if (player != null) {
			player.release();
			player = null;
		}
		prepared = false;
		startWhenPrepared = false;
	}

	@Override
	public void start() {
		if (prepared) {
			player.start();
		} else {
			startWhenPrepared = true;
		}
	}

	@Override
	public void pause() {
		startWhenPrepared = false;
		if (prepared && player.isPlaying()) player.pause();
	}

	/** 停下并放开当前视频，setVideoPath后可再播放 */
	public void reset() {
		release();
	}

	public void stopPlayback() {
		release();
		path = null;
	}

	@Override
	public long getDuration() {
		return prepared ? player.getDuration() : -1;
	}

	@Override
	public long getCurrentPosition() {
		return prepared ? player.getCurrentPosition() : 0;
	}

	@Override
	public void seekTo(long pos) {
		if (prepared) {
			player.seekTo((int) pos);
		} else {
			seekWhenPrepared = pos;
		}
	}

	@Override
	public boolean isPlaying() {
		return prepared && player.isPlaying();
	}

	@Override
	public int getBufferPercentage() {
		return bufferPercent;
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder h) {
		holder = h;
		if (player != null) player.setDisplay(h);
	}

	@Override
	public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder h) {
		holder = null;
		if (player != null) player.setDisplay(null);
	}
}

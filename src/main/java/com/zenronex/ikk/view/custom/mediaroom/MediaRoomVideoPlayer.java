/*
 * Wraps an ijkplayer VideoView in a frame layout that also holds overlays for the loading, paused
 * and initializing states, and passes playback calls through to that video view. setListener
 * registers this view for five player callbacks. Buffering-progress and info events are reposted
 * to an internal Handler, which shows or hides the loading overlay and writes a download-speed
 * label. setVideoPath must run before start; it shows the pause and initializing overlays, and
 * onPrepared hides the initializing one. Completion only sets a flag that checkComplet later uses
 * to reload the same path. Errors stop and release the player, and for the RTMP type they are
 * passed to an optional listener.
 */
package com.zenronex.ikk.view.custom.mediaroom;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.player.TrafficSpeedMonitor;
import com.zenronex.ikk.utils.PrivateKeyManager;

import java.text.DecimalFormat;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.widget.VideoView;

public class MediaRoomVideoPlayer extends FrameLayout implements IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener {
    /**
     * Type codes for setVideoType; the RTMP value changes how errors are handled and removes the
     * percent from the buffering label.
     */
    public final static int VIDEO_TYPE_RTMP = 0;
    public final static int VIDEO_TYPE_NOMAL = 1;

    /**
     * Starts as the normal type, so errors return false and the buffering label includes a percent
     * until setVideoType changes it.
     */
    private int mVideoType = VIDEO_TYPE_NOMAL;

    private VideoView mVideoView;
    private TextView mVideoBufferSize;
    private View mVideoLoadingContainer;
    private View mVideoPause;
    private View mVideoInitialize;

    private VideoPlayerOnErrorListener mOnErrorListener;

    private String videoPath;
    private Handler mHandler;
    /**
     * Message codes for MyHandler: info events carry the info code in arg1, and buffer events
     * carry the percent in arg1.
     */
    private static final int WAHT_ON_INFO = 1;
    private static final int WAHT_ON_BUFFER = 2;
    private int mTargetState = 0;
    /**
     * Set by onCompletion and cleared by checkComplet and setVideoPath, so it is true only between
     * a completion and the next load.
     */
    boolean isComplet = false;
    private Context mContext;

    /**
     * Chains to the three-argument constructor, which inflates the layout, so setupView runs on
     * every construction path.
     */
    public MediaRoomVideoPlayer(Context context) {
        this(context, null);
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
    }

    public MediaRoomVideoPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
    }

    public MediaRoomVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        setupView();
    }

    /**
     * The handler is created before the layout is inflated and before listeners are registered, so
     * onInfo and onBufferingUpdate never see a null mHandler; a no-argument Handler binds to the
     * Looper of the constructing thread.
     */
    private void setupView() {
        mHandler = new MyHandler();
        inflate(mContext, R.layout.media_room_video_player, this);
        mVideoView = (VideoView) findViewById(R.id.media_room_video_view);
        // 设置User_Agent
        mVideoView.setUserAgent("ZenronexAndroidPhone/" + AppConfig.deviceId);
        mVideoLoadingContainer = findViewById(R.id.media_room_video_loading_container);
        mVideoBufferSize = (TextView) findViewById(R.id.media_room_video_buffed_size);
        mVideoPause = findViewById(R.id.media_room_video_on_pause);
        mVideoInitialize = findViewById(R.id.media_room_video_initialize);
        setListener();
    }

    /**
     * Each of these callbacks is implemented by this view; the buffering and info ones only post
     * messages, and the overlays change when MyHandler runs them.
     */
    private void setListener() {
        mVideoView.setOnInfoListener(this);
        mVideoView.setOnBufferingUpdateListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnCompletionListener(this);
    }

    public void setVideoType(int type) {
        mVideoType = type;
    }

    public void onResume() {
    }


    public void onStop() {
    }

    /**
     * After a completion, this clears the flag and reloads the stored path, which shows the pause
     * and initializing overlays again; it does not call start, so the caller must start playback.
     */
    public void checkComplet() {
        if (isComplet) {
            isComplet = false;
            setVideoPath(videoPath);
        }
    }

    /**
     * Loading a path always shows the pause overlay and the initializing overlay, and onPrepared
     * later removes the initializing one; start removes the pause overlay.
     */
    public void setVideoPath(String videoPath) {
        mVideoPause.setVisibility(View.VISIBLE);
        isComplet = false;
        this.videoPath = videoPath;
        mVideoInitialize.setVisibility(View.VISIBLE);
        // 是否为需要进行解码操作的视频播放地址 encs=xx&key=xxx&uid=xxxx
        if (this.videoPath.contains("encs")) {
            try {
                String url = this.videoPath.substring(0, this.videoPath.indexOf("&"));
                // key
                String key = this.videoPath.substring(this.videoPath.indexOf("key") + 4, this.videoPath.indexOf("key") + 4 + 64);
                long uid = Long.parseLong(this.videoPath.substring(this.videoPath.indexOf("uid") + 4, this.videoPath.length()));
                // The raw key is transformed with the uid before it is handed to the video view
                // together with the url.
                key = PrivateKeyManager.getInstance().encodeKey(key, uid);
                mVideoView.setVideoPath(url, key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mVideoView.setVideoPath(this.videoPath);
        }
    }

    /**
     * The type is set after loading; it matters only for later errors and buffering labels, so the
     * order causes no trouble.
     */
    public void setVideoPath(String videoPath, long uid, int type) {
        setVideoPath(videoPath);
        mVideoType = type;
    }

    /**
     * Stops and then releases the player; after this a new setVideoPath is needed before start can
     * play again.
     */
    public void stopPlayback() {
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mVideoView.release(true);
        }
    }

    public boolean isPlaying() {
        return this.mVideoView.isPlaying();
    }

    /**
     * Hides the pause overlay and makes the video surface visible along with starting playback.
     */
    public void start() {
        mTargetState = 1;
        mVideoPause.setVisibility(View.GONE);
        mVideoView.start();
        mVideoView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the pause overlay again, which mirrors start.
     */
    public void pause() {
        mVideoPause.setVisibility(View.VISIBLE);
        mVideoView.pause();
    }

    /**
     * Narrows the player's long duration to int.
     */
    public int getDuration() {
        return (int) mVideoView.getDuration();
    }

    public int getCurrentPosition() {
        return (int) mVideoView.getCurrentPosition();
    }

    @Override
    public boolean onError(IMediaPlayer mediaPlayer, int what, int extra) {
        stopPlayback();
        if (mVideoType == VIDEO_TYPE_RTMP) {

            if (mOnErrorListener != null) {
                return mOnErrorListener.onError(mediaPlayer, what, extra);
            }
            return true;

        } else {


            return false;
        }
    }

    /**
     * Hides only the initializing overlay; playback still waits for start.
     */
    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        mVideoInitialize.setVisibility(View.GONE);
    }

    /**
     * Reposts the percent to MyHandler so the label is updated on the handler's thread.
     */
    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int i) {
        Message msg = mHandler.obtainMessage(WAHT_ON_BUFFER);
        msg.arg1 = i;
        mHandler.sendMessage(msg);
    }

    /**
     * Any pending info message is removed first, and buffering start is delayed by 2000 ms. For
     * example, if a start arrives at t=0 and an end at t=500, the end removes the queued start and
     * is sent at once, so the loading overlay never appears for stalls shorter than two seconds.
     * Returns false.
     */
    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i2) {
        mHandler.removeMessages(WAHT_ON_INFO);
        Message msg = mHandler.obtainMessage(WAHT_ON_INFO);
        msg.arg1 = i;
        if (MediaPlayer.MEDIA_INFO_BUFFERING_START == i) {
            mHandler.sendMessageDelayed(msg, 2000);
        } else {
            mHandler.sendMessage(msg);
        }
        return false;
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        // Only records completion; nothing reloads until checkComplet is called.
        isComplet = true;
    }

    /**
     * Runs on the Looper captured in setupView and applies the posted buffer and info events to
     * the overlay views.
     */
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case WAHT_ON_BUFFER:
                    // Buffer updates are dropped while the loading overlay is not visible, so the
                    // label changes only during a visible stall.
                    if (mVideoLoadingContainer.getVisibility() != View.VISIBLE)
                        return;
                    // Speeds above 900 are divided by 1024 and shown with two decimals as MB/s,
                    // and others are shown unchanged as KB/s. For example, 1536 gives "1.50 MB/s",
                    // 950 gives "0.93 MB/s" and 800 gives "800 KB/s".
                    long downloadSpeed = TrafficSpeedMonitor.getInstance().getDownloadSpeed();
                    String text = "";
                    // Only the normal type gets a percent prefix, such as "加载45% ,"; RTMP shows
                    // the speed alone.
                    if (mVideoType == VIDEO_TYPE_NOMAL) {
                        text = "加载" + msg.arg1 + "% ,";
                    }

                    if (downloadSpeed > 900) {
                        DecimalFormat df = new DecimalFormat("0.00");// 格式化小数
                        mVideoBufferSize.setText(text + df.format(downloadSpeed / 1024.0F) + " MB/s");
                    } else {
                        mVideoBufferSize.setText(text + downloadSpeed + " KB/s");
                    }

                    break;
                case WAHT_ON_INFO:
                    // Buffering start shows the overlay and buffering end makes it invisible;
                    // other info codes leave it unchanged.
                    if (msg.arg1 == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        mVideoLoadingContainer.setVisibility(View.VISIBLE);
                    } else if (msg.arg1 == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        mVideoLoadingContainer.setVisibility(View.INVISIBLE);
                    }
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }



    }

    /**
     * Consulted only by onError for the RTMP type; its return value becomes onError's result.
     */
    public void setOnErrorListener(VideoPlayerOnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public interface MyPreparedListener {
        public void onPrepared(boolean isOnErro);
    }

    /**
     * The boolean returned here is passed straight back to the player as onError's result.
     */
    public interface VideoPlayerOnErrorListener {
        public boolean onError(IMediaPlayer mp, int what, int extra);
    }

    public void setAspectRatio(int size) {
        mVideoView.setAspectRatio(size);
    }

    public void seekTo(int position) {
        mVideoView.seekTo(position);
    }

    /**
     * Action 0 seeks to 3 before the reported duration and pauses, action 1 pauses, actions 2 and
     * 3 seek to seekToPosition (narrowed to int) and start, and other codes are ignored. For
     * example, with a duration of 60000, action 0 seeks to 59997.
     */
    public void videoPlayerControl(int action, long seekToPosition) {
        switch (action) {
            case 0: {
                mTargetState = 0;
                mVideoView.seekTo(mVideoView.getDuration() - 3);
                pause();
            }
            break;
            case 1: {
                mTargetState = 0;
                pause();
            }
            break;
            case 2:
            case 3: {
                mTargetState = 1;
                mVideoView.seekTo((int) seekToPosition);
                start();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Overrides the view's own visibility: only the inner video view changes, while this layout
     * and its overlays keep their current visibility.
     */
    @Override
    public void setVisibility(int visibility) {
        mVideoView.setVisibility(visibility);
    }

    /**
     * Passed straight to the inner video view; it changes how the video surface is layered against
     * other windows.
     */
    public void setZOrderMediaOverlay(boolean z) {
        mVideoView.setZOrderMediaOverlay(z);
    }
}

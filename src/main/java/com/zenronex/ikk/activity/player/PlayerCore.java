/*
 * Drives one ijk VideoView through a video series. init or a retry calls prepare, which releases
 * the view and plays the current video from its saved second, using a downloaded file, an
 * encrypted URL whose key may be fetched first, or a plain URL. The object handles each player
 * listener interface it implements, forwards the events to the PlayerHost, retries failed or
 * early-ended playback, and moves through the series on completion. A timer counts played seconds,
 * and buffering stalls are tallied for delay reports. attachSeries must set a series before init,
 * and stop ends the timer.
 */
package com.zenronex.ikk.activity.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.activity.course.CourseDetailManager;
import com.zenronex.ikk.activity.player.view.PlayerHost;
import com.zenronex.ikk.activity.player.view.PlayerVideoSeries;
import com.zenronex.ikk.api.request.ServiceApi;
import com.zenronex.ikk.api.stat.VideoStatReporter;
import com.zenronex.ikk.bean.VideoInfo;
import com.zenronex.ikk.dao.DownloadDao;
import com.zenronex.ikk.dao.DownloadVideosDao;
import com.zenronex.ikk.stat.SkeletonHelper;
import com.zenronex.ikk.utils.DesCipher;
import com.zenronex.ikk.utils.DeviceInfo;
import com.zenronex.ikk.utils.FileUtil;
import com.zenronex.ikk.utils.Logger;
import com.zenronex.ikk.utils.NetworkUtils;
import com.zenronex.ikk.utils.PrivateKeyManager;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.widget.VideoView;

/**
 * Player core: wraps the ijk VideoView, loads online, encrypted and offline videos
 * and forwards the player callbacks to the host.
 */
public class PlayerCore implements IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnSeekCompleteListener {

    private static final String TAG = "c";

    private Context context;

    private VideoView videoView = null;

    private PlayerVideoSeries series;

    /**
     * host that receives the player events
     */
    private PlayerHost listener;

    /**
     * Counts retries for the current video; onError allows two, and onPrepared sets it back to 0,
     * so each successful prepare restores both retries.
     */
    private int errorRetryCount = 0;

    /**
     * Counts buffering starts that were still going 2.5 s later; reportDelay sends this count and
     * clears it.
     */
    private int stallCount = 0;
    /**
     * Holds seconds counted on the timer's thread, hence volatile; it is reset in onPrepared and
     * after a delay report.
     */
    private volatile long playedTicks = 0;
    private Timer timer;

    /**
     * Hold details of the last key request failure, so the final error report in onError can
     * include them.
     */
    String errorUrl = "";
    String errorMsg = "";
    String apiResult = "";

    /**
     * True from onPrepared until the next release or prepare.
     */
    private boolean prepared;

    public PlayerCore(Context context, PlayerHost listener) {
        this.context = context;
        this.listener = listener;
        videoView = new VideoView(context);

        videoView.setUserAgent("ZenronexAndroidPhone/" + AppConfig.deviceId);

        // Every VideoView event passes through the listener methods below.
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnInfoListener(this);
        videoView.setOnBufferingUpdateListener(this);
        videoView.setOnSeekCompleteListener(this);

        // The speed is kept here because prepare releases the view; onPrepared applies it again to
        // each new video.
        speed = 1.0f;
        // The tick task starts after 3 s and then adds one every second.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                playedTicks++;
            }
        }, 3000, 1000);
    }

    public void stop() {
        // A cancelled Timer cannot schedule again, and only the constructor makes one, so ticks
        // stop for good; pending stalls are reported before leaving.
        timer.cancel();
        reportDelay();
    }

    public boolean isInPlaybackState() {
        return videoView.isInPlaybackState();
    }

    public VideoView getVideoView() {
        return videoView;
    }

    private long cid;

    public void attachSeries(PlayerVideoSeries series, long cid) {
        // Stops a pending completion retry in onCompletion from replaying a video of the old
        // series.
        switching = true;
        // reportDelay runs before the fields change, so any stall report names the current video
        // of the series being replaced.
        if (series != null)
            reportDelay();

        this.cid = cid;
        this.series = series;
    }

    public PlayerVideoSeries getSeries() {
        return series;
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public void pause() {
        // Stores the position in seconds on the video, so a later prepare resumes from it.
        if (this.series != null && this.series.getCurrentVideo() != null) {
            this.series.getCurrentVideo().setCurrentPos(this.getCurrentPosition());
        }

        videoView.pause();
    }

    public void start() {
        videoView.start();
    }

    public void release() {
        // prepare calls this before each new source, so every video starts on a released view, and
        // prepared stays false until onPrepared.
        prepared = false;
        videoView.stopPlayback();
        videoView.release(true);
        videoView.stopBackgroundPlay();
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void seekTo(int seconds) {
        if (this.series != null && this.series.getCurrentVideo() != null) {
            this.series.getCurrentVideo().setCurrentPos(seconds);
        }

        // Positions are kept in seconds and the view works in milliseconds: seekTo(95) seeks to
        // 95000 ms.
        videoView.seekTo(seconds * 1000);
    }

    /**
     * @return total length of video in seconds
     */
    public int getDuration() {
        // The cast happens before the division, which truncates: 125400 ms gives 125.
        return (int) videoView.getDuration() / 1000;
    }

    /**
     * @return current position in seconds
     */
    public int getCurrentPosition() {
        return (int) videoView.getCurrentPosition() / 1000;
    }

    /**
     * @param ratio for setAspectRatio
     */
    public void setAspectRatio(int ratio) {
        videoView.setAspectRatio(ratio);
    }

    /**
     * Returns false when there is no series or no current video; otherwise it starts loading that
     * video and returns true before the video is prepared.
     */
    public boolean init() {

        Logger.debug(TAG, "PlayerCore init start... VideoView=" + videoView + " VideoSeries=" + series);

        if (videoView == null || series == null) {
            return false;
        }

        VideoInfo video = this.series.getCurrentVideo();
        if (video == null) {
            return false;
        }

        Logger.debug(TAG, "PlayerCore init success...");
        prepare(video);
        return true;
    }

    /**
     * Picks one of three ways to play: a cached file when the class is downloaded, the key path
     * for URLs containing encs, or else the plain URL.
     */
    private void prepare(final VideoInfo video) {
        if (video == null) {
            return;
        }

        prepared = false;
        Logger.debug(TAG, "start player prepare video...");
        release();

        // resolveLocalUrl gives null unless the class is downloaded, and an empty or null path
        // means online playback.
        String localPath = resolveLocalUrl(video.getPlayUrl());
        boolean offline = !TextUtils.isEmpty(localPath);
        Logger.info(TAG, "\u89c6\u9891\u7f51\u7edcURL:" + video.getPlayUrl());
        Logger.info(TAG, "\u89c6\u9891\u672c\u5730URL:" + localPath);

        if (offline) {
            playOffline(video, localPath);
        } else {
            String url = video.getPlayUrl();
            if (url.contains("encs")) {
                fetchKeyThenPlay(video, url);
            } else {
                // Uses the same steps as playOnline and playOffline: set the source, seek to the
                // saved second, start, then clear the saved position so a later prepare starts at
                // 0 unless a position is set again, as onError and switchVideo do.
                videoView.setVideoPath(url);
                videoView.seekTo((int) video.getCurrentPos() * 1000);
                videoView.start();
                if (video.getCurrentPos() != 0) {
                    video.setCurrentPos(0);
                }
            }
        }
    }

    /**
     * Plays an encrypted online video, requesting its key from the server first if the video has none.
     *
     * @param video
     * @param url
     */
    private void fetchKeyThenPlay(final VideoInfo video, final String url) {
        final String videokey = video.getVideoKey();
        if (!TextUtils.isEmpty(videokey)) {
            playOnline(video, url, videokey);
            return;
        }

        // Without course details no request is sent, nothing plays and no error is raised.
        CourseDetailManager detail = listener.getPlayListener().getCourse();
        if (detail == null) {
            return;
        }
        Log.d(TAG, "userKey set=" + !TextUtils.isEmpty(PrivateKeyManager.getInstance().getPrivateKey()));

        // The request carries the session id, the URL, the course id and sid, and the current cid;
        // the handler's callbacks continue playback or error handling.
        ServiceApi.requestVideoAuth(
                IkkApp.initCache().getSessionId(),
                url,
                detail.courseId,
                detail.sid,
                cid,
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String result) {
                        try {
                            boolean isSuccess = false;
                            if (!TextUtils.isEmpty(result)) {
                                JSONObject json = JSONObject.parseObject(result);
                                // Only code 200 counts, and its data field is taken as the key;
                                // any other reply, an empty body or a parse error ends in the
                                // catch block.
                                if (json.getIntValue("code") == 200) {
                                    String data = json.getString("data");
                                    isSuccess = true;
                                    playOnline(video, url, data);
                                }
                            }

                            if (!isSuccess) {
                                throw new Exception("\u83b7\u53d6\u5bc6\u94a5\u5f02\u5e38");
                            }
                        } catch (Exception e) {
                            // -98989898 marks a failed key request
                            onError(null, -98989898, 0);
                            // Bodies containing HTML are not passed to SkeletonHelper.
                            if (!TextUtils.isEmpty(result) && !result.contains("HTML")) {
                                SkeletonHelper.noopI(context, "\u83b7\u53d6\u5bc6\u94a5\u5931\u8d25: key=" + PrivateKeyManager.getInstance().getPrivateKey() + "result=" + result + " errorMsg=" + e.toString());
                            }
                            // These fields feed errorExt in onError once the retries are used up.
                            errorUrl = url;
                            errorMsg = e.toString();
                            apiResult = result;
                            Logger.error(TAG, "\u83b7\u53d6\u89c6\u9891\u5bc6\u94a5\u5931\u8d25\uff1a result=" + result + " errorMsg=" + e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                        // A transport failure takes the same path: details are stored, and onError
                        // either retries prepare, which sends a new key request, or reports the
                        // error.
                        errorUrl = url;
                        errorMsg = throwable.toString();
                        apiResult = s;
                        Logger.error(TAG, "\u83b7\u53d6\u89c6\u9891\u5bc6\u94a5\u5931\u8d25 onFailure\uff1aurl=" + url + "  result=" + s + "  t=" + throwable);
                        onError(null, -98989898, 0);
                    }
                });
    }

    // plays an encrypted video online with the given key
    private void playOnline(VideoInfo video, String url, String data) {
        String onlineUrl = url;
        if (onlineUrl != null && !onlineUrl.contains("https") && onlineUrl.contains("http"))
        {
            onlineUrl = onlineUrl.replaceFirst("^http:", "https:");
        }
        SkeletonHelper.noopI(context, "\u5728\u7ebf\u64ad\u653e\u89c6\u9891");

        PrivateKeyManager manager = PrivateKeyManager.getInstance();
        // The server key is encoded with the session id before the view gets it along with the
        // URL.
        String key = manager.encodeKey(data, IkkApp.initCache().getSessionId());
        videoView.setVideoPath(onlineUrl, key);


        videoView.seekTo((int) video.getCurrentPos() * 1000);
        videoView.start();
        if (video.getCurrentPos() != 0) {
            video.setCurrentPos(0);
        }
    }

    // plays a downloaded video from the local path
    private void playOffline(VideoInfo video, String url) {
        SkeletonHelper.noopI(context, "\u79bb\u7ebf\u64ad\u653e\u89c6\u9891");
        // The key comes from the video first, then from the download database by vid and cid; with
        // neither, fetchDownloadKey gets one and calls this method again with the key set on the
        // video.
        String key = video.getVideoKey();

        if (TextUtils.isEmpty(key)) {
            DownloadVideosDao dao = new DownloadVideosDao(context, "" + IkkApp.initCache().getSessionId());
            key = dao.getVideoKey(video.getVid(), video.getCid());
        }

        if (TextUtils.isEmpty(key)) {
            fetchDownloadKey(video, url);
            return;
        }

        if (!TextUtils.isEmpty(key)) {
            // a key stored without #UUID# may be plain, and then plays as it is when decryption fails
            boolean uuidKey = key.endsWith("#UUID#");
            try {
                // keys ending in #UUID# were encrypted with the stored UUID, others with the IMEI or the fallback id
                if (key.endsWith("#UUID#")) {
                    key = key.replace("#UUID#", "");
                    // Uses the UUID saved in the setting preferences, the same one
                    // fetchDownloadKey encrypts with.
                    SharedPreferences share = context.getSharedPreferences("setting", 0);
                    String uuid = share.getString("UUID", "");
                    DesCipher cipher = new DesCipher(uuid);
                    key = cipher.decryptFromHex(key);
                } else {
                    // Without an IMEI, NetworkUtils.getDeviceKey supplies the DES key.
                    String imei = DeviceInfo.getImei(context);
                    String str = imei;
                    if (TextUtils.isEmpty(str)) {
                        str = NetworkUtils.getDeviceKey();
                    }

                    DesCipher cipher = new DesCipher(str);
                    key = cipher.decryptFromHex(key);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Only a UUID-marked key stops here with the key-failure code; any other key falls
                // through and reaches the view undecrypted.
                if (uuidKey) {
                    errorUrl = url;
                    errorMsg = ex.toString();
                    onError(null, -98989898, 0);
                    return;
                }
            }
        }

        // Here key is the decrypted value, or the stored value for a non-UUID key that failed to
        // decrypt.
        videoView.setVideoPath(url, key);
        videoView.seekTo((int) video.getCurrentPos() * 1000);
        videoView.start();

        if (video.getCurrentPos() != 0) {
            video.setCurrentPos(0);
        }
    }

    // requests the key of a downloaded video, stores it and then plays the video offline
    private void fetchDownloadKey(final VideoInfo video, final String url) {
        // Unlike fetchKeyThenPlay, the course ids come from course.getCourse() and the remote play
        // URL is sent, while the local path is kept for playback.
        CourseDetailManager course = listener.getPlayListener().getCourse();
        ServiceApi.requestVideoAuth(
                IkkApp.initCache().getSessionId(),
                video.getPlayUrl(),
                course.getCourse().getCourseid(),
                course.getCourse().getSid(),
                cid,
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String result) {
                        try {
                            JSONObject obj = JSONObject.parseObject(result);
                            int errorCode = obj.getIntValue("code");
                            String key = obj.getString("data");
                            // Success needs code 200 and a non-empty data field; anything else
                            // ends in onError with the key-failure code.
                            if (errorCode == 200 && !TextUtils.isEmpty(key)) {
                                PrivateKeyManager manager = PrivateKeyManager.getInstance();
                                key = manager.encodeKey(key, IkkApp.initCache().getSessionId());
                                SharedPreferences share = context.getSharedPreferences("setting", 0);
                                String uuid = share.getString("UUID", "");
                                // With a stored UUID, the encoded key is DES-encrypted and tagged
                                // #UUID#. Without one it is saved as encoded, and playOffline then
                                // tries the IMEI cipher and falls back to that value.
                                if (!TextUtils.isEmpty(uuid)) {
                                    DesCipher cipher = new DesCipher(uuid);
                                    key = cipher.encryptToHex(key) + "#UUID#";
                                }

                                // The key is saved on the video and in the download table, so the
                                // playOffline call below and later plays skip the request.
                                video.setVideoKey(key);
                                DownloadDao dao = new DownloadDao(context, "" + IkkApp.initCache().getSessionId());
                                dao.updateVideoKey(video.getVid(), video.getCid(), key);
                                playOffline(video, url);
                                Logger.debug(TAG, "\u83b7\u53d6\u5bc6\u94a5\u6210\u529f cid=" + cid + " vid =" + video.getVid());
                            } else {
                                throw new Exception("\u89e3\u6790\u89c6\u9891\u5bc6\u94a5\u5931\u8d25 msg=" + result);
                            }
                        } catch (Exception e) {
                            onError(null, -98989898, 0);
                            Logger.error(TAG, "\u83b7\u53d6\u89c6\u9891\u5bc6\u94a5\u5931\u8d25 msg= " + result + " " + e.toString());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                        onError(null, -98989898, 0);
                        Logger.error(TAG, "\u83b7\u53d6\u89c6\u9891\u5bc6\u94a5\u5931\u8d25 onFailure\uff1aurl=" + video.getPlayUrl() + "  result=" + s + "  t=" + throwable);
                    }
                }
        );
    }

    /**
     * Returns FileUtil's cached path for the remote URL when the host reports the class as
     * downloaded, or null otherwise.
     */
    private String resolveLocalUrl(String remoteUrl) {
        String localUrl;
        if (listener.isClassDownloaded()) {
            localUrl = FileUtil.getCachedVideoPath(remoteUrl);
        } else {
            localUrl = null;
        }

        return localUrl;
    }

    /**
     * @see tv.danmaku.ijk.media.player.IMediaPlayer.OnSeekCompleteListener
     */
    @Override
    public void onSeekComplete(IMediaPlayer iMediaPlayer) {
        Logger.debug(TAG, "onSeekComplete");
        if (listener != null) {
            listener.onSeekCompleted();
        }
    }


    /**
     * @see tv.danmaku.ijk.media.player.IMediaPlayer.OnPreparedListener
     */
    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        // Each newly prepared video restarts the tick count, gets the stored speed and gets both
        // error retries back.
        playedTicks = 0;
        videoView.setSpeed(speed);
        errorRetryCount = 0;

        Logger.debug(TAG, "onPrepared");
        prepared = true;
        if (listener != null) {
            listener.onVideoPrepared();
        }
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
        if (listener != null) {
            listener.onBufferingUpdate(percent);
        }
    }

    /**
     * Holds the latest info code; the delayed check in onInfo compares against it.
     */
    int lastWhat = -1;

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        Logger.debug(TAG, "onInfo what:" + what + " extra:" + extra);

        lastWhat = what;
        // 701: buffering started; counted as a stall if it still lasts after 2.5s
        if (what == 701) {
            // For example, 701 at 0 s followed by 702 at 1 s leaves lastWhat at 702, so no stall
            // is counted; 701 with no other code for 2.5 s counts one.
            videoView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (lastWhat == 701) {
                        stallCount++;
                    }
                }
            }, 2500);
        }

        if (listener != null) {
            listener.onPlayerInfo(what, extra);
        }
        return true;
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        Logger.error(TAG, "onError what:" + what + " extra:" + extra);
        // retry the current video up to two times before reporting the error
        if (errorRetryCount < 2) {
            errorRetryCount++;

            // With no series, a retry only uses up the count and returns.
            if (series != null) {
                VideoInfo video = series.getCurrentVideo();
                // The saved position moves forward to where playback failed: a failure at 300 s
                // with 120 saved resumes at 300. prepare then reloads the source and fetches a key
                // again if needed.
                if (getCurrentPosition() > video.getCurrentPos()) {
                    video.setCurrentPos(getCurrentPosition());
                }
                prepare(video);
            }
            // For example, the first two errors retry (count 0 to 1, then 1 to 2), and the third
            // reaches the report below.
            return true;
        }

        String msg = "onError what:" + what + " extra:" + extra;
        String errorExt = msg;
        // -98989898 is the code this class passes for key failures and adds the stored request
        // details; -10000 gets its own fixed text.
        if (what == -98989898) {
            errorExt = "\u83b7\u53d6\u5bc6\u7801\u5931\u8d25 errorUrl=" + errorUrl + ", errorMsg=" + errorMsg + ", apiResult=" + apiResult
                    + "userPrivateKey=" + PrivateKeyManager.getInstance().getPrivateKey();
        } else if (what == -10000) {
            errorExt = "\u7f51\u7edc\u9519\u8bef\u6216\u8005\u5bc6\u7801\u4e0d\u6b63\u786e";
        }

        // The failure is reported with the course id, sid, current video URL and errorExt before
        // the host is told.
        CourseDetailManager course = listener.getPlayListener().getCourse();
        VideoStatReporter.reportVideoStat(
                this.context, course.courseId, course.sid, null,
                "play_vedio_fail",
                series.getCurrentVideo().getPlayUrl(),
                0, 0, 0, errorExt);

        if (listener != null) {
            listener.onPlayerError(what, extra);
        }
        return true;
    }

    /**
     * attachSeries sets this, and onCompletion clears it when it schedules a retry; a scheduled
     * retry runs only if no series was attached in between.
     */
    boolean switching = false;

    /**
     * The no-argument Handler posts to the looper of the thread that builds this object.
     */
    Handler handler = new Handler();
    /**
     * Counts replays after an early end; it is reset when a completion is accepted.
     */
    int completionRetryCount = 0;

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        if (series != null) {
            // Stalls are reported before any retry or move to the next video.
            reportDelay();
            int pos = getCurrentPosition();
            int duration = getDuration();

            final VideoInfo current = series.getCurrentVideo();
            final String playUrl = current.getPlayUrl();

            // completed more than 30s before the end: replay from the position up to three times
            if (pos <= duration - 30) {
                // An early end is any pos at least 30 s before the end. With duration 600 and pos
                // 400, 400 <= 570, so it retries; a 20 s video ending at 0 gives 0 <= -10 and
                // counts as complete.
                switching = false;
                if (completionRetryCount < 3) {
                    completionRetryCount++;
                    if (listener != null) {
                        // Sends the host 701, the buffering-start code, so it shows loading during
                        // the 2 s wait.
                        listener.onPlayerInfo(701, 0);
                    }

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!switching) {
                                current.setCurrentPos(pos);
                                prepare(current);
                            }
                        }
                    }, 2000);
                    // Returning here leaves the watch state and the series unchanged until a later
                    // completion.
                    return;
                }

                // After three replays the early end is reported with position, stall count and
                // duration, and then handled as a normal completion.
                CourseDetailManager course = listener.getPlayListener().getCourse();
                VideoStatReporter.reportVideoStat(this.context, course.courseId, course.sid, null,
                        "completion_vedio_fail", playUrl, pos, stallCount, 0,
                        "\u64ad\u653e\u8df3\u8282 pos=" + pos + " duration=" + duration);
            }

            completionRetryCount = 0;
            series.getCurrentVideo().setWatchState(1);
            Logger.debug(TAG, "onCompletion hasNext:" + series.hasNextVideo());
            // A next video is prepared after the host's onBeforeNextVideo; at the end of the
            // series the host gets onClassCompleted instead.
            if (series.hasNextVideo()) {
                if (listener != null) {
                    listener.onBeforeNextVideo();
                }

                VideoInfo nextVideo = series.getNextVideo();
                Logger.debug(TAG, "onCompletion hasNext:" + nextVideo);
                prepare(nextVideo);
            } else {
                if (listener != null) {
                    listener.onClassCompleted();
                }
            }
        } else {
            // Without a series, completion goes straight to the host as the end of the class.
            if (listener != null) {
                listener.onClassCompleted();
            }
            Logger.debug(TAG, "onCompletion mVideoSeries is null");
        }
    }

    /**
     * Seeks to the given time if the video is the current one, otherwise plays that video from the given time.
     *
     * @param vodid   id of the video to play
     * @param timeSec start position in seconds
     */
    public void switchVideo(Long lectureId, long vodid, long timeSec) {
        // Needs an attached series with a current video.
        VideoInfo current = series.getCurrentVideo();
        // For the same video it only seeks, in seconds. For another vid, selectByVid looks it up
        // and, if found, prepares it from timeSec; an unknown vid changes nothing.
        if (current.getVid() == vodid) {
            seekTo((int) timeSec);
        } else //switch to the right vodid
        {
            VideoInfo video = series.selectByVid(vodid);
            if (video != null) {
                video.setCurrentPos(timeSec);
                prepare(video);
            }
        }
    }

    private float speed;

    public void setSpeed(float speed) {
        videoView.setSpeed(speed);
        // Keeping the value lets onPrepared apply it to later videos too.
        this.speed = speed;
    }

    private void reportDelay() {
        // Nothing is sent without stalls. For example, 2 stalls over 120 ticks reports 120 and 2,
        // and then both counters restart at 0; with no stalls, ticks keep growing.
        if (stallCount > 0) {
            CourseDetailManager course = listener.getPlayListener().getCourse();
            VideoStatReporter.reportVideoStat(this.context, course.courseId, course.sid, null,
                    "play_vedio_delay",
                    series.getCurrentVideo().getPlayUrl(),
                    playedTicks, stallCount, 0, null);

            stallCount = 0;
            playedTicks = 0;
        }
    }

    public void onDestroy() {
    }
}

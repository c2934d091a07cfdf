/*
 * Runs an Android background service that plays a list of tracks through a PlayerControl engine.
 * Clients control it through a binder, a MediaSessionCompat, broadcast or start-service command
 * intents, and direct method calls. These all end in play, pause, playNext, playPrevious or
 * selectTrack, which move currentIndex and call openCurrent to load and start the track. Player
 * events return through PlayerEventListener, which drives a once-a-second PROGRESS loop on
 * mainHandler, refreshes the notification and session metadata, and forwards events to the
 * PlayerListener. Audio focus changes go to PlaybackHandler on a background thread, which fades
 * the volume or posts pause and resume back to mainHandler. Navigation and play do nothing until
 * setPlayModel has loaded a non-empty playlist.
 */
package com.zenretec.capsule.player.service;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zenronex.ikk.R;
import com.zenronex.ikk.utils.Logger;
import com.zenronex.ikk.utils.NetworkUtils2;
import com.zenretec.capsule.thread.ThreadManager;
import com.zenretec.capsule.player.db.dao.DBController;
import com.zenretec.capsule.player.db.entity.PlayHistoryEntity;
import com.zenretec.capsule.player.db.entity.PlayModel;
import com.zenretec.capsule.player.receiver.MediaButtonIntentReceiver;
import com.zenretec.capsule.player.service.exo.ExoPlayerEngine;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 音乐播放服务
 */
@SuppressLint("NewApi")
public class MediaService extends Service {

    private static final String LOGTAG = "MusicPlaybackService";

    /**
     * Message codes for mainHandler (PROGRESS) and state kinds passed to updateState and
     * updateMediaSession (STATE_PLAY, META_CHANGED).
     */
    private static final int PROGRESS = 4097;
    private static final int STATE_PLAY = 48;
    private static final int META_CHANGED = 64;

    /**
     * Message codes for PlaybackHandler: FOCUSCHANGE carries the focus change in arg1, while
     * FADEDOWN and FADEUP each move the volume by one step.
     */
    private static final int FOCUSCHANGE = 5;
    private static final int FADEDOWN = 6;
    private static final int FADEUP = 7;

    /**
     * Actions registered for commandReceiver in onCreate and also accepted through onStartCommand.
     * SERVICECMD carries a command name in the CMDNAME extra; the other actions act on their own.
     */
    private static final String SERVICECMD = "com.baidu.zenronex.musicservicecommand";
    private static final String TOGGLEPAUSE_ACTION = "com.baidu.zenronex.togglepause";
    private static final String PAUSE_ACTION = "com.baidu.zenronex.pause";
    private static final String STOP_ACTION = "com.baidu.zenronex.stop";
    private static final String NEXT_ACTION = "com.baidu.zenronex.next";
    private static final String PREVIOUS_ACTION = "com.baidu.zenronex.previous";
    private static final String MUSIC_SERVICE_LOCK = "com.baidu.zenronex.lock";

    /**
     * Values of the CMDNAME extra, which are read only when the action is SERVICECMD.
     */
    private static final String CMDNAME = "command";
    private static final String CMDNEXT = "next";
    private static final String CMDPREVIOUS = "previous";
    private static final String CMDTOGGLEPAUSE = "togglepause";
    private static final String CMDPAUSE = "pause";
    private static final String CMDPLAY = "play";
    private static final String CMDSTOP = "stop";

    /**
     * Boolean extra marking an intent delivered by MediaButtonIntentReceiver, whose wakeful hold
     * is completed after the intent is handled.
     */
    private static final String FROM_MEDIA_BUTTON = "frommediabutton";

    /**
     * Latest start id from onStartCommand, passed to stopSelf so that a start request arriving
     * later keeps the service alive; it stays -1 until the first start.
     */
    private int startId = -1;
    private final IBinder binder = new MediaServiceStub(this);
    /**
     * Set when a transient focus loss pauses playback, so that regaining focus restarts it. It is
     * assigned after pause() inside the same posted runnable, and it is cleared on focus gain and
     * in onTrackPaused.
     */
    private boolean resumeOnFocus = false;

    private AudioManager audioManager;
    private MediaSessionCompat mediaSession;
    /**
     * Created in onCreate and set to null in onDestroy; the methods that check it for null return
     * early or return a default.
     */
    private PlayerControl player;//ExoPlayer

    private PowerManager.WakeLock wakeLock;
    private AudioFocusListener focusListener;
    private PlaybackHandler playbackHandler;
    private HandlerThread handlerThread;
    /**
     * Static, and reassigned on each onCreate. It is bound to the thread running onCreate and
     * carries the PROGRESS tick and every runnable passed to post().
     */
    private static Handler mainHandler;
    private PlayerListener callback;

    /**
     * Readers that index or copy the list lock on the list itself.
     */
    private final ArrayList<MusicTrack> tracks = new ArrayList<>(30);
    /**
     * Taken from the islock extra of MUSIC_SERVICE_LOCK intents, defaulting to true when the extra
     * is absent.
     */
    private boolean locked;
    /**
     * Index of the selected track. It is not bounds-checked when set, so readers go through
     * getTrack, which returns null for an out-of-range index.
     */
    private int currentIndex = 0;

    private PlayModel playModel;
    /**
     * Seconds counted by the PROGRESS tick since the last reportPlayback, which uses them to
     * back-date the start of the reported span.
     */
    private long recordedSeconds;
    /**
     * Wall-clock milliseconds of the last reportPlayback call from updateState; reports are
     * throttled to one every 5 s.
     */
    private long lastReportTime = 0L;
    /**
     * Seconds counted since the last upload in saveProgress, which sends them as the listened
     * amount and resets this field to 0.
     */
    private int pendingCount;
    /**
     * Starts with no bitmap, so the first getCoverBitmap call always schedules a load.
     */
    private CoverCache coverCache = new CoverCache(null, "");

    @Override
    public IBinder onBind(Intent intent) {
        Logger.debug(LOGTAG, "Service bind, intent = " + intent);
        return binder;
    }

    /**
     * Returning true asks the system to call onRebind when a client binds again.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Logger.debug(LOGTAG, "Service unbind ");
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        Logger.debug(LOGTAG, "Service onRebind");
    }

    @Override
    public void onCreate() {
        Logger.debug(LOGTAG, "Creating service");
        super.onCreate();
        MediaNotification.getInstance(this);
        // Background looper for PlaybackHandler, so focus events and volume fades run off the main
        // thread.
        handlerThread = new HandlerThread("MusicPlayerHandler", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        playbackHandler = new PlaybackHandler(this, handlerThread.getLooper());
        focusListener = new AudioFocusListener();
        // Each PROGRESS tick adds one second to both counters while the player reports started,
        // then pushes state. It reschedules itself one second later while isPlaying() holds.
        // onTrackStarted starts the tick; onTrackPaused and stopIfIdle remove it.
        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (PROGRESS == msg.what) {
                    if (isStarted()) {
                        pendingCount++;
                        recordedSeconds++;
                    }
                    updateState(STATE_PLAY);
                    if (isPlaying()) {
                        mainHandler.sendEmptyMessageDelayed(PROGRESS, 1000);
                    }
                }
            }
        };
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Registered here and again on every startPlayback.
        registerMediaButton();
        setupMediaSession();
        // The engine reports back through PlayerEventListener, whose handlers use mainHandler and
        // mediaSession, so both are created before the engine.
        player = new ExoPlayerEngine(this);
        player.setCallback(new PlayerEventListener());

        // handleIntent accepts the same actions whether they arrive here or through startService.
        IntentFilter commandFilter = new IntentFilter();
        commandFilter.addAction(SERVICECMD);
        commandFilter.addAction(TOGGLEPAUSE_ACTION);
        commandFilter.addAction(PAUSE_ACTION);
        commandFilter.addAction(STOP_ACTION);
        commandFilter.addAction(NEXT_ACTION);
        commandFilter.addAction(PREVIOUS_ACTION);
        commandFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        commandFilter.addAction(Intent.ACTION_SCREEN_OFF);
        commandFilter.addAction(MUSIC_SERVICE_LOCK);
        registerReceiver(commandReceiver, commandFilter);
        // A partial wake lock is held from creation until onDestroy releases it.
        acquireWakeLock();
    }

    private void acquireWakeLock() {
        Logger.debug(LOGTAG, "正在申请电源锁");
        // Does nothing while a lock is already held. If PowerManager is unavailable, the service
        // runs without a lock.
        if(wakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (powerManager == null)
                return;
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "");
            if (wakeLock != null) {
                wakeLock.acquire();
                Logger.debug(LOGTAG, "电源锁申请成功");
            }
        }
    }

    private void releaseWakeLock() {
        Logger.debug(LOGTAG, "正在释放电源锁");
        if (wakeLock != null) {
            // The field is nulled so that a later acquireWakeLock can create a fresh lock.
            wakeLock.release();
            wakeLock = null;
            Logger.debug(LOGTAG, "电源锁释放成功");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug(LOGTAG, "Got new intent " + intent + ", startId = " + startId);
        // Recorded so that stopIfIdle can pass it to stopSelf.
        this.startId = startId;
        // A null intent, as on a sticky restart, is ignored.
        if (intent != null) {
            handleIntent(intent);
            // The wakeful hold is completed only after the command has run, so the device stays
            // awake while it executes.
            if (intent.getBooleanExtra(FROM_MEDIA_BUTTON, false)) {
                MediaButtonIntentReceiver.completeWakefulIntent(intent);
            }
        }
        // for START_STICKY
        // so sevice will be keep running.
        return START_STICKY;
    }

    private void handleIntent(Intent intent) {
        final String action = intent.getAction();
        String command = null;
        // For SERVICECMD the CMDNAME extra selects the command; other actions act by themselves.
        if(SERVICECMD.equals(action)){
            command = intent.getStringExtra(CMDNAME);
        }
        Logger.debug(LOGTAG, "handleCommandIntent: action = " + action + ", command = " + command);
        // Nothing runs while the track list is empty, and that includes lock-state and headset
        // events.
        if (tracks.isEmpty()) {
            return;
        }
        //一些命令的处理
        if (MediaService.CMDNEXT.equals(command) || NEXT_ACTION.equals(action)) {
            playNext();
        } else if (MediaService.CMDPREVIOUS.equals(command) || PREVIOUS_ACTION.equals(action)) {
            playPrevious();
        } else if (CMDTOGGLEPAUSE.equals(command) || TOGGLEPAUSE_ACTION.equals(action)) {
            //暂停播放
            if (isPlaying()) {
                pause();
            } else {
                play();
            }
        } else if (MediaService.CMDPAUSE.equals(command) || PAUSE_ACTION.equals(action)) {
            //暂停播放
            if (isPlaying()) {
                pause();
            }
        } else if (CMDPLAY.equals(command)) {
            play();
        } else if (CMDSTOP.equals(command) || STOP_ACTION.equals(action)) {
            // Stop keeps the loaded source: it pauses, rewinds to 0 and removes the notification
            // without calling player.stop().
            pause();
            seekTo(0);
            hideNotification();
        }else if (Intent.ACTION_SCREEN_OFF.equals(action)){
            // nothing to do when the screen turns off
        }else if(MUSIC_SERVICE_LOCK.equals(action)){
            //处理硬件锁屏
            locked = intent.getBooleanExtra("islock", true);
            Logger.debug(LOGTAG, "isloced = " + locked);
        }else if(Intent.ACTION_HEADSET_PLUG.equals(action)){
            // Any ACTION_HEADSET_PLUG broadcast, plug or unplug, reaches this check, because the
            // state extra is not read.
            if (isPlaying()) {
                pause();
            }
        }
    }

    @Override
    public void onDestroy() {
        Logger.debug(LOGTAG, "Destroying service");
        super.onDestroy();
        // Runs while player is still set, because closeEffectSession reads the audio session id
        // from the player. It also releases the media session.
        closeEffectSession();
        // Clears pending fades and focus events before the looper quits.
        playbackHandler.removeCallbacksAndMessages(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // quitSafely lets messages that are already due finish, whereas quit drops everything
            // still queued.
            handlerThread.quitSafely();
        } else {
            handlerThread.quit();
        }
        // Removes PROGRESS ticks and posted runnables; anything posted after this line is still
        // queued.
        mainHandler.removeCallbacksAndMessages(null);
        player.reset();
        player = null;
        // Posted after the reset, whose refresh of a playing track is posted too, so it runs last.
        hideNotification();
        audioManager.abandonAudioFocus(focusListener);
        unregisterReceiver(commandReceiver);
        releaseWakeLock();
        // The cached cover is recycled only if it still exists and has not already been recycled.
        if(coverCache.bitmap != null && ! coverCache.bitmap.isRecycled()){
            coverCache.bitmap.recycle();
            coverCache.bitmap = null;
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Swiping the app out of recents stops playback and the service.
        super.onTaskRemoved(rootIntent);
        shutdown();
    }

    /**
     * Stops the player first, then releases notification, focus and session, and asks the system
     * to stop the service.
     */
    public void shutdown() {
        //关闭播放器
        stopPlayer();
        //释放资源并停止服务
        stopIfIdle();
    }
    /**
     * stopSelf(startId) stops the service only if no newer start request has arrived since startId
     * was recorded.
     */
    private void stopIfIdle(){
        Logger.debug(LOGTAG, "Nothing is playing anymore, releasing notification");
        mainHandler.removeMessages(MediaService.PROGRESS);
        hideNotification();
        audioManager.abandonAudioFocus(focusListener);
        deactivateSession();
        stopSelf(startId);
    }

    public boolean isTrackPlayable( final MusicTrack track ) {
         // A track is playable when any of these holds: the track is null (leaving the caller's
         // index check to decide), the price is 0 or less, isBuy is 1, or mIsTrail is 1. A
         // non-null track needs a loaded play model here.
         return  ( track == null || playModel.sellingPrice <= 0 || playModel.isBuy == 1 || track.mIsTrail == 1 );
    }

    public int getBuyStatus() {
        // Returns -1 when no play model is loaded.
        if (playModel != null) {
            return playModel.isBuy;
        }
        return -1;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public String getCurrentTrackId() {
        final MusicTrack track = getCurrentTrack();
        // Returns an empty string rather than null when there is no current track, so saveProgress
        // and reportPlayback always get an id.
        return track != null ? track.mId : "";
    }

    public MusicTrack getCurrentTrack() {
        return getTrack(currentIndex);
    }

    /**
     * Locks both the service and the list. Out-of-range indexes, including the -1 from
     * getNextIndex and getPreviousIndex, give null.
     */
    public synchronized MusicTrack getTrack(final int index) {
        synchronized (tracks) {
            if (index < 0 || index >= tracks.size()) {
                return null;
            }
            return tracks.get(index);
        }
    }

    public String getPlaylistId() {
        if(playModel != null) {
            return playModel.getPlaylistId();
        }
        return null;
    }

    /**
     * Returns a snapshot taken under the list lock, so callers can iterate it while the service
     * changes the list.
     */
    public List<MusicTrack> getTracks(){
        synchronized (tracks){
            ArrayList<MusicTrack> copy = new ArrayList<>(tracks.size());
            copy.addAll(tracks);
            return copy;
        }
    }

    public int getTrackCount() {
        synchronized (tracks) {
            return tracks.size();
        }
    }

    public PlayModel getPlayModel() {
        return playModel;
    }

    /**
     * A negative index clears the list first and inserts at 0; loadPlayModel uses this to replace
     * the playlist.
     */
    private void insertTracks(final List<MusicTrack> t, final int index) {
        synchronized (tracks) {
            final int size = t.size();
            int insertIndex = index;
            if (insertIndex < 0) {
                tracks.clear();
                insertIndex = 0;
            }
            final int capacity = tracks.size() + size;
            tracks.ensureCapacity(capacity);
            if (insertIndex > capacity) {
                insertIndex = capacity;
            }
            tracks.addAll(insertIndex, t);
        }
    }

    /**
     * 设置当前播放的下标
     */
    public void selectTrack(final int index, final boolean play) {
        saveProgress();
        synchronized (this) {
            if (currentIndex == index && play) {
                startPlayback();
                return;
            }
            currentIndex = index;
            playModel.setPlayIndex(index);
            if(play){
                openCurrent(false);
            }
        }
    }

    /**
     * For example, with 5 tracks, index 4 has no next track because 4 < 4 is false.
     */
    public boolean hasNext(){
        return getCurrentIndex() < getTrackCount() - 1;
    }
    public int getNextIndex() {
        return hasNext() ? currentIndex + 1 : -1;
    }

    public boolean hasPrevious() {
        return getCurrentIndex() > 0;
    }

    public int getPreviousIndex() {
        return hasPrevious() ? currentIndex - 1 : -1;
    }

    /**
     * Return codes checked by PlayerEventListener: -1 when no play model is loaded or the current
     * track is the last one (the latter with a toast), -2 when the next track is not playable, and
     * otherwise the new index.
     */
    public int playNext() {
        if (playModel == null) {
            return -1;
        }
        Logger.debug(LOGTAG, "Going to next track");
        saveProgress();
        final int nextIndex = getNextIndex();
        final MusicTrack nextSong = getTrack(nextIndex);
        // The playability check runs before the end check. A null track counts as playable, so at
        // the end of the list control falls through to the -1 branch.
        if(! isTrackPlayable(nextSong)){
            return -2;
        }
        if (nextIndex < 0) {
            Toast.makeText(getApplicationContext(), "已经是最后一个", Toast.LENGTH_LONG).show();
            return -1;
        }
        currentIndex = nextIndex;
        openCurrent(true);
        return currentIndex;
    }

    /**
     * Uses the same return codes and check order as playNext, but moves back one track.
     */
    public int playPrevious() {
        if (playModel == null) {
            return -1;
        }
        saveProgress();
        final int prevIndex = getPreviousIndex();
        final MusicTrack prevSong = getTrack(prevIndex);
        if(! isTrackPlayable(prevSong)){
            return -2;
        }
        if (prevIndex < 0) {
            Toast.makeText(getApplicationContext(), "已经是第一个", Toast.LENGTH_LONG).show();
            return -1;
        }
        currentIndex = prevIndex;
        openCurrent(true);
        return currentIndex;
    }

    private void openCurrent(boolean needAutoPlayNext) {
        synchronized (this) {
            Logger.debug(LOGTAG, "open current");
            final MusicTrack track = getTrack(currentIndex);
            // An out-of-range index with needAutoPlayNext hands over to playNext, which either
            // opens the following index or returns -1.
            if(track == null) {
                if (needAutoPlayNext) {
                    playNext();
                }
                return;
            }
            // An unplayable track shows a toast and leaves the player untouched.
            if(! isTrackPlayable(track)){
                Toast.makeText(getApplicationContext(), "没有权限", Toast.LENGTH_LONG).show();
                return;
            }
            // The listener hears about the new index before the source loads.
            if( callback != null){
                callback.onCurrentIndexChanged(currentIndex);
            }
            boolean loaded = false;
            // A local file is used only if filePath is non-empty and exists on disk; otherwise
            // mPlayUrl is loaded.
            if (! TextUtils.isEmpty(track.filePath) && new File(track.filePath).exists()) {
                loaded = player.load(track.filePath);
            }else {
                loaded = player.load(track.mPlayUrl);
            }
            // Playback only starts here when the player has loaded the source. After
            // starting, the saved position from play history (keyed by track id) is applied.
            if (loaded) {
                startPlayback();
                PlayHistoryEntity record = DBController.getDaoSession().getPlayHistoryEntityDao().load( track.mId );
                if( record != null ){
                    track.recordPlayPosition = record.playTime;
                    seekTo(record.playTime);
                }
            }
        }
    }

    /**
     * Stops current playback before swapping in the new model. It then restores the model's saved
     * index (a negative index becomes 0), replaces the track list, notifies the listener with a
     * copy and opens the track.
     */
    private void loadPlayModel(final PlayModel playModel, boolean needAutoPlayNext) {
        if (playModel == null || playModel.getPlaylist() == null || playModel.getPlaylist().isEmpty()) {
            return;
        }
        player.stop();
        this.playModel = playModel;
        if(playModel.getPlayIndex() >= 0){
            currentIndex = playModel.getPlayIndex();
        }else {
            currentIndex = 0;
        }
        insertTracks(this.playModel.getPlaylist(), -1);
        if(callback != null){
            callback.onPlaylistUpdated(getTracks());
        }
        openCurrent(needAutoPlayNext);
    }

    /**
     * 设置播放列表
     */
    public void setPlayModel(final PlayModel playModel, boolean needAutoPlayNext) {
        if(playModel == null || playModel.getPlaylist() == null || playModel.getPlaylist().isEmpty()){
            return;
        }
        loadPlayModel(playModel, needAutoPlayNext);
    }


    /**
     * 播放
     */
    public void play() {
        if(playModel == null || tracks.isEmpty()){
            return;
        }
        if(player == null) {
            return;
        }
        if (! player.isStarted() && !player.isCompleted()) {
            startPlayback();
        } else {
            openCurrent(true);
        }
    }

    /**
     * Plays only once audio focus is granted; a denied request leaves the player untouched. Media
     * buttons and the effect and media sessions are activated before the player starts.
     */
    private void startPlayback() {
        if(player == null){
            return;
        }
        final boolean focus = requestAudioFocus();
        Logger.debug(LOGTAG, "Starting playback: audio focus request focus = " + focus);
        if(!focus) {
            return;
        }
        registerMediaButton();
        openEffectSession();
        player.start();
    }

    /**
     * Progress is saved after pausing, so the recorded position is the paused one.
     */
    public void pause() {
        if(player == null) {
            return;
        }
        player.pause();
        saveProgress();
    }

    public void stopPlayer(){
        // Pauses first so that saveProgress records the position before the player stops.
        pause();
        if (player != null) {
            player.stop();
        }
    }

    /**
     * 音频播放位置的seek
     */
    public int seekTo(int position) {
        Logger.debug(LOGTAG, "Service seek position=" + position);
        return player.seekTo(position);
    }

    /**
     * 快进，快退
     */
    public void seekBy(int increaseTime) {
        synchronized (this) {
            int position = getPosition() + increaseTime;
            final int duration = getDuration();
            if (position < 0) {
                position = 0;
            } else if (position >= duration) {
                position = duration - 2000;
            }
            seekTo(position);
        }
    }

    public int getPosition() {
        if (player != null) {
            return player.getCurrentPositionMs();
        }
        return 0;
    }

    /**
     * Prefers the player's duration. It falls back to the track's stored mDuration while the
     * player reports none, and returns -1 when there is no track.
     */
    public int getDuration() {
        if (player != null && player.getDurationMs() > 0) {
            return player.getDurationMs();
        }
        final MusicTrack track = getCurrentTrack();
        if (track != null) {
            return track.mDuration;
        }
        return -1;
    }

    /**
     * The PROGRESS tick uses this to decide whether a second is counted.
     */
    public boolean isStarted() {
        return player.isPlaying();
    }

    /**
     * 是否正在播放的状态
     * @return 返回true，代表正在播放状态，false：代表暂停状态
     */
    public boolean isPlaying() {
        if(player == null){
            return false;
        }
        return player.isPaused();
    }


    /**
     * 重置播放列表
     */
    public void reset() {
        stopPlayer();
        hideNotification();
        playModel = null;
        synchronized (tracks) {
            tracks.clear();
        }
        currentIndex = 0;
        if( callback != null ){
            callback.onPlaylistUpdated(getTracks());
        }
    }

    /**
     * Requests lasting focus on the music stream; any result other than granted counts as denied.
     */
    private boolean requestAudioFocus() {
        final int status = audioManager.requestAudioFocus(focusListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        return status == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Called when the audio focus changes.
     */
    class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int focus) {
            playbackHandler.obtainMessage(FOCUSCHANGE, focus, 0).sendToTarget();
        }
    }

    /**
     * Always refreshes the media session. For STATE_PLAY it also, at most once per 5 s, stores the
     * position on the current track and reports listened time; it then sends progress to the
     * listener. With one-second ticks, a report goes out roughly every fifth or sixth tick.
     */
    private void updateState(final int state) {
        updateMediaSession(state);
        int position = getPosition();
        if (STATE_PLAY == state) {
            //发出播放进度的动作
            if( System.currentTimeMillis() - lastReportTime > 5000 ){
                lastReportTime = System.currentTimeMillis();
                MusicTrack track = getCurrentTrack();
                if( track != null ) {
                    track.recordPlayPosition = position;
                }
                reportPlayback();
            }
            if (callback != null) {
                callback.onChapterProgress(getCurrentTrackId(), getPosition(), getDuration());
            }
        }
    }

    /**
     * Failures are only logged, so playback continues without button routing.
     */
    private void registerMediaButton(){
        try {
            audioManager.registerMediaButtonEventReceiver(new ComponentName(getPackageName(),
                    MediaButtonIntentReceiver.class.getName()));
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    /**
     * Media buttons are routed through a broadcast PendingIntent to MediaButtonIntentReceiver.
     * Transport controls map onto the same service methods as the command intents, and onStop
     * mirrors the stop command.
     */
    private void setupMediaSession(){
        final ComponentName componentName = new ComponentName(getApplicationContext(), MediaButtonIntentReceiver.class);
        final Intent mediaIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaIntent.setComponent(componentName);
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, mediaIntent, 0);
        mediaSession = new MediaSessionCompat(this, "MediaService", componentName, pendingIntent);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPause() {
                if (isPlaying()) {
                    pause();
                }
            }
            @Override
            public void onPlay() {
                play();
            }
            @Override
            public void onSeekTo(long pos) {
                seekTo((int) pos);
            }
            @Override
            public void onSkipToNext() {
                playNext();
            }

            @Override
            public void onSkipToPrevious() {
                playPrevious();
            }

            @Override
            public void onStop() {
                pause();
                seekTo(0);
                hideNotification();
            }
        });
    }

    /**
     * Tells audio-effect apps that the session is closing, then releases the media session. It is
     * called only from onDestroy, since the released session cannot be used again.
     */
    private void closeEffectSession() {
        final Intent audioEffectsIntent = new Intent(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION);
        audioEffectsIntent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, getAudioSessionId());
        audioEffectsIntent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, getPackageName());
        sendBroadcast(audioEffectsIntent);
        mediaSession.release();
    }

    /**
     * Announces the player's audio session id to effect apps and activates the media session; this
     * runs on every playback start.
     */
    private void openEffectSession() {
        final Intent audioEffectsIntent = new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
        audioEffectsIntent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, getAudioSessionId());
        audioEffectsIntent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, getPackageName());
        sendBroadcast(audioEffectsIntent);
        mediaSession.setActive(true);
    }

    private void deactivateSession() {
        mediaSession.setActive(false);
    }

    private void updateMediaSession(final int what) {
        int playState = player.isPaused() ? PlaybackStateCompat.STATE_PLAYING
                : PlaybackStateCompat.STATE_PAUSED;
        final int position = getPosition();
        final long playbackActions = PlaybackStateCompat.ACTION_PLAY_PAUSE
                | PlaybackStateCompat.ACTION_SEEK_TO
                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                | PlaybackStateCompat.ACTION_PLAY
                | PlaybackStateCompat.ACTION_PAUSE
                | PlaybackStateCompat.ACTION_STOP;

        // STATE_PLAY updates only the playback state. META_CHANGED also rebuilds metadata from the
        // play model and current track, and it returns without touching the session when no model
        // is loaded.
        if( what == STATE_PLAY ){
            mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                    .setState(playState, position > 0 ? getPosition() : 0, 1f)
                    .setActions(playbackActions).build());
        }else if(what == META_CHANGED){
            MusicTrack track = getCurrentTrack();
            //这个值有可能为空,防止出错
            if(playModel == null){
                return;
            }
            // Returns null until the cover has loaded. The load callback calls
            // updateState(META_CHANGED) again, so the art appears then.
            Bitmap cover = getCoverBitmap(playModel.coverUrl);
            // The track number is 1-based, so currentIndex 0 is shown as track 1.
            mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, playModel.teacherName)
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, playModel.teacherName)
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, playModel.title)
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, track != null ? track.mTrackName : playModel.subtitle)
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, getDuration() >= 0 ? getDuration() : 0)
                    .putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, getCurrentIndex() + 1)
                    .putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, getTracks().size())
                    .putString(MediaMetadataCompat.METADATA_KEY_GENRE, null)
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, cover)
                    .build());

            mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                    .setState(playState, position > 0 ? getPosition() : 0, 1)
                    .setActions(playbackActions).build());
        }
    }

    /**
     * 通知栏发射
     */
    private void refreshNotification() {
        // Posted to mainHandler, so the notification is always updated on that thread.
        post(new Runnable() {
            @Override
            public void run() {
                // refresh
                MediaNotification.getInstance(MediaService.this).showNotification();
            }
        });
    }

    private void hideNotification() {
        post(new Runnable() {
            @Override
            public void run() {
                // Removes the service's foreground notification, then calls cancel() on the
                // MediaNotification instance.
                stopForeground(true);
                MediaNotification.getInstance(MediaService.this).cancel();
            }
        });
    }

    /**
     * Holds a single listener: a new call replaces the previous one, and null disables callbacks.
     */
    public void setCallback(PlayerListener callback) {
        this.callback = callback;
    }

    /**
     * service中反应过来的回调
     */
    class PlayerEventListener implements PlayerControl.PlaybackCallback {

        @Override
        public void onBufferingUpdate(final int percent) {
            if( callback != null ){
                callback.onChapterBuffering(getCurrentTrackId(), percent);
            }
        }

        @Override
        public void onTrackProgress(String trackId, long duration, boolean forceUpload) {
            if( callback != null ){
                callback.onChapterError(trackId);
            }
        }

        /**
         * Announces the finished track, then advances. A result of -2 (next not playable) does
         * nothing more, while -1 (end of list or no model) tells the listener that playback reset.
         */
        @Override
        public void onTrackCompleted( final String trackId ){
            if(callback != null){
                callback.onTrackChanged(getCurrentTrack());
            }
            int next = playNext();
            if( next == -2 ){
            }else {
                if( next == -1 ) {
                    if( callback != null ) {
                        callback.onPlaybackReset();
                    }
                }
            }
        }

        @Override
        public boolean onTrackError( final String trackId,  int what, int extra) {
            boolean isError = false;
            if(NetworkUtils2.isNetworkAvailable(getApplicationContext())){
                //播放下一个
                int next = playNext();
                if(next == -2) {
                    String currentTrackId = null;
                    if (getCurrentTrack() != null) {
                        currentTrackId = getCurrentTrack().mId;
                    }
                    if (callback != null) callback.onChapterFailed(currentTrackId, trackId, what, extra);
                    isError = true;
                }else if(next == -1){
                    String currentTrackId = null;
                    if (getCurrentTrack() != null) {
                        currentTrackId = getCurrentTrack().mId;
                    }
                    if (callback != null) callback.onChapterFailed(currentTrackId, trackId, what, extra);
                    isError = true;
                }
            }else {
                String currentTrackId = null;
                if (getCurrentTrack() != null) {
                    currentTrackId = getCurrentTrack().mId;
                }
                if (callback != null) callback.onChapterFailed(currentTrackId, trackId, what, extra);
                isError = true;
            }
            if(isError){
                Toast.makeText(getApplicationContext(), "播放失败", Toast.LENGTH_LONG).show();
            }
            return false;
        }

        @Override
        public void onTrackStarted(String trackId) {
            //更新播放索引
            playModel.setPlayIndex(getCurrentIndex());

            // Restarts the tick from a single message, so repeated starts do not stack ticks.
            mainHandler.removeMessages(PROGRESS);
            mainHandler.sendEmptyMessage(PROGRESS);
            refreshNotification();
            updateState(META_CHANGED);
            if(callback != null){
                callback.onChapterStarted(trackId);
            }
        }

        @Override
        public void onTrackPaused(final String trackId){
            // Any pause clears resumeOnFocus, so a later focus gain restarts playback only if the
            // focus-loss path sets the flag again.
            resumeOnFocus = false;
            mainHandler.removeMessages(PROGRESS);
            refreshNotification();
            updateState(META_CHANGED);
            if(callback != null){
                callback.onChapterPaused(trackId);
            }
        }

        @Override
        public void onLoadingChanged(boolean loading) {
            if(callback != null){
                callback.onLoadingChanged(loading);
            }
        }
    }

    /**
     * Returns the cached bitmap only when its URL matches coverUrl and it is not recycled. On a
     * mismatch it schedules loadCover and returns null for now; a recycled cached bitmap yields
     * null without a reload.
     */
    private Bitmap getCoverBitmap(final String coverUrl){
        Bitmap result = null;
        if( coverCache.bitmap == null || TextUtils.isEmpty(coverCache.coverUrl) || ! coverCache.coverUrl.equals(coverUrl) ) {
            post(new Runnable() {
                @Override
                public void run() {
                    loadCover(coverUrl);
                }
            });
        }else {
            result = coverCache.bitmap;
            //回收处理
            if(result != null && result.isRecycled()){
                result = null;
            }
        }
        return result;
    }

    public void loadCover(final String coverUrl) {
        if(coverUrl == null || playModel == null){
            return;
        }
        // Glide delivers the bitmap later on the main thread. It is cached only if the model's
        // coverUrl still equals the requested one, so a late load for a previous model is dropped,
        // but metadata is refreshed either way.
        Glide.with(getApplicationContext())
                .load(coverUrl)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        if(playModel == null){
                            return;
                        }
                        if(coverUrl.equals(playModel.coverUrl)){
                            coverCache.coverUrl = coverUrl;
                            if(resource != null) {
                                coverCache.bitmap = resource;
                            }else {
                                coverCache.bitmap = BitmapFactory.decodeResource(getApplication().getResources(), R.drawable.nc_place_holder_album);
                            }
                        }
                        updateState(META_CHANGED);
                    }
                });
    }

    /**
     * Holds the service weakly, so queued messages do not keep a destroyed service reachable. Each
     * message runs under the service's monitor, the same lock taken by selectTrack, openCurrent
     * and seekBy.
     */
    public static final class PlaybackHandler extends Handler {

        private final WeakReference<MediaService> serviceRef;
        /**
         * Current fade level between 0 and 1, changed only on the handler thread.
         */
        private float volume = 1.0f;

        public PlaybackHandler(final MediaService service, final Looper looper) {
            super(looper);
            serviceRef = new WeakReference<MediaService>(service);
        }

        @Override
        public void handleMessage(final Message msg) {
            final MediaService service = serviceRef.get();
            if (service == null) {
                Logger.error(LOGTAG,"MusicPlayerHandler mService is null");
                return;
            }
            synchronized (service) {
                switch (msg.what) {
                    case FADEDOWN:
                        // Steps down 0.05 every 10 ms until the level reaches 0.1 or below, then
                        // snaps to 0. From 1.0 this takes about 18 steps, roughly 180 ms.
                        volume -= .05f;
                        if (volume > .1f) {
                            sendEmptyMessageDelayed(FADEDOWN, 10);
                        } else {
                            volume = 0.0f;
                        }
                        service.player.setVolume(volume);
                        break;

                    case FADEUP:
                        // Steps up 0.05 every 10 ms and stops at 1.0. From 0 this takes about 20
                        // steps.
                        volume += .05f;
                        if (volume < 1.0f) {
                            sendEmptyMessageDelayed(FADEUP, 10);
                        } else {
                            volume = 1.0f;
                        }
                        service.player.setVolume(volume);
                        break;
                    case FOCUSCHANGE:
                        Logger.debug(LOGTAG, "Received audio focus change event " + msg.arg1);
                        switch (msg.arg1) {
                            case AudioManager.AUDIOFOCUS_GAIN:
                                // Cancels any fade in progress and fades back up. If a transient
                                // loss had paused playback, playback is restarted on the main
                                // thread.
                                removeMessages(FADEDOWN);
                                removeMessages(FADEUP);
                                sendEmptyMessage(FADEUP);
                                if (!service.isPlaying()) {
                                    if (service.resumeOnFocus) {
                                        service.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                service.startPlayback();
                                            }
                                        });
                                    }
                                }
                                service.resumeOnFocus = false;
                                break;

                            case AudioManager.AUDIOFOCUS_LOSS:
                            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                                // Pause playback
                                if (service.isPlaying()) {
                                    // the message is recycled after dispatch, so keep the value
                                    final int focusChange = msg.arg1;
                                    // The pause runs on the main thread. A permanent loss leaves
                                    // resumeOnFocus false, while a transient loss sets it so that
                                    // the next gain resumes.
                                    service.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            service.pause();
                                            service.resumeOnFocus = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT;
                                        }
                                    });
                                }
                                break;

                            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                                // Ducks by fading down instead of pausing; the next gain fades the
                                // volume back up.
                                if (service.isPlaying()) {
                                    removeMessages(FADEUP);
                                    removeMessages(FADEDOWN);
                                    sendEmptyMessage(FADEDOWN);
                                }
                                break;
                            default:
                                break;
                        }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 音频数据更新持久化操作
     */
    private void saveProgress(){
        final String playlistId = getPlaylistId();
        final String trackId = getCurrentTrackId();
        final int duration = getDuration();
        final int position = getPosition();
        final int pending = pendingCount;
        if (duration < 5 || position == 0) {
            return;
        }
        pendingCount = 0;
        ThreadManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                PlayRecordUploader.uploadPlayRecord(playlistId, trackId, duration, position);
                PlayRecordUploader.uploadPlayProgress(playlistId, trackId, pending);
                PlayRecordUploader.uploadPlayTimes();
            }
        });
    }

    /**
     * 点播时间处理
     */
    private void reportPlayback(){
        final String playlistId = getPlaylistId();
        final String trackId = getCurrentTrackId();
        final long now = System.currentTimeMillis() / 1000;
        final long beginTime = now - recordedSeconds;
        recordedSeconds = 0;
        ThreadManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                PlayRecordUploader.savePlayTime(playlistId, trackId, beginTime, now);
            }
        });
    }

    /**
     * Last loaded cover and the URL it came from. loadCover writes it, getCoverBitmap reads it,
     * and onDestroy recycles the bitmap.
     */
    class CoverCache{
        Bitmap bitmap;
        String coverUrl;

        public CoverCache(Bitmap bitmap, String coverUrl) {
            this.bitmap = bitmap;
            this.coverUrl = coverUrl;
        }
    }

    /**
     * 从远程接收命令的广播
     */
    private final BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        // Receives the actions registered in onCreate and hands them to the same handleIntent as
        // onStartCommand; the receiver is unregistered in onDestroy.
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Logger.debug(LOGTAG, "onreceive" + intent.toURI());
            handleIntent(intent);
        }
    };

    /**
     * Queues onto mainHandler; PlaybackHandler uses this to run pause and resume off its own
     * thread.
     */
    public void post(final Runnable r) {
        mainHandler.post(r);
    }

}

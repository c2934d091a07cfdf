/*
 * Runs an on-screen audio player bar: its buttons and seek bar send commands to the static
 * MusicPlayer, and a playback listener writes position, buffering, loading and play state back
 * onto the views. A second path tracks the offline download of the current track. It reads queue
 * state from FileDownloadProxy, starts downloads together with a database record, and shows proxy
 * callbacks on the download button through a weakly held listener. The panel size is measured once
 * after the first layout, and collapse() and expand() animate between two display states using
 * those numbers. Listeners are attached in show() and detached in hide(), and both listener types
 * post their work to the host Activity's UI thread.
 */
package com.zenretec.capsule.view.player;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenronex.ikk.R;
import com.zenronex.ikk.utils.NetworkUtils2;
import com.zenretec.capsule.base.XkLoginHelper;
import com.zenretec.capsule.common.TimeFormatter;
import com.zenretec.capsule.db.DaoHelper;
import com.zenretec.capsule.db.EntityUtil;
import com.zenretec.capsule.db.entity.FileEntity;
import com.zenretec.capsule.download.FileDownloadProxy;
import com.zenretec.capsule.download.FileDownloadProxy.FileInfo;
import com.zenretec.capsule.player.db.entity.PlayModel;
import com.zenretec.capsule.player.service.EmptyPlayerListener;
import com.zenretec.capsule.player.service.MusicPlayer;
import com.zenretec.capsule.player.service.MusicTrack;
import com.zenretec.capsule.stat2.StatFacade;
import com.zenretec.capsule.ui.fragment.PlayQueueFragment;
import com.zenretec.capsule.util.StorageUtil;
import com.zenretec.capsule.util.ToastUtil;
import com.zenretec.capsule.view.ConfirmDialog;
import com.zenretec.capsule.widget.PlayerSeekBar;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Player bar with a primary panel and a secondary panel. Collapsing moves the whole view down by
 * collapsedOffset and widens the secondary panel; expanding reverses this. show() registers the
 * playback and download listeners and hide() removes them, so the two calls are meant to be
 * paired.
 */
public class MainPlayer extends FrameLayout implements View.OnClickListener, PlayerController<PlayerAction> {

    LinearLayout mainPanel;
    LinearLayout primaryPanel;
    ImageButton pullUpButton;
    ProgressBar progressBar;
    TextView durationPlayed;
    PlayerSeekBar seekBar;
    TextView durationTotal;
    ImageButton playButton;
    ImageButton previousButton;
    ImageButton nextButton;
    ImageButton back15Button;
    ImageButton forward15Button;
    TextView categoryButton;
    TextView downloadButton;
    FrameLayout secondaryPanel;

    /**
     * -1 means not yet measured. measurePanel() fills this once and then keeps the value, and both
     * animations use it as the translationY end point.
     */
    private int collapsedOffset = -1;
    /**
     * Captured from the secondary panel before resetPanel() zeroes its layout size; collapse()
     * restores the height from this value.
     */
    private int panelHeight = -1;
    /**
     * Full secondary panel width; the width animators scale it by a percentage, e.g. 400 px at 75
     * gives 300 px.
     */
    private int panelWidth = -1;
    /**
     * One-shot listener that removes itself after the first global layout, so the measuring and
     * reset run only once per view instance.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    private PlayerAction operator;
    /**
     * Null until the first collapse(). expand() treats null like PRIMARY and returns, so only a
     * collapsed bar can be expanded.
     */
    private DisplayType displayType;

    /**
     * True while the user drags the seek bar; the playback listener then skips progress updates so
     * the thumb is not pulled away from the finger.
     */
    private boolean seeking;
    private PlayerPlaybackListener playbackListener;
    /**
     * Last status shown on the download button; onDownloadClick() branches on it, and it stays
     * null until updateDownloadButton() first runs.
     */
    private TrackStatus trackStatus;
    private PlayerDownloadListener downloadListener;
    /**
     * Set when togglePlay() calls play(). The next onChapterStarted consumes it and skips the
     * download-status refresh that time.
     */
    private boolean autoPlayPending = false;

    public MainPlayer(@NonNull Context context) {
        super(context);
        initViews();
    }

    public MainPlayer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MainPlayer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Every lookup below depends on this inflation having added the layout's children to this
        // view.
        inflate(getContext(), R.layout.xk_view_player_main, this);

        mainPanel = (LinearLayout) findViewById(R.id.xk_view_player_main_panel);
        primaryPanel = (LinearLayout) findViewById(R.id.xk_view_player_primary_panel);
        durationPlayed = (TextView)findViewById(R.id.xk_view_player_duration_played);
        seekBar = (PlayerSeekBar) findViewById(R.id.xk_view_player_seek_bar);
        durationTotal = (TextView)findViewById(R.id.xk_view_player_duration_total);
        playButton = (ImageButton) findViewById(R.id.xk_view_player_play_btn);
        previousButton = (ImageButton)findViewById(R.id.xk_view_player_previous_btn);
        nextButton = (ImageButton)findViewById(R.id.xk_view_player_next_btn);
        back15Button = (ImageButton)findViewById(R.id.xk_view_player_back_15_btn);
        forward15Button = (ImageButton)findViewById(R.id.xk_view_player_forward_15_btn);
        secondaryPanel = (FrameLayout) findViewById(R.id.xk_view_player_secondary_panel);
        pullUpButton = (ImageButton) findViewById(R.id.xk_view_player_pull_up_btn);
        progressBar = (ProgressBar) findViewById(R.id.xk_view_player_progress_bar);
        categoryButton = (TextView)findViewById(R.id.xk_view_player_category_btn);
        downloadButton = (TextView)findViewById(R.id.xk_view_player_download_btn);

        playButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        back15Button.setOnClickListener(this);
        forward15Button.setOnClickListener(this);
        categoryButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        // The seek bar reports user drags to ProgressSeekListener, which shares the seeking flag
        // with the playback listener.
        seekBar.setOnSeekBarChangeListener(new ProgressSeekListener());
        pullUpButton.setOnClickListener(this);

        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        progressBar.setProgress(0);
        progressBar.setSecondaryProgress(0);

        // Waits for the first layout because heights and positions are zero before then;
        // measurePanel() must run before resetPanel(), which sets the panel's layout size to zero.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                measurePanel();
                resetPanel();

                // removeOnGlobalLayoutListener exists from API 16, so older platforms use the
                // deprecated spelling to detach the same listener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                } else {
                    getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
                }
            }
        };
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void show() {
        // Refreshes from current player state before listening, so the views are correct even if
        // no event arrives soon.
        refresh();
        registerPlaybackListener();
        registerDownloadListener();
    }

    @Override
    public void hide() {
        // Removing both listeners stops player and proxy callbacks from reaching this view once it
        // is hidden.
        unregisterPlaybackListener();
        unregisterDownloadListener();
    }

    @Override
    public PlayerAction getOperator() {
        // Created lazily and reused; its perform() collapses this player.
        if(operator == null){
            operator = new OperatorImpl();
        }
        return operator;
    }

    public void refresh() {
        updateButtons();
        updateDownloadStatus();
    }

    @Override
    public void onClick(View view) {
        if (view == playButton) {
            togglePlay();
        } else if (view == previousButton) {
            playPrevious();
            StatFacade.sendActEvent("PlayerPreviousClick", 1037);
        } else if (view == nextButton) {
            playNext();
            StatFacade.sendActEvent("PlayerNextClick", 1037);
        } else if (view == back15Button) {
            seekBack15();
            StatFacade.sendActEvent("PlayerBackClick", 1017);
        } else if (view == forward15Button) {
            seekForward15();
            StatFacade.sendActEvent("PlayerForwardClick", 1016);
        } else if (view == categoryButton) {
            showPlayQueue();
        } else if (view == downloadButton) {
            onDownloadClick(view);
        } else if (view == pullUpButton) {
            expand();
        }
    }

    private Activity getActivity() {
        // A context that only wraps an Activity is not an Activity itself, so it yields null and
        // any UI work depending on it is skipped.
        if (getContext() != null && getContext() instanceof Activity) {
            return (Activity) getContext();
        } else {
            return null;
        }
    }

    /**
     * Playback is allowed when a network is connected or when the current track's filePath points
     * to an existing local file; only when both fail is the toast shown and false returned.
     */
    private boolean checkPlayable() {
        boolean hasFile = false;
        MusicTrack track = MusicPlayer.getCurrentTrack();
        if (track != null && !TextUtils.isEmpty(track.filePath) && new File(track.filePath).exists()) {
            hasFile = true;
        }
        if (!NetworkUtils2.isNetworkConnected(getContext()) && !hasFile) {
            Toast.makeText(getContext(), R.string.nc_tips_network_unconnected, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private void showPlayQueue() {
        Activity activity = getActivity();
        // The queue is a support-library dialog fragment, so a plain Activity or a null one shows
        // nothing.
        if(activity != null && activity instanceof FragmentActivity){
            FragmentActivity fragmentActivity = (FragmentActivity) activity;
            PlayQueueFragment fragment = new PlayQueueFragment();
            fragment.setFragmentActivity(fragmentActivity);
            fragment.show(fragmentActivity.getSupportFragmentManager(), "playqueueframent");
        }
    }

    /**
     * A playing player goes straight to pause(). Otherwise, after the playability check, play()
     * runs only when getBuyStatus() is 1 or the track is a trial (mIsTrail == 1); anything
     * else shows the not-bought toast.
     */
    private void togglePlay() {
        if (MusicPlayer.isPlaying()) {
            MusicPlayer.pause();
        } else if (checkPlayable()) {
            MusicTrack track = MusicPlayer.getCurrentTrack();
            if (MusicPlayer.getBuyStatus() == 1 || (track != null && track.mIsTrail == 1)) {
                MusicPlayer.play();
                autoPlayPending = true;
            } else {
                Toast.makeText(getContext(), R.string.nc_tips_audio_didnot_buy, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void playPrevious() {
        // Previous and next only need the connectivity or local-file check, not the buy check used
        // by togglePlay().
        if (checkPlayable()) {
            MusicPlayer.playPrevious();
        }
    }

    private void playNext() {
        if (checkPlayable()) {
            MusicPlayer.playNext();
        }
    }

    /**
     * Does nothing at position 0 or below. When not playing, play() runs before the seek.
     */
    private void seekBack15() {
        if (MusicPlayer.getPosition() > 0) {
            if (!MusicPlayer.isPlaying()) {
                MusicPlayer.play();
            }
            // The offset is in milliseconds, 15000 backwards from the current position; clamping
            // is left to MusicPlayer.seekBy.
            MusicPlayer.seekBy(-15 * 1000);
        }
    }

    private void seekForward15() {
        // Does nothing once the position has reached the duration; otherwise it starts playback if
        // needed and moves 15000 ms forward.
        if (MusicPlayer.getPosition() < MusicPlayer.getDuration()) {
            if (!MusicPlayer.isPlaying()) {
                MusicPlayer.play();
            }
            MusicPlayer.seekBy(15 * 1000);
        }
    }

    /**
     * Syncs next and previous enabled state, progress text and the play button with MusicPlayer;
     * it runs on refresh and on each chapter start.
     */
    private void updateButtons() {
        boolean hasNext = MusicPlayer.hasNext();
        boolean hasPrevious = MusicPlayer.hasPrevious();
        int currentIndex = MusicPlayer.getCurrentIndex();
        PlayModel playModel = MusicPlayer.getPlayModel();
        // A missing play model counts as not bought. Then a neighbour is reachable only if it is a
        // trial, e.g. at index 3 with track 4 not a trial, next is disabled even though hasNext()
        // was true.
        if (playModel == null || playModel.isBuy != 1) {
            // 付费讲需要判断前后是否免费试听
            MusicTrack track = MusicPlayer.getTrackAt(currentIndex - 1);
            boolean isPreviousTrail = (track != null && track.mIsTrail == 1);
            track = MusicPlayer.getTrackAt(currentIndex + 1);
            boolean isNextTrail = (track != null && track.mIsTrail == 1);
            hasNext = hasNext && isNextTrail;
            hasPrevious = hasPrevious && isPreviousTrail;
        }
        nextButton.setEnabled(hasNext);
        previousButton.setEnabled(hasPrevious);
        updateProgress(MusicPlayer.getPosition(), MusicPlayer.getDuration());
        boolean playing = MusicPlayer.isPlaying();
        setPlayingState(playing);
    }

    private void setPlayingState(boolean playing) {
        // The play button's selected state drives its playing and paused look.
        playButton.setSelected(playing);
    }

    private void updateProgress(int position, int duration) {
        // A position past the duration is dropped and the views keep their last values.
        if (position > duration) {
            return;
        }
        // -1 in either argument means no data and resets everything to zero. Otherwise the
        // percentage is clamped to 0–100, e.g. 30000 of 120000 ms gives 25.
        if (position != -1 && duration != -1) {
            int progress = (int) (100.0f * position / duration);
            if (progress < 0) {
                progress = 0;
            }
            if (progress > 100) {
                progress = 100;
            }
            seekBar.setProgress(progress);
            progressBar.setProgress(progress);

            // TimeFormatter gets whole seconds; integer division drops the millisecond part, so
            // 59999 ms shows as 59 seconds.
            String durationPlayedText = TimeFormatter.formatDuration(position / 1000);
            durationPlayed.setText(durationPlayedText);
            String durationTotalText = TimeFormatter.formatDuration(duration / 1000);
            durationTotal.setText(durationTotalText);
        } else {
            seekBar.setProgress(0);
            seekBar.setSecondaryProgress(0);
            progressBar.setProgress(0);
            progressBar.setSecondaryProgress(0);
            durationPlayed.setText("00:00");
            durationTotal.setText("00:00");
        }
    }

    private void updateSecondaryProgress(int progress) {
        // The buffering percent goes to both bars as-is, with no clamping.
        seekBar.setSecondaryProgress(progress);
        progressBar.setSecondaryProgress(progress);
    }

    private void setLoading(boolean isLoading) {
        seekBar.setLoading(isLoading);
    }

    private void registerPlaybackListener() {
        // The listener object is reused if present; unregister clears it, so the next show()
        // creates a new one.
        if (playbackListener == null) {
            playbackListener = new PlayerPlaybackListener();
        }
        MusicPlayer.addListener(playbackListener);
    }

    private void unregisterPlaybackListener() {
        if (playbackListener != null) {
            MusicPlayer.removeListener(playbackListener);
            playbackListener = null;
        }
    }

    private void measurePanel() {
        // Each value is captured only once while still -1, so later layouts do not overwrite the
        // original panel size.
        if (panelHeight == -1 || panelWidth == -1) {
            panelHeight = secondaryPanel.getHeight();
            panelWidth = secondaryPanel.getWidth();
        }
        if (collapsedOffset == -1) {
            // Distance from this view's top to the parent's bottom minus the panel height, e.g.
            // parent 1920, top 1600, panel 120 gives 200 px of downward travel when collapsed.
            collapsedOffset = ((View) getParent()).getMeasuredHeight() - getTop() - panelHeight;
        }
    }

    private void resetPanel() {
        // Puts the bar in its expanded position and hides the secondary panel by giving it zero
        // width and height until collapse() sizes it again.
        setTranslationY(0);
        ViewGroup.LayoutParams params = secondaryPanel.getLayoutParams();
        params.width = 0;
        params.height = 0;
        secondaryPanel.setLayoutParams(params);
    }

    public void expand() {
        if (displayType == DisplayType.PRIMARY || displayType == null) {
            return;
        }
        displayType = DisplayType.PRIMARY;
        // Moves the view from the collapsed offset back to 0 over 500 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY", collapsedOffset, 0);
        animator.setDuration(500);
        // Shrinks the secondary panel from 100 to 50 percent of panelWidth over 250 ms.
        ValueAnimator widthAnimator = ValueAnimator.ofFloat(100, 50);
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = secondaryPanel.getLayoutParams();
                float percent = (Float) animation.getAnimatedValue();
                params.width = Float.valueOf(panelWidth * percent / 100).intValue();
                if (percent <= 0) {
                    params.height = 0;
                }
                secondaryPanel.setAlpha((percent - 50) * 2);
                secondaryPanel.setLayoutParams(params);
            }
        });
        widthAnimator.setDuration(250);
        AnimatorSet set = new AnimatorSet();
        // The panel shrinks first and the view slides up only after that, the reverse order of
        // collapse().
        set.play(animator).after(widthAnimator);
        set.start();
    }

    public void collapse() {
        // Runs from PRIMARY or from the initial null state, so getOperator().perform() can
        // collapse a bar that has never been expanded.
        if (displayType == DisplayType.SECONDARY) {
            return;
        }
        displayType = DisplayType.SECONDARY;
        // Slides the whole view down by collapsedOffset over 250 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY", 0, collapsedOffset);
        animator.setDuration(250);

        ValueAnimator widthAnimator = ValueAnimator.ofFloat(50, 100);
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = secondaryPanel.getLayoutParams();
                float percent = (Float) animation.getAnimatedValue();
                params.width = Float.valueOf(panelWidth * percent / 100).intValue();
                // The height is restored here because resetPanel() left it at zero.
                params.height = panelHeight;
                secondaryPanel.setAlpha((percent - 50) * 2);
                secondaryPanel.setLayoutParams(params);
            }
        });
        widthAnimator.setDuration(500);

        AnimatorSet set = new AnimatorSet();
        // The view slides down first, then the secondary panel widens from 50 to 100 percent of
        // panelWidth over 500 ms.
        set.play(widthAnimator).after(animator);
        set.start();
    }

    private void onDownloadClick(final View anchor) {
        // Without login it starts SMS login and does nothing else; the download is not resumed
        // after login.
        if (!XkLoginHelper.isLoggedIn()) {
            XkLoginHelper.loginWithSms();
            return;
        }

        // Only DEFAULT starts a download and only DOWNLOAD_PAUSE resumes one; every other status,
        // and the null status before any update, ignores the click.
        if (trackStatus == TrackStatus.DEFAULT) {
            startDownload(anchor);
        } else if (trackStatus == TrackStatus.DOWNLOAD_PAUSE) {
            resumeDownload();
        }
    }

    private void startDownload(final View anchor) {
        Context context = getContext();
        // Wi-Fi downloads at once and disables the button; a mobile network asks first through
        // confirmDownload(); with no connection only the failure toast appears.
        if (NetworkUtils2.isWifiConnected(context)) {
            downloadCurrentTrack();
            anchor.setEnabled(false);
            ToastUtil.makeToast(context, "已加入离线列表").show();
        } else if (NetworkUtils2.isMobileNetwork(context)) {
            confirmDownload(anchor);
        } else {
            ToastUtil.makeToast(context, new String[]{"离线失败", "网络不给力"}).show();
        }
    }

    private void confirmDownload(final View anchor) {
        // The download starts only from the OK listener; dismissing the dialog leaves the button
        // as it was.
        new ConfirmDialog.Builder(getContext()).setTitle("使用移动数据进行离线？")
                .setOkListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadCurrentTrack();
                        anchor.setEnabled(false);
                        ToastUtil.makeToast(anchor.getContext(), "已加入离线列表").show();
                    }
                }).create().show();
    }

    private void downloadCurrentTrack() {
        // Nothing happens when there is no current track or it has no play URL.
        String playlistId = MusicPlayer.getPlayingPlaylistId();
        final MusicTrack track = MusicPlayer.getCurrentTrack();
        if (track == null || TextUtils.isEmpty(track.mPlayUrl)) {
            return;
        }
        final FileInfo fileInfo = new FileInfo();
        // The download id and the database record share the chapter id built from the playing
        // playlist id and track id; updateStatusIfCurrent() later matches proxy events against the
        // same id.
        fileInfo.setId(EntityUtil.getChapterUniId(playlistId, track.mId));
        fileInfo.setUid(EntityUtil.getUid());
        fileInfo.setName(track.mTrackName);
        fileInfo.setUrl(track.mPlayUrl);
        // The save path is derived from uid, playlist id and URL, and the same path is stored on
        // the database record.
        String savePath = StorageUtil.getOfflineFilePath(fileInfo.getUid(), playlistId, fileInfo.getUrl());
        fileInfo.setSavePath(savePath);
        fileInfo.setCreateTime(String.valueOf(System.currentTimeMillis()));
        fileInfo.setUpdateTime(String.valueOf(System.currentTimeMillis()));
        fileInfo.setState(DaoHelper.FILE_STATUS_DOWNLOADING_WAIT);

        final FileEntity fileEntity = new FileEntity();
        fileEntity.setChapterUniId(EntityUtil.getChapterUniId(playlistId, track.mId));
        fileEntity.setUid(EntityUtil.getUid());
        fileEntity.setName(track.mTrackName);
        fileEntity.setUrl(track.mPlayUrl);
        fileEntity.setPath(savePath);
        // The entity copies the timestamps from fileInfo, so both records carry identical times
        // even though two clock reads were taken.
        fileEntity.setCreateTime(fileInfo.getCreateTime());
        fileEntity.setUpdateTime(fileInfo.getUpdateTime());
        fileEntity.setState(DaoHelper.FILE_STATUS_DOWNLOADING_WAIT);

        // The database insert and session clear run on a new thread, while the download is handed
        // to FileDownloadProxy immediately on the calling thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DaoHelper.insertOrUpdateFile(fileEntity);
                DaoHelper.clearDaoSession();
            }
        }).start();

        FileDownloadProxy.startDownload(fileInfo);
        // The button switches to waiting at once with progress -1 and does not wait for a proxy
        // callback.
        updateDownloadButton(TrackStatus.DOWNLOAD_WAIT, -1);
    }

    private void resumeDownload() {
        // Resuming resubmits the whole track through the same path as a fresh download, including
        // a new database write.
        downloadCurrentTrack();
    }

    private void updateDownloadStatus() {
        String playlistId = MusicPlayer.getPlayingPlaylistId();
        MusicTrack track = MusicPlayer.getCurrentTrack();
        // With no current track the button keeps whatever status it last showed.
        if (track == null) {
            return;
        }
        TrackStatus status = TrackStatus.DEFAULT;
        long progress = -1;
        Map<String, FileInfo> downloadingFiles = getDownloadingFiles();
        Map<String, Boolean> waitingIds = getWaitingIds();
        String chapterUniId = EntityUtil.getChapterUniId(playlistId, track.mId);
        // For any in-progress file state, the waiting queue takes precedence over the running
        // list, and a track in neither is shown as paused. A downloaded state shows done, and any
        // other state shows progress only if the proxy is currently running it.
        switch (track.fileState) {
            case DaoHelper.FILE_STATUS_DOWNLOADING:
            case DaoHelper.FILE_STATUS_DOWNLOADING_PAUSE:
            case DaoHelper.FILE_STATUS_DOWNLOADING_WAIT:
            case DaoHelper.FILE_STATUS_DOWNLOADING_GOING:
                if (waitingIds.containsKey(chapterUniId)) {
                    status = TrackStatus.DOWNLOAD_WAIT;
                } else if (downloadingFiles.containsKey(chapterUniId)) {
                    FileInfo info = downloadingFiles.get(chapterUniId);
                    status = TrackStatus.DOWNLOAD_PROGRESS;
                    progress = info.getProgress();
                } else {
                    status = TrackStatus.DOWNLOAD_PAUSE;
                }
                break;
            case DaoHelper.FILE_STATUS_DOWNLOADED:
                status = TrackStatus.DOWNLOAD_OK;
                break;
            default:
                if (downloadingFiles.containsKey(chapterUniId)) {
                    FileInfo info = downloadingFiles.get(chapterUniId);
                    status = TrackStatus.DOWNLOAD_PROGRESS;
                    progress = info.getProgress();
                }
                break;
        }
        // progress stays -1 except when a running FileInfo supplied it.
        updateDownloadButton(status, progress);
    }

    public Map<String, FileInfo> getDownloadingFiles() {
        // Indexes the proxy's running downloads by id; if two entries share an id, the later one
        // in the list wins.
        Map<String, FileInfo> results = new HashMap<>();
        List<FileInfo> list = FileDownloadProxy.getRunningDownloads();
        for (int i = 0; i < list.size(); i++) {
            FileInfo info = list.get(i);
            results.put(info.getId(), info);
        }
        return results;
    }

    public Map<String, Boolean> getWaitingIds() {
        // The value is always true; only the key set is used, as a lookup of waiting ids.
        Map<String, Boolean> results = new HashMap<>();
        List<FileInfo> list = FileDownloadProxy.getWaitingDownloads();
        for (int i = 0; i < list.size(); i++) {
            results.put(list.get(i).getId(), true);
        }
        return results;
    }

    /**
     * Events for anything but the playing track are dropped. The id is built from the playing
     * playlist id and getCurrentTrackId(), and an empty incoming id is ignored.
     */
    private void updateStatusIfCurrent(String chapterUniId, TrackStatus status, long progress) {
        if (TextUtils.isEmpty(chapterUniId)) {
            return;
        }
        String albumId = MusicPlayer.getPlayingPlaylistId();
        String trackId = MusicPlayer.getCurrentTrackId();
        String id = EntityUtil.getChapterUniId(albumId, trackId);
        if (chapterUniId.equals(id)) {
            updateDownloadButton(status, progress);
        }
    }

    private void updateDownloadButton(TrackStatus status, long progress) {
        // The status is recorded before any view change so onDownloadClick() sees it. The button
        // starts disabled, and only the default and paused cases enable it again.
        trackStatus = status;
        downloadButton.setEnabled(false);
        switch (status) {
            // Covers DEFAULT, UNCHECKED and CHECKED. The click listener is rebound here: a bought
            // play model routes clicks back to onClick(), anything else gets a listener that only
            // shows a trial-content toast.
            default: {
                downloadButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.xk_view_player_main_download_btn), null, null, null);
                downloadButton.setText("离线");
                downloadButton.setEnabled(true);

                PlayModel playModel = MusicPlayer.getPlayModel();
                if (playModel != null && playModel.isBuy == 1) {
                    downloadButton.setOnClickListener(this);
                } else {
                    downloadButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(getContext(), "试听内容不支持离线", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
            break;
            case DOWNLOAD_OK: {
                // The finished state stays disabled, so a completed track cannot be queued again
                // from this button.
                downloadButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.xk_ic_main_player_download_ok), null, null, null);
                downloadButton.setText("已离线");
            }
            break;
            case DOWNLOAD_PAUSE: {
                downloadButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_download_pause_small), null, null, null);
                downloadButton.setText("已暂停");
                // Enabled so a click reaches onDownloadClick(), which resumes because trackStatus
                // is now DOWNLOAD_PAUSE.
                downloadButton.setEnabled(true);

            }
            break;
            case DOWNLOAD_WAIT: {
                downloadButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_download_wait_small), null, null, null);
                downloadButton.setText("待离线");
            }
            break;
            case DOWNLOAD_PROGRESS: {
                downloadButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                // Any value of 0 or less, including the -1 sentinel, shows 0%; e.g. 42 shows 42%.
                String text = progress > 0 ? String.valueOf(progress) + "%" : "0%";
                downloadButton.setText(text);
            }
            break;
        }
    }

    private void onDownloadProgress(FileInfo info, long progress) {
        updateStatusIfCurrent(info.getId(), TrackStatus.DOWNLOAD_PROGRESS, progress);
    }

    private void onDownloadComplete(FileInfo info) {
        updateStatusIfCurrent(info.getId(), TrackStatus.DOWNLOAD_OK, info.getProgress());
    }

    private void onDownloadPaused(FileInfo info) {
        updateStatusIfCurrent(info.getId(), TrackStatus.DOWNLOAD_PAUSE, info.getProgress());
    }

    private void onDownloadFailed(FileInfo info) {
        // A failure is shown as paused, so the button offers a resume instead of an error state.
        updateStatusIfCurrent(info.getId(), TrackStatus.DOWNLOAD_PAUSE, info.getProgress());
    }

    private void registerDownloadListener() {
        // A new weakly referencing listener is made on each call; hide() removes the most recent
        // one.
        downloadListener = new PlayerDownloadListener(this);
        FileDownloadProxy.addListener(downloadListener);
    }

    private void unregisterDownloadListener() {
        FileDownloadProxy.removeListener(downloadListener);
    }

    enum TrackStatus {
        /**
         * Each constant carries an integer code returned by value(); the UI logic in this class
         * switches on the constants themselves.
         */
        DEFAULT(-1), UNCHECKED(0), CHECKED(1), DOWNLOAD_OK(2), DOWNLOAD_PAUSE(3), DOWNLOAD_WAIT(4), DOWNLOAD_PROGRESS(5);

        private int value;

        TrackStatus(int i) {
            value = i;
        }

        public int value() {
            return value;
        }
    }

    enum DisplayType {
        PRIMARY, SECONDARY
    }


    /**
     * Static and holding the player through a WeakReference, so the download proxy's listener list
     * does not keep the view or its Activity reachable.
     */
    static class PlayerDownloadListener implements FileDownloadProxy.FileDownloadListener {

        private WeakReference<MainPlayer> playerRef;

        PlayerDownloadListener(MainPlayer player) {
            playerRef = new WeakReference<>(player);
        }

        /**
         * True only when the player is still referenced and its Activity exists and is not
         * finishing.
         */
        private boolean isActivityAlive() {
            if (playerRef.get() != null) {
                Activity activity = playerRef.get().getActivity();
                if (activity != null && !activity.isFinishing()) {
                    return true;
                }
            }
            return false;
        }

        private Activity getActivitySafe() {
            if (playerRef.get() != null) {
                return playerRef.get().getActivity();
            }
            return null;
        }

        /**
         * Checks the Activity when posting and again on the UI thread before running, so a task
         * queued just before the Activity finishes is dropped.
         */
        private void postToUi(final Runnable task) {
            Activity activity = getActivitySafe();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isActivityAlive()) {
                            task.run();
                        }
                    }
                });
            }
        }

        @Override
        public void onProgress(final FileInfo info, long total, long finished, final long progress) {
            postToUi(new Runnable() {
                @Override
                public void run() {
                    // Safe to dereference here because postToUi() runs this only after
                    // isActivityAlive() found the player still referenced.
                    playerRef.get().onDownloadProgress(info, progress);
                }
            });
        }

        @Override
        public void onFileDownloadStarted(FileInfo info) {
        }

        @Override
        public void onFileDownloadCompleted(final FileInfo info) {
            postToUi(new Runnable() {
                @Override
                public void run() {
                    playerRef.get().onDownloadComplete(info);
                }
            });
        }

        @Override
        public void onFileDownloadStopped(final FileInfo info) {
            postToUi(new Runnable() {
                @Override
                public void run() {
                    playerRef.get().onDownloadPaused(info);
                }
            });
        }

        @Override
        public void onFileDownloadFailed(final FileInfo info, Throwable ex) {
            postToUi(new Runnable() {
                @Override
                public void run() {
                    playerRef.get().onDownloadFailed(info);
                }
            });
        }

        @Override
        public void onCancel(FileInfo info) {
        }
    }

    class OperatorImpl implements PlayerAction {
        @Override
        public void perform() {
            collapse();
        }
    }

    /**
     * Inner class that reads and writes the player's views and the seeking and autoPlayPending
     * flags; every callback hops to the UI thread through runOnUi().
     */
    class PlayerPlaybackListener extends EmptyPlayerListener{

        @Override
        public void onChapterProgress(String chapterId, final int position, final int duration) {
            super.onChapterProgress(chapterId, position, duration);
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    // While the user is dragging, position updates are discarded rather than
                    // queued, and the next update after release redraws the bar.
                    if (!seeking) {
                        updateProgress(position, duration);
                    }
                }
            });
        }
        
        @Override
        public void onChapterBuffering(String chapterId, final int percent) {
            super.onChapterBuffering(chapterId, percent);
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    updateSecondaryProgress(percent);
                }
            });
        }

        @Override
        public void onTrackChanged(MusicTrack track) {
            super.onTrackChanged(track);
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    // Both bars are filled to 100 and the button shows not playing until the next
                    // chapter start calls updateButtons().
                    setPlayingState(false);
                    seekBar.setProgress(100);
                    progressBar.setProgress(100);
                }
            });
        }

        @Override
        public void onChapterFailed(String currentChapterId, String chapterId, int what, int extra) {
            super.onChapterFailed(currentChapterId, chapterId, what, extra);
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    setPlayingState(false);
                }
            });
        }

        @Override
        public void onChapterStarted(String chapterId) {
            super.onChapterStarted(chapterId);
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    updateButtons();
                    // Consumed once: the first start after togglePlay's play() clears the flag
                    // and skips the download-status refresh.
                    if (autoPlayPending) {
                        autoPlayPending = false;
                    } else {
                        updateDownloadStatus();
                    }
                }
            });
        }

        @Override
        public void onChapterPaused(String chapterId) {
            super.onChapterPaused(chapterId);
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    // Reads the player state when the task runs instead of assuming paused, so a
                    // pause followed at once by a play shows the later state.
                    setPlayingState(MusicPlayer.isPlaying());
                }
            });
        }

        @Override
        public void onLoadingChanged(final boolean isLoading) {
            super.onLoadingChanged(isLoading);
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    setLoading(isLoading);
                }
            });
        }

        private void runOnUi(Runnable runnable){
            // Uses the outer view's Activity; if the context is not an Activity, the event is
            // dropped without any UI update.
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(runnable);
            }
        }
    }

    class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

        /**
         * Holds the last user-chosen percentage, or -1 when no user position is pending.
         */
        private int touchProgress = 0;

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // User drags preview the target time without seeking, e.g. 25 on a 200000 ms track
            // shows 50 seconds; programmatic changes clear the pending value.
            if (fromUser) {
                touchProgress = progress;
                int position = positionForProgress(touchProgress);
                if (position != -1) {
                    durationPlayed.setText(TimeFormatter.formatDuration(position / 1000));
                }
            } else {
                touchProgress = -1;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Setting this flag makes the playback listener skip progress updates until
            // onStopTrackingTouch() clears it.
            seeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // Only a pending user position leads to seekTo. When not playing, play() runs
            // first, as in the 15-second seeks.
            if (touchProgress >= 0) {
                if (!MusicPlayer.isPlaying()) {
                    MusicPlayer.play();
                }
                int position = positionForProgress(touchProgress);
                if (position != -1) {
                    MusicPlayer.seekTo(position);
                }
                touchProgress = -1;
            }
            seeking = false;
        }

        /**
         * Converts a 0 to 100 percentage into milliseconds against getDuration(). Example: 25 of
         * 200000 gives 50000. With a duration of -1, every progress value maps to -1, so no seek
         * happens.
         */
        private int positionForProgress(int progress) {
            int duration = MusicPlayer.getDuration();
            int position = (int) (duration * (progress / 100f));
            if (position <= duration) {
                return position;
            } else {
                return -1;
            }
        }
    }
}

/*
 * Runs the full-screen player for whatever track the static MusicPlayer holds. It controls play,
 * seeking and track switching, and lets the user take the current track offline through
 * FileDownloadProxy. onCreate binds the views, adds a PlaybackStateListener to MusicPlayer and an
 * OfflineDownloadListener to FileDownloadProxy, then paints everything once with refreshAll;
 * onDestroy cancels the cover task and removes both listeners. Callbacks from both sources are
 * posted to the UI thread before they touch views. Shared fields tie the flows together:
 * trackStatus decides what a tap on the offline button does, isSeeking stops player progress from
 * fighting a drag, and refreshStatusOnStart lets one chapter start skip the offline refresh.
 */
package com.zenretec.capsule.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrira.doyao.common.widget.CircleImageView;
import com.zenronex.ikk.R;
import com.zenronex.ikk.utils.DimensionUtil;
import com.zenronex.ikk.utils.NetworkUtils2;
import com.zenretec.capsule.base.H5V2Activity;
import com.zenretec.capsule.base.XkBaseActivity;
import com.zenretec.capsule.common.BlurTask;
import com.zenretec.capsule.common.TimeFormatter;
import com.zenretec.capsule.db.DaoHelper;
import com.zenretec.capsule.db.EntityUtil;
import com.zenretec.capsule.db.entity.FileEntity;
import com.zenretec.capsule.download.FileDownloadProxy;
import com.zenretec.capsule.player.db.entity.PlayModel;
import com.zenretec.capsule.player.service.EmptyPlayerListener;
import com.zenretec.capsule.player.service.MusicPlayer;
import com.zenretec.capsule.player.service.MusicTrack;
import com.zenretec.capsule.stat2.StatFacade;
import com.zenretec.capsule.ui.fragment.PlayQueueFragment;
import com.zenretec.capsule.util.StatusBarUtil;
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
 * 播放器页面
 */
public class PlayerActivity extends XkBaseActivity implements View.OnClickListener {

    /**
     * Set true only at the end of onCreate and false in onDestroy; the cover blur task checks it
     * before writing bitmaps into views.
     */
    private boolean isAlive = false;// 页面是否活跃
    private View contentView;
    private View offlineView;
    /**
     * A TextView, not an ImageView: the offline state is shown as a left compound drawable plus a
     * short label.
     */
    private TextView offlineImageView;
    private View catalogView;
    private View coverBgView;
    private CircleImageView coverView;
    private ImageView backCoverView;
    private TextView titleView;
    /**
     * Its tag holds a Boolean mirroring the last flag passed to updatePlayButton.
     */
    private ImageView playControlButton;
    /**
     * 播放上一个
     */
    private ImageView previousButton;
    private ImageView back15Button;// 退15秒
    private ImageView nextButton;
    private ImageView forward15Button;// 前进15秒
    private ImageView closeButton;// 关闭播放窗口
    private PlayerSeekBar seekBar;
    /**
     * 播放时长展示
     */
    private TextView playedDurationView;
    /**
     * 总时长展示
     */
    private TextView totalDurationView;
    /**
     * 是否正在拖动进度条
     */
    private boolean isSeeking = false;
    /**
     * 已加载的封面URL
     */
    private String coverUrl = "";
    /**
     * At most one cover task is kept: loadCover cancels the previous task before starting a new
     * one, and onDestroy cancels the last one.
     */
    private BlurTask coverLoadTask;
    /**
     * Written only by updateOfflineStatus. It stays null if refreshOfflineState finds no current
     * track, and then a tap on the offline view matches neither branch in onClick and does
     * nothing.
     */
    private TrackStatus trackStatus; // 当前音频的状态
    /**
     * One-shot switch: togglePlay clears it after play(), the next onChapterStarted consumes it,
     * and onChapterFailed sets it back.
     */
    private boolean refreshStatusOnStart = true;
    /**
     * Created lazily on registration and nulled on removal, so repeated unregister calls are
     * harmless.
     */
    private PlaybackStateListener playbackListener;
    /**
     * Holds the activity only weakly; it is removed from FileDownloadProxy in onDestroy.
     */
    private OfflineDownloadListener fileListener;

    /**
     * Any exception from startActivity is printed and swallowed, so callers get no sign that the
     * screen failed to open.
     */
    public static void start(Context context) {
        try {
            Intent intent = new Intent(context, PlayerActivity.class);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        // The steps run in this order because of their dependencies. initViews must run before
        // anything writes to the view fields. Both listeners are added before refreshAll takes its
        // snapshot of player and download state, so a change right after the snapshot still
        // reaches the screen.
        super.onCreate(bundle);
        setContentView(R.layout.xk_player_activity_layout);

        // Paired with the exit transition that finish applies.
        overridePendingTransition(R.anim.nc_out_from_up_to_bottom, R.anim.none);

        initViews();

        // 注册状态监听
        registerPlaybackListener();

        // 注册下载监听
        registerFileListener();

        isAlive = true;

        refreshAll();
    }

    /**
     * 初始化视图
     */
    public void initViews() {
        // Looks up every view the class keeps in a field, sizes the two cover rings from the
        // screen width, narrows the play button margins on small screens, and routes all clicks
        // through onClick.
        backCoverView = (ImageView) findViewById(R.id.nc_player_album_back_cover);

        closeButton = (ImageView) findViewById(R.id.iv_player_close);

        playedDurationView = (TextView) findViewById(R.id.player_duration_played);
        totalDurationView = (TextView) findViewById(R.id.player_duration_total);

        seekBar = (PlayerSeekBar) findViewById(R.id.player_seekbar);

        titleView = (TextView) findViewById(R.id.tv_title_view);

        previousButton = (ImageView) findViewById(R.id.player_previous_btn);
        back15Button = (ImageView) findViewById(R.id.player_back_15_btn);
        nextButton = (ImageView) findViewById(R.id.player_next_btn);
        forward15Button = (ImageView) findViewById(R.id.player_forward_15_btn);

        playControlButton = (ImageView) findViewById(R.id.player_play_control);

        // The tag mirrors the last playing flag and is kept in step by updatePlayButton.
        playControlButton.setTag(false);

        catalogView = findViewById(R.id.tv_class_catalog_view);
        contentView = findViewById(R.id.tv_class_content_view);
        offlineView = findViewById(R.id.tv_class_offline_view);
        offlineImageView = (TextView) findViewById(R.id.tv_class_offline_image);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int w = displayMetrics.widthPixels;
        int margin = getResources().getDimensionPixelOffset(R.dimen.playing_cover_outer_third_ring_raduis);

        // The outer ring is the smaller of 73% of the screen width and a dimension resource. For
        // example, w = 1080 gives 1080 / 100 * 73 = 788.4; if the resource is 900 px, the ring is
        // 788 px. The float cast keeps the division from truncating w / 100 first.
        int newCenterOyterSize = (int) Math.min((float) w / 100 * 73, margin); //外环
        // 外环
        coverBgView = findViewById(R.id.rl_cover_bg);
        ViewGroup.LayoutParams coverBgParam = coverBgView.getLayoutParams();
        if (coverBgParam != null) {
            coverBgParam.width = newCenterOyterSize;
            coverBgParam.height = newCenterOyterSize;
            coverBgView.setLayoutParams(coverBgParam);
        }

        // 内环
        int coverSize = (int) (newCenterOyterSize * 0.73f);
        coverView = (CircleImageView) findViewById(R.id.cv_cover_view);
        ViewGroup.LayoutParams params = coverView.getLayoutParams();
        // When the view has no layout params yet, new ones are created at the target size so the
        // later width and height writes have something to apply to.
        if (params == null) {
            params = new ViewGroup.LayoutParams(coverSize, coverSize);
        }
        params.width = coverSize;
        params.height = coverSize;
        coverView.setLayoutParams(params);

        // 适配小屏幕
        if (w <= 720) {
            RelativeLayout.LayoutParams centerParams = (RelativeLayout.LayoutParams) playControlButton.getLayoutParams();
            if (centerParams != null) {
                centerParams.setMargins(DimensionUtil.dpToPx(15.0F), 0, DimensionUtil.dpToPx(15.0F), 0);
                playControlButton.setLayoutParams(centerParams);
            }
        }

        closeButton.setOnClickListener(this);

        playControlButton.setOnClickListener(this);

        previousButton.setOnClickListener(this);
        back15Button.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        forward15Button.setOnClickListener(this);

        catalogView.setOnClickListener(this);
        contentView.setOnClickListener(this);
        offlineView.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(new SeekProgressListener());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 发送统计
        StatFacade.sendActEvent("Player", 1018);
    }

    /**
     * 调整状态栏
     */
    @Override
    protected void applyStatusBar() {
        StatusBarUtil.makeStatusBarTransparent(getWindow());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the blur task here keeps its result from being applied after the screen is
        // gone. Clearing isAlive backs that up for a result that is already on its way.
        super.onDestroy();

        if (coverLoadTask != null) {
            coverLoadTask.cancel(true);
            coverLoadTask = null;
        }

        unregisterPlaybackListener();

        unregisterFileListener();

        isAlive = false;
    }

    @Override
    public void finish() {
        super.finish();
        // The exit transition has to be set after super.finish to take effect for this close.
        overridePendingTransition(R.anim.none, R.anim.nc_out_from_bottom_to_up);
    }

    @Override
    public boolean shouldShowFloatingPlayer() {
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_class_content_view) {
            MusicTrack track = MusicPlayer.getCurrentTrack();
            // The content page needs a non-empty source; with no track or an empty mSource the tap
            // does nothing.
            if (track != null && !TextUtils.isEmpty(track.mSource)) {
                H5V2Activity.start(this, track.mSource, track.mTrackName);

                // 发送统计
                StatFacade.sendActEvent("Player", 1015);
            }

        } else if (id == R.id.tv_class_catalog_view) {
            showPlayQueue();

            // 发送统计
            StatFacade.sendActEvent("Player", 1014);

        } else if (id == R.id.tv_class_offline_view) {
            if (trackStatus == TrackStatus.DEFAULT) {
                startOffline(v);

                // 发送统计
                StatFacade.sendActEvent("player", 1026);
            } else if (trackStatus == TrackStatus.DOWNLOAD_PAUSE) {
                resumeDownload(v);
            }

        } else if (id == R.id.player_play_control) {
            togglePlay(playControlButton);

        } else if (id == R.id.player_previous_btn) {
            if (canPlay()) {
                MusicPlayer.playPrevious();
            }

        } else if (id == R.id.player_next_btn) {
            if (canPlay()) {
                MusicPlayer.playNext();
            }

        } else if (id == R.id.player_back_15_btn) {
            // A jump back only happens when the position is past 0; seekBy gets -15000 ms.
            if (MusicPlayer.getPosition() > 0) {
                if (!MusicPlayer.isPlaying()) {
                    MusicPlayer.play();
                }
                MusicPlayer.seekBy(-15 * 1000);

            }
            // 发送统计
            StatFacade.sendActEvent("Player", 1017);

        } else if (id == R.id.player_forward_15_btn) {
            // A jump forward only happens while the position is still below the duration.
            if (MusicPlayer.getPosition() < MusicPlayer.getDuration()) {
                if (!MusicPlayer.isPlaying()) {
                    MusicPlayer.play();
                }
                MusicPlayer.seekBy(15 * 1000);

            }
            // 发送统计
            StatFacade.sendActEvent("Player", 1016);

        } else if (id == R.id.iv_player_close) {
            finish();
        }
    }

    /**
     * Refuses playback only when there is no network and no cached file on disk, and then it shows
     * a toast. For example, with no network but a track whose filePath points to an existing file,
     * it returns true.
     */
    private boolean canPlay() {
        MusicTrack track = MusicPlayer.getCurrentTrack();
        boolean hasCache = track != null && !TextUtils.isEmpty(track.filePath) && new File(track.filePath).exists();
        if (!NetworkUtils2.isConnected(this) && !hasCache) {
            Toast.makeText(this, R.string.nc_tips_network_unconnected, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private void updatePlayButton(boolean playing) {
        // The tag is updated together with the icon so the two never disagree.
        playControlButton.setTag(playing);
        if (playing) {
            playControlButton.setImageResource(R.drawable.nc_player_play);
        } else {
            playControlButton.setImageResource(R.drawable.nc_player_pause);
        }
    }

    /**
     * Either value being -1 means unknown, and the bar, the buffer bar and both time labels are
     * reset. Otherwise position and duration are in milliseconds: 45000 of 180000 gives progress
     * 25 and labels for 45 s and 180 s.
     */
    private void updateProgress(int position, int duration) {
        if (position != -1 && duration != -1) {
            // 进度条
            int mProgress = (int) (position * 100.0f / duration);
            if (mProgress < 0) {
                mProgress = 0;
            } else if (mProgress > 100) {
                mProgress = 100;
            }
            seekBar.setProgress(mProgress);

            int secondPlayed = position / 1000;
            int totalPlayed = duration / 1000;
            playedDurationView.setText(TimeFormatter.formatDuration(secondPlayed));
            totalDurationView.setText(TimeFormatter.formatDuration(totalPlayed));

        } else {
            seekBar.setProgress(0);
            // The buffer bar is cleared only in this unknown-state branch; in the normal branch
            // onChapterBuffering sets it.
            seekBar.setSecondaryProgress(0);
            playedDurationView.setText("00:00");
            totalDurationView.setText("00:00");
        }
    }

    private void refreshPlayerUi() {
        // Repaints everything that depends on the player model: the cover, whether previous and
        // next are enabled, and progress. Each button's icon is swapped along with its enabled
        // flag, so a disabled button also looks disabled.
        PlayModel model = MusicPlayer.getPlayModel();
        // 加载封面
        if (model != null && !TextUtils.isEmpty(model.coverUrl)) {
            loadCover(model.coverUrl);
        } else {
            coverView.setImageDrawable(getResources().getDrawable(R.drawable.nc_place_holder_album));
        }

        boolean hasNextTrack = MusicPlayer.hasNext();
        boolean hasPreviousTrack = MusicPlayer.hasPrevious();
        nextButton.setEnabled(hasNextTrack);
        previousButton.setEnabled(hasPreviousTrack);

        if (!hasNextTrack) {
            nextButton.setImageDrawable(getResources().getDrawable(R.drawable.nc_player_next_unable_icon));
        } else {
            nextButton.setImageDrawable(getResources().getDrawable(R.drawable.nc_player_next_icon));
        }

        if (!hasPreviousTrack) {
            previousButton.setImageDrawable(getResources().getDrawable(R.drawable.nc_player_previous_unable_icon));
        } else {
            previousButton.setImageDrawable(getResources().getDrawable(R.drawable.nc_player_previous_icon));
        }

        int position = MusicPlayer.getPosition();
        int duration = MusicPlayer.getDuration();
        // 更新进度
        updateProgress(position, duration);
    }

    /**
     * 切换播放/暂停
     */
    private void togglePlay(View playButton) {
        // Pausing needs no checks. Starting needs canPlay, and then either a buy status of 1 or a
        // current track marked as trial; otherwise only a toast is shown.
        if (MusicPlayer.isPlaying()) {// 是否正在播放
            MusicPlayer.pause();
        } else {
            if (canPlay()) {
                MusicTrack nextTrack = MusicPlayer.getCurrentTrack();
                if (MusicPlayer.getBuyStatus() == 1 || (nextTrack != null && nextTrack.mIsTrail == 1)) {
                    MusicPlayer.play();
                    // Makes the next onChapterStarted callback skip refreshOfflineState once.
                    refreshStatusOnStart = false;
                } else {
                    Toast.makeText(PlayerActivity.this, R.string.nc_tips_audio_didnot_buy, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * 更新标题
     */
    public void refreshTitle() {
        MusicTrack track = MusicPlayer.getCurrentTrack();
        // A missing track or an empty name falls back to a fixed placeholder title.
        String trackName = track != null && !TextUtils.isEmpty(track.mTrackName) ? track.mTrackName : "暂无标题";
        titleView.setText(trackName);
    }

    /**
     * 显示播放队列
     */
    private void showPlayQueue() {
        // A new queue fragment is created on every tap, and the activity hands itself to it before
        // showing it.
        PlayQueueFragment dialogFragment = new PlayQueueFragment();
        dialogFragment.setFragmentActivity(this);
        dialogFragment.show(getSupportFragmentManager(), "playqueueframent");
    }

    private void loadCover(String newUrl) {
        // A repeat of the URL already stored is skipped. coverUrl starts empty, so the first call
        // always loads, and because coverUrl changes before the task finishes, a repeat during
        // loading is skipped too.
        if (!TextUtils.isEmpty(coverUrl) && TextUtils.equals(coverUrl, newUrl)) {
            return;
        }

        coverUrl = newUrl;
        if (coverLoadTask != null) {
            coverLoadTask.cancel(true);
            coverLoadTask = null;
        }

        coverLoadTask = new BlurTask(this, coverUrl, 20, 300, 300) {
            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // Calls super.onPostExecute first, then applies the result only if the task was
                // not cancelled, the screen is alive and the bitmap is usable. The task's result
                // goes to the back cover and the task's getBitmap() to the round cover.
                applyBitmap(bitmap);
            }

            protected void applyBitmap(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                if (!isCancelled() && isAlive
                        && bitmap != null && !bitmap.isRecycled()) {
                    backCoverView.setImageBitmap(bitmap);
                    coverView.setImageBitmap(getBitmap());
                }
            }
        };
        coverLoadTask.execute();
    }

    /**
     * 离线音频
     */
    private void startOffline(final View view) {
        // The choice depends on the connection. On Wi-Fi the download starts at once. On mobile
        // data the user must confirm first. With no connection only a failure toast is shown.
        if (NetworkUtils2.isWifiConnected(this)) {
            downloadCurrent(view);
            ToastUtil.makeToast(this, "已加入离线列表").show();
        } else if (NetworkUtils2.isMobileConnected(this)) {
            confirmOffline(view);
        } else {
            ToastUtil.makeToast(this, new String[]{"离线失败", "网络不给力"}).show();
        }
    }

    private void confirmOffline(final View anchor) {
        new ConfirmDialog.Builder(this)
                .setTitle("使用移动数据进行离线？")
                .setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Disabling the tapped view first blocks a second tap while the download
                        // is being queued.
                        anchor.setEnabled(false);
                        downloadCurrent(anchor);
                        ToastUtil.makeToast(anchor.getContext(), "已加入离线列表").show();
                    }
                })
                .create().show();
    }

    private void downloadCurrent(View view) {
        // Builds two records for the current chapter from the same values: a FileInfo for the
        // download proxy and a FileEntity for the database. Both carry the same chapter id, path,
        // timestamps and waiting state. With no current track nothing happens.
        MusicTrack track = MusicPlayer.getCurrentTrack();
        if (track == null) {
            return;
        }
        FileDownloadProxy.FileInfo fileInfo = new FileDownloadProxy.FileInfo();
        // The id comes from EntityUtil.getChapterUniId(courseId, mId). It is the same key
        // refreshOfflineState looks up in the waiting queue.
        fileInfo.setId(EntityUtil.getChapterUniId(track.courseId, track.mId));
        fileInfo.setUid(EntityUtil.getUid());
        fileInfo.setName(track.mTrackName);
        fileInfo.setUrl(track.mPlayUrl);

        String saveFilePath = StorageUtil.getOfflineFilePath(fileInfo.getUid(), fileInfo.getId(), fileInfo.getUrl());
        fileInfo.setSavePath(saveFilePath);
        fileInfo.setCreateTime(String.valueOf(System.currentTimeMillis()));
        fileInfo.setUpdateTime(String.valueOf(System.currentTimeMillis()));
        fileInfo.setState(DaoHelper.FILE_STATUS_DOWNLOADING_WAIT);

        final FileEntity entity = new FileEntity();
        entity.setChapterUniId(EntityUtil.getChapterUniId(track.courseId, track.mId));
        entity.setUid(EntityUtil.getUid());
        entity.setName(track.mTrackName);
        entity.setUrl(track.mPlayUrl);
        entity.setPath(saveFilePath);
        entity.setCreateTime(fileInfo.getCreateTime());
        entity.setUpdateTime(fileInfo.getUpdateTime());
        entity.setState(DaoHelper.FILE_STATUS_DOWNLOADING_WAIT);
        // The database write runs on its own thread and clears the DAO session afterwards. The
        // proxy download below is started at once and does not wait for that write.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DaoHelper.insertOrUpdateFile(entity);
                DaoHelper.clearDaoSession();
            }
        }).start();

        FileDownloadProxy.startDownload(fileInfo);
        // The button switches to waiting straight away; later proxy callbacks move it on through
        // updateStatusForCourse.
        updateOfflineStatus(TrackStatus.DOWNLOAD_WAIT, -1L);
    }

    private void resumeDownload(View view) {
        // Resuming queues the whole download again through the same path as a fresh start.
        downloadCurrent(view);
    }

    /**
     * 刷新离线状态
     */
    private void refreshOfflineState() {
        // Maps the track's stored file state to a button state. Downloaded becomes DOWNLOAD_OK.
        // Any of the four in-progress states becomes DOWNLOAD_PAUSE, unless the chapter is in the
        // proxy's waiting list, which makes it DOWNLOAD_WAIT. Anything else is DEFAULT. With no
        // current track the old state is left as it is.
        MusicTrack track = MusicPlayer.getCurrentTrack();
        if (track == null) {
            return;
        }
        TrackStatus newState = TrackStatus.DEFAULT;
        // 文件本地状态
        switch (track.fileState) {
            case DaoHelper.FILE_STATUS_DOWNLOADED:
                newState = TrackStatus.DOWNLOAD_OK;
                break;
            case DaoHelper.FILE_STATUS_DOWNLOADING:
            case DaoHelper.FILE_STATUS_DOWNLOADING_PAUSE:
            case DaoHelper.FILE_STATUS_DOWNLOADING_WAIT:
            case DaoHelper.FILE_STATUS_DOWNLOADING_GOING:
                newState = TrackStatus.DOWNLOAD_PAUSE;

                // 如果正在队列中，则显示正在等待
                Map<String, Boolean> downloaded = getDownloadingIds();
                String chapterId = EntityUtil.getChapterUniId(track.courseId, track.mId);
                if (downloaded.containsKey(chapterId)) {
                    newState = TrackStatus.DOWNLOAD_WAIT;
                }
                break;
        }
        updateOfflineStatus(newState, -1L);
    }

    private void updateOfflineStatus(TrackStatus newState, long progress) {
        // The view is disabled up front and re-enabled only in the states where a tap means
        // something: DOWNLOAD_PAUSE, which resumes, and the default branch, which starts a
        // download. UNCHECKED and CHECKED also land in the default branch.
        this.trackStatus = newState;
        offlineView.setEnabled(false);
        switch (newState) {
            case DOWNLOAD_PAUSE:
                offlineImageView.setCompoundDrawablesWithIntrinsicBounds
                        (getResources().getDrawable(R.drawable.icon_download_pause_small), null, null, null);
                offlineImageView.setText("已暂停");
                offlineView.setEnabled(true);
                break;
            case DOWNLOAD_WAIT:
                offlineImageView.setCompoundDrawablesWithIntrinsicBounds
                        (getResources().getDrawable(R.drawable.icon_download_wait_white), null, null, null);
                offlineImageView.setText("待离线");
                break;
            case DOWNLOAD_PROGRESS:
                offlineImageView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                // Only a positive value is shown as a number. The -1 passed by refreshOfflineState
                // and downloadCurrent shows as 0%, and 37 shows as 37%.
                String progressStr = (progress > 0) ? String.valueOf(progress) + "%" : "0%";
                offlineImageView.setText(progressStr);
                break;
            case DOWNLOAD_OK:
                offlineImageView.setCompoundDrawablesWithIntrinsicBounds
                        (getResources().getDrawable(R.drawable.icon_download_ok_white), null, null, null);
                offlineImageView.setText("已离线");
                break;
            default:
                offlineImageView.setCompoundDrawablesWithIntrinsicBounds
                        (getResources().getDrawable(R.drawable.icon_offline_download_white), null, null, null);
                offlineImageView.setText("离线");
                offlineView.setEnabled(true);
                break;
        }
    }

    public void refreshAll() {
        // Full repaint used once from onCreate: player UI, play icon from the live playing flag,
        // title, then offline state.
        refreshPlayerUi();
        updatePlayButton(MusicPlayer.isPlaying());
        refreshTitle();
        refreshOfflineState();
    }

    // 正在下载的章节id
    public Map<String, Boolean> getDownloadingIds() {
        // Used as a set of chapter ids from the proxy's waiting list; every value is true and only
        // containsKey is read.
        Map<String, Boolean> downloaded = new HashMap<>();
        List<FileDownloadProxy.FileInfo> list = FileDownloadProxy.getWaitingDownloads();
        for (int i = 0; i < list.size(); i++) {
            FileDownloadProxy.FileInfo info = list.get(i);
            downloaded.put(info.getId(), true);
        }
        return downloaded;
    }

    private void registerPlaybackListener() {
        // Reuses the existing listener instance, but addListener is still called on every
        // invocation.
        if (playbackListener == null) {
            playbackListener = new PlaybackStateListener();
        }
        MusicPlayer.addListener(playbackListener);
    }

    private void unregisterPlaybackListener() {
        if (playbackListener != null) {
            MusicPlayer.removeListener(playbackListener);
            playbackListener = null;
        }
    }

    void updateStatusForCourse(String chapterId, TrackStatus state, long progress) {
        // Drops events with an empty id and events for any chapter other than the one now playing.
        // The comparison key is built from the player's playlist id and current track id. For
        // example, a progress event for chapter X while chapter Y plays leaves the button
        // unchanged.
        if (TextUtils.isEmpty(chapterId)) {
            return;
        }
        String chapterUniId = EntityUtil.getChapterUniId(MusicPlayer.getPlayingPlaylistId(),
                MusicPlayer.getCurrentTrackId());
        if (!chapterId.equals(chapterUniId)) {
            return;
        }
        updateOfflineStatus(state, progress);
    }

    private void onDownloadWaiting(FileDownloadProxy.FileInfo info) {
    }

    // 下载进度
    private void onDownloadProgress(FileDownloadProxy.FileInfo info, long progress) {
        updateStatusForCourse(info.getId(), TrackStatus.DOWNLOAD_PROGRESS, progress);
    }

    private void onDownloadFinished(FileDownloadProxy.FileInfo info) {
        // DOWNLOAD_OK ignores the progress value and shows a fixed label.
        updateStatusForCourse(info.getId(), TrackStatus.DOWNLOAD_OK, info.getProgress());
    }

    private void onDownloadPaused(FileDownloadProxy.FileInfo info) {
        updateStatusForCourse(info.getId(), TrackStatus.DOWNLOAD_PAUSE, info.getProgress());
    }

    private void onDownloadFailed(FileDownloadProxy.FileInfo info) {
        // A failure is shown as paused, so the next tap on the offline view goes through
        // resumeDownload and retries.
        updateStatusForCourse(info.getId(), TrackStatus.DOWNLOAD_PAUSE, info.getProgress());
    }

    private void registerFileListener() {
        // A new listener is made on each call; onDestroy removes the instance held in the field.
        fileListener = new OfflineDownloadListener(this);
        FileDownloadProxy.addListener(fileListener);
    }

    private void unregisterFileListener() {
        FileDownloadProxy.removeListener(fileListener);
    }

    /**
     * Static with a weak reference, so the download proxy's listener list does not hold the
     * activity strongly. Each callback returns early if the activity is gone and otherwise posts
     * the matching activity method to the UI thread.
     */
    static class OfflineDownloadListener implements FileDownloadProxy.FileDownloadListener {
        private WeakReference<PlayerActivity> activityRef;

        public OfflineDownloadListener(PlayerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onFileDownloadStarted(final FileDownloadProxy.FileInfo info) {
            if (activityRef.get() == null) {
                return;
            }
            activityRef.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activityRef.get().onDownloadWaiting(info);
                }
            });
        }

        @Override
        public void onCancel(FileDownloadProxy.FileInfo info) {

        }

        @Override
        public void onProgress(final FileDownloadProxy.FileInfo info, long total,
                               long finished, final long progress) {
            if (activityRef.get() == null) {
                return;
            }
            activityRef.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activityRef.get().onDownloadProgress(info, progress);
                }
            });

        }

        @Override
        public void onFileDownloadCompleted(final FileDownloadProxy.FileInfo info) {
            if (activityRef.get() == null) {
                return;
            }
            activityRef.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activityRef.get().onDownloadFinished(info);
                }
            });
        }

        @Override
        public void onFileDownloadStopped(final FileDownloadProxy.FileInfo info) {
            if (activityRef.get() == null) {
                return;
            }
            activityRef.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activityRef.get().onDownloadPaused(info);
                }
            });
        }

        @Override
        public void onFileDownloadFailed(final FileDownloadProxy.FileInfo info, Throwable e) {
            if (activityRef.get() == null) {
                return;
            }
            activityRef.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activityRef.get().onDownloadFailed(info);
                }
            });
        }
    }

    /**
     * seekbar
     */
    class SeekProgressListener implements SeekBar.OnSeekBarChangeListener {
        /**
         * Holds the last progress value from 0 to 100 chosen by the user's finger, or -1 when
         * nothing is waiting to be applied.
         */
        private int pendingProgress = 0;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only drags update the pending value and preview the time label. Programmatic changes
            // from updateProgress clear it instead, so player updates never trigger a seek.
            if (fromUser) {
                // 手动调整进度才执行
                pendingProgress = progress;
                float ratio = pendingProgress / 100.0f;
                int duration = MusicPlayer.getDuration();
                // Maps the 0..100 bar to time: progress 40 and a getDuration value of 200000 give
                // 80000, shown as 80 s.
                int startTime = (int) (ratio * duration);
                // Previews the target time in the played label while dragging; the actual seek
                // waits for the finger to lift.
                if (startTime <= duration) {
                    playedDurationView.setText(TimeFormatter.formatDuration(startTime / 1000));
                }
            } else {
                pendingProgress = -1;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isSeeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // On release, a pending value starts playback if it was paused and seeks to the same
            // millisecond mapping used for the preview. Clearing isSeeking afterwards lets
            // onChapterProgress drive the bar again.
            if (pendingProgress >= 0) {
                if (!MusicPlayer.isPlaying()) {
                    MusicPlayer.play();
                }
                float ratio = pendingProgress / 100.0f;
                int duration = MusicPlayer.getDuration();
                int startTime = (int) (ratio * duration);
                MusicPlayer.seekTo(startTime);
                pendingProgress = -1;
            }
            isSeeking = false;
        }
    }

    /**
     * Each player callback posts its view work through runOnUiThread before touching views or
     * calling the activity's refresh methods.
     */
    class PlaybackStateListener extends EmptyPlayerListener {
        @Override
        public void onLoadingChanged(final boolean isBuffering) {
            super.onLoadingChanged(isBuffering);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    seekBar.setLoading(isBuffering);
                }
            });
        }

        @Override
        public void onChapterPaused(String chapterId) {
            super.onChapterPaused(chapterId);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updatePlayButton(false);
                }
            });
        }

        @Override
        public void onChapterStarted(String chapterId) {
            super.onChapterStarted(chapterId);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A started chapter may be a different track, so the cover, the previous and
                    // next buttons, the progress, the play icon and the title are all refreshed.
                    refreshPlayerUi();
                    updatePlayButton(true);
                    refreshTitle();

                    // refreshStatusOnStart works as a one-shot flag. When it is false, exactly one
                    // offline-state refresh is skipped and the flag returns to true. It is set to
                    // false in togglePlay and back to true by a play failure.
                    if (refreshStatusOnStart) {
                        refreshOfflineState();
                    } else {
                        refreshStatusOnStart = true;
                    }
                }
            });
        }

        @Override
        public void onChapterBuffering(String chapterId, final int percent) {
            super.onChapterBuffering(chapterId, percent);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The buffering percent goes straight into the secondary bar, which uses the
                    // same 0..100 range as the main progress.
                    seekBar.setSecondaryProgress(percent);
                }
            });
        }

        @Override
        public void onChapterProgress(String chapterId, final int played, final int total) {
            super.onChapterProgress(chapterId, played, total);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // While the user is dragging, player progress is dropped so it does not
                    // override the finger position or the preview label.
                    if (!isSeeking) {
                        updateProgress(played, total);
                    }
                }
            });
        }

        @Override
        public void onChapterFailed(String currentChapterId, String chapterId,
                                    int what, int extra) {
            super.onChapterFailed(currentChapterId, chapterId, what, extra);
            // A failed start resets the one-shot flag, so the next successful start refreshes the
            // offline state again.
            refreshStatusOnStart = true;
        }
    }

    /**
     * 音频状态
     */
    enum TrackStatus {
        /**
         * Each constant carries an int code from -1 to 5. The button states produced here are
         * DEFAULT, DOWNLOAD_OK, DOWNLOAD_PAUSE, DOWNLOAD_WAIT and DOWNLOAD_PROGRESS.
         */
        DEFAULT(-1),
        UNCHECKED(0),
        CHECKED(1),
        DOWNLOAD_OK(2),
        DOWNLOAD_PAUSE(3),
        DOWNLOAD_WAIT(4),
        DOWNLOAD_PROGRESS(5);

        private int value;

        TrackStatus(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }
    }
}

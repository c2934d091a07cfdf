/*
 * Shows the play queue as a bottom dialog that is 65% of the screen high. Each row shows a track's
 * play state, its trial or lock tag, the percent already played and its download state. The user
 * can switch tracks, open batch offline download, or buy or subscribe to the course. One ListModel
 * is shared with PlayQueueAdapter. refreshBuyPanel reloads it from MusicPlayer, and
 * updateTrackList merges in running and waiting downloads from FileDownloadProxy. Two listeners,
 * added in onCreateView and removed in onDismiss, hold the fragment weakly and move player and
 * download events onto the UI thread. There they update one row by chapter id or redraw the whole
 * list.
 */
package com.zenretec.capsule.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenronex.ikk.R;
import com.zenronex.ikk.utils.NetworkUtils2;
import com.zenretec.capsule.api.ApiClient;
import com.zenretec.capsule.api.ApiConstants;
import com.zenretec.capsule.api.XKApiResponse;
import com.zenretec.capsule.base.H5V2Activity;
import com.zenretec.capsule.base.XkBaseActivity;
import com.zenretec.capsule.base.XkLoginHelper;
import com.zenretec.capsule.common.ListModel;
import com.zenretec.capsule.common.MembershipManager;
import com.zenretec.capsule.common.PlayController;
import com.zenretec.capsule.common.TimeFormatter;
import com.zenretec.capsule.common.Timestamps;
import com.zenretec.capsule.db.DaoHelper;
import com.zenretec.capsule.db.EntityUtil;
import com.zenretec.capsule.db.entity.FileEntity;
import com.zenretec.capsule.download.FileDownloadProxy;
import com.zenretec.capsule.util.ToastUtil;
import com.zenretec.capsule.player.db.entity.PlayModel;
import com.zenretec.capsule.player.service.EmptyPlayerListener;
import com.zenretec.capsule.player.service.MusicPlayer;
import com.zenretec.capsule.player.service.MusicTrack;
import com.zenretec.capsule.stat2.StatFacade;
import com.zenretec.capsule.widget.DownloadStatusIconSmall2;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PlayQueueFragment extends AttachDialogFragment
        implements View.OnClickListener {

    private static final String TAG = "PlayQueueFragment";

    /**
     * Set in onAttach and cleared in onDetach, so onStart, bindViews and showBatchOffline use it
     * only while the fragment is attached.
     */
    private Context context;

    private TextView titleView;

    private TextView closeView;
    private TextView batchOfflineView;

    private RecyclerView recyclerView;

    private View topDivider;

    private @Nullable
    View buyPanel;
    private @Nullable
    TextView buyTextView;
    private @Nullable
    TextView buyButton;
    /**
     * Filled in only by the not-bought branch of refreshBuyPanel. playAt shows it as a toast when
     * a locked track is tapped; while it is null or empty, such a tap does nothing visible.
     */
    @Nullable
    String buyTip;
    /**
     * refreshBuyPanel first resets this to an empty string and then every branch sets it again, so
     * it is null only for a member when memberDiscount is 0.
     */
    @Nullable
    String buyUrl; // null表示订阅课程，非NULL表示t跳转url
    /**
     * Keeps the value from the last branch that set it, because the member subscribe branch does
     * not touch it. onBuyClick falls back to a fixed title when it is empty.
     */
    @Nullable
    String actionTitle; // 可选的actionBar名称

    /**
     * Created in bindViews over playList. The listeners and updateTrackList use it afterwards.
     */
    private PlayQueueAdapter adapter;

    private PlayStateListener playStateListener;
    private QueueDownloadListener downloadListener;

    /**
     * The adapter holds this same list object. setList in updateTrackList replaces its content,
     * and the rows change on the next notify.
     */
    private ListModel<MusicTrack> playList;
    /**
     * No lifecycle callback here sets this; setFragmentActivity must be called before the batch
     * offline button is tapped.
     */
    private FragmentActivity fragmentActivity;

    public PlayQueueFragment() {
        // Created here so that bindViews always hands the adapter a non-null list, even before any
        // playlist is loaded.
        this.playList = new ListModel<>();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the dialog is built. STYLE_NO_FRAME drops the default dialog frame so
        // the custom style and the layout fill the window.
        setStyle(STYLE_NO_FRAME, R.style.CustomDatePickerDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window exists by onStart, so size changes made here take effect. Example: on
        // a screen 1920 px high the sheet becomes (int) (1920 * 0.65) = 1248 px high and spans the
        // full width.
        Window w = getDialog().getWindow();
        if (w != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int height = (int) (metrics.heightPixels * 0.65);
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = height;
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            w.setAttributes(lp);
        }
        // A tap outside dismisses the dialog, and onDismiss then removes both listeners.
        getDialog().setCanceledOnTouchOutside(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // requestFeature has to come before any content is added to the window, so it is
            // called here, before the DialogFragment sets its content view.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.xk_fragment_play_queue, container);
        bindViews(v);

        // Both listeners are added on every view creation and removed only in onDismiss.
        registerPlayListener();
        registerDownloadListener();

        return v;
    }


    /**
     * Binds the views and routes the close, batch offline and buy clicks to onClick. It builds the
     * adapter over playList and sends item taps to playAt with the tapped adapter position.
     */
    private void bindViews(View root) {
        titleView = (TextView) root.findViewById(R.id.xk_fragment_play_queue_title);
        closeView = (TextView) root.findViewById(R.id.xk_fragment_play_queue_close);
        batchOfflineView = (TextView) root.findViewById(R.id.xk_fragment_play_queue_batch_offline);
        recyclerView = (RecyclerView) root.findViewById(R.id.xk_fragment_play_queue_list_view);
        buyPanel = root.findViewById(R.id.xk_fragment_play_queue_buy_panel);
        buyTextView = (TextView) root.findViewById(R.id.xk_fragment_play_queue_buy_text);
        buyButton = (TextView) root.findViewById(R.id.xk_fragment_play_queue_buy_btn);
        topDivider = root.findViewById(R.id.xk_fragment_play_queue_top_divider);

        closeView.setOnClickListener(this);
        batchOfflineView.setOnClickListener(this);
        buyButton.setOnClickListener(this);

        adapter = new PlayQueueAdapter(playList);
        recyclerView.setAdapter(adapter);
        // The layout manager uses the context stored in onAttach, so this must run while attached.
        recyclerView.setLayoutManager(new LinearLayoutManager(this.context));

        adapter.setItemClickListener(new PlayQueueAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                playAt(position);
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the buy panel and the track list on every resume. A purchase, login or download
        // change made while the dialog was hidden shows up when it comes back.
        refreshBuyPanel();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // onBuyClick also calls onDismiss(null) directly, which runs this same cleanup.
        unregisterPlayListener();
        unregisterDownloadListener();
    }

    @Override
    public void onClick(View v) {
        // Compares views by identity against the fields set in bindViews.
        if (v == closeView) {
            try {
                // dismiss commits a fragment transaction, which can throw once the state has been
                // saved; the catch keeps the close tap from crashing.
                dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v == batchOfflineView) {
            showBatchOffline();
            // The stat event is sent even when the no-network toast is shown instead of the
            // dialog.
            StatFacade.sendActEvent("playerCategory", 1027);
        } else if (v == buyButton) {
            onBuyClick();
        }
    }

    private void showBatchOffline() {
        boolean isNetworkAvailable = NetworkUtils2.isNetworkAvailable(context);
        if (!isNetworkAvailable) {
            ToastUtil.makeToast(context, "无网络").show();
        } else {
            BatchOfflineFragment batchOfflineFragment = new BatchOfflineFragment();
            Bundle bundle = new Bundle();
            // The child dialog gets the id of the playlist that MusicPlayer is currently playing,
            // passed as its courseId argument.
            bundle.putString("courseId", MusicPlayer.getPlayingPlaylistId());
            batchOfflineFragment.setArguments(bundle);
            // Shown through the activity given by setFragmentActivity, not through this fragment's
            // own manager.
            batchOfflineFragment.show(fragmentActivity.getSupportFragmentManager(), "batch_offline_fragment");
        }
    }

    private void onBuyClick() {
        // Order of checks: a logged-out user is sent to SMS login. A logged-in user also needs a
        // play model with a non-empty playlist id. Then a null buyUrl subscribes in place, and any
        // other buyUrl opens the web order or VIP page.
        if (getActivity() == null) return;
        if (XkLoginHelper.isLoggedIn()) {
            PlayModel model = MusicPlayer.getPlayModel();
            if (model == null) return;
            String courseId = model.getPlaylistId();
            if (TextUtils.isEmpty(courseId)) return;

            if (buyUrl == null) {
                subscribeCourse(courseId);
            } else {
                // Falls back to a fixed page title when refreshBuyPanel left actionTitle empty.
                H5V2Activity.start(getActivity(), buyUrl, TextUtils.isEmpty(actionTitle) ? "示例课堂" : actionTitle);
                // Unregisters both listeners before leaving for the web page.
                onDismiss(null);
            }
        } else {
            XkLoginHelper.loginWithSms();
            // The same cleanup runs after the login flow is started.
            onDismiss(null);
        }
    }

    public void playAt(int position) {
        // A position with no track (out of range) skips the purchase check and goes straight to
        // the MusicPlayer calls below.
        if (adapter != null) {
            MusicTrack track = adapter.getTrack(position);
            if (track != null) {
                PlayModel playModel = MusicPlayer.getPlayModel();
                // Refuses a non-trial track while the course is not bought. Example: mIsTrail 0
                // and isBuy 0 shows buyTip and returns; mIsTrail 1 plays. With no play model the
                // check is skipped.
                if (track.mIsTrail != 1 && playModel != null &&
                        playModel.isBuy != 1) {
                    if (!TextUtils.isEmpty(buyTip))
                        Toast.makeText(getContext(), buyTip, Toast.LENGTH_LONG).show();
                    return;
                }

            }
            // 点击当前课程时切换播放状态，否则播放所点的课程
            if (position == MusicPlayer.getCurrentIndex()) {
                if (MusicPlayer.isPlaying()) {
                    MusicPlayer.pause();
                } else {
                    MusicPlayer.play();
                }
            } else {
                MusicPlayer.playTrackAt(position, true);
            }
        }
    }

    public void setFragmentActivity(FragmentActivity activity) {
        this.fragmentActivity = activity;
    }

    //显示卡片式购买
    private void refreshBuyPanel() {
        // Without a play model the method returns early, so the track list is not refreshed
        // either.
        PlayModel model = MusicPlayer.getPlayModel();
        if (model == null) return;

        // Read once and used both to show batch offline for bought members and to choose the
        // member pricing texts.
        final boolean isMember = MembershipManager.getInstance().isVip(getContext());
        // Three outcomes: a locally loaded model hides buying and batch offline; a bought model
        // shows batch offline; anything else shows the buy panel. Example: isBuy 1 with tradeType
        // 3 and no membership falls through to the buy panel.
        if (model.isLoadFromLocal()) {
            buyPanel.setVisibility(View.GONE);
            batchOfflineView.setVisibility(View.GONE);
            topDivider.setVisibility(View.VISIBLE);
        } else if (model.isBuy == 1 && (model.tradeType != 3 || isMember)) {
            buyPanel.setVisibility(View.GONE);
            batchOfflineView.setVisibility(View.VISIBLE);
            topDivider.setVisibility(View.VISIBLE);
        } else {
            String buyButtonText;
            boolean isVideoCourse = model.presentationType == 3;
            final String courseId = model.getPlaylistId();

            // Resets the value from the last call so a stale URL cannot survive; only the member
            // branch with discount 0 sets it to null.
            buyUrl = "";
            if (isMember) {
                // For members, memberDiscount 0 means subscribing in place, 100 means buying at
                // full price, and any other value shows a discount text.
                if (model.memberDiscount == 0) {
                    buyTip = "订阅课程后可解锁所有课程";
                    buyUrl = null;      // 订阅课程
                    buyButtonText = "订阅课程";
                } else if (model.memberDiscount == 100) {
                    buyTip = "购买后可收听全部课程";
                    buyUrl = String.format(ApiConstants.COURSE_ORDER_URL, courseId);
                    actionTitle = "订单详情";
                    buyButtonText = "立即购买";
                } else {
                    // The discount is shown in tenths. Example: memberDiscount 85 gives 85 / 10f =
                    // 8.5, formatted as "会员8.5折".
                    buyTip = String.format(Locale.CHINA, "会员%.1f折，购买后可收听全部课程", model.memberDiscount / 10f);
                    buyUrl = String.format(ApiConstants.COURSE_ORDER_URL, courseId);
                    actionTitle = "订单详情";
                    buyButtonText = "立即购买";
                }
            } else {
                // For non-members, discount 0 sends the user to the VIP page with open or renew
                // wording, picked by isNoInfo; any other discount sends them to the course order
                // page.
                if (model.memberDiscount == 0) {
                    if (MembershipManager.getInstance().isNoInfo()) {
                        // isVideoCourse only picks the verb character in the tip text.
                        buyTip = String.format("免费试%s中，开通VIP收听该课程", isVideoCourse ? "看" : "听");
                        buyButtonText = "开通会员";
                    } else {
                        buyTip = String.format("免费试%s中，续费VIP收听该课程", isVideoCourse ? "看" : "听");
                        buyButtonText = "续费会员";
                    }
                    // Adds a from query parameter to the VIP page URL.
                    buyUrl = String.format("%s?from=na_catalog", ApiConstants.VIP_MEMBER_URL);
                    actionTitle = "VIP会员";
                } else {
                    buyTip = String.format("免费试%s中，购买后可收听全部课程", isVideoCourse ? "看" : "听");
                    buyUrl = String.format(ApiConstants.COURSE_ORDER_URL, courseId);
                    actionTitle = "订单详情";
                    buyButtonText = "立即购买";
                }
            }
            buyTextView.setText(buyTip);
            buyButton.setText(buyButtonText);
            buyPanel.setVisibility(View.VISIBLE);

            // While the buy panel is visible, batch offline and the top divider are hidden.
            batchOfflineView.setVisibility(View.GONE);
            topDivider.setVisibility(View.GONE);
        }
        // Every branch ends here, so each panel refresh also reloads the rows and their download
        // states.
        updateTrackList(MusicPlayer.getPlaylist());
    }


    /**
     * Replaces the list content and then sets each row's download status from fileState. The
     * downloaded state gives OK. States above DOWNLOADING up to DOWNLOADING_GOING give waiting if
     * queued, progress if running, and paused otherwise. For any other state, only a running
     * download sets progress; otherwise the status is not touched.
     */
    private void updateTrackList(List<MusicTrack> tracks) {
        playList.setList(tracks);

        // Both maps are built once per refresh so each row needs only key lookups.
        Map<String, FileDownloadProxy.FileInfo> procFiles = getProgressFiles();
        Map<String, Boolean> waitingFiles = getWaitingFiles();

        for (int i = 0; i < playList.getCount(); ++i) {
            ListModel.Item<MusicTrack> item = playList.get(i);
            if(item.value.fileState == DaoHelper.FILE_STATUS_DOWNLOADED){
                item.status = ListModel.Status.DOWNLOAD_OK;
            } else if(item.value.fileState > DaoHelper.FILE_STATUS_DOWNLOADING && item.value.fileState <= DaoHelper.FILE_STATUS_DOWNLOADING_GOING){
                // The key joins course id and track id; it is matched against FileInfo ids from
                // FileDownloadProxy.
                String chapterId = EntityUtil.getChapterUniId(item.value.courseId, item.value.mId);
                // The waiting map is checked first, so an id found in both maps is shown as
                // waiting.
                if(waitingFiles.containsKey(chapterId)) {
                    item.status = ListModel.Status.DOWNLOAD_WAIT;
                } else if(procFiles.containsKey(chapterId)) {
                    item.status = ListModel.Status.DOWNLOAD_PROGRESS;
                    FileDownloadProxy.FileInfo fi = procFiles.get(chapterId);
                    // The progress is stored as an int tag, which bindItemHolder reads while the
                    // status is DOWNLOAD_PROGRESS.
                    item.tag = Long.valueOf(fi.getProgress()).intValue();
                } else {
                    item.status = ListModel.Status.DOWNLOAD_PAUSE;
                }
            } else{
                String chapterId = EntityUtil.getChapterUniId(item.value.courseId, item.value.mId);
                if (procFiles.containsKey(chapterId)) {
                    item.status = ListModel.Status.DOWNLOAD_PROGRESS;
                    FileDownloadProxy.FileInfo fi = procFiles.get(chapterId);
                    item.tag = Long.valueOf(fi.getProgress()).intValue();
                }
            }
        }
        // A full redraw also makes the adapter's observer rebuild positionById.
        adapter.notifyDataSetChanged();
    }

    /**
     * Maps each running download's id to its FileInfo; when ids repeat, the last one wins.
     */
    public Map<String, FileDownloadProxy.FileInfo> getProgressFiles() {
        Map<String, FileDownloadProxy.FileInfo> procMap = new HashMap<>();
        List<FileDownloadProxy.FileInfo> procFile = FileDownloadProxy.getRunningDownloads();
        for(int i = 0; i < procFile.size(); ++i){
            FileDownloadProxy.FileInfo fi = procFile.get(i);
            procMap.put(fi.getId(), fi);
        }
        return procMap;
    }

    /**
     * Only the keys are used; every value is true.
     */
    public Map<String, Boolean> getWaitingFiles(){
        Map<String, Boolean> waitingMap = new HashMap<>();
        List<FileDownloadProxy.FileInfo> waitingFile = FileDownloadProxy.getWaitingDownloads();
        for(int i = 0; i < waitingFile.size(); ++i){
           waitingMap.put(waitingFile.get(i).getId(), true);
        }
        return waitingMap;
    }

    private void subscribeCourse(final String courseId) {
        // The current track id is taken before the request, so a track change during the fetch
        // does not change which track playback resumes at.
        final String cid = MusicPlayer.getCurrentTrackId();
        ApiClient.getInstance()
                .fetchCourse(courseId)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showSubscribeLoading(disposable);
                    }

                    protected void showSubscribeLoading(Disposable disposable) {
                        if (getActivity() instanceof XkBaseActivity) {
                            ((XkBaseActivity) getActivity()).showLoadingDialog();
                        }
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(Object o) {
                        XKApiResponse resp = (XKApiResponse) o;
                        handleSubscribeResult(resp);
                    }

                    @Override
                    public void onComplete() {
                        // The loading dialog is closed on both completion and error, so it does
                        // not stay open after either outcome.
                        if (getActivity() instanceof XkBaseActivity) {
                            ((XkBaseActivity) getActivity()).dismissLoadingDialog();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getActivity() instanceof XkBaseActivity) {
                            ((XkBaseActivity) getActivity()).dismissLoadingDialog();
                        }
                    }

                    protected void handleSubscribeResult(XKApiResponse resp) {
                        // Records the click time in the shared Timestamps holder before playback
                        // restarts.
                        Timestamps.ClickTime.time = System.currentTimeMillis();
                        Toast.makeText(getContext(), "订阅成功", Toast.LENGTH_SHORT).show();
                        // Restarts playback through PlayController with the subscribed course and
                        // the track id captured before the request.
                        PlayController.getInstance().play(courseId, cid, -1);
                    }
                });
    }

    private void registerPlayListener() {
        // Reuses an existing listener object and always adds it to MusicPlayer.
        if (playStateListener == null) {
            playStateListener = new PlayStateListener(this);
        }
        MusicPlayer.addListener(playStateListener);
    }

    private void unregisterPlayListener() {
        if (playStateListener != null) {
            MusicPlayer.removeListener(playStateListener);
            // Cleared so the next registration builds a fresh listener.
            playStateListener = null;
        }
    }

    /**
     * Download ids are chapter unique ids, but adapter rows are keyed by track mId, so the chapter
     * id is parsed out first.
     */
    private void updateProgress(final FileDownloadProxy.FileInfo fi, long procFileSize) {
        FileEntity file = EntityUtil.convertFileInfoToFileEntity(fi);
        adapter.updateDownloadProgress(EntityUtil.parseChapterIdFromUnid(fi.getId()), file, procFileSize);
    }

    private void markDownloaded(final FileDownloadProxy.FileInfo fi) {
        adapter.updateStatus(EntityUtil.parseChapterIdFromUnid(fi.getId()), ListModel.Status.DOWNLOAD_OK);
    }

    private void markPaused(final FileDownloadProxy.FileInfo fi) {
        adapter.updateStatus(EntityUtil.parseChapterIdFromUnid(fi.getId()), ListModel.Status.DOWNLOAD_PAUSE);
    }

    private void markWaiting(final FileDownloadProxy.FileInfo fi) {
    }

    private void markReset(final FileDownloadProxy.FileInfo fi) {
        // DEFAULT makes bindItemHolder hide the download icon for that row.
        adapter.updateStatus(EntityUtil.parseChapterIdFromUnid(fi.getId()), ListModel.Status.DEFAULT);
    }

    /**
     * A failed download gets the same paused status as a stopped one.
     */
    private void markError(final FileDownloadProxy.FileInfo fi) {
        adapter.updateStatus(EntityUtil.parseChapterIdFromUnid(fi.getId()), ListModel.Status.DOWNLOAD_PAUSE);
    }

    private void registerDownloadListener() {
        // A new listener is built on every call and replaces the field.
        downloadListener = new QueueDownloadListener(this);
        FileDownloadProxy.addListener(downloadListener);
    }

    private void unregisterDownloadListener() {
        FileDownloadProxy.removeListener(downloadListener);
    }

    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////

    static class QueueDownloadListener implements FileDownloadProxy.FileDownloadListener {
        /**
         * Weak, so being in FileDownloadProxy's listener list does not keep a closed fragment
         * alive.
         */
        private @NonNull
        WeakReference<PlayQueueFragment> fragment;

        public QueueDownloadListener(PlayQueueFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void onFileDownloadStarted(final FileDownloadProxy.FileInfo info) {
            // Each callback moves to the UI thread through the host activity and checks again
            // there that the fragment is still resumed. If the activity is gone, the event is
            // dropped.
            if (getHostActivity() != null){
                getHostActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFragmentActive()) {
                            getFragment().markWaiting(info);
                        }
                    }
                });
            }
        }

        @Override
        public void onProgress(final FileDownloadProxy.FileInfo info, long total, long finished, final long progress) {
            if (getHostActivity() != null) {
                getHostActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFragmentActive()) {
                            getFragment().updateProgress(info, progress);
                        }
                    }
                });
            }
        }

        @Override
        public void onFileDownloadCompleted(final FileDownloadProxy.FileInfo info) {
            if (getHostActivity() != null) {
                getHostActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFragmentActive()) {
                            getFragment().markDownloaded(info);
                        }
                    }
                });

            }
        }

        @Override
        public void onFileDownloadStopped(final FileDownloadProxy.FileInfo info) {
            if (getHostActivity() != null) {
                getHostActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFragmentActive()) {
                            getFragment().markPaused(info);
                        }
                    }
                });
            }
        }

        @Override
        public void onCancel(final FileDownloadProxy.FileInfo info) {
            if (getHostActivity() != null) {
                getHostActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFragmentActive()) {
                            getFragment().markReset(info);
                        }
                    }
                });
            }
        }

        @Override
        public void onFileDownloadFailed(final FileDownloadProxy.FileInfo info, Throwable e) {
            if (getHostActivity() != null) {
                getHostActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFragmentActive()) {
                            getFragment().markError(info);
                        }
                    }
                });
            }
        }

        private PlayQueueFragment getFragment() {
            return fragment.get();
        }

        private Activity getHostActivity() {
            // Null when the fragment has been collected or has no activity, which drops the event.
            return fragment.get() != null ? fragment.get().getActivity() : null;
        }

        private boolean isFragmentActive() {
            // Needs isResumed, so events that arrive while paused are dropped; onResume's
            // refreshBuyPanel rebuilds the states from the proxy lists.
            return fragment.get() != null && fragment.get().isResumed();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////

    static class PlayStateListener extends EmptyPlayerListener {
        /**
         * Weak, so MusicPlayer's listener list does not keep the fragment alive.
         */
        private @NonNull
        WeakReference<PlayQueueFragment> fragment;

        PlayStateListener(PlayQueueFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void onChapterPaused(String chapterId) {
            super.onChapterPaused(chapterId);
            // A pause, start or index change only changes which row shows which play icon, so a
            // redraw is enough.
            refreshAdapter();
        }

        @Override
        public void onChapterStarted(String chapterId) {
            super.onChapterStarted(chapterId);
            refreshAdapter();
        }

        @Override
        public void onPlaylistUpdated(List<MusicTrack> list) {
            super.onPlaylistUpdated(list);
            // The list argument is not used here; refreshBuyPanel reads MusicPlayer.getPlaylist
            // again itself.
            refreshPanel();
        }

        @Override
        public void onCurrentIndexChanged(int index) {
            super.onCurrentIndexChanged(index);
            refreshAdapter();
        }

        private void refreshAdapter() {
            // Checked before posting and again inside the runnable, because the fragment can be
            // dismissed before the runnable runs.
            if (fragment.get() == null || fragment.get().getActivity() == null)
                return;

            fragment.get().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Uses isVisible, unlike the download listener, which uses isResumed.
                    if (fragment.get() == null || !fragment.get().isVisible())
                        return;
                    fragment.get().adapter.notifyDataSetChanged();
                }
            });
        }

        private void refreshPanel() {
            if (fragment.get() == null || fragment.get().getActivity() == null)
                return;

            fragment.get().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (fragment.get() == null || !fragment.get().isVisible())
                        return;
                    fragment.get().refreshBuyPanel();
                }
            });
        }
    }

    static class PlayQueueAdapter
            extends RecyclerView.Adapter
            implements View.OnClickListener {
        /**
         * Implemented in bindViews to pass the tapped position to playAt.
         */
        interface ItemClickListener {
            void onItemClick(int position);
        }

        private long lastUpdateTime = System.currentTimeMillis();

        private ListModel<MusicTrack> items;

        /**
         * Maps track mId to row index so download events can find their row. It is rebuilt on
         * every notifyDataSetChanged, and when mIds repeat the last index wins.
         */
        private @Nullable
        Map<String, Integer> positionById;

        private @Nullable
        ItemClickListener itemClickListener;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        PlayQueueAdapter(ListModel<MusicTrack> items) {
            this.items = items;
            this.positionById = new HashMap<>();
            // Built here from the list as it is now, which is empty when bindViews creates the
            // adapter; the observer fills it later.
            for (int i = 0; i < this.items.getCount(); ++i) {
                positionById.put(this.items.get(i).value.mId, i);
            }
            registerDataObserver();
        }

        private void registerDataObserver() {
            // onChanged fires on notifyDataSetChanged but not on notifyItemChanged, so single-row
            // updates leave the map alone.
            registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    positionById.clear();
                    for (int i = 0; i < items.getCount(); ++i) {
                        MusicTrack track = items.get(i).value;
                        positionById.put(track.mId, i);
                    }
                }
            });
        }

        public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.xk_playelist_catalog_layout, parent, false);
            return new ItemViewHolder(view);
        }


        /**
         * Sets the play icon by comparing against MusicPlayer's current index, then the title,
         * duration, divider, tags, played percent and download icon.
         */
        public void bindItemHolder(ItemViewHolder holder, int position) {
            //当前播放的这一条课程
            if (position == MusicPlayer.getCurrentIndex()) {
                //初始化播放状态icon
                int iconResId = MusicPlayer.isPlaying() ? R.drawable.nc_catalog_playing : R.drawable.nc_catalog_playing_pause;
                holder.playIcon.setImageResource(iconResId);
            } else {
                holder.playIcon.setImageResource(R.drawable.nc_catalog_normal);
            }
            // The holder is stored as the tag so onClick can get its position back.
            holder.itemView.setTag(holder);

            holder.itemView.setOnClickListener(this);

            // Not null here, because RecyclerView binds only positions below getItemCount.
            MusicTrack track = getTrack(position);
            //课程名字
            holder.titleView.setText(track.mTrackName);
            //课程总播放时长
            holder.timeView.setText(TimeFormatter.formatDuration(track.mDuration / 1000));
            //课程分隔线
            holder.divider.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
            //课程标签，试听or图标（只有钥匙）
            PlayModel playModel = MusicPlayer.getPlayModel();
            // A bought course hides both tags on every row; otherwise trial rows show the free tag
            // and the rest show the lock.
            if (playModel != null && playModel.isBuy == 1) {
                holder.freeTag.setVisibility(View.GONE);
                holder.lockIcon.setVisibility(View.GONE);
            } else if (track.mIsTrail == 1) {
                holder.freeTag.setVisibility(View.VISIBLE);
                holder.lockIcon.setVisibility(View.GONE);
            } else {
                holder.freeTag.setVisibility(View.GONE);
                holder.lockIcon.setVisibility(View.VISIBLE);
            }

            // Both values are whole seconds. Example: recordPlayPosition 90000 and mDuration
            // 600000 give 90 and 600, so (90 * 100) / 600 = 15, shown as 15%.
            int rawProgress = track.recordPlayPosition / 1000;
            int duration = track.mDuration / 1000;
            if (rawProgress > 0 && duration > 0) {
                int playProgress = (rawProgress * 100) / duration;
                // A saved position past the end would give more than 100, so the value is capped.
                if (playProgress > 100){
                    playProgress = 100; // 进度最多显示100%
                }
                // Integer division can round down to 0, for example 5 s of 600 s gives 500 / 600 =
                // 0; in that case the label is hidden.
                if (playProgress > 0) {
                    holder.durationView.setVisibility(View.VISIBLE);
                    String durationStr = String.format(Locale.CHINA, "已播%d%%", playProgress);
                    holder.durationView.setText(durationStr);
                } else {
                    holder.durationView.setVisibility(View.GONE);
                }
            } else {
                holder.durationView.setVisibility(View.GONE);
            }

            ListModel.Item<MusicTrack> listItem = getListItem(position);
            if (listItem.status == ListModel.Status.DEFAULT) {
                holder.downloadIcon.setVisibility(View.GONE);
            } else {
                holder.downloadIcon.setVisibility(View.VISIBLE);
                // Each known status maps to a fixed setStatus code. Any status not listed here
                // hides the icon.
                if(listItem.status == ListModel.Status.DOWNLOAD_OK){
                    holder.downloadIcon.setStatus(3);
                } else if(listItem.status == ListModel.Status.DOWNLOAD_PAUSE){
                    holder.downloadIcon.setStatus(0);
                } else if(listItem.status == ListModel.Status.DOWNLOAD_WAIT){
                    holder.downloadIcon.setStatus(1);
                } else if(listItem.status == ListModel.Status.DOWNLOAD_PROGRESS){
                    holder.downloadIcon.setStatus(2);
                    // The tag is an Object; updateTrackList and updateDownloadProgress store an
                    // Integer progress in it.
                    if(listItem.tag != null && listItem.tag instanceof Integer){
                        holder.downloadIcon.setProgress((Integer)listItem.tag);
                    }
                } else {
                    holder.downloadIcon.setVisibility(View.GONE);
                }
            }
        }


        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return items != null ? items.getCount() : 0;
        }

        public MusicTrack getTrack(int position) {
            ListModel.Item<MusicTrack> item = getListItem(position);
            return item != null ? item.value : null;
        }

        public ListModel.Item<MusicTrack> getListItem(int position) {
            // Returns null for out-of-range positions, which playAt relies on.
            return (position >= 0 && position < items.getCount()) ?
                    items.get(position) :
                    null;
        }

        public void updateStatus(String unid, ListModel.Status status) {
            // An id with no row is only logged, for example a download from another course.
            if (!positionById.containsKey(unid)) {
                String log = "updateItemStatus failed - not find id = " + (unid == null ? "null" : unid);
                Log.d(TAG, log);
                return;
            }
            int position = positionById.get(unid);
            ListModel.Item<MusicTrack> item = items.get(position);
            item.status = status;
            notifyItemChanged(position);
        }

        /**
         * Copies the file's finished, total, path, update time and state into the track so later
         * binds see them. It stores procFileSize as the progress tag and redraws that one row.
         */
        public void updateDownloadProgress(String unid, FileEntity file, long procFileSize) {
            if(!positionById.containsKey(unid)){
                String log = "updateItemStatus failed - not find id = " + (unid == null ? "null":unid);
                Log.d(TAG, log);
                return;
            }
            int position = positionById.get(unid);
            ListModel.Item<MusicTrack> item = getListItem(position);
            item.status = ListModel.Status.DOWNLOAD_PROGRESS;
            item.value.fileFinished  = file.getFinished();
            item.value.fileTotal     = file.getTotal();
            item.value.filePath      = file.getPath();
            item.value.fileUpdateTime= file.getUpdateTime();
            item.value.fileState     = file.getState();
            item.tag = Long.valueOf(procFileSize).intValue();
            notifyItemChanged(position);
        }


        @Override
        public void onClick(View v) {
            ItemViewHolder holder = (ItemViewHolder) v.getTag();
            // Uses the position at click time, not at bind time, so a row that has moved since
            // binding still reports where it is now.
            int position = holder.getAdapterPosition();
            if (v == holder.itemView && itemClickListener != null) {
                itemClickListener.onItemClick(position);
            }
        }

        public void setItemClickListener(@Nullable ItemClickListener listener) {
            this.itemClickListener = listener;
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            /**
             * This field holds the same view as ViewHolder's own itemView, set in the constructor.
             */
            View itemView;
            // 播放图标
            ImageView playIcon;
            // 标签，可以是"免费"
            TextView freeTag;
            // 标题
            TextView titleView;
            // 是否锁定
            ImageView lockIcon;
            // 时长
            TextView timeView;
            // 已播放时长
            TextView durationView;
            // 下载状态
            DownloadStatusIconSmall2 downloadIcon;
            // 分割线
            View divider;

            /**
             * Looks up every child view once, so binding does no findViewById calls.
             */
            ItemViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                playIcon = (ImageView) itemView.findViewById(R.id.tv_class_catalog_play_view);
                freeTag  = (TextView) itemView.findViewById(R.id.tv_class_catalog_item_free_view);
                titleView= (TextView) itemView.findViewById(R.id.tv_class_catalog_item_title_view);
                lockIcon = (ImageView) itemView.findViewById(R.id.tv_class_catalog_lock_view);
                timeView = (TextView) itemView.findViewById(R.id.tv_class_catalog_item_time_view);
                divider  = itemView.findViewById(R.id.class_catalog_diliver);
                durationView = (TextView) itemView.findViewById(R.id.tv_class_catalog_item_play_duration);
                downloadIcon = (DownloadStatusIconSmall2) itemView.findViewById(R.id.tv_class_catalog_item_download_state);
            }
        }
    }
}

/*
 * Shows a full-screen dialog where the user picks chapters of one course to download for offline
 * listening. loadCourse requests the course detail, and CourseCallback hands the parsed course to
 * LoadChaptersTask. That task filters the downloadable chapters, stores them, and attaches file
 * and play-history records off the UI thread, after which applyChapters maps each chapter to a
 * list status. ChapterAdapter and the fragment share one ListModel: the adapter changes selection
 * and download statuses in it, and the fragment counts them to refresh the offline button, the
 * select-all label and the size total. addToOfflineQueue saves records and starts downloads, and
 * FileDownloadListener, registered between onResume and onPause, sends download events back onto
 * the UI thread.
 */
package com.zenretec.capsule.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenronex.ikk.R;
import com.zenronex.ikk.utils.FileUtil;
import com.zenronex.ikk.utils.NetworkUtils2;
import com.zenretec.capsule.api.ApiCallback;
import com.zenretec.capsule.api.ApiClient;
import com.zenretec.capsule.api.XKApiResponse;
import com.zenretec.capsule.common.ListModel;
import com.zenretec.capsule.common.TimeFormatter;
import com.zenretec.capsule.db.DaoHelper;
import com.zenretec.capsule.db.EntityUtil;
import com.zenretec.capsule.db.entity.ChapterEntity;
import com.zenretec.capsule.db.entity.CourseEntity;
import com.zenretec.capsule.db.entity.FileEntity;
import com.zenretec.capsule.download.FileDownloadProxy;
import com.zenretec.capsule.model.XkCourse;
import com.zenretec.capsule.player.db.dao.DBController;
import com.zenretec.capsule.player.db.entity.PlayHistoryEntity;
import com.zenretec.capsule.stat2.StatFacade;
import com.zenretec.capsule.util.StatusBarUtil;
import com.zenretec.capsule.util.StorageUtil;
import com.zenretec.capsule.util.ToastUtil;
import com.zenretec.capsule.util.WindowUtil;
import com.zenretec.capsule.view.ConfirmDialog;
import com.zenretec.capsule.widget.DefaultLayout;
import com.zenretec.capsule.widget.DownloadStatusIconSmall;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 批量离线的对话框界面
 */
public class BatchOfflineFragment extends AttachDialogFragment implements View.OnClickListener {

    /**
     * Log tag, also used by the nested adapter's debug messages.
     */
    private static final String TAG = "BatchOfflineFragment";

    /**
     * Course to load, read from the "courseId" argument; when it is empty or missing, onResume
     * shows the no-data state instead of sending a request.
     */
    String courseId;

    View contentLayout;
    DefaultLayout stateLayout;
    ImageView closeButton;
    TextView titleView;
    TextView selectAllView;
    TextView offlineButton;
    TextView fileSizeView;
    TextView diskSizeView;
    TextView descHintView;

    /**
     * One list shared with the adapter: the adapter writes each item's status (checked, unchecked
     * or a download state) and the fragment reads counts and checked items from it, so both must
     * keep using this same instance.
     */
    ListModel<ChapterEntity> chapterList;
    ChapterAdapter adapter;
    RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments courseId stays null and the dialog ends in the no-data state.
        if (args != null) {
            courseId = args.getString("courseId");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.MyDialogFragment);

        Window window = dialog.getWindow();
        // The window can be null, in which case the dialog keeps its style defaults without the
        // window and status bar setup.
        if (window != null) {
            WindowUtil.setupWindow(window);
            StatusBarUtil.setStatusBarColorWithIcons(window, getResources().getColor(R.color.xk_toolbar_bg_color), true);
        }

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.xk_fragment_batch_offline, container);

        contentLayout = rootView.findViewById(R.id.batch_offline_content_layout);

        // State overlay around the content; tapping its no-data view retries the course request
        // with the current courseId.
        stateLayout = DefaultLayout.create(activity, contentLayout);
        stateLayout.setNoDataClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadCourse(courseId);
            }
        });

        closeButton = (ImageView) rootView.findViewById(R.id.xk_toolbar_custom_break);
        titleView = (TextView) rootView.findViewById(R.id.xk_toolbar_custom_title);
        selectAllView = (TextView) rootView.findViewById(R.id.batch_offline_select_all);
        offlineButton = (TextView) rootView.findViewById(R.id.batch_offline_do_offline);
        fileSizeView = (TextView) rootView.findViewById(R.id.batch_offline_will_file_size);
        diskSizeView = (TextView) rootView.findViewById(R.id.batch_offline_available_disk_size);
        descHintView = (TextView)rootView.findViewById(R.id.batch_offline_desc_hint);

        closeButton.setImageDrawable(getResources().getDrawable(R.drawable.xk_ic_toolbar_close));
        closeButton.setOnClickListener(this);
        titleView.setText("离线");
        titleView.setTextSize(16);
        titleView.setTextColor(Color.parseColor("#222222"));
        selectAllView.setOnClickListener(this);
        offlineButton.setOnClickListener(this);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.batch_offline_recycle_view);
        // The list starts empty and is filled by applyChapters after the background load; the
        // adapter is built on it so later setList calls show up without a new adapter.
        chapterList = new ListModel<>();
        adapter = new ChapterAdapter(chapterList);
        // Selection changes from a row or from select-all both recompute the footer; an over-limit
        // attempt only shows a toast because the adapter has already refused the change; a tap on
        // a downloaded row does nothing here.
        adapter.setListener(new ChapterAdapter.ItemActionListener() {
            @Override
            public void onItemChecked(int index, boolean isChecked) {
                refreshSelectionInfo();
            }

            @Override
            public void onSelectAllChanged(boolean isSelected) {
                refreshSelectionInfo();
            }

            @Override
            public void onOverLimit(int index) {
                Toast.makeText(activity, "已超出可用空间", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onItemDownloadClick(View view, int index) {
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the course is requested again and the list rebuilt each time
        // the dialog returns to the front; the free disk space is read again too.
        if (! TextUtils.isEmpty(courseId)) {
            loadCourse(courseId);
        }
        else {
            stateLayout.showNoData();
        }

        showDiskSize();
        // Paired with the unregister in onPause, so download events reach the list only while it
        // is visible.
        registerDownloadListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterDownloadListener();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.xk_toolbar_custom_break:
                // 关闭
                dismiss();
                break;
            case R.id.batch_offline_select_all:
                // 全选/撤消选择
                toggleSelectAll();
                break;
            case R.id.batch_offline_do_offline:
                // 离线
                startOffline();
                // The stat event is sent after startOffline whatever path it took, including the
                // no-network case and the case still waiting for mobile-data confirmation.
                StatFacade.sendActEvent("batchOffline",1025);
                break;
        }
    }

    /**
     * The select-all view's tag is the mode flag kept by updateSelectAllText: null means the label
     * offers select all, non-null means it offers deselect. The adapter then calls back into
     * refreshSelectionInfo, which sets the tag for the next tap.
     */
    private void toggleSelectAll() {
        if (selectAllView.getTag() == null) {
            adapter.selectAll();
        } else {
            adapter.deselectAll();
        }
    }

    // 更新全选按钮的标题
    private void updateSelectAllText(boolean forceSelectAll) {
        // Passing true sets the label to select all and clears the tag; false sets deselect and
        // stores a tag. Each branch runs only when the tag must change, so repeated calls with the
        // same argument leave the view alone.
        Object isTag = selectAllView.getTag();// 放是否选择了“去全选”
        if (forceSelectAll && isTag != null) {
            selectAllView.setTag(null);
            selectAllView.setText("全选");
        } else if (!forceSelectAll && isTag == null) {
            selectAllView.setTag(true);
            selectAllView.setText("取消全选");
        }
    }

    /**
     * Recomputes the footer from the shared list after any selection or queue change. Example: 3
     * checked and 2 unchecked chapters give "离线（3）", an enabled button and the select-all label,
     * since 3 < 5; with 5 checked and 0 unchecked the label switches to deselect. With nothing
     * selectable, 0 < 0 is false, so the deselect label shows, and tapping it returns early in
     * deselectAll.
     */
    private void refreshSelectionInfo() {
        // 获取选中数量
        int checkedCount = chapterList.getCount(ListModel.Status.CHECKED);
        // 更新离线按钮
        if (checkedCount > 0) {
            offlineButton.setText(String.format(Locale.CHINA, "离线（%d）", checkedCount));
            offlineButton.setEnabled(true);
        } else {
            offlineButton.setText("离线");
            offlineButton.setEnabled(false);
        }
        // 更新全选按钮
        int selectCount = checkedCount;
        // Only rows that show a checkbox count; chapters in any download state are in neither
        // group.
        selectCount += chapterList.getCount(ListModel.Status.UNCHECKED);
        if (checkedCount < selectCount) {
            updateSelectAllText(true);
        }
        else {
            updateSelectAllText(false);
        }
        // 更新大小
        long totalSize = 0;
        List<ChapterEntity> itemList = chapterList.getList(ListModel.Status.CHECKED);
        for (ChapterEntity item : itemList) {
            totalSize += item.getFileSize();
        }
        String sizeText;
        // A zero total is written as "0M" directly instead of going through FileUtil.formatSize.
        if (totalSize == 0) {
            sizeText = "0M";
        } else {
            sizeText = FileUtil.formatSize(totalSize);
        }
        fileSizeView.setText(sizeText);
    }

    /**
     * On Wi-Fi the selection is queued at once and the dialog closes; on mobile data
     * confirmMobileOffline asks first and queues only on OK; with neither, a two-line failure
     * toast appears and the selection is kept.
     */
    private void startOffline() {
        if (NetworkUtils2.isWifiConnected(activity)) {
            // wifi直接下载
            addToOfflineQueue();
            // 提示
            ToastUtil.makeToast(activity, "已加入离线列表").show();

            dismiss();
        }
        else if (NetworkUtils2.isMobileConnected(activity)) {
            confirmMobileOffline();
        }
        else {
            // 没有网络
            ToastUtil.makeToast(activity, new String[]{"离线失败", "网络不给力"}).show();
        }
    }

    /**
     * The fragment stays open until OK is pressed; if the confirm dialog is closed any other way
     * nothing is queued and the selection remains.
     */
    private void confirmMobileOffline() {
        new ConfirmDialog.Builder(activity)
                .setTitle("使用移动数据进行离线？")
                .setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addToOfflineQueue();
                        ToastUtil.makeToast(activity, "已加入离线列表").show();
                        dismiss();
                    }
                })
                .create().show();
    }

    /**
     * Builds one database record and one download request for each checked chapter with a
     * non-empty audio URL; both carry the chapter's uniId, uid, title, URL, save path, waiting
     * state and timestamps. Checked chapters without a URL are skipped and stay checked.
     */
    private void addToOfflineQueue() {
        List<ChapterEntity> itemList = chapterList.getList(ListModel.Status.CHECKED);

        final List<FileEntity> fileEntities = new ArrayList<FileEntity>();
        List<FileDownloadProxy.FileInfo> fileInfos = new ArrayList<>();
        for (int i = 0; i < itemList.size(); ++ i) {
            ChapterEntity item = itemList.get(i);
            String audioUrl = item.getAudioUrl();
            if (TextUtils.isEmpty(audioUrl)) {
                continue;
            }

            // Moving the row to DOWNLOAD_WAIT takes it out of the checked count, so the final
            // refreshSelectionInfo no longer counts it; the adapter only logs ids missing from its
            // index map.
            adapter.updateItemStatus(item.getUniId(), ListModel.Status.DOWNLOAD_WAIT);

            // fileentity
            String filePath = StorageUtil.getOfflineFilePath(item.getUid(), item.getCourseId(), audioUrl);
            // Adding the loop index keeps create times distinct and ordered within one batch: with
            // a clock reading T, the first checked chapter gets T and the third T+2. Skipped
            // chapters still use up their index.
            long fileMillis = System.currentTimeMillis() + i;

            FileEntity entity = new FileEntity();
            entity.setChapterUniId(item.getUniId());
            entity.setUid(item.getUid());
            entity.setName(item.getTitle());
            entity.setUrl(audioUrl);
            entity.setPath(filePath);
            entity.setState(DaoHelper.FILE_STATUS_DOWNLOADING_WAIT);
            entity.setCreateTime(String.valueOf(fileMillis));
            entity.setUpdateTime(String.valueOf(fileMillis));
            fileEntities.add(entity);

            // 转换一下啊
            FileDownloadProxy.FileInfo fileInfo = new FileDownloadProxy.FileInfo();
            fileInfo.setId(item.getUniId());
            fileInfo.setUid(item.getUid());
            fileInfo.setName(item.getTitle());
            fileInfo.setUrl(audioUrl);
            fileInfo.setSavePath(filePath);
            fileInfo.setState(entity.getState());
            fileInfo.setCreateTime(entity.getCreateTime());
            fileInfo.setUpdateTime(entity.getUpdateTime());
            fileInfos.add(fileInfo);
        }

        // 记录数据库文件
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Do inserting
                DaoHelper.insertOrUpdateFileList(fileEntities);
                DaoHelper.clearDaoSession();
            }
        }).start();

        // 开始下载
        for (FileDownloadProxy.FileInfo file : fileInfos) {
            FileDownloadProxy.startDownload(file);
        }

        // Recounts after the rows moved to the waiting state, which usually empties the selection
        // and disables the button.
        refreshSelectionInfo();
    }

    private void showDiskSize() {
        String sizeText = StorageUtil.getOfflineAvailableSpaceText();
        diskSizeView.setText(sizeText);
    }

    /**
     * Replaces the shared list with the loaded chapters and derives each row's status from its
     * stored file record and the proxy's live queues. A row with no file record becomes selectable
     * (UNCHECKED); a finished record gives DOWNLOAD_OK; a record in the downloading range gives
     * DOWNLOAD_WAIT when queued, DOWNLOAD_PROGRESS with its progress when running, and
     * DOWNLOAD_PAUSE otherwise. Records in any other state keep the status setList gave them.
     */
    private void applyChapters(List<ChapterEntity> dataList) {
        chapterList.setList(dataList);

        // Both maps are keyed by chapter uniId: downloaded_files holds running downloads from
        // getDownloadedFileMap, downloading_files marks queued ones from getDownloadingMap.
        Map<String, FileDownloadProxy.FileInfo> downloaded_files = getDownloadedFileMap();//正在下载的
        Map<String, Boolean> downloading_files = getDownloadingMap();//等待下载的

        // find ui status
        for (int i = 0; i < chapterList.getCount(); ++ i) {
            ListModel.Item<ChapterEntity> listItem = chapterList.get(i);

            FileEntity fileEntity = listItem.value.file;
            if(fileEntity != null){
                if (fileEntity.getState() == DaoHelper.FILE_STATUS_DOWNLOADED) {
                    listItem.status = ListModel.Status.DOWNLOAD_OK;
                }
                else if (fileEntity.getState() >= DaoHelper.FILE_STATUS_DOWNLOADING &&
                         fileEntity.getState() <= DaoHelper.FILE_STATUS_DOWNLOADING_GOING) {

                    String id = fileEntity.getChapterUniId();
                    // The queued map is checked first, so a chapter reported in both maps shows as
                    // waiting.
                    if (downloading_files.containsKey(id)) {
                        listItem.status = ListModel.Status.DOWNLOAD_WAIT;
                    } else if (downloaded_files.containsKey(id)) {
                        FileDownloadProxy.FileInfo fileInfo = downloaded_files.get(id);
                        listItem.status = ListModel.Status.DOWNLOAD_PROGRESS;
                        // Stored as an Integer because onBindViewHolder passes the tag to the
                        // progress icon only when it is an Integer.
                        listItem.tag = (int)Long.valueOf(fileInfo.getProgress()).longValue();
                    } else {
                        listItem.status = ListModel.Status.DOWNLOAD_PAUSE;
                    }
                }
            }
            else {
                listItem.status = ListModel.Status.UNCHECKED;
            }
        }

        // notifyDataSetChanged also fires the adapter's observer, which rebuilds the
        // uniId-to-position map that updateItemStatus and updateItemProgress look up.
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the loading state and sends the request asynchronously; the callback holds the
     * fragment weakly so a pending call does not keep a dismissed dialog alive.
     */
    private void loadCourse(String courseId) {
        stateLayout.showLoading();

        retrofit2.Call<XKApiResponse<XkCourse>> call = ApiClient.getInstance().getCourseDetail(courseId);
        call.enqueue(new CourseCallback(this));
    }

    /* 获取正在下载的文件 */
    public Map<String, FileDownloadProxy.FileInfo> getDownloadedFileMap() {
        // Maps the download id, which addToOfflineQueue sets to the chapter uniId, to the running
        // download's info; a duplicate id keeps the later entry.
        Map<String, FileDownloadProxy.FileInfo> downloadFile = new HashMap<>();

        List<FileDownloadProxy.FileInfo> list = FileDownloadProxy.getRunningDownloads();
        for (int i = 0; i < list.size(); i++) {
            FileDownloadProxy.FileInfo fileInfo = list.get(i);
            downloadFile.put(fileInfo.getId(), fileInfo);
        }
        return downloadFile;
    }

    public Map<String, Boolean> getDownloadingMap() {
        // Same keying as getDownloadedFileMap but for queued downloads; only key presence is read,
        // and each value is true.
        Map<String, Boolean> map = new HashMap<>();
        List<FileDownloadProxy.FileInfo> list = FileDownloadProxy.getWaitingDownloads();
        for (int i = 0; i < list.size(); i++) {
            FileDownloadProxy.FileInfo fileInfo = list.get(i);
            map.put(fileInfo.getId(), true);
        }
        return map;
    }

    // 执行课程详情更新
    static class CourseCallback extends ApiCallback<XKApiResponse<XkCourse>> {

        /**
         * Weak so the pending request does not hold the fragment; each use calls get() again
         * because it can become null at any time.
         */
        WeakReference<BatchOfflineFragment> fragmentRef;

        CourseCallback(BatchOfflineFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Parses the response into a course entity; a course whose chapter list is null ends in
         * the no-data state, otherwise LoadChaptersTask filters and stores the chapters.
         */
        @Override
        public void onSuccess(Call<XKApiResponse<XkCourse>> call, Response<XKApiResponse<XkCourse>> response) {
            super.onSuccess(call, response);
            XkCourse data = response.body().data;

            CourseEntity coursePO = EntityUtil.parseCourse(data);

            if (coursePO.getChapters() == null) {
                if (fragmentRef.get() != null) {
                    fragmentRef.get().stateLayout.showNoData();
                }
                return;
            }

            if (fragmentRef.get() != null) {
                LoadChaptersTask task = new LoadChaptersTask(fragmentRef.get(), coursePO);
                task.execute();
            }
        }

        /**
         * Any request failure shows the no-data view, whose click retries loadCourse.
         */
        @Override
        public void onFailure(String deatil) {
            super.onFailure(deatil);
            if (fragmentRef.get() != null) {
                fragmentRef.get().stateLayout.showNoData();
            }
        }
    }

    // 异步数据库查询和写入
    static class LoadChaptersTask extends AsyncTask<Void, Void, Void> {

        private WeakReference<BatchOfflineFragment> fragmentRef;
        /**
         * Owned by the task until onChaptersLoaded; its chapters list is edited in place and then
         * handed to the fragment.
         */
        private CourseEntity coursePO;

        public LoadChaptersTask(BatchOfflineFragment fragment, CourseEntity coursePO) {
            fragmentRef = new WeakReference<>(fragment);
            this.coursePO = coursePO;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        //==== 任务执行 ====//

        @Override
        protected Void doInBackground(Void... arg0) {
            // A chapter is kept only if its audio URL is non-null and either the course is bought
            // (isBuy 1) or the chapter's audition flag is 1. Example: in an unbought course, an
            // audition chapter with a URL stays while a regular one is dropped. Removal happens in
            // coursePO.chapters itself, the list later given to applyChapters.
            boolean isBuy = (coursePO.getIsBuy() == 1);
            List<ChapterEntity> chapterList = coursePO.chapters;

            List<ChapterEntity> delList = new ArrayList<>();
            boolean isAudition;
            for (int i = 0; i < chapterList.size(); ++i) {
                ChapterEntity chapter = chapterList.get(i);
                isAudition = (chapter.getAudition() == 1);
                if ((isBuy || isAudition) && chapter.getAudioUrl() != null) {
                    // 保留可离线的章节
                }
                else {
                    delList.add(chapter);
                }
            }
            // Removing after the loop avoids changing the list while indexing through it.
            chapterList.removeAll(delList);

            // 存储到数据库
            DaoHelper.insertOrUpdateCourse(coursePO);
            DaoHelper.deleteAndInsertChapterList(chapterList);
            DaoHelper.clearDaoSession();

            // 查询章节的文件记录和播放记录
            for (int i = 0; i < chapterList.size(); ++ i) {
                ChapterEntity chapterPO = chapterList.get(i);

                // Chapters without a uniId get no file record or play position, so applyChapters
                // treats them as having no file.
                if (TextUtils.isEmpty(chapterPO.getUniId())) {
                    continue;
                }

                // File records are looked up by uniId and play history by the chapter's id; only a
                // history that is found sets the position used for the played percentage.
                FileEntity filePO = DaoHelper.getFile(chapterPO.getUniId());
                chapterPO.file = filePO;
                PlayHistoryEntity playHistory = DBController.getDaoSession().getPlayHistoryEntityDao().load(chapterPO.getId());
                if (playHistory != null) {
                    chapterPO.setRecordPlayPosition(playHistory.playTime);
                }
            }

            return null;
        }

        //==== 任务完成执行 ====//

        @Override
        protected void onPostExecute(Void result) {
            // 转交给对话框处理
            onChaptersLoaded(result);
        }

        /**
         * Runs on the UI thread from onPostExecute; if the fragment is gone, the result is
         * dropped. A presentation type of 3 changes only the hint text. coursePO is cleared so the
         * finished task holds no course data.
         */
        private void onChaptersLoaded(Void result) {
            if (fragmentRef.get() != null) {
                fragmentRef.get().applyChapters(coursePO.chapters);

                if (coursePO.getPresentationType()==3) {
                    fragmentRef.get().descHintView.setText("选择你想要离线的视频");
                }

                fragmentRef.get().stateLayout.hide();
            }

            coursePO = null;
        }
    }

    /**
     * Receives download events on whatever thread the proxy uses and posts each to the host
     * activity's UI thread. The resumed check sits inside the posted runnable because the fragment
     * can pause or detach between posting and running. Started and cancelled events change
     * nothing; stopped and failed both show the row as paused.
     */
    static class FileDownloadListener implements FileDownloadProxy.FileDownloadListener {

        private WeakReference<BatchOfflineFragment> fragmentRef;

        public FileDownloadListener(BatchOfflineFragment dialog) {
            fragmentRef = new WeakReference<>(dialog);
        }

        @Override
        public void onFileDownloadStarted(final FileDownloadProxy.FileInfo file) {
            if (getHostActivity() != null) {
                getHostActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFragmentResumed()) {
                            getFragment().onFileIgnored(file);
                        }
                    }
                });
            }
        }

        @Override
        public void onProgress(final FileDownloadProxy.FileInfo file, long total, long finished, final long progress) {
            if (getHostActivity() != null) {
                getHostActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFragmentResumed()) {
                            getFragment().onFileProgressUpdate(file, progress);
                        }
                    }
                });
            }
        }

        @Override
        public void onFileDownloadCompleted(final FileDownloadProxy.FileInfo file) {
            if (getHostActivity() != null) {
                getHostActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFragmentResumed()) {
                            getFragment().onFileCompleted(file);
                        }
                    }
                });
            }
        }

        @Override
        public void onFileDownloadStopped(final FileDownloadProxy.FileInfo file) {
            if (getHostActivity() != null) {
                getHostActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFragmentResumed()) {
                            getFragment().onFilePaused(file);
                        }
                    }
                });
            }
        }

        @Override
        public void onCancel(FileDownloadProxy.FileInfo file) {

        }

        @Override
        public void onFileDownloadFailed(final FileDownloadProxy.FileInfo file, Throwable error) {
            if (getHostActivity() != null) {
                getHostActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFragmentResumed()) {
                            getFragment().onFileFailed(file);
                        }
                    }
                });
            }
        }

        private BatchOfflineFragment getFragment() {
            return fragmentRef.get();
        }

        /**
         * Null when the fragment is collected or detached, in which case the event is dropped
         * without posting.
         */
        private Activity getHostActivity() {
            return fragmentRef.get() != null ? fragmentRef.get().getActivity() : null;
        }

        private boolean isFragmentResumed() {
            return fragmentRef.get() != null && fragmentRef.get().isResumed();
        }
    }

    /**
     * Makes a new listener per call; the field keeps it so unregisterDownloadListener removes that
     * same instance.
     */
    private void registerDownloadListener() {
        downloadListener = new FileDownloadListener(this);
        FileDownloadProxy.addListener(downloadListener);
    }

    private void unregisterDownloadListener() {
        FileDownloadProxy.removeListener(downloadListener);
    }

    // 开始下载时不做处理
    private void onFileIgnored(FileDownloadProxy.FileInfo file) {
    }

    private FileDownloadListener downloadListener;

    /**
     * The proxy info is converted so the adapter can attach a file record to the chapter or copy
     * its finished amount; cursor is the progress value from onProgress.
     */
    private void onFileProgressUpdate(FileDownloadProxy.FileInfo file, long cursor) {
        FileEntity fileEntity = EntityUtil.convertFileInfoToFileEntity(file);
        adapter.updateItemProgress(file.getId(), fileEntity, cursor);
    }

    private void onFileCompleted(FileDownloadProxy.FileInfo file) {
        adapter.updateItemStatus(file.getId(), ListModel.Status.DOWNLOAD_OK);
    }

    //暂停
    private void onFilePaused(FileDownloadProxy.FileInfo file) {
        adapter.updateItemStatus(file.getId(), ListModel.Status.DOWNLOAD_PAUSE);
    }

    /**
     * A failure is shown the same way as a pause.
     */
    private void onFileFailed(FileDownloadProxy.FileInfo file) {
        adapter.updateItemStatus(file.getId(), ListModel.Status.DOWNLOAD_PAUSE);
    }

    /**
     * Binds the shared list to rows and owns the per-row selection rules: the disk-space check
     * before selecting, select and deselect all, and status updates from download events by uniId.
     * It changes statuses in the shared ListModel, then redraws and tells the fragment through
     * ItemActionListener.
     */
    static class ChapterAdapter extends RecyclerView.Adapter implements View.OnClickListener {

        private ListModel<ChapterEntity> chapterList;
        /**
         * uniId to row position; the constructor fills it from the list as it is then, and the
         * data observer rebuilds it on every notifyDataSetChanged. Single-item notifications leave
         * it as is, since they never reorder rows.
         */
        private Map<String, Integer> chapterIndexMap;
        private ItemActionListener listener;
        /**
         * Starting at construction time means progress updates in the first second after the
         * adapter is built are stored but not redrawn.
         */
        private long lastRefreshTime = System.currentTimeMillis();

        public ChapterAdapter(ListModel<ChapterEntity> dataProvider) {
            chapterList = dataProvider;
            chapterIndexMap = new HashMap<>();

            for (int i = 0; i < chapterList.getCount(); ++i) {
                chapterIndexMap.put(chapterList.get(i).value.getUniId(), i);
            }

            initDataObserver();
        }

        private void initDataObserver() {
            this.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    chapterIndexMap.clear();

                    for (int i = 0; i < chapterList.getCount(); ++i) {
                        ListModel.Item<ChapterEntity> listItem = chapterList.get(i);
                        chapterIndexMap.put(listItem.value.getUniId(), i);
                    }
                }
            });
        }

        @Override
        public ChapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View containerView = inflater.inflate(R.layout.xk_batch_offline_rv_list_item, parent, false);

            ChapterViewHolder chapterView = new ChapterViewHolder(containerView);
            return chapterView;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            ChapterViewHolder chapterView = (ChapterViewHolder) holder;

            ListModel.Item<ChapterEntity> listItem = getListItemAt(position);
            ChapterEntity chapterPO = listItem.value;

            // 条目点击
            chapterView.itemView.setTag(chapterView);
            // The holder is stored as the tag on the row, and on the checkbox below, so the shared
            // onClick can find the row's position and views.
            chapterView.itemView.setOnClickListener(this);

            // 名称
            chapterView.nameView.setText(chapterPO.getTitle());
            // 时长
            chapterView.durationView.setText(TimeFormatter.formatDuration(chapterPO.getDuration() / 1000));

            // 1.下载状态与选择状态(注意先后)
            chapterView.statusIcon.setVisibility(View.GONE);
            // Both indicators are hidden first because rows are recycled; then exactly one is
            // shown: the status icon for the four download states, each with its own icon status
            // code, or the checkbox for any other status.
            chapterView.checkBox.setVisibility(View.GONE);
            if (listItem.status == ListModel.Status.DOWNLOAD_OK) {
                chapterView.statusIcon.setVisibility(View.VISIBLE);
                chapterView.statusIcon.setStatus(3);
            }
            else if (listItem.status == ListModel.Status.DOWNLOAD_WAIT) {
                chapterView.statusIcon.setVisibility(View.VISIBLE);
                chapterView.statusIcon.setStatus(1);
            }
            else if (listItem.status == ListModel.Status.DOWNLOAD_PAUSE) {
                chapterView.statusIcon.setVisibility(View.VISIBLE);
                chapterView.statusIcon.setStatus(0);
            }
            else if(listItem.status == ListModel.Status.DOWNLOAD_PROGRESS){
                chapterView.statusIcon.setVisibility(View.VISIBLE);
                chapterView.statusIcon.setStatus(2);
                // Progress is applied only when the tag holds an Integer, as set by applyChapters
                // and updateItemProgress.
                if (listItem.tag != null && listItem.tag instanceof Integer) {
                    chapterView.statusIcon.setProgress((Integer) listItem.tag);
                }
            }
            else {
                chapterView.checkBox.setVisibility(View.VISIBLE);
                // The checkbox and its click listener are set up only on selectable rows.
                chapterView.checkBox.setChecked(listItem.status == ListModel.Status.CHECKED);
                chapterView.checkBox.setTag(chapterView);
                chapterView.checkBox.setOnClickListener(this);
            }

            // 2.文件大小(如果文件大小为0，不显示)
            long fileSize = chapterPO.getFileSize();
            // A zero size hides the label instead of showing a zero.
            if (fileSize == 0) {
                chapterView.sizeView.setVisibility(View.GONE);
            }
            else {
                chapterView.sizeView.setText(FileUtil.formatSize(fileSize));
                chapterView.sizeView.setVisibility(View.VISIBLE);
            }
            // 3.播放进度
            int playPosition = chapterPO.getRecordPlayPosition();
            int duration = chapterPO.getDuration();
            // Needs both a positive position and a positive duration, which also keeps the
            // division below from dividing by zero.
            if (playPosition <= 0 || duration <= 0) {
                chapterView.playProgressView.setVisibility(View.GONE);
            }
            else {
                // Integer percent, rounded down: position 45 with duration 180 gives 25 and
                // "已播25%"; position 1 with duration 180 gives 0, so the label is hidden.
                int playPercent = playPosition * 100 / duration;
                if (playPercent > 0) {
                    String playText = String.format(Locale.CHINA, "已播%d", playPercent) + "%";
                    chapterView.playProgressView.setText(playText);
                    chapterView.playProgressView.setVisibility(View.VISIBLE);
                }
                else {
                    chapterView.playProgressView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemCount() {
            // A null list is shown as zero rows.
            return chapterList != null ? chapterList.getCount() : 0;
        }

        private ChapterEntity getChapterAt(int position) {
            return getListItemAt(position).value;
        }

        private ListModel.Item<ChapterEntity> getListItemAt(int position) {
            return chapterList.get(position);
        }

        /**
         * All or nothing: if the whole selection would not fit the disk space, nothing changes and
         * the listener gets onOverLimit(-1). Only UNCHECKED rows become CHECKED; rows in a
         * download state are untouched. Returns without notifying when there is nothing to select.
         */
        public void selectAll() {
            // 有未选中的，才继续操作
            if (chapterList.getList(ListModel.Status.UNCHECKED).size() == 0) {
                return;
            }

            // 选择全部的大小
            if (exceedsDiskLimit(-1)) {
                if (listener != null) {
                    listener.onOverLimit(-1);
                }
                return;
            }

            // 选中所有未选中的
            for (int i = 0; i < chapterList.getCount(); ++i){
                ListModel.Item<ChapterEntity> item = getListItemAt(i);
                if (item.status == ListModel.Status.UNCHECKED) {
                    item.status = ListModel.Status.CHECKED;
                }
            }
            notifyDataSetChanged();
            if (listener != null) {
                listener.onSelectAllChanged(true);
            }
        }

        /**
         * Only CHECKED rows revert; when none are checked it returns without a callback, so the
         * select-all label stays as it was.
         */
        public void deselectAll() {
            if (chapterList.getList(ListModel.Status.CHECKED).size() == 0) {
                return;
            }

            //全部取消选中
            for (int i = 0; i < chapterList.getCount(); i++){
                ListModel.Item<ChapterEntity> item = getListItemAt(i);
                if(item.status == ListModel.Status.CHECKED) {
                    item.status = ListModel.Status.UNCHECKED;
                }
            }
            notifyDataSetChanged();
            if (listener != null) {
                listener.onSelectAllChanged(false);
            }
        }

        /**
         * Only the four download statuses are accepted; CHECKED or UNCHECKED is logged and
         * ignored, as is an id missing from the index map. A checked row set to DOWNLOAD_WAIT
         * leaves the selection.
         */
        public void updateItemStatus(String id, ListModel.Status fileState) {
            if (chapterIndexMap.containsKey(id)) {
                int position = chapterIndexMap.get(id);
                ListModel.Item<ChapterEntity> listItem = getListItemAt(position);

                if (fileState == ListModel.Status.DOWNLOAD_PAUSE || fileState == ListModel.Status.DOWNLOAD_WAIT ||
                    fileState == ListModel.Status.DOWNLOAD_PROGRESS || fileState == ListModel.Status.DOWNLOAD_OK) {
                    listItem.status = fileState;
                    notifyItemChanged(position);
                }
                else {
                    Log.d(TAG, "updateItemStatus failed - incorrect status = " + fileState);
                }
            }
            else {
                Log.d(TAG, "updateItemStatus failed - not find id = " + (id != null ? id : "null"));
            }
        }

        /**
         * Each call marks the row as downloading and stores the progress, but redraws at most once
         * per second: with calls at 0.4 s and 0.9 s after the last redraw neither redraws, and a
         * call at 1.2 s redraws with the latest stored value.
         */
        public void updateItemProgress(String id, FileEntity fileEntity, long progress) {
            if (chapterIndexMap.containsKey(id)) {
                int position = chapterIndexMap.get(id);
                ListModel.Item<ChapterEntity> listItem = getListItemAt(position);

                listItem.status = ListModel.Status.DOWNLOAD_PROGRESS;

                // Attaches the converted record if the chapter had none; otherwise only the
                // finished amount is copied into the existing record.
                if (listItem.value.file == null) {
                    listItem.value.file = fileEntity;
                }
                else {
                    listItem.value.file.setFinished(fileEntity.getFinished());
                }

                // 更新进度
                listItem.tag = (int) progress;

                //更新频率
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastRefreshTime > 1000) {
                    lastRefreshTime = currentTime;

                    notifyItemChanged(position);
                }
            }
            else {
                Log.d(TAG, "updateItemStatus failed - not find id = " + (id != null ? id : "null"));
            }
        }

        /**
         * Handles taps on the whole row and on the checkbox; both arrive here through the holder
         * stored as the tag.
         */
        @Override
        public void onClick(View view) {

            ChapterViewHolder chapterView = (ChapterViewHolder) view.getTag();
            int position = chapterView.getAdapterPosition();
            ListModel.Item<ChapterEntity> listItem = getListItemAt(position);

            if (view == chapterView.itemView) {
                switch (listItem.status) {
                    case UNCHECKED:
                    case CHECKED:
                        // 更改状态(未选中时预校验)
                        if (!chapterView.checkBox.isChecked()){
                            // The space check runs only when the row is about to become checked;
                            // unchecking is always allowed. The row's status is still UNCHECKED
                            // here, so exceedsDiskLimit adds its size exactly once.
                            if (exceedsDiskLimit(position)) {
                                if (listener != null) {
                                    listener.onOverLimit(position);
                                }
                                break;
                            }
                        }
                        // The checkbox is toggled first and the status is then read from it, which
                        // keeps the two in step.
                        chapterView.checkBox.setChecked(!chapterView.checkBox.isChecked());
                        // 列表改变
                        listItem.status = chapterView.checkBox.isChecked() ? ListModel.Status.CHECKED : ListModel.Status.UNCHECKED;
                        // 通知对话框刷新，比如：底部统计信息等
                        if (listener != null) {
                            listener.onItemChecked(position, chapterView.checkBox.isChecked());
                        }
                        break;
                    // A tap on a finished row goes to onItemDownloadClick; rows in the other
                    // download states ignore taps.
                    case DOWNLOAD_OK:
                        if (listener != null) {
                            listener.onItemDownloadClick(chapterView.itemView, chapterView.getAdapterPosition());
                        }
                        break;
                }
            }
            else if (view == chapterView.checkBox) {
                // 我的checkbox
                if (chapterView.checkBox.isChecked() && exceedsDiskLimit(position)) {
                    // 撤销勾选
                    chapterView.checkBox.setChecked(!chapterView.checkBox.isChecked());
                    // By the time a CheckBox click listener runs the box has already toggled
                    // itself, so isChecked is the new state; a new check that would exceed the
                    // space has been undone above before the listener is told.
                    if (listener != null) {
                        listener.onOverLimit(position);
                    }
                    return;
                }
                // 列表改变
                listItem.status = chapterView.checkBox.isChecked() ? ListModel.Status.CHECKED : ListModel.Status.UNCHECKED;
                // 通知对话框刷新，比如：底部统计信息等
                if (listener != null) {
                    listener.onItemChecked(position, chapterView.checkBox.isChecked());
                }
            }
        }

        /**
         * Sums the sizes of all checked chapters plus either the one row at curPosition or, for
         * -1, every unchecked row, and compares the total with the available offline space.
         * Example: 30 checked plus a 50 candidate against 70 available gives 80 > 70, so true; a
         * total equal to the space is still allowed.
         */
        private boolean exceedsDiskLimit(int curPosition) {
            long totalSize = 0;

            // 已选列表
            List<ChapterEntity> checkedList = chapterList.getList(ListModel.Status.CHECKED);
            for (ChapterEntity item : checkedList) {
                totalSize += item.getFileSize();
            }

            // 未选
            // 有未选的项
            if (curPosition > -1) {
                ChapterEntity curItem = getChapterAt(curPosition);
                totalSize += curItem.getFileSize();
            }
            else {
                // 全部勾选
                List<ChapterEntity> uncheckList = chapterList.getList(ListModel.Status.UNCHECKED);
                for (ChapterEntity item : uncheckList) {
                    totalSize += item.getFileSize();
                }
            }

            return totalSize > StorageUtil.getOfflineAvailableSpace();
        }

        public void setListener(ItemActionListener listener) {
            this.listener = listener;
        }

        /**
         * Implemented by the fragment; index is the row position, or -1 when onOverLimit comes
         * from selectAll.
         */
        interface ItemActionListener {
            void onItemChecked(int index, boolean isChecked);
            void onSelectAllChanged(boolean isSelected);
            void onItemDownloadClick(View view, int position);
            void onOverLimit(int index);
        }

        /**
         * Caches the row's views once at inflation so binding does not repeat findViewById calls.
         */
        class ChapterViewHolder extends RecyclerView.ViewHolder {

            View itemView;
            DownloadStatusIconSmall statusIcon;
            CheckBox checkBox;
            TextView nameView;
            TextView durationView;
            TextView sizeView;
            TextView playProgressView;

            public ChapterViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;

                statusIcon = (DownloadStatusIconSmall)itemView.findViewById(R.id.item_download_status);
                checkBox = (CheckBox)itemView.findViewById(R.id.item_check_state);
                nameView = (TextView)itemView.findViewById(R.id.item_name);
                durationView = (TextView)itemView.findViewById(R.id.item_total_time);
                sizeView = (TextView)itemView.findViewById(R.id.item_file_size);
                playProgressView = (TextView)itemView.findViewById(R.id.item_play_duration);
            }
        }
    }
}

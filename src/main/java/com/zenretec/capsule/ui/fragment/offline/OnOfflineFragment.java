/*
 * Shows the logged-in user's offline course chapters in a list, each with a download control that
 * starts, pauses or deletes the chapter's file through FileDownloadProxy. On resume, or when the
 * fragment becomes visible, ChaptersLoadTask reads chapters and their file records from DaoHelper
 * off the main thread. It marks each chapter as waiting, downloading or paused from the proxy's
 * queues, sorts them and passes them to updateChapters. While the fragment is resumed, a
 * registered DownloadCallback relays download events to the UI thread, where OfflineAdapter
 * updates rows found through its id-to-position index. The fragment's chapterList is the same
 * ListModel the adapter reads, so each change to it must be followed by an adapter notification.
 */
package com.zenretec.capsule.ui.fragment.offline;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenronex.ikk.R;
import com.zenronex.ikk.utils.FileUtil;
import com.zenretec.capsule.base.XkBaseFragment;
import com.zenretec.capsule.base.XkLoginHelper;
import com.zenretec.capsule.base.floating.FloatingPlayerViewV2;
import com.zenretec.capsule.common.ListModel;
import com.zenretec.capsule.common.TimeFormatter;
import com.zenretec.capsule.db.DaoHelper;
import com.zenretec.capsule.db.EntityUtil;
import com.zenretec.capsule.db.entity.ChapterEntity;
import com.zenretec.capsule.db.entity.FileEntity;
import com.zenretec.capsule.download.FileDownloadProxy;
import com.zenretec.capsule.event.file.ActionFileRemoveEvent;
import com.zenretec.capsule.util.StorageUtil;
import com.zenretec.capsule.widget.DefaultLayout;
import com.zenretec.capsule.widget.DownloadStatusIcon;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Needs a logged-in user: without one, every visibility entry point switches statusLayout to its
 * login view instead of loading.
 */
public class OnOfflineFragment extends XkBaseFragment {

    RecyclerView recyclerView;

    View contentLayout;

    /**
     * Held only between onAttach and onDetach; onCreateView passes it to DefaultLayout.create, so
     * the view has to be created while the fragment is attached.
     */
    private Context context;
    /**
     * Wraps contentLayout and switches between loading, login, no-data and content views;
     * ChaptersLoadTask and the adapter's removal observer decide which one shows.
     */
    DefaultLayout statusLayout;
    OfflineAdapter adapter;
    /**
     * Shared by reference with adapter, so positions handed to the item listener index straight
     * into this model.
     */
    ListModel<ChapterEntity> chapterList;

    /**
     * Recreated on each onResume and removed in onPause, so download events are only handled while
     * the fragment is in the foreground.
     */
    private DownloadCallback downloadCallback;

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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.xk_fragment_on_offline, null);

        contentLayout = view.findViewById(R.id.on_offline_content_layout);
        statusLayout = DefaultLayout.create(context, contentLayout);
        // The login prompt starts SMS login only when no user is logged in; the list is loaded by
        // a later onResume or visibility change once a user is logged in.
        statusLayout.setLoginClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!XkLoginHelper.isLoggedIn()) {
                    XkLoginHelper.loginWithSms();
                }
            }
        });

        statusLayout.setNoDataMessage("暂无离线课程");

        recyclerView = (RecyclerView) view.findViewById(R.id.on_offline_recycle_view);

        chapterList = new ListModel<>();
        adapter = new OfflineAdapter(chapterList);
        // Each callback turns the adapter position into the chapter's FileEntity; the position has
        // already passed the NO_POSITION check in the adapter's onClick.
        adapter.setItemListener(new OfflineAdapter.OnItemActionListener() {
            @Override
            public void onStartClick(int pos) {
                ListModel.Item<ChapterEntity> item = chapterList.get(pos);
                FileEntity fileEntity = item.value.getFile();
                startDownload(fileEntity);
            }

            @Override
            public void onPauseClick(int pos) {
                ListModel.Item<ChapterEntity> item = chapterList.get(pos);
                FileEntity fileEntity = item.value.getFile();
                pauseDownload(fileEntity);
            }

            @Override
            public void onDeleteClick(int pos, int status) {
                ListModel.Item<ChapterEntity> item = chapterList.get(pos);
                FileEntity fileEntity = item.value.getFile();
                deleteDownload(fileEntity);
            }
        });
        // Fires after the adapter deletes a row; once the last chapter is gone the no-data view
        // replaces the empty list, for example after deleting the only offline chapter.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                if (chapterList != null && chapterList.getCount() == 0) {
                    statusLayout.showNoData();
                }
            }
        });

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The scroll listener needs recyclerView, which onCreateView assigns before this runs.
        setupScrollListener();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loading and listening to download events only happen for a logged-in user; the listener
        // added here is removed again in onPause.
        if (XkLoginHelper.isLoggedIn()) {
            loadChapters();
            registerDownloadCallback();
        } else {
            statusLayout.showLogin();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        unregisterDownloadCallback();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // A pager-type host calls this when the page changes; becoming visible reloads the list
        // from the database.
        if (isVisibleToUser) {
            if (XkLoginHelper.isLoggedIn()) {
                loadChapters();
            } else {
                statusLayout.showLogin();
            }
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Covers hosts that show and hide the fragment instead of paging it; becoming shown
        // reloads the list.
        if (!hidden) {
            if (XkLoginHelper.isLoggedIn()) {
                loadChapters();
            } else {
                statusLayout.showLogin();
            }
        }
    }

    private void startDownload(FileEntity fileEntity) {
        // Converts the stored record into the proxy's FileInfo and queues it; the row already
        // shows waiting because toggleDownload set that before calling here.
        FileDownloadProxy.FileInfo fileInfo = EntityUtil.convertFileEntityToFileInfo(fileEntity);
        FileDownloadProxy.startDownload(fileInfo);
    }

    private void pauseDownload(FileEntity fileEntity) {
        // Downloads are stopped by chapter unique id; callback events come back keyed by
        // FileInfo.getId and are matched against the adapter's uniId index.
        FileDownloadProxy.stopDownload(fileEntity.getChapterUniId());
    }

    private void deleteDownload(FileEntity file) {
        // The transfer is cancelled before a worker thread removes the file record, the chapter
        // record and the file at file.getPath().
        FileDownloadProxy.cancelDownload(file.getChapterUniId());
        //删除数据库信息及本地文件
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Database and storage deletions run on a separate thread, so the row disappears
                // from the list right away without waiting for them.
                DaoHelper.deleteFile(file.getChapterUniId());
                DaoHelper.deleteChapterList(file.getChapterUniId());
                StorageUtil.deleteFile(file.getPath());
            }
        }).start();
        //adapter列表不显示该 item
        String fileId = file.getChapterUniId();
        // Removal by chapter unique id; the adapter's index rebuild and the fragment's empty-list
        // check both follow from the removal notification.
        adapter.deleteItem(fileId);
        //发送文件移除事件
        EventBus.getDefault().post(new ActionFileRemoveEvent());
    }

    public void updateChapters(ListModel<ChapterEntity> chapterList) {
        // Fills the existing chapterList rather than reassigning the field, because the adapter
        // holds that same instance; notifyDataSetChanged then makes the adapter rebuild
        // idToPosition.
        this.chapterList.setListModel(chapterList);
        adapter.notifyDataSetChanged();
    }

    private void loadChapters() {
        // Each call starts a new task, so onResume and a visibility change arriving together each
        // start a load.
        new ChaptersLoadTask(this).execute();
    }

    /**
     * The weak reference keeps the proxy's listener list from holding the fragment once it is
     * gone. Each event is posted to the host activity's UI thread and dropped if the fragment is
     * no longer resumed when the Runnable runs, since the adapter is only touched on that thread.
     */
    static class DownloadCallback implements FileDownloadProxy.FileDownloadListener {
        private WeakReference<OnOfflineFragment> fragmentRef;

        public DownloadCallback(OnOfflineFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onFileDownloadStarted(final FileDownloadProxy.FileInfo info) {
            if (getHostActivity() != null) {
                getHostActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFragmentResumed()) {
                            return;
                        }

                        getFragment().onDownloadStarted(info);
                    }
                });
            }
        }

        @Override
        public void onProgress(final FileDownloadProxy.FileInfo info, long totalSize, long finishedSize, final long progress) {
            if (getHostActivity() != null) {
                getHostActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFragmentResumed()) {
                            return;
                        }

                        getFragment().updateProgress(info, progress);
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
                        if (!isFragmentResumed()) {
                            return;
                        }

                        getFragment().removeItem(info);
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
                        if (!isFragmentResumed()) {
                            return;
                        }

                        getFragment().onDownloadPaused(info);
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
                        if (!isFragmentResumed()) {
                            return;
                        }

                        getFragment().onDownloadWaiting(info);
                    }
                });
            }
        }

        @Override
        public void onFileDownloadFailed(final FileDownloadProxy.FileInfo info, Throwable t) {
            if (getHostActivity() != null) {
                getHostActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFragmentResumed()) {
                            return;
                        }

                        getFragment().onDownloadError(info);
                    }
                });
            }
        }

        private OnOfflineFragment getFragment() {
            return fragmentRef.get();
        }

        private Activity getHostActivity() {
            // Null when the fragment has been collected or is detached; each callback then skips
            // posting entirely.
            return fragmentRef.get() != null ? fragmentRef.get().getActivity() : null;
        }

        private boolean isFragmentResumed() {
            // Checked inside each posted Runnable, after the thread hop, so an onPause that
            // happens between posting and running still stops the update.
            return fragmentRef.get() != null && fragmentRef.get().isResumed();
        }
    }


    private void onDownloadWaiting(FileDownloadProxy.FileInfo info) {
    }

    private void onDownloadStarted(FileDownloadProxy.FileInfo info) {
    }

    private void updateProgress(FileDownloadProxy.FileInfo fileInfo, long progress) {
        // Builds a FileEntity from the event so the adapter can copy its finished amount into the
        // row's stored file.
        FileEntity file = EntityUtil.convertFileInfoToFileEntity(fileInfo);
        adapter.updateItemProgress(fileInfo.getId(), file, progress);
    }

    private void removeItem(FileDownloadProxy.FileInfo info) {
        adapter.removeItem(info.getId());
    }

    private void onDownloadPaused(FileDownloadProxy.FileInfo info) {
        adapter.updateItemStatus(info.getId(), ListModel.Status.DOWNLOAD_PAUSE);
    }

    /**
     * A failed download shows the paused icon, so a tap on it goes through toggleDownload's start
     * branch again.
     */
    private void onDownloadError(FileDownloadProxy.FileInfo info) {
        adapter.updateItemStatus(info.getId(), ListModel.Status.DOWNLOAD_PAUSE);
    }

    private void registerDownloadCallback() {
        // A new callback is made per resume; the previous one was removed in the matching onPause.
        downloadCallback = new DownloadCallback(this);
        FileDownloadProxy.addListener(downloadCallback);
    }

    private void unregisterDownloadCallback() {
        FileDownloadProxy.removeListener(downloadCallback);
    }

    /**
     * Renders chapterList rows and turns clicks into OnItemActionListener calls. Rows are looked
     * up by chapter uniId through idToPosition, which observeDataChanges keeps in step with the
     * list.
     */
    static class OfflineAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        private ListModel<ChapterEntity> chapterList;
        /**
         * ID-Position映射
         */
        private Map<String, Integer> idToPosition;
        private OnItemActionListener itemListener;

        public OfflineAdapter(ListModel<ChapterEntity> gradeList) {
            this.chapterList = gradeList;
            this.idToPosition = new HashMap<>();
            // The index must exist before any update call; the fragment passes an empty model, so
            // it starts empty and is filled after updateChapters notifies.
            rebuildIndex();

            observeDataChanges();
        }

        private void observeDataChanges() {
            // Only a full change or a removal shifts positions, so only those rebuild;
            // notifyItemChanged leaves positions and the index as they are.
            this.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    rebuildIndex();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    rebuildIndex();
                }
            });
        }

        private void rebuildIndex() {
            // Maps each uniId to its current position; with duplicate uniIds the later position
            // wins. Example: after removing position 1 from [a, b, c], c maps to 1 instead of 2.
            this.idToPosition.clear();

            for (int i = 0; i < this.chapterList.getCount(); i++) {
                ListModel.Item<ChapterEntity> item = getChapterItem(i);
                //使用id唯一标识
                idToPosition.put(item.value.getUniId(), i);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createOfflineViewHolder(parent, viewType);
        }

        public OfflineViewHolder createOfflineViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.xk_on_offline_rv_list_item, parent, false);
            return new OfflineViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((OfflineViewHolder) holder, position);
        }

        /**
         * 绑定数据
         *
         * @param holder
         * @param pos
         */
        public void bindViewHolder(OfflineViewHolder holder, int pos) {
            ListModel.Item<ChapterEntity> item = getChapterItem(pos);
            ChapterEntity chapter = item.value;

            // The holder is stored as the tag of each clickable view so onClick can recover it and
            // read its current adapter position.
            holder.rootView.setTag(holder);
            holder.rootView.setOnClickListener(this);
            //课程名
            holder.nameText.setText(chapter.getTitle());
            //总时长
            holder.totalTimeText.setText(TimeFormatter.formatDuration(chapter.getDuration() / 1000));
            //设置下载状态：0暂停，1等待，2下载中
            if (item.status == ListModel.Status.DOWNLOAD_WAIT) {
                holder.statusIcon.setStatus(1);
            } else if (item.status == ListModel.Status.DOWNLOAD_PAUSE) {
                holder.statusIcon.setStatus(0);
            } else if (item.status == ListModel.Status.DOWNLOAD_PROGRESS) {
                holder.statusIcon.setStatus(2);
                // The tag holds the Integer progress set by updateItemProgress or
                // ChaptersLoadTask; without it the icon keeps whatever progress it last showed.
                if (item.tag != null && item.tag instanceof Integer) {
                    holder.statusIcon.setProgress((int) item.tag);
                }
            }
            holder.statusIcon.setTag(holder);
            holder.statusIcon.setOnClickListener(this);
            //文件大小
            long fileSize = chapter.getFileSize();
            // A zero size hides the label instead of showing a formatted zero.
            if (fileSize == 0) {
                holder.fileSizeText.setVisibility(View.GONE);
            } else {
                holder.fileSizeText.setText(FileUtil.formatSize(fileSize));
                holder.fileSizeText.setVisibility(View.VISIBLE);
            }
            //已播
            int play = chapter.getRecordPlayPosition();
            int total = chapter.getDuration();
            // Percent played uses integer division: 30000 of 120000 gives 25, shown as 已播25%;
            // anything under 1 percent hides the label.
            if (play > 0 && total > 0) {
                int percent = play * 100 / total;
                if (percent > 0) {
                    String progressStr = String.format(Locale.CHINA, "已播%d", percent) + "%";
                    holder.playDurationText.setText(progressStr);
                    holder.playDurationText.setVisibility(View.VISIBLE);
                } else {
                    holder.playDurationText.setVisibility(View.GONE);
                }
            } else {
                holder.playDurationText.setVisibility(View.GONE);
            }
            //删除
            holder.deleteButton.setTag(holder);
            holder.deleteButton.setOnClickListener(this);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
            bindViewHolderWithPayloads((OfflineViewHolder) holder, position, payloads);
        }

        /**
         * 绑定数据，增量载荷
         *
         * @param holder
         * @param pos
         * @param payloads
         */
        public void bindViewHolderWithPayloads(OfflineViewHolder holder, int pos, List<Object> payloads) {
            // An empty payload list means a full rebind was requested.
            if (payloads.isEmpty()) {
                bindViewHolder(holder, pos);
                return;
            }
            // Payloads are only sent by updateItemProgress, so a partial bind forces the
            // downloading icon and applies the Integer progress without touching the text fields.
            Object payload = payloads.get(0);
            //下载状态
            holder.statusIcon.setStatus(2);
            //下载进度
            if (payload instanceof Integer) {
                holder.statusIcon.setProgress((int) payload);
            }
        }

        @Override
        public int getItemCount() {
            return chapterList != null ? chapterList.getCount() : 0;
        }

        private ListModel.Item<ChapterEntity> getChapterItem(int pos) {
            return chapterList.get(pos);
        }

        /**
         * 更新下载状态
         */
        public void updateItemStatus(String id, ListModel.Status status) {
            // Unknown ids, such as an event for a chapter not in this list, are logged and
            // ignored.
            if (!idToPosition.containsKey(id)) {
                Log.d("OnOfflineFragment", "updateItemStatus failed - not find id = " + (id == null ? "null" : id));
                return;
            }

            int position = idToPosition.get(id);
            ListModel.Item<ChapterEntity> item = getChapterItem(position);
            // Only the three download states are accepted; any other status leaves the row
            // unchanged.
            if (status == ListModel.Status.DOWNLOAD_PAUSE
                    || status == ListModel.Status.DOWNLOAD_WAIT
                    || status == ListModel.Status.DOWNLOAD_PROGRESS) {
                item.status = status;
                notifyItemChanged(position);
            } else {
                Log.d("OnOfflineFragment", "updateItemStatus failed - incorrect status = " + status);
            }
        }

        /**
         * Time of the last progress redraw, shared by all rows and set when the adapter is
         * created.
         */
        private long lastNotifyTime = System.currentTimeMillis();

        /**
         * 更新下载进度
         */
        public void updateItemProgress(String id, FileEntity file, final long progress) {
            if (!idToPosition.containsKey(id)) {
                Log.d("OnOfflineFragment", "updateItemStatus failed - not find id = " + (id == null ? "null" : id));
                return;
            }

            int position = idToPosition.get(id);
            ListModel.Item<ChapterEntity> item = getChapterItem(position);
            // The model is updated on every call, even when the redraw below is skipped, so the
            // next bind shows the latest values.
            item.status = ListModel.Status.DOWNLOAD_PROGRESS;
            // When a FileEntity is already attached, only its finished amount is copied and the
            // object is kept.
            if (item.value.file == null) {
                item.value.file = file;
            } else {
                item.value.file.setFinished(file.getFinished());
            }
            // Narrowed to int because bind and the icon read an Integer progress.
            item.tag = (int) progress;
            //限制刷新频率
            long now = System.currentTimeMillis();
            // At most one progress redraw per 100 ms across the whole list: calls 0, 60 and 120 ms
            // after the last redraw notify only at 120.
            if (now - lastNotifyTime > 100) {
                lastNotifyTime = now;
                notifyItemChanged(position, item.tag);
            }
        }


        public void removeItem(String id) {
            // Completion events and user deletes share the same removal path.
            removeChapterItem(id);
        }

        public void deleteItem(String id) {
            removeChapterItem(id);
        }

        /**
         * 删除子项
         */
        private void removeChapterItem(String id) {
            // Missing ids are ignored, so a completion event for a row already deleted does
            // nothing.
            if (!idToPosition.containsKey(id)) {
                return;
            }

            int position = idToPosition.get(id);
            ListModel.Item<ChapterEntity> chapterItem = chapterList.get(position);
            // The model shrinks before the notification so the removal observers see the new count
            // and rebuild the index from it.
            chapterList.remove(chapterItem);
            notifyItemRangeRemoved(position, 1);
        }

        @Override
        public void onClick(View v) {
            OfflineViewHolder holder = (OfflineViewHolder) v.getTag();
            // NO_POSITION occurs while the row is being removed or before a pending layout runs;
            // the click is ignored then.
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }

            // A tap anywhere on the row acts like a tap on the status icon.
            if (v == holder.rootView) {
                toggleDownload(holder.statusIcon, pos);
            } else if (v == holder.statusIcon) {
                toggleDownload(holder.statusIcon, pos);
            } else if (v == holder.deleteButton) {
                if (itemListener != null) {
                    // Any exception while reading the item drops the delete click without a
                    // message.
                    try {
                        ListModel.Item<ChapterEntity> chapterListModelItem = getChapterItem(pos);
                        ChapterEntity value = chapterListModelItem.value;
                        int status = value.getStatus();
                        itemListener.onDeleteClick(pos, status);
                    } catch (Exception ignore) {}
                }
            }
        }

        private void toggleDownload(DownloadStatusIcon statusIcon, int pos) {
            // The decision uses the icon's displayed status, not the model: 0 paused starts, 1
            // waiting or 2 downloading pauses. Icon and model change before the listener runs, so
            // the row reacts at once; later callback events then overwrite them.
            switch (statusIcon.getStatus()) {
                case 0:
                    statusIcon.setStatus(1);
                    getChapterItem(pos).status = ListModel.Status.DOWNLOAD_WAIT;
                    if (itemListener != null) {
                        itemListener.onStartClick(pos);
                    }
                    break;
                case 1:
                case 2:
                    statusIcon.setStatus(0);
                    getChapterItem(pos).status = ListModel.Status.DOWNLOAD_PAUSE;
                    if (itemListener != null) {
                        itemListener.onPauseClick(pos);
                    }
                    break;
                default:
                    break;
            }
        }

        public void setItemListener(OnItemActionListener itemListener) {
            this.itemListener = itemListener;
        }

        /**
         * 适配器回调接口
         */
        public interface OnItemActionListener {
            void onStartClick(int pos);
            void onDeleteClick(int pos, int status);
            void onPauseClick(int pos);
        }

        /**
         * 缓存视图
         */
        class OfflineViewHolder extends RecyclerView.ViewHolder {
            View rootView;
            DownloadStatusIcon statusIcon;
            TextView nameText;
            TextView totalTimeText;
            TextView fileSizeText;
            TextView playDurationText;
            ImageView deleteButton;

            public OfflineViewHolder(View itemView) {
                super(itemView);

                rootView = itemView;
                statusIcon = (DownloadStatusIcon) itemView.findViewById(R.id.item_download_status);
                nameText = (TextView) itemView.findViewById(R.id.item_name);
                totalTimeText = (TextView) itemView.findViewById(R.id.item_total_time);
                fileSizeText = (TextView) itemView.findViewById(R.id.item_file_size);
                playDurationText = (TextView) itemView.findViewById(R.id.item_play_duration);
                deleteButton = (ImageView) itemView.findViewById(R.id.item_delete);
            }
        }
    }

    /**
     * 加载课程列表任务
     */
    static class ChaptersLoadTask extends AsyncTask<Void, Object, List<ChapterEntity>> {
        private ListModel<ChapterEntity> chapterListModel;
        private WeakReference<OnOfflineFragment> fragmentRef;

        public ChaptersLoadTask(OnOfflineFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            if (fragmentRef.get() != null) {
                // The fragment may already be gone, in which case no loading view is shown.
                fragmentRef.get().statusLayout.showLoading();
            }
        }

        @Override
        protected List<ChapterEntity> doInBackground(Void... params) {
            String uid = EntityUtil.getUid();
            List<ChapterEntity> chapterList = DaoHelper.getChapterList(uid, 10);
            for (ChapterEntity e : chapterList) {
                // Each chapter gets its file record attached by unique id; a chapter without one
                // keeps a null file.
                e.file = DaoHelper.getFile(e.getUniId());
            }

            chapterListModel = new ListModel<>();
            chapterListModel.setList(chapterList);

            // The proxy's running and waiting queues are copied once per load into maps keyed by
            // FileInfo id.
            Map<String, FileDownloadProxy.FileInfo> downloadingFiles = getDownloadingFiles();
            Map<String, Boolean> waitingFiles = getWaitingFiles();
            for (int i = 0; i < chapterListModel.getCount(); i++) {
                ListModel.Item<ChapterEntity> item = chapterListModel.get(i);
                FileEntity file = item.value.file;
                if (file != null) {
                    String id = file.getChapterUniId();
                    // Waiting wins when an id is in both maps; anything not queued, or without a
                    // file record, is shown paused. Example: an id found only in the running map
                    // gets DOWNLOAD_PROGRESS and its progress as tag.
                    if (waitingFiles.containsKey(file.getChapterUniId())) {
                        item.status = ListModel.Status.DOWNLOAD_WAIT;
                    } else if (downloadingFiles.containsKey(id)) {
                        FileDownloadProxy.FileInfo downloadingFile = downloadingFiles.get(id);
                        item.status = ListModel.Status.DOWNLOAD_PROGRESS;

                        long progress = downloadingFile.getProgress();
                        // Narrowed to int to match what bindViewHolder reads from the tag.
                        item.tag = Long.valueOf(progress).intValue();
                    } else {
                        item.status = ListModel.Status.DOWNLOAD_PAUSE;
                    }
                } else {
                    item.status = ListModel.Status.DOWNLOAD_PAUSE;
                }
            }
            //根据创建时间排序
            sortByCreateTime(chapterListModel);

            // The raw list is returned only for its size; the sorted, status-marked
            // chapterListModel field is what onChaptersLoaded publishes.
            return chapterList;
        }

        public Map<String, FileDownloadProxy.FileInfo> getDownloadingFiles() {
            Map<String, FileDownloadProxy.FileInfo> downloadingFiles = new HashMap<>();
            List<FileDownloadProxy.FileInfo> running = FileDownloadProxy.getRunningDownloads();
            for (int i = 0; i < running.size(); i++) {
                FileDownloadProxy.FileInfo fileInfo = running.get(i);
                downloadingFiles.put(fileInfo.getId(), fileInfo);
            }
            return downloadingFiles;
        }

        public Map<String, Boolean> getWaitingFiles() {
            Map<String, Boolean> status = new HashMap<String, Boolean>();
            List<FileDownloadProxy.FileInfo> waitingDownloads = FileDownloadProxy.getWaitingDownloads();
            for (int i = 0; i < waitingDownloads.size(); i++) {
                FileDownloadProxy.FileInfo fileInfo = waitingDownloads.get(i);
                status.put(fileInfo.getId(), true);
            }
            return status;
        }

        /**
         * Orders loaded chapters by their file's create time, oldest first; chapters without a file
         * come first, and equal times compare as 0.
         */
        private void sortByCreateTime(ListModel<ChapterEntity> chapterListModel) {
            chapterListModel.sort(new Comparator<ListModel.Item<ChapterEntity>>() {
                @Override
                public int compare(ListModel.Item<ChapterEntity> o1, ListModel.Item<ChapterEntity> o2) {
                    if (o1.value.file == null || o2.value.file == null) {
                        return o1.value.file == null ? (o2.value.file == null ? 0 : -1) : 1;
                    }
                    Long o1_time = Long.valueOf(o1.value.file.getCreateTime());
                    Long o2_time = Long.valueOf(o2.value.file.getCreateTime());
                    if (o1_time < o2_time) {
                        return -1;
                    }
                    if (o1_time > o2_time) {
                        return 1;
                    }
                    return 0;
                }
            });
        }

        @Override
        protected void onPostExecute(List<ChapterEntity> chapters) {
            onChaptersLoaded(chapters);
        }

        protected void onChaptersLoaded(List<ChapterEntity> chapters) {
            if (fragmentRef.get() != null) {
                // An empty result shows the no-data view and leaves whatever the list held before
                // untouched.
                if (chapters.size() > 0) {
                    fragmentRef.get().statusLayout.hide();
                    fragmentRef.get().updateChapters(chapterListModel);
                } else {
                    fragmentRef.get().statusLayout.showNoData();
                }
            }
        }
    }

    /**
     * 滚动浮动处理类
     */
    static class FloatingScrollHelper {
        private Context context;
        /**
         * Minimum scroll step, in the pixels RecyclerView reports as dy.
         */
        private int threshold = 30;

        public FloatingScrollHelper(Context context) {
            this.context = context;
        }

        /**
         * 处理滚动
         */
        public void handleScroll(int dy, int scrollOffset) {
            // Scrolling down by 30 or more hides the player; scrolling up by 30 or more, or any
            // non-downward step within 30 of the top, shows it. Example: dy -10 at offset 20 shows
            // it, while dy 20 does nothing.
            if (dy > 0) {
                if (dy >= threshold) {
                    setPlayerVisible(false);
                }
            } else {
                if (-dy >= threshold || scrollOffset <= 30) {
                    setPlayerVisible(true);
                }
            }
        }

        void setPlayerVisible(boolean playerVisible) {
            // A broadcast goes out on every qualifying scroll, even if the player is already in
            // that state.
            FloatingPlayerViewV2.FloatingViewHelper.sendDisplayBroadcast(context, playerVisible);
        }
    }

    private void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // One helper per listener, built with the fragment's context at the time the listener
            // is added.
            private FloatingScrollHelper scrollHelper = new FloatingScrollHelper(getContext());

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                scrollHelper.handleScroll(dy, getScrollOffset());
            }

            int getScrollOffset() {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstItem = layoutManager.findFirstVisibleItemPosition();
                View firstView = layoutManager.findViewByPosition(firstItem);
                // 列表为空时没有可见项
                if (firstView == null) {
                    // With no visible row the offset counts as 0, which handleScroll treats as
                    // being at the top.
                    return 0;
                }
                // Estimates pixels scrolled from the top by assuming every row has the first
                // visible row's height: first item 2, height 200, top -50 gives 2*200+50 = 450.
                return firstItem * firstView.getHeight() - firstView.getTop();
            }
        });
    }


}

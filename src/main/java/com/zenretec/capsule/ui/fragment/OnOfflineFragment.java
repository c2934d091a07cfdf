/*
 * Lists the current user's chapters that have offline downloads, lets the user start, pause or
 * delete each one, and keeps the rows in step with download events. Loading runs in an AsyncTask
 * that reads chapters and their file records from the database, marks each row as waiting or
 * paused against the download proxy's waiting list, sorts the rows by file create time, and passes
 * the model to the fragment. While the fragment is resumed, a registered proxy callback forwards
 * events to the UI thread, where they change the shared ListModel through the adapter. The adapter
 * keeps an id-to-position map that is rebuilt on every full data change, and progress, status and
 * lookup calls all rely on it. Row taps go from the adapter to the fragment, which calls the proxy
 * and, on delete, clears the stored records and the cached file.
 */
package com.zenretec.capsule.ui.fragment;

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
import com.zenretec.capsule.bus.event.FileRemoveEvent;
import com.zenretec.capsule.common.DurationFormatter;
import com.zenretec.capsule.common.ListModel;
import com.zenretec.capsule.db.DaoHelper;
import com.zenretec.capsule.db.EntityUtil;
import com.zenretec.capsule.db.entity.ChapterEntity;
import com.zenretec.capsule.db.entity.FileEntity;
import com.zenretec.capsule.download.FileDownloadProxy;
import com.zenretec.capsule.util.CacheFileUtil;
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
 * The ListModel field is created once in onCreateView and handed to the adapter. setData and
 * setListModel work on that same instance, so the adapter sees new rows once it is notified.
 */
public class OnOfflineFragment extends XkBaseFragment {
    /**
     * Holds the attaching context only between onAttach and onDetach and is null outside that
     * span. onCreateView needs it to bind the DefaultLayout.
     */
    private Context context;
    //region UI
    View contentView;
    /**
     * Switches the content area between loading, no-data and content. It stays null until
     * onCreateView runs, which is what setUserVisibleHint checks before loading.
     */
    DefaultLayout contentLayout;
    //endregion

    RecyclerView recyclerView;

    /**
     * Row entries. An index here is the adapter position that the item action callbacks receive.
     */
    ListModel<ChapterEntity> listModel;
    OfflineAdapter adapter;

    /**
     * Replaced on every registration, so unregisterDownloadListener removes the most recently
     * added listener.
     */
    private FragmentDownloadListener downloadListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The layout is inflated with a null parent, so the root's layout_ attributes are not
        // resolved against the container.
        View view = inflater.inflate(R.layout.xk_fragment_on_offline, null);
        contentView = view.findViewById(R.id.on_offline_content_layout);
        contentLayout = DefaultLayout.bindContentView(context, contentView);
        // Tapping the no-data message runs the load again.
        contentLayout.setOnNoDataMessageClickLinstener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.on_offline_recycle_view);
        listModel = new ListModel<>();
        adapter = new OfflineAdapter(listModel);
        adapter.setActionListener(new OfflineAdapter.OnItemActionListener() {
            @Override
            public void onItemStart(int position) {
                // The file record can be null when a chapter has none in the database. In that
                // case the tap changes only the row and icon state, and no proxy call is made.
                FileEntity fileEntity = listModel.get(position).data.getFile();
                if (fileEntity != null) startDownload(fileEntity);
            }

            @Override
            public void onItemPause(int position) {
                FileEntity fileEntity = listModel.get(position).data.getFile();
                if (fileEntity != null) pauseDownload(fileEntity);
            }

            @Override
            public void onItemDelete(int position, int status) {
                FileEntity fileEntity = listModel.get(position).data.getFile();
                if (fileEntity != null) deleteDownload(fileEntity);
            }
        });
        // The adapter sits on the same listModel instance, so every change the fragment makes to
        // the model must be followed by a notify on this adapter.
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The reload and the listener registration both happen on every resume. Events that
        // arrived while paused were dropped, so the reload is what brings the rows up to date.
        loadData();
        registerDownloadListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so this fragment has a listener attached only
        // while it is resumed.
        unregisterDownloadListener();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads only when the page turns visible and its view exists. onResume loads as well, so
        // both can start a task.
        if (isVisibleToUser && contentLayout != null) {
            loadData();
        }
    }

    //region actions
    private void startDownload(FileEntity file) {
        // The proxy works on its own FileInfo type, so the stored entity is converted before the
        // call.
        FileDownloadProxy.FileInfo fileInfo = EntityUtil.convertFileEntityToFileInfo(file);
        FileDownloadProxy.startDownload(fileInfo);
    }

    private void pauseDownload(FileEntity file) {
        // Pause and cancel use the chapter uniId. The code treats this as the same key as
        // FileInfo.getId and ChapterEntity.getUniId when it matches events and rows.
        FileDownloadProxy.pauseDownload(file.getChapterUniId());
    }

    private void deleteDownload(final FileEntity file) {
        // The download is cancelled first on the calling thread. A new thread then removes the
        // file row, the chapter row and the cached file, which keeps that disk work off the UI
        // thread.
        FileDownloadProxy.cancelDownload(file.getChapterUniId());

        new Thread(new Runnable() {
            @Override
            public void run() {
                DaoHelper.deleteFile(file.getChapterUniId());
                DaoHelper.deleteChapterList(file.getChapterUniId());
                CacheFileUtil.deleteFile(file.getPath());
            }
        }).start();


        // The row is removed from the model at once, without waiting for the background deletion.
        // notifyDataSetChanged fires the adapter's observer, which rebuilds positionById. For
        // example, removing row 1 of 3 moves the old row 2 to index 1.
        ListModel.ListEntry<ChapterEntity> entry = adapter.findEntry(file.getChapterUniId());
        listModel.remove(entry);
        adapter.notifyDataSetChanged();
        // Other EventBus subscribers learn that a downloaded file was removed.
        EventBus.getDefault().post(new FileRemoveEvent());
    }

    //endregion

    public void setData(List<ChapterEntity> dataList) {
        // setList refills the shared model, and the full notify also rebuilds the adapter's id
        // map.
        listModel.setList(dataList);
        adapter.notifyDataSetChanged();
    }

    public void setListModel(ListModel<ChapterEntity> listModel) {
        // Called by LoadChaptersTask with the sorted model it built in the background.
        this.listModel.setListModel(listModel);
        adapter.notifyDataSetChanged();
    }

    //region LoadData
    private void loadData() {
        //加载
        new LoadChaptersTask(this).execute();
    }

    /**
     * Builds a lookup of proxy waiting ids. Every value is true and only the keys matter. It
     * matches LoadChaptersTask.getDownloadingIds.
     */
    public Map<String, Boolean> getWaitingIds() {
        Map<String, Boolean> retList = new HashMap<>();
        List<FileDownloadProxy.FileInfo> list = FileDownloadProxy.getWaitingList();
        for (int i = 0; i < list.size(); i++) {
            retList.put(list.get(i).getId(), true);
        }
        return retList;
    }

    /**
     * Start and wait events reach this handler and the one below but change no row. A waiting
     * state comes from the load step or from toggleStatus.
     */
    private void onDownloadStart(FileDownloadProxy.FileInfo file) {
    }

    private void onDownloadProgress(FileDownloadProxy.FileInfo file, long percent) {
        // The proxy's FileInfo is converted so the adapter can either attach it as the row's file
        // or copy its finished count.
        FileEntity fileEntity = EntityUtil.convertFileInfoToFileEntity(file);
        adapter.updateProgress(file.getId(), fileEntity, percent);
    }

    // 下载完成 -> 将item从下载列表中删除
    private void onDownloadFinished(FileDownloadProxy.FileInfo file) {
        // A finished download leaves this list. The full notify rebuilds positionById for the rows
        // that remain.
        String id = file.getId();
        ListModel.ListEntry<ChapterEntity> item = adapter.findEntry(id);
        listModel.remove(item);
        adapter.notifyDataSetChanged();
    }

    // 接收到暂停事件 -> 将状态设置为暂停缓存
    private void onDownloadPaused(FileDownloadProxy.FileInfo file) {
        // Sets the row to the paused icon. A tap on it then starts the download again through
        // toggleStatus.
        adapter.updateStatus(file.getId(), ListModel.Status.DOWNLOAD_PAUSE);
    }

    private void onDownloadWaiting(FileDownloadProxy.FileInfo file) {
    }

    private void onDownloadError(FileDownloadProxy.FileInfo file) {
        // Errors are shown the same way as a pause, so the user can restart the row with one tap.
        adapter.updateStatus(file.getId(), ListModel.Status.DOWNLOAD_PAUSE);
    }
    //endregion

    //region 下载事件监听
    private void registerDownloadListener() {

        // The new listener is assigned and registered in one expression, which keeps the field
        // equal to the object the proxy holds.
        FileDownloadProxy.addDownloadCallback(downloadListener = new FragmentDownloadListener(this));
    }

    private void unregisterDownloadListener() {
        FileDownloadProxy.removeDownloadCallback(downloadListener);
    }

    /**
     * Whatever thread the proxy calls from, each callback moves to the UI thread through the host
     * activity. The fragment method runs only if the fragment is still resumed at that moment. The
     * weak reference keeps the proxy's callback list from holding the fragment alive.
     */
    static class FragmentDownloadListener implements FileDownloadProxy.DownloadCallback {
        private WeakReference<OnOfflineFragment> fragmentRef;

        public FragmentDownloadListener(OnOfflineFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        private OnOfflineFragment getOwner() {
            return fragmentRef.get();
        }

        private Activity getHostActivity() {
            return fragmentRef.get() != null ? fragmentRef.get().getActivity() : null;
        }

        /**
         * This check runs inside the posted runnable, because the fragment can pause or detach
         * between posting and running.
         */
        private boolean isFragmentResumed() {
            return fragmentRef.get() != null && fragmentRef.get().isResumed();
        }

        @Override
        public void onStart(final FileDownloadProxy.FileInfo fileInfo) {
            // With no host activity the event is dropped, since there is no UI thread handle to
            // post to.
            if (getHostActivity() != null) {
                getHostActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFragmentResumed()) {
                            getOwner().onDownloadStart(fileInfo);
                        }
                    }
                });
            }
        }

        @Override
        public void onProgress(final FileDownloadProxy.FileInfo fileInfo, long total, long finished, final long percent) {
            if (getHostActivity() != null) {
                getHostActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFragmentResumed()) {
                            getOwner().onDownloadProgress(fileInfo, percent);
                        }
                    }
                });
            }
        }

        @Override
        public void onComplete(final FileDownloadProxy.FileInfo fileInfo) {
            if (getHostActivity() != null) {
                getHostActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFragmentResumed()) {
                            getOwner().onDownloadFinished(fileInfo);
                        }
                    }
                });
            }
        }

        @Override
        public void onPause(final FileDownloadProxy.FileInfo fileInfo) {
            if (getHostActivity() != null) {
                getHostActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFragmentResumed()) {
                            getOwner().onDownloadPaused(fileInfo);
                        }
                    }
                });
            }
        }

        @Override
        public void onWait(final FileDownloadProxy.FileInfo fileInfo) {
            if (getHostActivity() != null) {
                getHostActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFragmentResumed()) {
                            getOwner().onDownloadWaiting(fileInfo);
                        }
                    }
                });
            }
        }

        @Override
        public void onError(final FileDownloadProxy.FileInfo fileInfo, final Throwable error) {
            if (getHostActivity() != null) {
                getHostActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFragmentResumed()) {
                            getOwner().onDownloadError(fileInfo);
                        }
                    }
                });
            }
        }
    }
    //endregion

    static class LoadChaptersTask extends AsyncTask<Void, Void, List<ChapterEntity>> {
        /**
         * Built in doInBackground and read in onPostExecute. AsyncTask makes writes from the
         * background step visible to onPostExecute on the UI thread.
         */
        private WeakReference<OnOfflineFragment> fragmentRef;
        private ListModel<ChapterEntity> listModel;

        public LoadChaptersTask(OnOfflineFragment fragment) {
            fragmentRef = new WeakReference<OnOfflineFragment>(fragment);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background step. contentLayout is set, because
            // loadData is only reached after onCreateView has bound it.
            if (fragmentRef.get() != null) {
                fragmentRef.get().contentLayout.showLoading();
            }
        }

        @Override
        protected List<ChapterEntity> doInBackground(Void... voids) {
            return loadChapters(voids);
        }

        @Override
        protected void onPostExecute(List<ChapterEntity> chapterList) {
            showResult(chapterList);
        }

        //region loadChapters
        protected List<ChapterEntity> loadChapters(Void... voids) {
            // Reads the chapter list for the current uid, then attaches each chapter's file
            // record, which may be null.
            List<ChapterEntity> chapterList = DaoHelper.getChapterList(EntityUtil.getUid(), 10);
            for (ChapterEntity chapter : chapterList) {
                chapter.file = DaoHelper.getFile(chapter.getUniId());
            }
            listModel = new ListModel<>();
            listModel.setList(chapterList);

            // A row starts as waiting only if its file's chapter uniId is in the proxy's waiting
            // list. Every other row starts as paused, including rows with no file. The progress
            // state is set only later, by progress events.
            Map<String, Boolean> waitingList = getDownloadingIds();
            for (int i = 0; i < listModel.getCount(); i++) {
                ListModel.ListEntry<ChapterEntity> entry = listModel.get(i);
                FileEntity file = entry.data.file;

                if (file != null && waitingList.containsKey(file.getChapterUniId())) {
                    entry.status = ListModel.Status.DOWNLOAD_WAIT;
                } else {
                    entry.status = ListModel.Status.DOWNLOAD_PAUSE;
                }
            }

            // The entries in listModel are reordered, and that model is what reaches the fragment.
            // showResult uses the returned list only for its size.
            sortByCreateTime(listModel);

            return chapterList;
        }

        public Map<String, Boolean> getDownloadingIds() {
            Map<String, Boolean> retList = new HashMap<>();
            List<FileDownloadProxy.FileInfo> list = FileDownloadProxy.getWaitingList();
            for (int i = 0; i < list.size(); i++) {
                retList.put(list.get(i).getId(), true);
            }
            return retList;
        }

        private void sortByCreateTime(ListModel<ChapterEntity> listModel) {
            listModel.sort(new Comparator<ListModel.ListEntry<ChapterEntity>>() {
                @Override
                public int compare(ListModel.ListEntry<ChapterEntity> o1, ListModel.ListEntry<ChapterEntity> o2) {
                    // Sorts ascending by create time, so older files come first. Equal times return
                    // 0, and entries without a file come last.
                    int i = (o1.data.file == null ? 1 : 0) - (o2.data.file == null ? 1 : 0);
                    if (o1.data.file != null && o2.data.file != null) {
                        long time1 = Long.valueOf(o1.data.file.getCreateTime());
                        long time2 = Long.valueOf(o2.data.file.getCreateTime());

                        if (time1 > time2) i = 1;
                        else i = time1 < time2 ? -1 : 0;
                    }
                    return i;
                }
            });
        }

        /**
         * Runs on the UI thread. If the fragment has been collected, the result is dropped. An
         * empty result shows the no-data state and does not call setListModel.
         */
        protected void showResult(List<ChapterEntity> chapterList) {
            if (fragmentRef.get() != null) {
                if (chapterList.size() > 0) {
                    fragmentRef.get().contentLayout.dismiss();
                    fragmentRef.get().setListModel(listModel);
                } else {
                    fragmentRef.get().contentLayout.showNoData();
                }
            }
        }

        //endregion
    }

    /**
     * Renders the rows and reports taps to an OnItemActionListener. It keeps a uniId-to-position
     * map so that frequent progress updates avoid a linear search.
     */
    static
    class OfflineAdapter extends RecyclerView.Adapter<OfflineAdapter.ItemViewHolder> implements View.OnClickListener {

        private OnItemActionListener listener;
        private ListModel<ChapterEntity> items;
        /**
         * Starts at construction time, so the first progress redraw can happen only once more than
         * 100 ms have passed since the adapter was created.
         */
        private long lastNotifyTime = System.currentTimeMillis();
        /**
         * Rebuilt only on full notifyDataSetChanged. notifyItemChanged does not trigger it,
         * because the observer overrides only onChanged. Structural changes must therefore use a
         * full notify, or this map goes stale.
         */
        private Map<String, Integer> positionById;

        public OfflineAdapter(ListModel<ChapterEntity> data) {
            this.items = data;
            positionById = new HashMap<>();
            for (int i = 0; i < items.getCount(); i++) {
                ListModel.ListEntry<ChapterEntity> entry = getEntry(i);
                positionById.put(entry.data.getUniId(), i);
            }

            // The observer lives as long as the adapter, so every full notify keeps positionById
            // in line with items.
            registerDataObserver();
        }

        private void registerDataObserver() {
            registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    // The map is cleared and refilled from the current items, so ids that were
                    // removed disappear and shifted rows get their new index.
                    positionById.clear();
                    for (int i = 0; i < items.getCount(); i++) {
                        ListModel.ListEntry<ChapterEntity> entry = getEntry(i);
                        positionById.put(entry.data.getUniId(), i);
                    }
                }
            });
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.xk_on_offline_rv_list_item, null);
            return new ItemViewHolder(view);
        }

        public void bindHolder(ItemViewHolder holder, int position) {
            ListModel.ListEntry<ChapterEntity> entry = getEntry(position);
            ChapterEntity curChapter = entry.data;

            // The holder is set as the tag on the row, the status icon and the delete button. The
            // shared onClick uses it to find the position and to tell which view was tapped.
            holder.itemView.setTag(holder);
            holder.itemView.setOnClickListener(this);

            holder.nameText.setText(curChapter.getTitle());
            // The duration is divided by 1000 with integer division before formatting. For
            // example, 90500 becomes 90.
            holder.totalTimeText.setText(DurationFormatter.format(curChapter.getDuration() / 1000));

            // 如果是等待的，始终置为等待；独立的其他状态，根据当前状态显示
            if (entry.status == ListModel.Status.DOWNLOAD_WAIT) {
                // The icon codes are 0 for paused, 1 for waiting and 2 for downloading, and
                // toggleStatus reads them back from the icon.
                holder.statusIcon.setStatus(1);
            } else if (entry.status == ListModel.Status.DOWNLOAD_PAUSE) {
                holder.statusIcon.setStatus(0);
            } else if (entry.status == ListModel.Status.DOWNLOAD_PROGRESS) {
                holder.statusIcon.setStatus(2);
                // updateProgress stores extra as an Integer percent, which is then drawn on the
                // icon.
                if (entry.extra != null && entry.extra instanceof Integer) {
                    holder.statusIcon.publishProgress((Integer) entry.extra);
                }
            }

            holder.statusIcon.setTag(holder);
            holder.statusIcon.setOnClickListener(this);

            long fileSize = curChapter.getFileSize();
            // A size of 0 hides the size text, and any other value is formatted and shown.
            if (fileSize == 0) {
                holder.fileSizeText.setVisibility(View.GONE);
            } else {
                holder.fileSizeText.setText(FileUtil.formatFileSize(fileSize));
                holder.fileSizeText.setVisibility(View.VISIBLE);
            }

            int playPosition = curChapter.getRecordPlayPosition();
            int totalLength = curChapter.getDuration();
            // Example: 30000 of 120000 gives 25, shown as 已播25%. A position of 500 of 120000 gives
            // 0 and hides the text, as do non-positive inputs.
            if (playPosition <= 0 || totalLength <= 0) {
                holder.playDurationText.setVisibility(View.GONE);
            } else {
                int percent = playPosition * 100 / totalLength;
                if (percent > 0) {
                    String durationText = String.format(Locale.CHINA,"已播%d", percent)+"%";
                    holder.playDurationText.setText(durationText);
                    holder.playDurationText.setVisibility(View.VISIBLE);
                } else {
                    holder.playDurationText.setVisibility(View.GONE);
                }
            }

            holder.deleteButton.setTag(holder);
            holder.deleteButton.setOnClickListener(this);
        }

        @Override
        public int getItemCount() {
            // A null items reference counts as an empty list.
            return items != null ? items.getCount() : 0;
        }

        private ListModel.ListEntry<ChapterEntity> getEntry(int position) {
            return items.get(position);
        }

        /**
         * Returns null when the id is not in positionById.
         */
        private ListModel.ListEntry<ChapterEntity> findEntry(String id) {
            ListModel.ListEntry<ChapterEntity> entry = null;
            if (positionById.containsKey(id)) {
                int position = positionById.get(id);
                entry = getEntry(position);
            }
            return entry;
        }

        // 开始下载/暂停下载
        public void updateStatus(String id, ListModel.Status status) {
            if (positionById.containsKey(id)) {
                int position = positionById.get(id);
                ListModel.ListEntry<ChapterEntity> entry = getEntry(position);

                // Only the three download states are accepted. Any other status is logged and
                // leaves the row unchanged.
                if (status == ListModel.Status.DOWNLOAD_PAUSE || status == ListModel.Status.DOWNLOAD_WAIT ||
                        status == ListModel.Status.DOWNLOAD_PROGRESS) {
                    entry.status = status;
                    notifyItemChanged(position);
                } else {
                    Log.d("OnOfflineFragment", "updateItemStatus failed - incorrect status = " + status);
                }
            } else {
                Log.d("OnOfflineFragment", "updateItemStatus failed - not find id = " + (id == null ? "null" : id));
            }
        }

        // 下载过程中会频繁调用此方法：用positionById缓存item的位置，避免遍历全表；
        // 刷新间隔不小于100毫秒，只调用notifyItemChanged刷新某一个item，避免频繁闪屏
        public void updateProgress(String id, FileEntity file, long progress) {
            if (positionById.containsKey(id)) {
                int position = positionById.get(id);
                ListModel.ListEntry<ChapterEntity> entry = getEntry(position);

                entry.status = ListModel.Status.DOWNLOAD_PROGRESS;
                // On the first progress event for a row with no file record, the converted entity
                // is attached. Later events copy only the finished count.
                if (entry.data.file == null) {
                    entry.data.file = file;
                } else {
                    entry.data.file.setFinished(file.getFinished());
                }
                // The percent is narrowed to an int for bindHolder. For example, 42L becomes 42.
                entry.extra = (Long.valueOf(progress)).intValue();

                long curTime = System.currentTimeMillis();
                // The state and the percent are updated on every event, but the redraw is
                // throttled. If the last redraw was at 0 ms, events at 50 and 120 ms redraw only
                // at 120 ms. The skipped value shows on the next redraw or rebind.
                if (curTime - lastNotifyTime > 100) {
                    lastNotifyTime = curTime;
                    notifyItemChanged(position);
                }
            } else {
                Log.d("OnOfflineFragment", "updateItemStatus failed - not find id = " + (id == null ? "null" : id));
            }
        }

        @Override
        public void onClick(View v) {
            ItemViewHolder holder = (ItemViewHolder) v.getTag();
            // The adapter position of the tapped row, taken at click time so it reflects earlier
            // removals.
            int position = holder.getAdapterPosition();

            // A tap on the row and a tap on the status icon both toggle the download.
            if (v == holder.itemView) {
                toggleStatus(holder.statusIcon, position);
            } else if (v == holder.statusIcon) {
                toggleStatus(holder.statusIcon, position);
            } else if (v == holder.deleteButton) {
                if (listener != null) {
                    // The status passed to the listener comes from the chapter's own getStatus,
                    // not from the row's ListModel status.
                    int status = getEntry(position).data.getStatus();
                    listener.onItemDelete(position, status);
                }
            }
        }

        // 0: 暂停, 1: 等待, 2: 下载中
        private void toggleStatus(DownloadStatusIcon statusIcon, int position) {
            // The icon's displayed code decides the action, not entry.status. Code 0 moves to
            // waiting and starts the download. Codes 1 and 2 move to paused and pause it. Any
            // other code does nothing.
            switch (statusIcon.getStatus()) {
                case 0:
                    statusIcon.setStatus(1);
                    getEntry(position).status = ListModel.Status.DOWNLOAD_WAIT;
                    if (listener != null) {
                        listener.onItemStart(position);
                    }
                    break;
                case 1:
                case 2:
                    statusIcon.setStatus(0);
                    getEntry(position).status = ListModel.Status.DOWNLOAD_PAUSE;
                    if (listener != null) {
                        listener.onItemPause(position);
                    }
                    break;
            }
        }

        public interface OnItemActionListener {
            void onItemStart(int position);

            void onItemPause(int position);

            void onItemDelete(int position, int status);
        }

        public void setActionListener(OnItemActionListener listener) {
            this.listener = listener;
        }

        /**
         * Caches the row's child views once, so binding does no repeated findViewById calls.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {

            View itemView;
            DownloadStatusIcon statusIcon;
            TextView nameText;
            TextView totalTimeText;
            TextView fileSizeText;
            TextView playDurationText;
            ImageView deleteButton;

            public ItemViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                statusIcon = (DownloadStatusIcon) itemView.findViewById(R.id.item_download_status);
                nameText = (TextView) itemView.findViewById(R.id.item_name);
                totalTimeText = (TextView) itemView.findViewById(R.id.item_total_time);
                fileSizeText = (TextView) itemView.findViewById(R.id.item_file_size);
                playDurationText = (TextView) itemView.findViewById(R.id.item_play_duration);
                deleteButton = (ImageView) itemView.findViewById(R.id.item_delete);
            }
        }

    }

}

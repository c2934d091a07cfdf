/*
 * Shows a full-screen dialog that lists the user's downloaded chapters so that several can be
 * picked and deleted at once. On each resume, LoadChaptersTask reads the chapters, their file
 * records and their play history on a background thread, sorts them and passes them to
 * setChapters, which sets every item to unchecked. ChapterAdapter and the select-all button change
 * item statuses in the shared ListModel and call back into refreshSummary, which updates the
 * delete button, the select-all label, the total size and the item count. A confirmed delete runs
 * DeleteChaptersTask on an IO thread through RxJava. That task removes database rows and files and
 * clears file data from matching tracks in the current playlist, and on completion the dialog
 * closes.
 */
package com.zenretec.capsule.ui.fragment.offline;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenronex.ikk.R;
import com.zenronex.ikk.utils.FileUtil;
import com.zenretec.capsule.common.ListModel;
import com.zenretec.capsule.common.TimeFormatter;
import com.zenretec.capsule.db.DaoHelper;
import com.zenretec.capsule.db.EntityUtil;
import com.zenretec.capsule.db.entity.ChapterEntity;
import com.zenretec.capsule.db.entity.FileEntity;
import com.zenretec.capsule.player.db.dao.DBController;
import com.zenretec.capsule.player.db.entity.PlayHistoryEntity;
import com.zenretec.capsule.player.db.entity.PlayModel;
import com.zenretec.capsule.player.service.MusicPlayer;
import com.zenretec.capsule.player.service.MusicTrack;
import com.zenretec.capsule.ui.fragment.AttachDialogFragment;
import com.zenretec.capsule.util.StatusBarUtil;
import com.zenretec.capsule.util.StorageUtil;
import com.zenretec.capsule.util.WindowUtil;
import com.zenretec.capsule.view.ConfirmDialog;
import com.zenretec.capsule.widget.DefaultLayout;
import com.zenretec.capsule.widget.DownloadStatusIconSmall;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 批量删除界面
 */

public class BatchDeleteFragment extends AttachDialogFragment implements View.OnClickListener {

    private static final String TAG = "BatchDeleteFragment";

    /**
     * Set through setDismissCallback and may stay null. onDismiss calls it before it disposes the
     * delete subscription.
     */
    private OnDismissCallback dismissCallback;

    /**
     * Read from the "courseId" argument in onCreate. It stays null when the fragment was created
     * without arguments.
     */
    String courseId;

    DefaultLayout stateLayout;
    View contentLayout;
    ImageView closeButton;
    TextView titleView;
    TextView selectAllView;
    TextView deleteButton;
    TextView fileSizeView;
    TextView fileCountView;
    RecyclerView recyclerView;
    ChapterAdapter adapter;

    /**
     * Holds each loaded chapter with its CHECKED or UNCHECKED status. The same instance is read by
     * the adapter, refreshSummary and DeleteChaptersTask, so a status change made in any of them
     * is seen by the others.
     */
    ListModel<ChapterEntity> chapterModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            courseId = arguments.getString("courseId");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds a plain Dialog with a custom style instead of the default fragment dialog. The
        // window is then set up and the status bar is tinted to the toolbar colour, with the final
        // true passed as the icons flag.
        Dialog dialog = new Dialog(getActivity(), R.style.MyDialogFragment);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowUtil.setupWindow(window);
            StatusBarUtil.setStatusBarColorWithIcons(window,
                    getResources().getColor(R.color.xk_toolbar_bg_color), true);
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.xk_fragment_batch_delete, container);
        contentLayout = rootView.findViewById(R.id.batch_delete_content_layout);
        // The state layout wraps only the list content, so its loading and no-data views cover the
        // list while the toolbar stays usable. Tapping the no-data view runs loadChapters again.
        stateLayout = DefaultLayout.create(activity, contentLayout);
        stateLayout.setNoDataClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadChapters();
            }
        });
        closeButton = rootView.findViewById(R.id.xk_toolbar_custom_break);
        titleView = rootView.findViewById(R.id.xk_toolbar_custom_title);
        selectAllView = rootView.findViewById(R.id.batch_delete_select_all);
        deleteButton = rootView.findViewById(R.id.batch_delete_do_delete);
        fileSizeView = rootView.findViewById(R.id.batch_delete_will_file_size);
        fileCountView = rootView.findViewById(R.id.batch_delete_will_file_count);

        closeButton.setImageDrawable(getResources().getDrawable(R.drawable.xk_ic_toolbar_close));
        closeButton.setOnClickListener(this);
        titleView.setText("批量删除");
        titleView.setTextSize(16);
        titleView.setTextColor(Color.parseColor("#222222"));
        selectAllView.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        recyclerView = rootView.findViewById(R.id.batch_delete_recycle_view);
        // Created once per view and handed to the adapter. setChapters later replaces only its
        // list, so the adapter keeps reading the same model object.
        chapterModel = new ListModel<>();

        adapter = new ChapterAdapter(chapterModel);
        adapter.setListener(new ChapterAdapter.OnCheckChangedListener() {
            @Override
            public void onItemChecked(int position, boolean checked) {
                // 单个条目选中或反选都需要刷新
                refreshSummary();
            }

            @Override
            public void onAllChecked(boolean checked) {
                // 全选状态变更
                refreshSummary();
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume. Coming back to the dialog therefore rebuilds the list and drops
        // any earlier selection, because setChapters marks every item unchecked.
        loadChapters();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissCallback != null) {
            dismissCallback.onDismissed();
        }
        // Disposing here stops an unfinished delete stream from calling onNext, onError or
        // onComplete after the dialog is gone. When onComplete itself triggered the dismiss, the
        // disposable is already finished and nothing more happens.
        disposeSubscription();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.xk_toolbar_custom_break:
                dismiss();
                break;
            case R.id.batch_delete_select_all:
                toggleSelectAll();
                break;
            case R.id.batch_delete_do_delete:
                confirmDelete();
                break;
        }
    }

    /**
     * A null tag means the label currently offers "select all", so the click checks every item.
     * Any other tag means the click unchecks them. The adapter then reports through onAllChecked,
     * and refreshSummary updates the label.
     */
    private void toggleSelectAll() {
        if (selectAllView.getTag() == null) {
            adapter.selectAll();
        } else {
            adapter.deselectAll();
        }
    }

    /**
     * The tag records which text is shown: null for "全选" and true for "取消全选". Both text and tag
     * change only when the wanted state differs from the current one, so repeated calls leave the
     * view as it is.
     */
    private void updateSelectAllText(boolean selectAll) {
        Object tag = selectAllView.getTag();
        if (selectAll && tag != null) {
            selectAllView.setTag(null);
            selectAllView.setText("全选");
        } else if (!selectAll && tag == null) {
            selectAllView.setTag(true);
            selectAllView.setText("取消全选");
        }
    }

    /**
     * Recomputes the whole footer from chapterModel each time it is called, so it must run after
     * every status change. The adapter listener and setChapters both call it.
     */
    private void refreshSummary() {
        int checkCount = chapterModel.getCount(ListModel.Status.CHECKED);
        if (checkCount > 0) {
            // For example, 3 checked items give the button text "删除（3）" and enable it. With 0
            // checked items the button shows plain "删除" and is disabled.
            deleteButton.setText(String.format("删除（%d）", checkCount));
            deleteButton.setEnabled(true);
        } else {
            deleteButton.setText("删除");
            deleteButton.setEnabled(false);
        }

        // The right-hand side is the total item count. With 5 items and 2 checked, 2 < 3 + 2, so
        // the label offers "select all". With all 5 checked, 5 < 0 + 5 is false, so it offers
        // "deselect all".
        if (checkCount < chapterModel.getCount(ListModel.Status.UNCHECKED) + checkCount) {
            updateSelectAllText(true);
        } else {
            updateSelectAllText(false);
        }

        List<ChapterEntity> list = chapterModel.getList(ListModel.Status.CHECKED);
        long totalSize = 0;
        for (ChapterEntity entity : list) {
            FileEntity file = entity.file;
            // Chapters without a file record, or with a non-positive total, add nothing to the
            // size.
            if (file != null && file.getTotal() > 0) {
                totalSize += file.getTotal();
            }
        }
        String totalSizeText;
        // A zero total is shown as "0M" and is not passed to FileUtil.formatSize.
        if (totalSize == 0) {
            totalSizeText = "0M";
        } else {
            totalSizeText = FileUtil.formatSize(totalSize);
        }
        fileSizeView.setText(totalSizeText);
        String fileCountText;
        if (list == null || list.size() <= 0) {
            fileCountText = "0条";
        } else {
            fileCountText = String.valueOf(list.size()) + "条";
        }
        fileCountView.setText(fileCountText);
    }

    /**
     * The title counts the currently checked items. Deletion starts only from the dialog's OK
     * listener, and a cancelled dialog changes nothing.
     */
    private void confirmDelete() {
        List<ChapterEntity> list = chapterModel.getList(ListModel.Status.CHECKED);
        new ConfirmDialog.Builder(activity)
                .setTitle("删除" + list.size() + "条离线文件")
                .setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteSelected();
                    }
                })
                .create()
                .show();
    }

    private Disposable disposable;

    /**
     * disposable is set in onSubscribe, so it stays null until a delete has started. Calling this
     * before then, or twice, has no effect.
     */
    private void disposeSubscription() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * The loading view is shown before the task is subscribed and is hidden again in both onError
     * and onComplete.
     */
    public void deleteSelected() {
        stateLayout.showLoading();
        // fromCallable runs DeleteChaptersTask.call once on the IO scheduler, emits its single
        // returned list and then completes. The observer callbacks run on the main thread, where
        // touching views is allowed.
        Observable.fromCallable(new DeleteChaptersTask(chapterModel))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ChapterEntity>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(List<ChapterEntity> result) {
                        onResult(result);
                    }

                    // On failure the loading state is hidden, the dialog stays open and the list is
                    // reloaded. On completion it closes.
                    @Override
                    public void onError(Throwable e) {
                        stateLayout.hide();
                        loadChapters();
                    }

                    @Override
                    public void onComplete() {
                        stateLayout.hide();
                        dismiss();
                    }

                    public void onResult(List<ChapterEntity> result) {
                    }
                });
    }

    /**
     * Replaces the model's list and forces every item to UNCHECKED, whatever status setList
     * assigned. notifyDataSetChanged also makes the adapter's observer rebuild its uniId index,
     * and refreshSummary then resets the footer to zero.
     */
    private void setChapters(List<ChapterEntity> chapters) {
        chapterModel.setList(chapters);
        for (int i = 0; i < chapterModel.getCount(); i++) {
            ListModel.Item<ChapterEntity> item = chapterModel.get(i);
            item.status = ListModel.Status.UNCHECKED;
        }
        adapter.notifyDataSetChanged();
        refreshSummary();
    }

    private void loadChapters() {
        // A new task is created on each call because an AsyncTask instance can be executed only
        // once.
        new LoadChaptersTask(this).execute();
    }

    public interface OnDismissCallback {
        void onDismissed();
    }

    public void setDismissCallback(OnDismissCallback callback) {
        dismissCallback = callback;
    }

    /**
     * Loads the chapters off the main thread. The fragment is reached only through a weak
     * reference, and each UI step checks that the reference is still set before using it.
     */
    static class LoadChaptersTask extends AsyncTask<Void, Void, Void> {

        /**
         * Through the weak reference, a task that is still running does not keep a closed fragment
         * alive. Once the fragment is collected, the UI steps do nothing.
         */
        private WeakReference<BatchDeleteFragment> fragmentRef;
        /**
         * Filled in doInBackground and read in onPostExecute. AsyncTask runs these two steps in
         * that order on the background and main threads.
         */
        private List<ChapterEntity> chapters;

        LoadChaptersTask(BatchDeleteFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            if (fragmentRef.get() != null) {
                fragmentRef.get().stateLayout.showLoading();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            String userId = EntityUtil.getUid();
            // The user id comes from EntityUtil. The second argument is passed to DaoHelper as it
            // stands.
            chapters = DaoHelper.getChapterList(userId, 20);

            // 加载文件信息与播放进度
            for (int i = 0; i < chapters.size(); i++) {
                ChapterEntity entity = chapters.get(i);
                String chapterUniId = entity.getUniId();
                // A chapter with an empty uniId keeps a null file and no recorded play position.
                // It then shows no size or progress, and the sorter places it first.
                if (!TextUtils.isEmpty(chapterUniId)) {
                    entity.file = DaoHelper.getFile(chapterUniId);

                    // The play history is looked up by the chapter's id, not its uniId. When no
                    // history row exists, the chapter's recorded position is left unchanged.
                    PlayHistoryEntity historyEntity = DBController.getDaoSession()
                            .getPlayHistoryEntityDao()
                            .load(entity.getId());
                    if (historyEntity != null) {
                        entity.setRecordPlayPosition(historyEntity.playTime);
                    }
                }
            }
            // Sorting happens on the background thread, before the list reaches the fragment.
            sortByUpdateTime(chapters);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            showResult(result);
        }

        /**
         * A non-empty list hides the loading view and fills the adapter. A null or empty list
         * shows the no-data view instead, and tapping that view reloads.
         */
        protected void showResult(Void result) {
            if (chapters != null && chapters.size() != 0) {
                if (fragmentRef.get() != null) {
                    fragmentRef.get().stateLayout.hide();
                    fragmentRef.get().setChapters(chapters);
                }
            } else {
                if (fragmentRef.get() != null) {
                    fragmentRef.get().stateLayout.showNoData();
                }
            }
        }

        /**
         * Sorts the list in place, which is the same list later given to setChapters.
         */
        private void sortByUpdateTime(List<ChapterEntity> list) {
            Collections.sort(list, new Comparator() {

                @Override
                public int compare(Object o1, Object o2) {
                    return compareByUpdateTime((ChapterEntity) o1, (ChapterEntity) o2);
                }

                // Sorts by file update time, oldest first. Items with a null file or an unparsable
                // time come first, and equal times compare as 0.
                public int compareByUpdateTime(ChapterEntity entity1, ChapterEntity entity2) {
                    Long t1 = parseUpdateTime(entity1);
                    Long t2 = parseUpdateTime(entity2);
                    if (t1 == null || t2 == null) {
                        return t1 == null ? (t2 == null ? 0 : -1) : 1;
                    }
                    return t1 < t2 ? -1 : (t1 > t2 ? 1 : 0);
                }

                // Returns null when the chapter has no file or when converting its update time to
                // a Long throws. Such chapters are then ordered as described above
                // compareByUpdateTime.
                private Long parseUpdateTime(ChapterEntity entity) {
                    if (entity.file == null) {
                        return null;
                    }
                    try {
                        return Long.valueOf(entity.file.getUpdateTime());
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            });
        }
    }

    /**
     * Binds each ListModel item to a row with a checkbox, title, duration, file size and play
     * progress. Row and checkbox clicks write the new status straight into the shared model and
     * report it to the listener.
     */
    static class ChapterAdapter extends RecyclerView.Adapter implements View.OnClickListener {

        private ListModel<ChapterEntity> chapterModel;
        /**
         * Maps each chapter's uniId to its position in the model. The constructor builds it, and
         * the data observer rebuilds it on every notifyDataSetChanged.
         */
        private Map<String, Integer> uniIdIndex;
        private long createdAt = System.currentTimeMillis();

        private OnCheckChangedListener listener;

        interface OnCheckChangedListener {
            void onItemChecked(int position, boolean checked);
            void onAllChecked(boolean checked);
        }

        class ChapterViewHolder extends RecyclerView.ViewHolder {
            View rootView;
            DownloadStatusIconSmall downloadStatusIcon;
            CheckBox checkBox;
            TextView titleView;
            TextView durationView;
            TextView fileSizeView;
            TextView playProgressView;

            public ChapterViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                downloadStatusIcon = itemView.findViewById(R.id.item_download_status);
                checkBox = itemView.findViewById(R.id.item_check_state);
                titleView = itemView.findViewById(R.id.item_name);
                durationView = itemView.findViewById(R.id.item_total_time);
                fileSizeView = itemView.findViewById(R.id.item_file_size);
                playProgressView = itemView.findViewById(R.id.item_play_duration);
            }
        }

        public ChapterAdapter(ListModel<ChapterEntity> chapters) {
            chapterModel = chapters;

            uniIdIndex = new HashMap<String, Integer>();
            for (int i = 0; i < chapterModel.getCount(); i++) {
                ListModel.Item<ChapterEntity> item = chapterModel.get(i);
                uniIdIndex.put(item.value.getUniId(), i);
            }

            observeDataChanges();
        }

        /**
         * Only onChanged is overridden. The index is rebuilt on notifyDataSetChanged, the call
         * that setChapters, selectAll and deselectAll all use.
         */
        private void observeDataChanges() {
            registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    uniIdIndex.clear();
                    for (int i = 0; i < chapterModel.getCount(); i++) {
                        ListModel.Item<ChapterEntity> item = chapterModel.get(i);
                        uniIdIndex.put(item.value.getUniId(), i);
                    }
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View convertView = inflater.inflate(R.layout.xk_batch_delete_rv_list_item, parent, false);
            return new ChapterViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
            final ChapterViewHolder holder = (ChapterViewHolder) viewHolder;
            ListModel.Item<ChapterEntity> item = chapterModel.get(position);
            ChapterEntity chapter = item.value;

            // The holder is stored as the tag of both the row and the checkbox. A single onClick
            // can then find the holder and tell which of the two views was tapped.
            holder.rootView.setTag(holder);
            holder.rootView.setOnClickListener(this);
            holder.titleView.setText(chapter.getTitle());
            // The duration is divided by 1000 before it goes to TimeFormatter.formatDuration.
            holder.durationView.setText(TimeFormatter.formatDuration(chapter.getDuration() / 1000));
            holder.downloadStatusIcon.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(item.status == ListModel.Status.CHECKED);
            holder.checkBox.setTag(holder);
            holder.checkBox.setOnClickListener(this);

            // 大小
            FileEntity file = chapter.file;
            if (file != null && file.getTotal() > 0) {
                holder.fileSizeView.setText(FileUtil.formatSize(file.getTotal()));
                holder.fileSizeView.setVisibility(View.VISIBLE);
            } else {
                holder.fileSizeView.setVisibility(View.GONE);
            }

            // 已播
            int pos = chapter.getRecordPlayPosition();
            int duration = chapter.getDuration();
            if (pos > 0 && duration > 0) {
                // Integer percent. For example, a position of 30000 with a duration of 120000
                // gives 25, shown as "已播25%". A position of 500 gives 0, so the label is hidden.
                int percent = pos * 100 / duration;
                if (percent > 0) {
                    holder.playProgressView.setText(String.format("已播%d", percent) + "%");
                    holder.playProgressView.setVisibility(View.VISIBLE);
                } else {
                    holder.playProgressView.setVisibility(View.GONE);
                }
            } else {
                holder.playProgressView.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return chapterModel != null ? chapterModel.getCount() : 0;
        }

        /**
         * Returns early when no item is unchecked, so there is no rebind and no listener call.
         * Otherwise every unchecked item becomes checked, all rows are rebound and
         * onAllChecked(true) fires.
         */
        public void selectAll() {
            if (chapterModel.getList(ListModel.Status.UNCHECKED).size() == 0) {
                return;
            }
            for (int i = 0; i < chapterModel.getCount(); i++) {
                ListModel.Item<ChapterEntity> item = chapterModel.get(i);
                if (item.status == ListModel.Status.UNCHECKED) {
                    item.status = ListModel.Status.CHECKED;
                }
            }
            notifyDataSetChanged();
            if (listener != null) {
                listener.onAllChecked(true);
            }
        }

        /**
         * The mirror of selectAll. It returns early when nothing is checked, and otherwise
         * unchecks every checked item and fires onAllChecked(false).
         */
        public void deselectAll() {
            if (chapterModel.getList(ListModel.Status.CHECKED).size() == 0) {
                return;
            }
            for (int i = 0; i < chapterModel.getCount(); i++) {
                ListModel.Item<ChapterEntity> item = chapterModel.get(i);
                if (item.status == ListModel.Status.CHECKED) {
                    item.status = ListModel.Status.UNCHECKED;
                }
            }
            notifyDataSetChanged();
            if (listener != null) {
                listener.onAllChecked(false);
            }
        }

        @Override
        public void onClick(View view) {
            ChapterViewHolder holder = (ChapterViewHolder) view.getTag();
            // The position is taken from the holder at click time, not stored at bind time, so it
            // follows the row's current place in the adapter.
            int position = holder.getAdapterPosition();
            if (view == holder.rootView) {
                ListModel.Item<ChapterEntity> item = chapterModel.get(position);
                // A tap on the row does not toggle the checkbox, so the code flips it here and
                // then copies the new state into the model.
                holder.checkBox.setChecked(!holder.checkBox.isChecked());
                item.status = holder.checkBox.isChecked() ? ListModel.Status.CHECKED : ListModel.Status.UNCHECKED;
                if (listener != null) {
                    listener.onItemChecked(position, holder.checkBox.isChecked());
                }
            } else if (view == holder.checkBox) {
                ListModel.Item<ChapterEntity> item = chapterModel.get(position);
                // A tap on the checkbox has already toggled it by the time this listener runs, so
                // only its current state is copied into the model.
                item.status = holder.checkBox.isChecked() ? ListModel.Status.CHECKED : ListModel.Status.UNCHECKED;
                if (listener != null) {
                    listener.onItemChecked(position, holder.checkBox.isChecked());
                }
            }
        }

        public void setListener(OnCheckChangedListener listener) {
            this.listener = listener;
        }
    }

    /**
     * 删除列表条目
     */
    static class DeleteChaptersTask implements Callable<List<ChapterEntity>> {

        /**
         * The same model the fragment shows. The checked items are read from it on the IO thread
         * when call runs.
         */
        private ListModel<ChapterEntity> chapterModel;

        DeleteChaptersTask(ListModel<ChapterEntity> model) {
            chapterModel = model;
        }

        @Override
        public List<ChapterEntity> call() throws Exception {
            return deleteChapters();
        }

        /**
         * Collects the checked chapters' file paths and identifiers, then deletes the file rows,
         * then the chapter rows, then the files on disk, and last resets matching playlist tracks.
         * Any exception thrown here reaches the observer's onError.
         */
        public List<ChapterEntity> deleteChapters() throws Exception {
            List<ChapterEntity> chapters = chapterModel.getList(ListModel.Status.CHECKED);
            List<String> filePaths = new ArrayList<String>();
            List<String> fileUniIds = new ArrayList<String>();
            Map<String, Boolean> chapterUniIds = new HashMap<String, Boolean>();

            for (int i = 0; i < chapters.size(); i++) {
                ChapterEntity entity = chapters.get(i);
                FileEntity file = entity.file;
                if (file != null && !TextUtils.isEmpty(file.getPath())) {
                    filePaths.add(file.getPath());
                }
                // chapterUniIds works as a set of the chapter uniIds whose file record has a
                // chapter uniId. Only those chapters have their chapter rows deleted and their
                // playlist tracks reset. A chapter without a file still counts in the returned
                // list but is not deleted.
                if (file != null && !TextUtils.isEmpty(file.getChapterUniId())) {
                    fileUniIds.add(file.getChapterUniId());
                    chapterUniIds.put(entity.getUniId(), true);
                }
            }

            // 删除数据库记录
            DaoHelper.deleteFileList(fileUniIds.toArray(new String[0]));
            DaoHelper.deleteChapterList(chapterUniIds.keySet().toArray(new String[0]));
            // Runs after both delete calls and before any file is touched.
            DaoHelper.clearDaoSession();

            // 删除文件
            for (int i = 0; i < filePaths.size(); i++) {
                String path = filePaths.get(i);
                // Files are removed only after the database calls return. If one of those calls
                // throws, no file is deleted, and onError reloads the list.
                StorageUtil.deleteFile(path);
            }

            // 清除当前播放列表中已删除条目的文件信息
            PlayModel model = MusicPlayer.getPlayModel();
            // With no current play model, or an empty playlist, the track reset is skipped.
            if (model != null) {
                String playlistId = model.getPlaylistId();
                List<MusicTrack> tracks = model.getPlaylist();
                if (tracks != null && tracks.size() > 0) {
                    for (MusicTrack track : tracks) {// 重置文件状态
                        String chapterId =  track.mId;
                        // Each track's uniId is built from the playlist id and the track id, then
                        // checked against the deleted chapters. On a match, the track's path,
                        // state, sizes and update time are cleared.
                        String uniId = EntityUtil.getChapterUniId(playlistId, chapterId);
                        if (chapterUniIds.containsKey(uniId)) {
                            track.filePath = null;
                            track.fileState = 0;
                            track.fileTotal = 0;
                            track.fileFinished = 0;
                            track.fileUpdateTime = null;
                        }
                    }
                }
            }

            // Returns the checked list that was read at the start. onNext hands it to onResult
            // before onComplete closes the dialog.
            return chapters;
        }
    }
}

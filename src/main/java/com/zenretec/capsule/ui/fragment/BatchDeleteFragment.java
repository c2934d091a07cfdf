/*
 * A full-width dialog that lists the current user's chapters so the user can tick some of them and
 * delete them. LoadChaptersTask reads the chapters on a background thread, attaches each chapter's
 * file record and saved play position, and sorts them by file update time. The fragment,
 * ChapterAdapter and DeleteTask all share one ListModel whose entries carry a CHECKED or UNCHECKED
 * status. The adapter changes those statuses and reports through ItemCheckListener, and
 * updateSelectionSummary then redraws the delete button, the select-all label and the totals from
 * the model. After the user confirms, DeleteTask runs on an RxJava io thread, and the dialog
 * closes on success or reloads on error.
 */
package com.zenretec.capsule.ui.fragment;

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
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenronex.ikk.R;
import com.zenronex.ikk.utils.FileUtil;
import com.zenretec.capsule.cache.CacheFileUtil;
import com.zenretec.capsule.common.DurationFormatter;
import com.zenretec.capsule.common.ListModel;
import com.zenretec.capsule.db.DaoHelper;
import com.zenretec.capsule.db.EntityUtil;
import com.zenretec.capsule.db.entity.ChapterEntity;
import com.zenretec.capsule.db.entity.FileEntity;
import com.zenretec.capsule.player.db.dao.DBController;
import com.zenretec.capsule.player.db.dao.PlayHistoryEntityDao;
import com.zenretec.capsule.player.db.entity.PlayHistoryEntity;
import com.zenretec.capsule.player.db.entity.PlayModel;
import com.zenretec.capsule.player.service.MusicTrack;
import com.zenretec.capsule.player.service.PlaybackController;
import com.zenretec.capsule.view.ConfirmDialog;
import com.zenretec.capsule.widget.DefaultLayout;
import com.zenretec.capsule.widget.DownloadStatusIconSmall;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Dialog fragment that owns the views, the shared ListModel and the pending delete subscription;
 * click handling for the toolbar and the bottom buttons is routed through onClick.
 */
public class BatchDeleteFragment extends AttachDialogFragment implements View.OnClickListener {

    private static final String TAG = BatchDeleteFragment.class.getSimpleName();

    View contentLayout;
    DefaultLayout defaultLayout;
    RecyclerView recyclerView;
    ImageView closeButton;
    TextView selectAllButton;
    TextView deleteButton;
    TextView fileSizeView;
    TextView fileCountView;

    TextView titleView;

    ChapterAdapter adapter;

    /**
     * Single model shared with the adapter and DeleteTask; every check state lives here, not in
     * the views.
     */
    ListModel<ChapterEntity> listModel;

    String courseId;

    /**
     * Holds the running delete so that onDismiss can unsubscribe from it.
     */
    private Subscription subscription;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.courseId = bundle.getString("courseId");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity(), R.style.MyDialogFragment);

        Window window = dialog.getWindow();
        // Removing the decor padding and using MATCH_PARENT width makes the dialog span the full
        // window width, while its height follows the content.
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.xk_fragment_batch_delete, container);

        contentLayout = view.findViewById(R.id.batch_delete_content_layout);

        // Wraps the content area so it can switch between the loading, no-data and normal states;
        // tapping the no-data message retries the load.
        defaultLayout = DefaultLayout.bindContentView(mContext, contentLayout);

        defaultLayout.setOnNoDataMessageClickLinstener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadChapters();
            }
        });

        closeButton = (ImageView) view.findViewById(R.id.xk_toolbar_custom_break);
        titleView = (TextView) view.findViewById(R.id.xk_toolbar_custom_title);
        selectAllButton = (TextView) view.findViewById(R.id.batch_delete_select_all);
        deleteButton = (TextView) view.findViewById(R.id.batch_delete_do_delete);
        fileSizeView = (TextView) view.findViewById(R.id.batch_delete_will_file_size);
        fileCountView = (TextView) view.findViewById(R.id.batch_delete_will_file_count);

        closeButton.setImageDrawable(getResources().getDrawable(R.drawable.consult_shut_more));
        closeButton.setOnClickListener(this);

        titleView.setText("批量删除");
        titleView.setTextSize(16);
        titleView.setTextColor(Color.parseColor("#222222"));

        selectAllButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.batch_delete_recycle_view);

        // The model starts empty, so the adapter is built with an empty row index; rows arrive
        // later through resetChapters.
        listModel = new ListModel<ChapterEntity>();

        adapter = new ChapterAdapter(listModel);
        // Both callbacks ignore their arguments and recompute the whole summary from the model, so
        // the labels always match the statuses stored there.
        adapter.setItemCheckListener(new ChapterAdapter.ItemCheckListener() {
            @Override
            public void onItemChecked(int position, boolean checked) {
                updateSelectionSummary();
            }

            @Override
            public void onAllChecked(boolean isAllChecked) {
                updateSelectionSummary();
            }
        });

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The chapters are reloaded on every resume, and resetChapters then clears all check
        // marks.
        loadChapters();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (dismissListener != null) {
            dismissListener.onDismissed();
        }

        // Runs after the dismiss listener; unsubscribing keeps the delete observer from touching
        // views after the dialog is gone.
        cancelDelete();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.batch_delete_select_all:
                toggleSelectAll();
                break;
            case R.id.batch_delete_do_delete:
                confirmDelete();
                break;
            case R.id.xk_toolbar_custom_break:
                dismiss();
                break;
        }
    }

    /**
     * A null tag means the button currently offers "select all", so a click checks everything; a
     * non-null tag means it offers "deselect all".
     */
    private void toggleSelectAll() {
        Object tag = selectAllButton.getTag();

        if (tag == null) {
            adapter.checkAll();
        } else {
            adapter.uncheckAll();
        }
    }

    /**
     * The tag is the only record of the button's mode. Text and tag change only when the requested
     * mode differs from the current one, so repeated calls with the same value do nothing.
     */
    private void updateSelectAllLabel(boolean isSelectAll) {
        Object tag = selectAllButton.getTag();

        if (isSelectAll && tag != null) {
            selectAllButton.setTag(null);
            selectAllButton.setText("全选");
        } else if (!isSelectAll && tag == null) {
            selectAllButton.setTag(true);
            selectAllButton.setText("取消全选");
        }
    }

    private void updateSelectionSummary() {

        // update delete button
        int checkedCount = listModel.getCount(ListModel.Status.CHECKED);
        // The delete button is enabled only when at least one entry is checked, and its label
        // carries the count, e.g. "删除（3）".
        if (checkedCount > 0) {
            deleteButton.setText(String.format("删除（%d）", checkedCount));
            deleteButton.setEnabled(true);
        } else {
            deleteButton.setText("删除");
            deleteButton.setEnabled(false);
        }

        // update select all button
        int uncheckedCount = listModel.getCount(ListModel.Status.UNCHECKED);
        // Only CHECKED and UNCHECKED entries count as checkable. With 3 of 5 checked, 3 < 5 and
        // the button offers select all; with 5 of 5 it offers deselect all. With an empty list, 0
        // < 0 is false, so the label switches to the deselect form.
        int checkableCount = checkedCount + uncheckedCount;
        if (checkedCount < checkableCount) {
            updateSelectAllLabel(true);
        } else {
            updateSelectAllLabel(false);
        }

        // update summary info
        List<ChapterEntity> checkedList = listModel.getList(ListModel.Status.CHECKED);
        long willDeleteFileSize = 0L;
        for (ChapterEntity chapter : checkedList) {
            FileEntity file = chapter.file;
            // Only positive file totals are added, so a chapter with no file or a zero size adds
            // nothing to the size shown.
            if (file != null && file.getTotal() > 0) {
                willDeleteFileSize += file.getTotal();
            }
        }
        // A zero total shows the literal "0M" instead of being passed to the formatter.
        String sizeSummaryStr = "0M";
        if (willDeleteFileSize != 0) {
            sizeSummaryStr = FileUtil.formatFileSize(willDeleteFileSize);
        }
        fileSizeView.setText(sizeSummaryStr);

        String countSummaryStr = "0条";
        if (checkedList != null && checkedList.size() > 0) {
            countSummaryStr = checkedList.size() + "条";
        }
        fileCountView.setText(countSummaryStr);
    }

    private void confirmDelete() {

        // This snapshot only supplies the count for the prompt; DeleteTask reads the checked list
        // again from the model when it runs.
        final List<ChapterEntity> deleteList = listModel.getList(ListModel.Status.CHECKED);

        new ConfirmDialog.Builder(mContext)
            .setContent("删除" + deleteList.size() + "条离线音频")
            .setOnConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doDeleteOp();
                }
            }).create().show();
    }

    private void cancelDelete() {
        // Having no subscription, or one that has already finished, makes this a no-op, so
        // dismissing without deleting is harmless.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    public void doDeleteOp() {

        // The loading overlay stays up until onCompleted or onError hides it.
        defaultLayout.showLoading();

        // fromCallable defers DeleteTask.call until subscription. subscribeOn(io) keeps the
        // database and file work off the main thread, and observeOn(mainThread) lets the callbacks
        // touch views.
        final Observable<List<ChapterEntity>> observable = Observable.fromCallable(new DeleteTask(listModel));

        subscription = observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<List<ChapterEntity>>() {
                @Override
                public void onNext(List<ChapterEntity> o) {

                }

                // Completion alone closes the dialog; the emitted list is not needed for that.
                @Override
                public void onCompleted() {
                    defaultLayout.dismiss();
                    dismiss();
                }

                // Any exception thrown inside DeleteTask arrives here. Reloading rebuilds the list
                // from the database, so rows that were already removed disappear and every check
                // mark is cleared.
                @Override
                public void onError(Throwable e) {
                    defaultLayout.dismiss();
                    Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
                    loadChapters();
                }
            });
    }

    /**
     * Static, and holds only the model rather than the fragment, so the io-thread work keeps no
     * reference to the dialog's views.
     */
    static class DeleteTask implements Callable<List<ChapterEntity>> {

        private ListModel<ChapterEntity> listModel;

        DeleteTask(ListModel<ChapterEntity> listModel) {
            this.listModel = listModel;
        }

        @Override
        public List<ChapterEntity> call() throws Exception {
            return deleteCheckedChapters();
        }

        public List<ChapterEntity> deleteCheckedChapters() throws Exception {

            // The map serves as a set of deleted chapter uniIds; duplicates collapse, and it is
            // checked again later for playlist tracks.
            List<ChapterEntity> list = listModel.getList(ListModel.Status.CHECKED);
            List<String> willDeleteFilePathList = new ArrayList<String>();
            List<String> willDeleteFileIdList = new ArrayList<String>();
            Map<String, Boolean> willDeleteChapterIdsMap = new HashMap<String, Boolean>();

            for (int i = 0; i < list.size(); i++) {
                ChapterEntity chapter = list.get(i);
                FileEntity file = chapter.file;
                // A chapter whose file has a path but no chapterUniId gets its cached file
                // removed, but its file and chapter rows are not passed to DaoHelper.
                if (file != null && !TextUtils.isEmpty(file.getPath())) {
                    willDeleteFilePathList.add(file.getPath());
                }

                if (file != null && !TextUtils.isEmpty(file.getChapterUniId())) {
                    willDeleteFileIdList.add(file.getChapterUniId());
                    willDeleteChapterIdsMap.put(chapter.getUniId(), true);
                }
            }

            // File rows and chapter rows are deleted first, clearDaoSession runs next, and the
            // files on disk are removed only after that.
            DaoHelper.deleteFileList(willDeleteFileIdList.toArray(new String[0]));
            DaoHelper.deleteChapterList(willDeleteChapterIdsMap.keySet().toArray(new String[0]));
            DaoHelper.clearDaoSession();

            for (int i = 0; i < willDeleteFilePathList.size(); i++) {
                CacheFileUtil.deleteFile(willDeleteFilePathList.get(i));
            }

            // update playlist of playbackservice
            PlayModel playModel = PlaybackController.getPlayModel();
            if (playModel != null) {
                List<MusicTrack> musicTrackList = playModel.getPlaylist();
                if (musicTrackList != null && musicTrackList.size() > 0) {
                    for (MusicTrack track : musicTrackList) {
                        // offline state
                        if (willDeleteChapterIdsMap.containsKey(EntityUtil.getUniId(track.mId))) {
                            track.filePath = null;
                            track.fileState = 0;
                            track.fileTotal = 0;
                            track.fileFinished = 0;
                            track.fileUpdateTime = null;
                        }
                    }
                }
            }

            // Returns the checked list as it was read at the start of the call.
            return list;
        }
    }

    /**
     * Replaces the rows, marks every entry UNCHECKED, and then notifies the adapter, which also
     * rebuilds its uniId index through its observer. The summary is recomputed last, so it reads
     * the new statuses.
     */
    private void resetChapters(List<ChapterEntity> newList) {
        listModel.setList(newList);

        for (int i = 0; i < listModel.getCount(); i++) {
            ListModel.ListEntry<ChapterEntity> listEntry = listModel.get(i);
            listEntry.status = ListModel.Status.UNCHECKED;
        }

        adapter.refreshRows();
        updateSelectionSummary();
    }

    /**
     * Holds the fragment only weakly, so a load still in progress does not keep a closed dialog
     * alive; each callback checks for null before using it.
     */
    static class LoadChaptersTask extends AsyncTask<Void, Void, Void> {

        private List<ChapterEntity> chapters;
        private WeakReference<BatchDeleteFragment> fragmentRef;

        LoadChaptersTask(BatchDeleteFragment fragment) {
            this.fragmentRef = new WeakReference<BatchDeleteFragment>(fragment);
        }

        @Override
        protected void onPreExecute() {
            if (fragmentRef.get() != null) {
                fragmentRef.get().defaultLayout.showLoading();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // get chapters from db and sort by update time for those have audio files
            chapters = DaoHelper.getChapterList(EntityUtil.getUid(), 20);
            for (int i = 0; i < chapters.size(); i++) {
                ChapterEntity chapter = chapters.get(i);
                // Chapters without a uniId get no file and no play position, and they sort first
                // because their update time reads as Long.MIN_VALUE.
                if (!TextUtils.isEmpty(chapter.getUniId())) {

                    chapter.file = DaoHelper.getFile(chapter.getUniId());

                    PlayHistoryEntityDao dao = DBController.getDaoSession().getPlayHistoryEntityDao();
                    // Play history is looked up by the chapter's database id, not its uniId; its
                    // playTime becomes the position used for the row's progress percentage.
                    PlayHistoryEntity entity = dao.load(chapter.getId());
                    if (entity != null) {
                        chapter.setRecordPlayPosition(entity.playTime);
                    }
                }
            }

            // Sorted ascending, oldest file update first.
            sortByUpdateTime(chapters);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // An empty result shows the no-data state, and tapping it calls loadChapters again.
            if (chapters == null || chapters.size() == 0) {
                if (fragmentRef.get() != null) {
                    fragmentRef.get().defaultLayout.showNoData();
                }
                return;
            }

            BatchDeleteFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            fragment.defaultLayout.dismiss();

            // update adapter
            fragment.resetChapters(chapters);
        }

        private void sortByUpdateTime(List<ChapterEntity> chapterEntityList) {

            Collections.sort(chapterEntityList, new Comparator<ChapterEntity>() {
                @Override
                public int compare(ChapterEntity o1, ChapterEntity o2) {
                    return compareByUpdateTime(o1, o2);
                }

                public int compareByUpdateTime(ChapterEntity o1, ChapterEntity o2) {
                    long time1 = updateTimeOf(o1);
                    long time2 = updateTimeOf(o2);
                    // An explicit comparison is used rather than subtraction, because time1 -
                    // time2 could overflow when one side is Long.MIN_VALUE.
                    return time1 < time2 ? -1 : (time1 == time2 ? 0 : 1);
                }

                private long updateTimeOf(ChapterEntity chapter) {
                    if (chapter.file != null) {
                        try {
                            // The update time is parsed from a string. A missing or unparsable
                            // value throws, is caught, and falls through to Long.MIN_VALUE.
                            return Long.valueOf(chapter.file.getUpdateTime());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return Long.MIN_VALUE;
                }
            });
        }
    }

    public void setOnDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Notified from onDismiss, before the pending delete is cancelled.
     */
    private DismissListener dismissListener;

    public interface DismissListener {
        void onDismissed();
    }

    /**
     * Renders the shared ListModel and acts as the click listener for every row and checkbox. It
     * writes check statuses straight into the model and reports each change through
     * ItemCheckListener.
     */
    static class ChapterAdapter extends RecyclerView.Adapter<ChapterAdapter.ChapterViewHolder> implements View.OnClickListener {

        private ItemCheckListener listener;
        private long createTime = System.currentTimeMillis();
        private ListModel<ChapterEntity> data;
        /**
         * Maps chapter uniId to row position; if two rows share a uniId, the later position wins.
         */
        private Map<String, Integer> chapterIndex;

        public ChapterAdapter(ListModel<ChapterEntity> data) {
            this.data = data;

            // build index
            chapterIndex = new HashMap<String, Integer>();
            // At construction the fragment passes an empty model, so this loop normally builds an
            // empty index.
            for (int i = 0; i < this.data.getCount(); i++) {
                ListModel.ListEntry<ChapterEntity> listEntry = this.data.get(i);
                chapterIndex.put(listEntry.item.getUniId(), i);
            }

            // listen data model changed and update index
            registerIndexObserver();
        }

        private void registerIndexObserver() {

            RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    // Only onChanged is overridden, so the index is rebuilt only by
                    // notifyDataSetChanged, which is what refreshRows calls.
                    chapterIndex.clear();
                    for (int i = 0; i < data.getCount(); i++) {
                        ListModel.ListEntry<ChapterEntity> listEntry = data.get(i);
                        chapterIndex.put(listEntry.item.getUniId(), i);
                    }
                }
            };

            registerAdapterDataObserver(observer);
        }

        @Override
        public ChapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.xk_batch_delete_rv_list_item, null);
            ChapterViewHolder holder = new ChapterViewHolder(itemView);
            return holder;
        }

        @Override
        public void onBindViewHolder(ChapterViewHolder holder, int position) {

            ListModel.ListEntry<ChapterEntity> listEntry = data.get(position);

            final ChapterEntity curChapter = listEntry.item;

            // The holder is stored in the tags of both the row and the checkbox, so the shared
            // onClick can find the holder and its position.
            holder.rowView.setTag(holder);
            holder.rowView.setOnClickListener(this);
            holder.nameView.setText(curChapter.getTitle());
            // The duration is divided by 1000 before formatSeconds, so it is treated as
            // milliseconds.
            holder.durationView.setText(DurationFormatter.formatSeconds(curChapter.getDuration() / 1000));

            holder.downloadIcon.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
            // Check state is always reapplied from the model, because recycled holders still carry
            // the previous row's checkbox state.
            holder.checkBox.setChecked(listEntry.status == ListModel.Status.CHECKED);
            holder.checkBox.setTag(holder);
            holder.checkBox.setOnClickListener(this);

            FileEntity file = curChapter.file;
            if (file != null && file.getTotal() > 0) {
                holder.sizeView.setText(FileUtil.formatFileSize(file.getTotal()));
                holder.sizeView.setVisibility(View.VISIBLE);
            } else {
                holder.sizeView.setVisibility(View.GONE);
            }

            int playPosition = curChapter.getRecordPlayPosition();
            int totalLength = curChapter.getDuration();

            if (playPosition > 0 && totalLength > 0) {
                // Integer percentage: a position of 45000 in a 180000 duration gives 4500000 /
                // 180000 = 25, shown as "已播25%". Anything under 1% truncates to 0 and hides the
                // label.
                int percent = playPosition * 100 / totalLength;
                if (percent > 0) {
                    holder.progressView.setText(String.format("已播%d", percent) + "%");
                    holder.progressView.setVisibility(View.VISIBLE);
                } else {
                    // 无录制数据则不展示
                    holder.progressView.setVisibility(View.GONE);
                }
            } else {
                // 无录制数据则不展示
                holder.progressView.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return data != null ? data.getCount() : 0;
        }

        /**
         * Acts only when something is unchecked; it flips UNCHECKED entries and leaves other
         * statuses as they are. When nothing changes, no callback fires and the summary is left
         * untouched.
         */
        public void checkAll() {
            List<ChapterEntity> uncheckList = data.getList(ListModel.Status.UNCHECKED);
            if (uncheckList.size() != 0) {
                // update check status
                for (int i = 0; i < data.getCount(); i++) {
                    ListModel.ListEntry<ChapterEntity> listEntry = data.get(i);
                    if (listEntry.status == ListModel.Status.UNCHECKED) {
                        listEntry.status = ListModel.Status.CHECKED;
                    }
                }
                refreshRows();

                if (listener != null) {
                    listener.onAllChecked(true);
                }
            }
        }

        /**
         * The mirror of checkAll: it acts only when something is checked, and it fires
         * onAllChecked(false) after redrawing the rows.
         */
        public void uncheckAll() {
            List<ChapterEntity> checkedList = data.getList(ListModel.Status.CHECKED);

            int checkedCount = checkedList.size();
            if (checkedCount != 0) {
                // update uncheck status
                for (int i = 0; i < data.getCount(); i++) {
                    ListModel.ListEntry<ChapterEntity> listEntry = data.get(i);
                    if (listEntry.status == ListModel.Status.CHECKED) {
                        listEntry.status = ListModel.Status.UNCHECKED;
                    }
                }
                refreshRows();

                if (listener != null) {
                    listener.onAllChecked(false);
                }
            }
        }

        private void refreshRows() {
            notifyDataSetChanged();
        }

        /**
         * A row tap toggles the checkbox by hand. A checkbox tap arrives after the CheckBox has
         * already toggled itself, so its current state is read as the new value.
         */
        @Override
        public void onClick(View v) {
            ChapterViewHolder holder = (ChapterViewHolder) v.getTag();
            int position = holder.getAdapterPosition();

            if (v == holder.rowView) {
                // update entry
                ListModel.ListEntry<ChapterEntity> listEntry = data.get(position);
                holder.checkBox.setChecked(!holder.checkBox.isChecked());
                listEntry.status = holder.checkBox.isChecked() ? ListModel.Status.CHECKED : ListModel.Status.UNCHECKED;

                if (listener != null) {
                    listener.onItemChecked(position, holder.checkBox.isChecked());
                }
            } else if (v == holder.checkBox) {
                // update entry
                ListModel.ListEntry<ChapterEntity> listEntry = data.get(position);
                listEntry.status = holder.checkBox.isChecked() ? ListModel.Status.CHECKED : ListModel.Status.UNCHECKED;

                if (listener != null) {
                    listener.onItemChecked(position, holder.checkBox.isChecked());
                }
            }
        }

        public void setItemCheckListener(ItemCheckListener listener) {
            this.listener = listener;
        }

        interface ItemCheckListener {
            void onItemChecked(int position, boolean checked);
            void onAllChecked(boolean isAllChecked);
        }

        class ChapterViewHolder extends RecyclerView.ViewHolder {

            View rowView;
            DownloadStatusIconSmall downloadIcon;
            CheckBox checkBox;
            TextView nameView;
            TextView durationView;
            TextView sizeView;
            TextView progressView;

            public ChapterViewHolder(View itemView) {
                super(itemView);
                rowView = itemView;
                downloadIcon = (DownloadStatusIconSmall) itemView.findViewById(R.id.item_download_status);
                checkBox = (CheckBox) itemView.findViewById(R.id.item_check_state);
                nameView = (TextView) itemView.findViewById(R.id.item_name);
                durationView = (TextView) itemView.findViewById(R.id.item_total_time);
                sizeView = (TextView) itemView.findViewById(R.id.item_file_size);
                progressView = (TextView) itemView.findViewById(R.id.item_play_duration);
            }
        }
    }

    /**
     * A new task is built on every call because an AsyncTask instance can be executed only once.
     */
    private void loadChapters() {
        new BatchDeleteFragment.LoadChaptersTask(this).execute();
    }
}

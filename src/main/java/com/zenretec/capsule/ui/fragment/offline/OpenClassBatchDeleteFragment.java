/*
 * Shows every class download in DownloadState.DONE, across all downloaded courses, in a
 * full-screen dialog and lets the user tick rows and delete them. LoadClassesTask reads the
 * classes off the main thread and passes them to setClasses, which fills the ListModel that the
 * adapter, updateSummary and DeleteClassesTask all share. Each tick or select-all in
 * ClassListAdapter calls back into updateSummary, which redraws the delete button, the select-all
 * text and the totals. Deletion runs DeleteClassesTask on an RxJava io thread; it removes cached
 * video files first and then the database rows. On success the dialog closes, and dismissing it
 * disposes a pending delete subscription.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.bean.DownloadState;
import com.zenronex.ikk.bean.download.DownloadClassInfo;
import com.zenronex.ikk.dao.DownloadClassDao;
import com.zenronex.ikk.dao.DownloadDao;
import com.zenronex.ikk.db.model.DownloadCourseDetail;
import com.zenronex.ikk.db.model.MediaResource;
import com.zenronex.ikk.utils.FileUtil;
import com.zenronex.ikk.utils.Md5Util;
import com.zenretec.capsule.common.ListModel;
import com.zenretec.capsule.util.StatusBarUtil;
import com.zenretec.capsule.util.WindowUtil;
import com.zenretec.capsule.ui.fragment.AttachDialogFragment;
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
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * 公开课批量删除页面
 */
public class OpenClassBatchDeleteFragment extends AttachDialogFragment implements View.OnClickListener {
    private static final String TAG = "OpenClassBatchDeleteFragment";

    /**
     * Its tag also holds the select-all state: null means the next tap checks every row, and
     * non-null means the next tap unchecks them.
     */
    TextView selectAllView;
    TextView deleteButton;
    TextView fileSizeView;
    TextView fileCountView;
    RecyclerView recyclerView;
    ImageView closeButton;
    TextView titleView;
    DefaultLayout stateLayout;
    View contentLayout;
    /**
     * Told when the dialog is dismissed, whether the user closed it or a delete succeeded.
     */
    private DismissListener dismissListener;

    ClassListAdapter adapter;
    /**
     * This one model is shared by reference with the adapter and DeleteClassesTask, so the
     * statuses set by taps are exactly what a delete reads.
     */
    ListModel<DownloadClassInfo> listModel;

    String courseId;
    /**
     * Subscription of the running delete, kept so that onDismiss can dispose it.
     */
    private Disposable disposable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // With no arguments, courseId stays null.
            courseId = args.getString("courseId");
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.MyDialogFragment);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowUtil.setupWindow(window);
            StatusBarUtil.setStatusBarColorWithIcons(window, getResources().getColor(R.color.xk_toolbar_bg_color), true);
        }

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.xk_fragment_batch_delete, container);

        contentLayout = view.findViewById(R.id.batch_delete_content_layout);
        // DefaultLayout lays loading and no-data states over contentLayout; tapping the no-data
        // state runs loadClasses again as a retry.
        stateLayout = DefaultLayout.create(activity, contentLayout);
        stateLayout.setNoDataClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadClasses();
            }
        });

        closeButton = (ImageView) view.findViewById(R.id.xk_toolbar_custom_break);
        titleView = (TextView) view.findViewById(R.id.xk_toolbar_custom_title);
        selectAllView = (TextView) view.findViewById(R.id.batch_delete_select_all);
        deleteButton = (TextView) view.findViewById(R.id.batch_delete_do_delete);
        fileSizeView = (TextView) view.findViewById(R.id.batch_delete_will_file_size);
        fileCountView = (TextView) view.findViewById(R.id.batch_delete_will_file_count);

        closeButton.setImageDrawable(getResources().getDrawable(R.drawable.xk_ic_toolbar_close));
        closeButton.setOnClickListener(this);
        titleView.setText("批量删除");
        titleView.setTextSize(16);
        titleView.setTextColor(Color.parseColor("#222222"));
        selectAllView.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.batch_delete_recycle_view);

        // The model starts empty and is filled later by setClasses; the adapter keeps the same
        // instance, so it needs no rebuilding.
        listModel = new ListModel<>();
        adapter = new ClassListAdapter(listModel);
        // Both callbacks ignore their arguments, because updateSummary recomputes everything from
        // the model.
        adapter.setListener(new ClassListAdapter.CheckListener() {
            @Override
            public void onItemChecked(int position, boolean state) {
                updateSummary();
            }

            @Override
            public void onAllChecked(boolean checked) {
                updateSummary();
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading on every resume rereads the database, and through setClasses it clears any
        // earlier ticks.
        loadClasses();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // The listener is notified first. Then a pending delete is disposed so that its onComplete
        // or onError no longer runs on the dismissed fragment.
        if (dismissListener != null) {
            dismissListener.onDismissed();
        }

        cancelDelete();
    }

    @Override
    public void onClick(View v) {
        // Dispatches the three toolbar and footer views registered in onCreateView: close, select
        // all, and delete.
        switch (v.getId()) {
            case R.id.xk_toolbar_custom_break: {
                dismiss();
                break;
            }
            case R.id.batch_delete_select_all: {
                toggleSelectAll();
                break;
            }
            case R.id.batch_delete_do_delete: {
                showDeleteConfirm();
                break;
            }
        }
    }

    /**
     * Picks the action from the tag. The adapter's onAllChecked then reaches updateSummary, which
     * flips the tag and the text. If nothing would change, checkAll or uncheckAll returns early
     * and sends no callback.
     */
    private void toggleSelectAll() {
        // 没有选择
        if (selectAllView.getTag() == null) {
            adapter.checkAll();
        } else {
            adapter.uncheckAll();
        }
    }

    /**
     * A true argument clears the tag and shows 全选; false sets the tag and shows 取消全选. Each branch
     * acts only when the tag is in the other state, so repeated calls with the same value do
     * nothing.
     */
    private void updateSelectAllText(boolean allChecked) {
        Object state = selectAllView.getTag();

        if (allChecked && state != null) {
            selectAllView.setTag(null);
            selectAllView.setText("全选");
        } else if (!allChecked && state == null) {
            selectAllView.setTag(true);
            selectAllView.setText("取消全选");
        }
    }

    private void updateSummary() {
        // Delete is enabled only when at least one row is ticked; for example, 3 checked rows give
        // the label 删除（3）.
        int checkedCount = listModel.getCount(ListModel.Status.CHECKED);
        if (checkedCount > 0) {
            deleteButton.setText(String.format(Locale.CHINA, "删除（%d）", checkedCount));
            deleteButton.setEnabled(true);
        } else {
            deleteButton.setText("删除");
            deleteButton.setEnabled(false);
        }

        // With 2 of 5 rows ticked, 2 < 5, so true is passed and the button offers 全选; once all 5
        // are ticked, false is passed and it offers 取消全选.
        int totalCount = checkedCount + listModel.getCount(ListModel.Status.UNCHECKED);
        if (checkedCount < totalCount) {
            updateSelectAllText(true);
        } else {
            updateSelectAllText(false);
        }

        List<DownloadClassInfo> checkedList = listModel.getList(ListModel.Status.CHECKED);
        long totalSize = 0;
        for (DownloadClassInfo clazz : checkedList) {
            // Sums getVideoSize over the checked classes only.
            totalSize += clazz.getVideoSize();
        }
        
        String summarySize;
        if (totalSize == 0) {
            // A zero sum is written as 0M directly rather than passed through FileUtil.formatSize.
            summarySize = "0M";
        } else {
            summarySize = FileUtil.formatSize(totalSize);
        }
        fileSizeView.setText(summarySize);

        String summaryCount;
        // The count label is the number of checked rows followed by 条, for example 4条.
        if (checkedList == null || checkedList.size() <= 0) {
            summaryCount = "0" + "条";
        } else {
            summaryCount = String.valueOf(checkedList.size()) + "条";
        }
        fileCountView.setText(summaryCount);
    }

    private void showDeleteConfirm() {
        // The title shows the checked count at the moment the dialog opens; nothing is deleted
        // unless OK is pressed.
        List<DownloadClassInfo> classes = listModel.getList(ListModel.Status.CHECKED);
        new ConfirmDialog.Builder(activity)
                .setTitle("删除" + classes.size() + "条离线视频")
                .setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteSelected();
                    }
                })
                .create()
                .show();
    }

    private void cancelDelete() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public void deleteSelected() {
        // The loading state covers the list while files and rows are being deleted.
        stateLayout.showLoading();

        // fromCallable runs the task on an io thread and delivers on the main thread. Any
        // exception thrown by performDelete arrives in onError.
        Observable.fromCallable(new DeleteClassesTask(listModel))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<DownloadClassInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stored so that onDismiss can stop the callbacks.
                        disposable = d;
                    }

                    @Override
                    public void onNext(List<DownloadClassInfo> value) {
                    }

                    @Override
                    public void onComplete() {
                        stateLayout.hide();
                        // dismissAllowingStateLoss lets the dialog close even if the activity has
                        // already saved its state.
                        dismissAllowingStateLoss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the loading state is hidden, the dialog stays open and the list
                        // is reloaded.
                        stateLayout.hide();
                        loadClasses();
                    }
                });
    }

    private void setClasses(List<DownloadClassInfo> classes) {
        // Every status is reset to UNCHECKED, so a fresh list always starts with nothing ticked.
        // notifyDataSetChanged also makes the adapter rebuild its id map.
        listModel.setList(classes);
        for (int i = 0; i < listModel.getCount(); i++) {
            ListModel.Item item = listModel.get(i);
            item.status = ListModel.Status.UNCHECKED;
        }
        adapter.notifyDataSetChanged();
        updateSummary();
    }

    private void loadClasses() {
        // A new task is created on each call, since an AsyncTask instance can only be executed
        // once.
        new LoadClassesTask(this).execute();
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    public interface DismissListener {
        void onDismissed();
    }

    /**
     * Holds the fragment through a WeakReference so that a pending load does not keep a closed
     * dialog alive. The result is kept in a field between doInBackground and onPostExecute.
     */
    static class LoadClassesTask extends AsyncTask<Void, Void, Void> {
        private List<DownloadClassInfo> classes;
        private WeakReference<OpenClassBatchDeleteFragment> fragmentRef;

        LoadClassesTask(OpenClassBatchDeleteFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            if (fragmentRef.get() != null) {
                fragmentRef.get().stateLayout.showLoading();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A fresh list on each run, so results from one load never mix with another.
            classes = new ArrayList<>();

            DownloadDao dd = new DownloadDao(IkkApp.initCache(), IkkApp.initCache().getSessionId() + "");
            List<DownloadCourseDetail> courses = dd.findAllDownloadedCourse();
            if (courses != null && courses.size() > 0) {
                for (DownloadCourseDetail course : courses) {
                    DownloadClassDao cd = new DownloadClassDao(IkkApp.initCache(), IkkApp.initCache().getSessionId() + "");
                    // Only classes in DownloadState.DONE are collected, so unfinished downloads
                    // never appear for deletion.
                    ArrayList<DownloadClassInfo> tmp = cd.findClassByCourseId(course.getCourseId(), DownloadState.DONE);
                    classes.addAll(tmp);
                }
            }

            sortClasses(classes);
            return null;
        }

        @Override
        protected void onPostExecute(Void voids) {
            // The fragment may be collected or detached by the time loading ends; the results are
            // then dropped.
            if (isCancelled() || fragmentRef.get() == null || !fragmentRef.get().isAdded()) {
                return;
            }

            if (classes == null || classes.size() == 0) {
                // An empty result shows the no-data state, whose click listener retries the load.
                fragmentRef.get().stateLayout.showNoData();
            } else {
                fragmentRef.get().stateLayout.hide();
                fragmentRef.get().setClasses(classes);
            }
        }

        private void sortClasses(List<DownloadClassInfo> clazzs) {
            // Explicit comparisons, instead of subtracting the times, avoid narrowing a long
            // difference to int. Collections.sort is stable, so classes with equal times keep
            // their query order.
            Collections.sort(clazzs, new Comparator<DownloadClassInfo>() {
                @Override
                public int compare(DownloadClassInfo lesson, DownloadClassInfo lesson2) {
                    // 按更新时间升序排列
                    if (lesson.getLastUpdateTime() < lesson2.getLastUpdateTime()) {
                        return -1;
                    }
                    if (lesson.getLastUpdateTime() > lesson2.getLastUpdateTime()) {
                        return 1;
                    }

                    return 0;
                }
            });
        }
    }

    /**
     * Renders rows from the shared ListModel, writes tick states straight into its items, and
     * reports each change through CheckListener.
     */
    static class ClassListAdapter extends RecyclerView.Adapter<ClassListAdapter.ClassViewHolder>
            implements View.OnClickListener {
        private ListModel<DownloadClassInfo> items;
        /**
         * Maps each class cid, as a string, to its row index. It is built in the constructor and
         * rebuilt on every full data-set change.
         */
        private Map<String, Integer> idToPosition;
        private CheckListener listener;

        interface CheckListener {
            void onItemChecked(int position, boolean checked);

            void onAllChecked(boolean checked);
        }

        public ClassListAdapter(ListModel<DownloadClassInfo> items) {
            this.items = items;
            this.idToPosition = new HashMap<>();
            for (int i = 0; i < this.items.getCount(); i++) {
                ListModel.Item<DownloadClassInfo> item = this.items.get(i);
                idToPosition.put(String.valueOf(item.value.getCid()), i);
            }

            observeDataChanges();
        }

        private void observeDataChanges() {
            // Only onChanged is handled, so the map follows notifyDataSetChanged but not
            // item-range notifications.
            registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    idToPosition.clear();
                    for (int i = 0; i < items.getCount(); i++) {
                        ListModel.Item<DownloadClassInfo> item = items.get(i);
                        idToPosition.put(String.valueOf(item.value.getCid()), i);
                    }
                }
            });
        }

        @Override
        public ClassViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.xk_open_class_batch_delete_rv_list_item, parent, false);

            return new ClassViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ClassViewHolder holder, int position) {
            ListModel.Item<DownloadClassInfo> item = items.get(position);
            DownloadClassInfo clazz = item.value;

            // The holder is stored as a tag on both the row and the checkbox, so the single shared
            // onClick can find the row's position and views.
            holder.rootView.setTag(holder);
            holder.rootView.setOnClickListener(this);

            holder.nameView.setText(clazz.getClassName());

            long hours;
            // The length is divided by 60 into whole minutes, and hours are split off only above
            // 60 minutes. For example, 3700 gives 61, shown as 1小时1分钟; exactly 3600 gives 60,
            // shown as 60分钟; 30 gives 0, shown as 1分钟.
            long minutes = clazz.getVideoTimeLength() / 60;
            if (minutes > 60) {
                hours = minutes / 60;
                minutes = minutes % 60;
            } else {
                // 不足一分钟按一分钟显示
                if (minutes <= 0) {
                    minutes = 1;
                }
                hours = 0;
            }

            String durationStr = String.valueOf(minutes) + "分钟";
            if (hours > 0) {
                durationStr = String.valueOf(hours) + "小时" + durationStr;
            }
            holder.durationView.setText(durationStr);

            // In this screen, rows always show the checkbox and hide the download status icon.
            holder.statusIcon.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
            // Binding from the model's status keeps a recycled view from showing the previous
            // row's tick.
            holder.checkBox.setChecked(item.status == ListModel.Status.CHECKED);
            holder.checkBox.setTag(holder);
            holder.checkBox.setOnClickListener(this);
        }

        @Override
        public int getItemCount() {
            return items != null ? items.getCount() : 0;
        }

        public void checkAll() {
            List<DownloadClassInfo> unchecked = items.getList(ListModel.Status.UNCHECKED);
            // With nothing unchecked, the method returns without a refresh or a callback.
            if (unchecked.size() == 0) {
                return;
            }

            for (int i = 0; i < items.getCount(); i++) {
                ListModel.Item<DownloadClassInfo> item = items.get(i);
                // Only UNCHECKED items are flipped; items in any other status are left as they
                // are.
                if (item.status == ListModel.Status.UNCHECKED) {
                    item.status = ListModel.Status.CHECKED;
                }
            }
            notifyDataSetChanged();

            if (listener != null) {
                listener.onAllChecked(true);
            }
        }

        public void uncheckAll() {
            List<DownloadClassInfo> checked = items.getList(ListModel.Status.CHECKED);
            if (checked.size() == 0) {
                return;
            }

            for (int i = 0; i < items.getCount(); i++) {
                ListModel.Item<DownloadClassInfo> item = items.get(i);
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
        public void onClick(View v) {
            // Works for both the row and the checkbox, since onBindViewHolder tagged both with the
            // holder.
            ClassViewHolder holder = (ClassViewHolder) v.getTag();

            int clickPosition = holder.getAdapterPosition();
            if (v == holder.rootView) {
                ListModel.Item<DownloadClassInfo> item = items.get(clickPosition);
                // A tap on the row itself toggles the checkbox by hand, then copies the new state
                // into the model.
                holder.checkBox.setChecked(!holder.checkBox.isChecked());
                item.status = holder.checkBox.isChecked() ? ListModel.Status.CHECKED : ListModel.Status.UNCHECKED;
                if (listener != null) {
                    listener.onItemChecked(clickPosition, holder.checkBox.isChecked());
                }
            } else if (v == holder.checkBox) {
                ListModel.Item<DownloadClassInfo> item = items.get(clickPosition);
                // A CheckBox has already toggled itself when its click listener runs, so only the
                // model is synced to it here.
                item.status = holder.checkBox.isChecked() ? ListModel.Status.CHECKED : ListModel.Status.UNCHECKED;
                if (listener != null) {
                    listener.onItemChecked(clickPosition, holder.checkBox.isChecked());
                }
            }
        }

        /**
         * Caches the row views found by id. The status icon is kept but hidden on bind.
         */
        class ClassViewHolder extends RecyclerView.ViewHolder {
            View rootView;

            DownloadStatusIconSmall statusIcon;
            CheckBox checkBox;
            TextView nameView;
            TextView durationView;

            public ClassViewHolder(View itemView) {
                super(itemView);

                this.rootView = itemView;
                this.statusIcon = (DownloadStatusIconSmall) itemView.findViewById(R.id.item_download_status);
                this.checkBox = (CheckBox) itemView.findViewById(R.id.item_check_state);
                this.nameView = (TextView) itemView.findViewById(R.id.item_name);
                this.durationView = (TextView) itemView.findViewById(R.id.item_total_time);
            }
        }

        public void setListener(CheckListener listener) {
            this.listener = listener;
        }
    }

    /**
     * A raw Callable run by fromCallable. It reads the checked items from the shared model at run
     * time, on the io thread.
     */
    static class DeleteClassesTask implements Callable {
        private ListModel<DownloadClassInfo> selectedItems;

        DeleteClassesTask(ListModel<DownloadClassInfo> items) {
            this.selectedItems = items;
        }

        @Override
        public Object call() throws Exception {
            return performDelete();
        }

        public List<DownloadClassInfo> performDelete() throws Exception {
            List<DownloadClassInfo> checkedItems = selectedItems.getList(ListModel.Status.CHECKED);

            // 课程 id 与其下待删除课时 id 的对应关系
            Map<Long, List<Long>> courseClassMap = new HashMap<>();
            for (DownloadClassInfo clazz : checkedItems) {
                List<Long> cids;
                // Classes are grouped by course id, so the database is touched once per course
                // rather than once per class.
                long courseId = clazz.getCourseId();
                if (courseClassMap.containsKey(courseId)) {
                    cids = courseClassMap.get(courseId);
                } else {
                    cids = new ArrayList<>();
                    courseClassMap.put(courseId, cids);
                }
                cids.add(clazz.getCid());

                List<? extends MediaResource> medias = clazz.getVideos();
                for (MediaResource media : medias) {
                    // Cached files are keyed by the MD5 hex of each video URL, so each video's
                    // file is removed by recomputing that key from its URL.
                    String md5Key = Md5Util.md5Hex(media.getUrl());
                    FileUtil.deleteCachedFile(IkkApp.initCache(), md5Key);
                }
            }

            // Database rows are removed only after every file, with one DownloadDao call per
            // course carrying that course's cids. An exception at any step skips the rest and
            // reaches onError.
            Set<Long> courseIds = courseClassMap.keySet();
            for (long courseId : courseIds) {
                List<Long> cids = courseClassMap.get(courseId);
                DownloadDao dd = new DownloadDao(IkkApp.initCache(), IkkApp.initCache().getSessionId() + "");
                dd.deleteDownloadClass(cids, courseId);
            }

            // The returned list is delivered to onNext.
            return checkedItems;
        }
    }

}

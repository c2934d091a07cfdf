/*
 * Shows the locally stored watch history in a selectable recycler list, with an edit mode for
 * deleting entries. A load begins in fetchData: it cancels any running task and starts a
 * WeakAsyncTask, which reads every stored entry from WatchHistoryDao off the main thread and
 * passes the result to showData. Auto-load is off, and onResume refreshes only outside edit mode.
 * In edit mode a tap toggles selection; otherwise it opens course detail. deleteSelected asks for
 * confirmation, removes entries from both the database and the adapter, and leaves edit mode.
 */
package com.zenronex.ikk.activity.other;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.BaseRecyclerAdapter;
import com.zenronex.ikk.activity.abase.selectable.BaseSelectableRecycleViewFragment;
import com.zenronex.ikk.activity.abase.selectable.SelectableAdapter;
import com.zenronex.ikk.activity.course.CourseDetailActivity;
import com.zenronex.ikk.api.WeakAsyncTask;
import com.zenronex.ikk.dao.WatchHistoryDao;
import com.zenronex.ikk.db.model.WatchHistoryCourse;
import com.zenronex.ikk.utils.ImageLoaderHelper;
import com.zenronex.ikk.view.dialog.CommonDialog;

import java.util.ArrayList;

public class WatchHistoryFragment extends
        BaseSelectableRecycleViewFragment<WatchHistoryCourse> {

    private HistoryAdapter historyAdapter;
    /**
     * The load in flight, kept so a newer load can cancel it before starting.
     */
    private AsyncTask<Void, Void, ArrayList<WatchHistoryCourse>> task;

    @Override
    protected void fetchData() {
        // cancelLoadTask both cancels the previous load and starts a new one.
        cancelLoadTask();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the reload in edit mode, so returning to the screen does not reset a selection in
        // progress.
        if (!isEditMode()) {
            refresh();
        }
    }

    private void cancelLoadTask() {
        setHasMore(true);
        // A task that has already finished is left alone. cancel(true) may interrupt a read that
        // is still running.
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }
        task = new WeakAsyncTask<Void, Void, ArrayList<WatchHistoryCourse>, WatchHistoryFragment>(this) {

            @Override
            protected ArrayList<WatchHistoryCourse> runInBackground(
                    WatchHistoryFragment target, Void... arg0) {
                WatchHistoryDao historyDao = new WatchHistoryDao(getActivity());
                return historyDao.findAllCourse();
            }

            @Override
            protected void onPostTarget(WatchHistoryFragment target,
                                        ArrayList<WatchHistoryCourse> historys) {
                // A null result leaves the shown rows unchanged, while an empty list is still
                // passed to showData so old rows are replaced.
                if (historys != null) {
                    target.showData(historys);
                }

                // With nothing to select or delete, edit mode is exited and the right action
                // button is hidden.
                if (historys == null || historys.size() <= 0) {
                    target.onEditModeExit();
                    setRightRightBtnVisibility(View.INVISIBLE);
                } else {
                    setRightRightBtnVisibility(View.VISIBLE);
                }
                // Loading is marked finished on every path, including a null result.
                target.finishLoading();
            }

        }.execute();
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.my_history;
    }

    @Override
    protected boolean shouldAutoLoad() {
        // Nothing loads automatically; the first load comes from the refresh in onResume.
        return false;
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    protected SelectableAdapter createAdapter() {
        historyAdapter = new HistoryAdapter(getActivity());
        return historyAdapter;
    }

    class HistoryAdapter extends SelectableAdapter<WatchHistoryCourse> {

        public HistoryAdapter(Context context) {
            super(context);
        }

        @Override
        protected View createItemView(ViewGroup parent, int viewType) {
            LayoutInflater inflater = getInflater(WatchHistoryFragment.this.getActivity());
            View item = inflater.inflate(R.layout.v2_item_watch_history, parent, false);
            return item;
        }

        @Override
        protected BaseRecyclerAdapter.BaseViewHolder createItemViewHolder(View view, int viewType) {
            return new WatchHistoryViewHolder(viewType, view);
        }

        @Override
        protected void bindItemView(BaseRecyclerAdapter.BaseViewHolder holder, int position) {
            WatchHistoryViewHolder viewHolder = (WatchHistoryViewHolder) holder;
            final WatchHistoryCourse historyCourse = getItem(position);

            // The checkbox appears only in edit mode and mirrors the adapter's selection for this
            // entry.
            if (WatchHistoryFragment.this.isEditMode()) {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                viewHolder.checkBox.setChecked(isSelected(historyCourse));
            } else {
                viewHolder.checkBox.setVisibility(View.GONE);
            }

            // 加载课程封面
            ImageLoaderHelper.getInstance().loadCourseIconWithFlag(historyCourse.getCategory(), viewHolder.courseImage, false);

            // 设置课程名称
            viewHolder.courseName.setText(historyCourse.getIntro());

            // 设置观看进度
            if (historyCourse.getFinishedCount() == 2) {
                // When getFinishedCount() is 2, getTotalCount() is shown as the watched
                // percentage. For example, tag 3 with total 45 gives "第3节  已观看 45%".
                int percent = historyCourse.getTotalCount();
                viewHolder.courseState.setText("第" + historyCourse.getTag() + "节  已观看 " + percent + "%");
            } else {
                // Otherwise only the section number from getTag() is shown.
                viewHolder.courseState.setText("第" + historyCourse.getTag() + "节");
            }
        }
    }

    public class WatchHistoryViewHolder extends BaseRecyclerAdapter.BaseViewHolder {

        View container;
        ImageView courseImage;
        TextView courseName;
        TextView courseState;
        private CheckBox checkBox;

        public WatchHistoryViewHolder(int pos, View itemView) {
            super(pos, itemView);

            container = itemView.findViewById(R.id.watch_history_container);
            courseImage = (ImageView) itemView
                    .findViewById(R.id.watch_history_course_image);
            courseName = (TextView) itemView
                    .findViewById(R.id.watch_history_course_name);
            courseState = (TextView) itemView
                    .findViewById(R.id.watch_history_course_state);
            checkBox = (CheckBox) itemView.findViewById(R.id.watch_history_cb);

            // Hidden by default; bindItemView shows it in edit mode.
            checkBox.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onItemClicked(View view, int position) {
        final WatchHistoryCourse item = historyAdapter.getItem(position);
        // In edit mode the tapped row's checkbox is updated directly rather than through a rebind.
        // The listener is notified only when a row view was passed in.
        if (isEditMode()) {
            historyAdapter.toggleSelected(item);
            if (view != null) {

                CheckBox checkBox = (CheckBox) view.findViewById(R.id.watch_history_cb);
                if (checkBox != null) {
                    checkBox.setChecked(historyAdapter.isSelected(item));
                }
                notifySelectionChanged();
            }
        } else {
            // Outside edit mode the tap opens course detail, with getStartTime() as the second
            // argument and the course id as the third.
            CourseDetailActivity.start(getActivity(),
                    item.getStartTime(), item.getCourseId());
        }
    }

    @Override
    public void deleteSelected() {

        CommonDialog dialog = new CommonDialog(getActivity());
        dialog.setTitleText("确定删除已选观看历史吗？");
        dialog.setDialogCallback(new CommonDialog.DialogCallback() {

            @Override
            public void callback(boolean isOK) {
                // The dialog closes for both answers; only OK deletes anything.
                dialog.dismiss();
                if (isOK) {
                    boolean isAllSlected = historyAdapter.isAllSelected();
                    WatchHistoryDao historyDao = new WatchHistoryDao(getActivity());
                    // When every row is selected, the whole table is cleared and the list
                    // reloaded, and the empty result then hides the action button. Otherwise each
                    // selected item is removed from the adapter, and the same list is passed to
                    // the DAO to delete those rows.
                    if (isAllSlected) {
                        historyDao.deleteAll();
                        historyAdapter.clearData();
                        refresh();
                    } else {
                        ArrayList<WatchHistoryCourse> courses = historyAdapter.getSelectedItems();
                        for (WatchHistoryCourse course : courses) {
                            historyAdapter.removeItem(course);
                        }
                        historyDao.deleteCourse(courses);
                    }
                    // Edit mode is left after either delete path.
                    onEditModeExit();
                }
            }
        });
        dialog.show();
    }

}

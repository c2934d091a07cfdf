/*
 * Shows every course that has completed downloads, deletes the selected courses together with
 * their cached files, and opens DownloadClassFragment for a tapped course. cancelLoadTask is the
 * reload path: it creates the DownloadDao used elsewhere, queries all downloaded courses, and
 * updates the list and edit button. onResume, deletion and the download-state callback all call
 * it. The callback is registered in onCreateView and removed in onDestroy. A 10dp header takes
 * adapter position 0, so click positions are shifted down by one.
 */
package com.zenronex.ikk.activity.download;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrira.doyao.skeleton.Skeleton;
import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.SimpleBackActivity;
import com.zenronex.ikk.activity.abase.BaseRecyclerAdapter;
import com.zenronex.ikk.activity.abase.selectable.BaseSelectableRecycleViewFragment;
import com.zenronex.ikk.activity.abase.selectable.SelectableAdapter;
import com.zenronex.ikk.bean.DownloadState;
import com.zenronex.ikk.bean.download.DownloadClassInfo;
import com.zenronex.ikk.bean.download.DownloadVideoInfo;
import com.zenronex.ikk.dao.DownloadDao;
import com.zenronex.ikk.dao.DownloadVideosDao;
import com.zenronex.ikk.db.model.DownloadCourseDetail;
import com.zenronex.ikk.service.download.CDownlaodException;
import com.zenronex.ikk.service.download.CourseDownloadManager;
import com.zenronex.ikk.service.download2.DownloadStateListener;
import com.zenronex.ikk.utils.DimensionUtil;
import com.zenronex.ikk.utils.FileUtil;
import com.zenronex.ikk.utils.ImageLoaderHelper;
import com.zenronex.ikk.utils.Md5Util;
import com.zenronex.ikk.view.dialog.CommonDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线缓存-已下载-课程列表
 */
public class DownloadCourseFragment
        extends BaseSelectableRecycleViewFragment<DownloadCourseDetail> {

    /**
     * Typed handle to the adapter built in createAdapter, used for item lookup and selection.
     */
    private DownloadCourseAdapter adapter4;

    /**
     * Latest course list from the DAO; replaced as a whole on each reload.
     */
    private List<DownloadCourseDetail> courses = new ArrayList<DownloadCourseDetail>();

    /**
     * Listener on the download manager that reloads only when a class reaches DONE, and only while
     * an activity is attached. Binder stub callbacks can arrive off the main thread, so the reload
     * is posted to the UI thread.
     */
    DownloadStateListener downloadCallback = new DownloadStateListener.Stub() {

        @Override
        public void onClassStateChanged(final DownloadClassInfo classInfo)
                throws RemoteException {
            if (classInfo == null) {
                return;
            }
            if (classInfo.getDownloadState() == DownloadState.DONE) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            cancelLoadTask();
                        }
                    });
                }

            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // A registration failure is only logged; the list still loads on resume but does not
        // update as downloads finish.
        try {
            CourseDownloadManager.getInstance()
                    .registerCallback(downloadCallback);
        } catch (CDownlaodException e) {
            e.printStackTrace();
        }

        return v;
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    protected boolean statisLive() {
        return false;
    }

    @Override
    protected SelectableAdapter createAdapter() {
        adapter4 = new DownloadCourseAdapter(getActivity());
        // Grey spacer header 10dp tall. Because it takes the first adapter position, onItemClicked
        // subtracts one.
        TextView headerView = new TextView(getActivity());
        headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DimensionUtil.dpToPx(10f)));
        headerView.setBackgroundColor(Color.argb(255, 242, 242, 243));
        adapter4.setHeaderView(headerView);
        return adapter4;
    }

    @Override
    public void deleteSelected() {
        final CommonDialog dialog = new CommonDialog(getActivity());
        dialog.setTitleText("确定删除已选离线缓存？");
        dialog.setDialogCallback(new CommonDialog.DialogCallback() {
            @Override
            public void callback(boolean enter) {
                dialog.dismiss();
                if (enter) {
                    // For each selected course, every class's video rows are looked up by cid and
                    // their cached files, named by the MD5 of the URL, are deleted. Then the
                    // course's DONE records are removed. This relies on downloadDao having been
                    // created by an earlier cancelLoadTask.
                    List<DownloadCourseDetail> courses = adapter4.getSelectedItems();
                    // 删除所选课程的缓存文件及记录
                    for (DownloadCourseDetail detail : courses) {
                        List<DownloadClassInfo> classs = detail.getClasses();
                        for (DownloadClassInfo classInfo : classs) {
                            DownloadVideosDao downloadVideosDao = new DownloadVideosDao(
                                    DownloadCourseFragment.this.getActivity(), "" + IkkApp.initCache().getSessionId());
                            List<DownloadVideoInfo> videoInfos = downloadVideosDao.findVideoByCid(classInfo.getCid());
                            for (DownloadVideoInfo videoInfo : videoInfos) {
                                FileUtil.deleteCachedFile(DownloadCourseFragment.this.getActivity(), Md5Util.md5Hex(videoInfo.getUrl()));
                            }
                        }
                        long courseId = detail.getCourseId();
                        DownloadCourseFragment.this.downloadDao
                                .deleteCourse(courseId, DownloadState.DONE);
                    }

                    // Leaves edit mode through the selection listener, then reloads so deleted
                    // courses disappear.
                    getSelectionListener().onEditModeExit();
                    cancelLoadTask();
                }
            }
        });
        dialog.show();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Page start and end are reported only once the view exists, following the tab's
        // visibility.
        if (mIsCreate) {
            if (isVisibleToUser) {
                Skeleton.getComponent().getStatistics().onPageStart(getActivity(), "离线缓存-已下载");
            } else {
                Skeleton.getComponent().getStatistics().onPageEnd(getActivity(), "离线缓存-已下载");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setHasMore(true);
        setRefreshEnabled(false);
        // Reloads on every resume and clears all download notifications, since the finished
        // downloads are now on screen.
        cancelLoadTask();
        CourseDownloadManager.getInstance().cancelAllNotifications();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView, so the manager stops calling into a
        // destroyed fragment.
        CourseDownloadManager.getInstance().unregisterCallback(
                downloadCallback);
    }

    /**
     * Set by cancelLoadTask; onItemClicked and deleteSelected use it, so they depend on a reload
     * having run first.
     */
    private DownloadDao downloadDao;

    private void cancelLoadTask() {
        downloadDao = new DownloadDao(DownloadCourseFragment.this.getActivity(), "" + IkkApp.initCache().getSessionId());
        refresh();
        courses = downloadDao.findAllDownloadedCourse();
        showData(courses);

        // With courses, the edit button is shown; with none, edit mode is left and the button
        // hidden.
        if (courses != null && courses.size() > 0) {
            setRightRightBtnVisibility(View.VISIBLE);
        } else {
            applyEditMode(false);
            setRightRightBtnVisibility(View.INVISIBLE);
        }
        finishLoading();
    }

    class DownloadCourseAdapter extends SelectableAdapter<DownloadCourseDetail> {

        public DownloadCourseAdapter(Context context) {
            super(context);
        }

        @Override
        protected View createItemView(ViewGroup parent, int viewType) {
            LayoutInflater inflater = getInflater(parent.getContext());
            View itemView = inflater.inflate(R.layout.v2_item_watch_history, parent, false);
            return itemView;
        }

        @Override
        protected BaseRecyclerAdapter.BaseViewHolder createItemViewHolder(View itemView, int viewType) {
            return new DownloadCourseViewHolder(viewType, itemView);
        }

        @Override
        protected void bindItemView(BaseRecyclerAdapter.BaseViewHolder holder, int position) {
            DownloadCourseViewHolder viewHolder = (DownloadCourseViewHolder) holder;
            DownloadCourseDetail courseDetail = getItem(position);
            if (DownloadCourseFragment.this.isEditMode()) {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                viewHolder.checkBox.setChecked(isSelected(courseDetail));
            } else {
                viewHolder.checkBox.setVisibility(View.GONE);
            }


            // Reset on every bind because holders are recycled; otherwise a row could keep another
            // course's banner.
            viewHolder.expiredContainer.setVisibility(View.GONE);
            // payEndTime is compared in seconds, hence the division of the current millisecond
            // time by 1000.
            if (courseDetail.getPayEndTime() < (System.currentTimeMillis() / 1000l)) {
                viewHolder.expiredContainer.setVisibility(View.VISIBLE);
                viewHolder.expiredHint.setText(R.string.expired);
            }

            // Checked after expiry, so its "已失效" text replaces the expired text when both
            // conditions hold.
            if (courseDetail.getDisplayOrder() != 1 && AppConfig.chatIdentities.get(courseDetail.getCourseId()) == null) {
                viewHolder.expiredContainer.setVisibility(View.VISIBLE);
                viewHolder.expiredHint.setText("已失效");
            }

            ImageLoaderHelper.getInstance().loadCourseIconWithFlag(courseDetail.getPhotoUrl(), viewHolder.coverImage, false);
            viewHolder.nameView.setText(courseDetail.getCourseName());
            // Shows the class count followed by "课", e.g. 3 classes give "3课".
            viewHolder.stateView.setText(courseDetail.getClasses().size() + "课");
        }
    }

    public class DownloadCourseViewHolder extends BaseRecyclerAdapter.BaseViewHolder {

        private View expiredContainer;
        TextView expiredHint;

        View courseContainer;
        ImageView coverImage;
        TextView nameView, stateView;
        private CheckBox checkBox;

        public DownloadCourseViewHolder(int position, View convertView) {
            super(position, convertView);

            expiredContainer = convertView.findViewById(R.id.sub_course_expired);
            expiredHint =  (TextView) expiredContainer.findViewById(R.id.course_expired_hint);
            courseContainer = convertView.findViewById(R.id.watch_history_container);
            coverImage = (ImageView) convertView.findViewById(R.id.watch_history_course_image);
            nameView = (TextView) convertView.findViewById(R.id.watch_history_course_name);
            stateView = (TextView) convertView.findViewById(R.id.watch_history_course_state);
            checkBox = (CheckBox) convertView.findViewById(R.id.watch_history_cb);
            // Hidden at creation; bindItemView then shows or hides it according to edit mode.
            checkBox.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onItemClicked(View view, int position) {
        // Subtracts one to skip the header row; a null item is ignored.
        DownloadCourseDetail detail = adapter4.getItem(position - 1);
        if (detail == null) {
            return;
        }
        if (isEditMode()) {
            adapter4.toggleSelected(detail);
            if (view != null) {
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.watch_history_cb);
                if (checkBox != null) {
                    checkBox.setChecked(adapter4.isSelected(detail));
                }
                notifySelectionChanged();
            }
        } else {
            // The first open clears the new flag in memory and in the database.
            if (detail.getIsNew()) {
                detail.setIsNew(false);
                downloadDao.updateCourseItem(detail.getCourseId(), false);
            }

            // The invalid check runs before the expiry check, so an invalid course shows only
            // "已失效"; either condition blocks opening.
            if (detail.getDisplayOrder() != 1 && AppConfig.chatIdentities.get(detail.getCourseId()) == null) {
                showToast("已失效");
                return;
            }

            if (detail.getPayEndTime() < (System.currentTimeMillis() / 1000l)) {
                showToast(R.string.course_expired);
                return;
            }

            // These keys match the ones DownloadClassFragment.onResume reads from its arguments.
            Bundle bundle = new Bundle();
            bundle.putString("courseName", detail.getCourseName());
            bundle.putString("photoUrl", detail.getPhotoUrl());
            bundle.putLong("courseId", detail.getCourseId());
            bundle.putLong("sid", detail.getSid());
            bundle.putLong("payEndTime",detail.getPayEndTime());
            SimpleBackActivity.start(getActivity(), bundle, null, DownloadClassFragment.class);
        }
    }
}

/*
 * Shows the signed-in user's downloaded course classes as an expandable list, grouped by course,
 * and lets the user start, pause or delete each download. The fragment loads data on a background
 * thread through CourseQueryTask, which joins the user's course records with the download
 * manager's class list into CourseGroup objects. The groups are copied into the list that
 * CourseAdapter renders. A registered DownloadStateListener receives state changes from
 * CourseDownloadManager and posts either a single-row refresh or a full reload onto the handler.
 * The listener is registered in onResume and removed in onPause. The loadStopped flag is shared
 * between the listener and the load observer.
 */
package com.zenretec.capsule.ui.fragment.offline;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.bean.DownloadState;
import com.zenronex.ikk.bean.download.DownloadClassInfo;
import com.zenronex.ikk.dao.UserCourseClassDao;
import com.zenronex.ikk.db.model.DownloadCourseDetail;
import com.zenronex.ikk.db.model.DownloadCourseInfo;
import com.zenronex.ikk.db.model.UserCourse;
import com.zenronex.ikk.service.download.CDownlaodException;
import com.zenronex.ikk.service.download.CourseDownloadManager;
import com.zenronex.ikk.utils.preference.PreferenceUtils;
import com.zenronex.ikk.view.dialog.CommonDialog;
import com.zenretec.capsule.base.XkBaseFragment;
import com.zenretec.capsule.base.XkLoginHelper;
import com.zenretec.capsule.widget.DefaultLayout;
import com.zenretec.capsule.widget.DownloadStatusIcon;
import com.zenretec.capsule.widget.expandable.BaseViewHolder;
import com.zenretec.capsule.widget.expandable.ExpandableAdapter;
import com.zenretec.capsule.widget.expandable.ExpandableViewHolder;
import com.zenretec.capsule.widget.expandable.model.ExpandableGroup;
import com.zenretec.capsule.widget.expandable.model.Item;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 离线课程
 */
public class OpenClassOnOfflineFragment extends XkBaseFragment {

    private ProgressBar diskCacheProgress;
    private TextView diskCacheText;
    /**
     * Set in onAttach and cleared in onDetach, so it is only non-null while the fragment is
     * attached; onCreateView relies on it when creating the DefaultLayout.
     */
    private Context context;

    DefaultLayout defaultLayout;
    View contentView;
    RecyclerView recyclerView;
    CourseAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so updateCourses must change it in place
     * rather than replace it, or the adapter would keep rendering the old list.
     */
    List<CourseGroup> courseGroups;
    /**
     * Holds the current query subscription so that a new load can cancel one still in flight.
     */
    private Disposable loadDisposable;
    /**
     * Set to null by unregisterListener, and recreated by registerListener on the next resume.
     */
    private DownloadStateListener downloadListener = new DownloadStateListener();
    /**
     * Every listener callback is posted through this handler, and onPause clears its queue so no
     * posted refresh runs after the fragment pauses.
     */
    private Handler handler = new Handler();
    /**
     * Set to true right after a reload triggered by the listener, and cleared only when a load
     * completes or fails; while true, the listener ignores all callbacks.
     */
    boolean loadStopped;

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

    /**
     * Inflates the layout, sets up the empty, loading and login states through DefaultLayout, and
     * connects the adapter's item callbacks to the download manager; the data itself is loaded
     * later, in onResume or onHiddenChanged.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.xk_fragment_open_class_on_offline, null);

        contentView = rootView.findViewById(R.id.on_offline_content_layout);
        defaultLayout = DefaultLayout.create(context, contentView);
        defaultLayout.setLoginClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( !XkLoginHelper.isLoggedIn() ) {//没有登录
                    XkLoginHelper.loginWithSms();
                }
            }
        });
        defaultLayout.setNoDataMessage("暂无离线课程");

        diskCacheProgress = (ProgressBar) rootView.findViewById(R.id.on_offline_disk_cache_progress);
        diskCacheText = (TextView) rootView.findViewById(R.id.on_offline_disk_cache_text);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.on_offline_recycle_view);
        courseGroups = new ArrayList<>();
        adapter = new CourseAdapter(courseGroups);
        // These callbacks run on the main thread from the adapter's click handling. They change
        // the class object's state in place, and the row shows it when it is next bound or
        // refreshed.
        adapter.setItemListener(new CourseAdapter.ItemListener() {
            // A class waiting for Wi-Fi goes through startDownload, which may ask for confirmation
            // and then forces the download. Any other state is marked WAIT and queued normally by
            // class id.
            @Override
            public void onDownloadClick(DownloadClassInfo content) {
                if ( content == null ) return;
                if ( content.getDownloadState() == DownloadState.WAIT_WIFI ) {
                    startDownload(content);
                } else {
                    // The state is set locally before calling the manager so that a rebind shows
                    // the waiting icon even before the manager reports back.
                    content.setDownloadState(DownloadState.WAIT);
                    CourseDownloadManager.getInstance().startDownload(content.getCid());
                }
            }
            @Override
            public void onPauseClick(DownloadClassInfo content) {
                if ( content == null ) return;
                content.setDownloadState(DownloadState.PAUSE);
                CourseDownloadManager.getInstance().pauseDownload(content.getCid());
            }
            @Override
            public void onDeleteClick(DownloadClassInfo content) {
                if ( content == null ) return;
                deleteCache(content);
            }

            // Called by the adapter's data observer when the item list becomes empty, for example
            // after the last class is removed.
            @Override
            public void onEmpty() {
                defaultLayout.showNoData();
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        return rootView;
    }

    /**
     * Loads and registers only for a signed-in user; otherwise the login prompt is shown and no
     * download callbacks are received.
     */
    @Override
    public void onResume() {
        super.onResume();
        if ( XkLoginHelper.isLoggedIn() ) {
            loadCourses();
            registerListener();
        } else {
            defaultLayout.showLogin();
        }
    }



    /**
     * Pairs with the registration in onResume, so callbacks stop arriving while the fragment is
     * not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        unregisterListener();
    }


    /**
     * Reloads when the fragment becomes visible again, but does not register the listener; that
     * happens only in onResume.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if ( !hidden ) {
            if (XkLoginHelper.isLoggedIn()) {
                loadCourses();
            } else {
                defaultLayout.showLogin();
            }
        }
    }

    /**
     * Only reached for a class in the WAIT_WIFI state. It forces the download over mobile data,
     * either straight away or after the user confirms.
     */
    private void startDownload(final DownloadClassInfo classInfo) {
        // When the stored preference allows downloading without Wi-Fi, the user only gets a
        // warning toast and no dialog. The preference defaults to false, so the dialog is shown.
        if ( PreferenceUtils.getBoolean(getActivity(), "IS_NO_WIFI_DOWNLOAD", false) ) {
            showToast("您正在使用2G/3G/4G下载，可能产生超额流量。");
            classInfo.setDownloadState(DownloadState.WAIT);
            CourseDownloadManager.getInstance().startDownloadForced(classInfo.getCid());
            // A full data-set refresh is used because this path does not locate the row of the
            // changed class.
            adapter.notifyDataSetChanged();
        } else {
            final CommonDialog dialog = new CommonDialog(getActivity());
            dialog.setTitleText("您正在使用2G/3G/4G下载，可能产生超额流量。");
            dialog.setConfirmText("下载");
            dialog.setDialogCallback(new CommonDialog.DialogCallback() {
                @Override
                public void callback(boolean isConfirmed) {
                    dialog.dismiss();
                    if (isConfirmed) {
                        classInfo.setDownloadState(DownloadState.WAIT);
                        CourseDownloadManager.getInstance().startDownloadForced(classInfo.getCid());
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Asks for confirmation, then deletes the class's cached download and reloads the list on
     * success. On failure it shows a toast and leaves the list unchanged.
     */
    public void deleteCache(DownloadClassInfo info) {
        final CommonDialog dialog = new CommonDialog(getActivity());
        // Read before the dialog so that the callback captures a final primitive id rather than
        // the info object.
        final long cid = info.getCid();
        dialog.setTitleText("确定删除已选离线缓存？");
        dialog.setDialogCallback(new CommonDialog.DialogCallback() {
            @Override
            public void callback(boolean confirm) {
                dialog.dismiss();
                if ( confirm ) {
                    showWaitDialog();
                    // The notification for this class is cancelled before the delete request, so
                    // the class has no notification left once its files are gone.
                    CourseDownloadManager.getInstance().cancelNotification(cid);
                    CourseDownloadManager.getInstance().deleteClasses(new long[]{cid}, new CourseDownloadManager.DownloadCallback() {
                        @Override
                        public void onFailure(CDownlaodException e) {
                            showToast("删除失败");
                            hideWaitDialog();
                        }

                        @Override
                        public void onSuccess() {
                            hideWaitDialog();
                            // The list is rebuilt from the database after deletion rather than
                            // removing the row locally, so group counts and empty groups update
                            // too.
                            loadCourses();
                        }
                    });
                }
            }
        });
        dialog.show();
    }

    /**
     * Replaces the contents of the shared courseGroups list, then notifies the adapter. The
     * adapter keeps its own expansion map keyed by course id, so expanded groups stay expanded
     * across reloads.
     */
    private void updateCourses(List<CourseGroup> courseGroups) {
        this.courseGroups.clear();
        this.courseGroups.addAll(courseGroups);
        adapter.notifyGroup(true);
    }

    /**
     * Shows the loading view, cancels any earlier query, and runs CourseQueryTask on the IO
     * scheduler. The result arrives on the main thread, where it shows either the list or the
     * no-data view.
     */
    private void loadCourses() {
        defaultLayout.showLoading();
        // Without this, a slower earlier query could finish after a newer one and overwrite the
        // list with older data.
        if ( loadDisposable != null && !loadDisposable.isDisposed() ) {
            loadDisposable.dispose();
        }
        Observable
                .fromCallable(new CourseQueryTask())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The disposable is kept so that the next loadCourses call can cancel this
                        // subscription.
                        loadDisposable = d;
                    }

                    @Override
                    public void onNext(Object value) {
                        // The raw Observer receives Object, so the value is cast back to the list
                        // type that CourseQueryTask returns.
                        showCourses((List<CourseGroup>) value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Both terminal callbacks clear loadStopped, which lets the download
                        // listener act on state changes again once this load has ended.
                        loadStopped = false;
                        defaultLayout.showNoData();
                    }

                    @Override
                    public void onComplete() {
                        loadStopped = false;
                    }

                    public void showCourses(List<CourseGroup> value) {
                        // An empty result shows the no-data view and leaves the previous groups in
                        // the adapter untouched.
                        if ( value == null || value.size() == 0 ) {
                            defaultLayout.showNoData();
                        } else {
                            updateCourses(value);
                            defaultLayout.hide();
                        }
                    }
                });
    }



    /**
     * Registers the listener with the download manager. A registration failure is only printed,
     * and the screen then simply gets no live updates.
     */
    private void registerListener() {
        // The field is null after a previous unregister, so a fresh listener object is created for
        // each resume.
        if ( downloadListener == null ) {
            downloadListener = new DownloadStateListener();
        }
        try {
            CourseDownloadManager.getInstance().registerCallback(downloadListener);
        } catch (CDownlaodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters and drops the listener, then removes every pending post from the handler, so
     * queued refreshes or reloads do not run after onPause.
     */
    private void unregisterListener() {
        if ( downloadListener != null ) {
            CourseDownloadManager.getInstance().unregisterCallback(downloadListener);
            downloadListener = null;
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs the database and download-manager query off the main thread for
     * Observable.fromCallable.
     */
    static class CourseQueryTask implements Callable {
        @Override
        public Object call() throws Exception {
            return queryCourses();
        }

        /**
         * Builds a map from course id to course detail from the user's courses, attaches each
         * downloaded class to its course, and returns one group per course that has at least one
         * class.
         */
        public List<CourseGroup> queryCourses() throws Exception {
            UserCourseClassDao dao = new UserCourseClassDao(IkkApp.getInstance().getSessionId(), IkkApp.getInstance());
            List<UserCourse> userCourses = dao.findAllUserCourseInfo();
            Map<Long, DownloadCourseDetail> courseMap = new HashMap<Long, DownloadCourseDetail>();
            DownloadCourseDetail courseDetail;
            for (UserCourse userCourse : userCourses) {
                DownloadCourseInfo courseInfo = userCourse.getCourseInfo();
                // Courses without course info are skipped, so their downloaded classes are dropped
                // in the next loop as well.
                if ( courseInfo != null ) {
                    courseDetail = new DownloadCourseDetail(courseInfo);
                    // If two user courses share a course id, the later one replaces the earlier
                    // detail in the map.
                    courseMap.put(courseInfo.getCourseId(), courseDetail);
                }
            }

            List<DownloadClassInfo> classInfos = CourseDownloadManager.getInstance().getDownloadClasses();
            long courseId;
            for (DownloadClassInfo classInfo : classInfos) {
                courseId = classInfo.getCourseId();
                // A downloaded class whose course id has no entry in the map is not shown
                // anywhere.
                if ( courseMap.containsKey(courseId) ) {
                    courseMap.get(courseId).getClasses().add(classInfo);
                }
            }

            List<CourseGroup> result = new ArrayList<>();
            // Groups come out in HashMap key order, so the displayed course order is not tied to
            // the order of the database results.
            for (Long cid : courseMap.keySet()) {
                courseDetail = courseMap.get(cid);
                // Courses with no downloaded classes are left out. If every course is left out,
                // the list is empty and the caller shows the no-data view.
                if ( courseDetail.getClasses() != null && courseDetail.getClasses().size() > 0 ) {
                    result.add(new CourseGroup(courseDetail));
                }
            }

            return result;
        }
    }

    /**
     * A flat RecyclerView adapter in which group rows and child rows share one position list. It
     * handles clicks for every child row and reports them through ItemListener.
     */
    static class CourseAdapter extends ExpandableAdapter<CourseGroup, DownloadClassInfo, GroupViewHolder, ChildViewHolder>
        implements View.OnClickListener {

        private ItemListener listener;
        /**
         * Expansion state keyed by course id rather than by group object, so it survives reloads
         * that create new CourseGroup instances.
         */
        private Map<Long, Boolean> selectionMap = new HashMap<>();

        /**
         * A course with no entry in the map counts as collapsed, which matches isExpandedByDefault
         * returning false.
         */
        @Override
        protected boolean isExpanded(CourseGroup group) {
            Boolean expanded = selectionMap.get(group.getCourse().getCourseId());
            return expanded == null ? false : expanded;
        }

        @Override
        protected void setExpandedState(CourseGroup group, boolean expand) {
            selectionMap.put(group.getCourse().getCourseId(), expand);
        }

        public CourseAdapter(List<CourseGroup> groups) {
            super(groups);
            registerEmptyObserver();
        }

        /**
         * Watches full changes and range removals so the fragment can show its no-data view
         * whenever the item list becomes empty.
         */
        private void registerEmptyObserver() {
            registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    checkEmpty();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    super.onItemRangeRemoved(positionStart, itemCount);
                    checkEmpty();
                }

                private void checkEmpty() {
                    // Checks the adapter's item list after the change has been applied, and does
                    // nothing while no listener is set.
                    if ( (items == null || items.isEmpty()) && listener != null ) {
                        listener.onEmpty();
                    }
                }
            });
        }

        @Override
        @NonNull
        public GroupViewHolder onCreateGroupViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.xk_open_class_already_offline_elv_group_view, null);
            return new GroupViewHolder(view);
        }

        @Override
        @NonNull
        public ChildViewHolder onCreateChildViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.xk_open_class_on_offline_elv_child_view, parent, false);
            return new ChildViewHolder(view);
        }

        /**
         * Binds the course cover, title and class count. The arrow rotation is handled separately,
         * through setExpanded.
         */
        @Override
        public void bindGroupView(@NonNull GroupViewHolder holder, int groupPosition, @NonNull CourseGroup group) {
            holder.setExpandListener(group);
        }

        /**
         * The click listener is set on every bind, so a recycled holder's views always carry that
         * holder as their tag.
         */
        @Override
        public void bindChildView(@NonNull ChildViewHolder holder, int groupPosition, int childPosition, @NonNull DownloadClassInfo content) {
            holder.bind(content);
            holder.setClickListener(this);
        }

        /**
         * A non-empty payload means refreshItem changed one class, so only the child row is
         * rebound in place instead of the whole view.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
            if ( payloads.isEmpty() ) {
                onBindViewHolder(holder, position);
            } else {
                if ( holder instanceof ChildViewHolder ) {
                    // Only the first payload is used. If several updates were merged, they refer
                    // to the same class object, and binding it shows its latest state.
                    Object payload = payloads.get(0);
                    if ( payload instanceof DownloadClassInfo ) {
                        DownloadClassInfo classInfo = (DownloadClassInfo) payload;
                        ((ChildViewHolder)holder).bind(classInfo);
                    }
                }
            }
        }

        /**
         * Finds the row showing this class and requests a payload update for it. If the class is
         * not in the current list, nothing happens.
         */
        public void refreshItem(DownloadClassInfo classInfo) {
            if ( classInfo == null ) return;
            int count = items.size();
            for (int i = 0; i < count; i++) {
                Item<CourseGroup, DownloadClassInfo> item = items.get(i);
                if ( !item.isGroup() ) {
                    DownloadClassInfo currentClassInfo = item.getChild();
                    // Matches by reference, so the listener's object must be the same instance
                    // held in the list; an equal copy would not update any row.
                    if ( currentClassInfo == classInfo ) {
                        notifyItemChanged(i, classInfo);
                        break;
                    }
                }
            }
        }

        /**
         * Resolves the clicked view's holder from its tag, maps the holder's position to a list
         * item, and sends status clicks and delete clicks to the right handler.
         */
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if ( !(tag instanceof ChildViewHolder) ) return;
            ChildViewHolder holder = (ChildViewHolder) tag;
            int position = holder.getAdapterPosition();
            // -1 is RecyclerView's "no position", returned while the holder is being removed or
            // laid out; the click is ignored then.
            if ( position == -1 ) return;
            Item<CourseGroup, DownloadClassInfo> item = items.get(position);
            if ( item == null || item.isGroup() ) return;
            DownloadClassInfo classInfo = item.getChild();
            // Tapping the row itself has the same effect as tapping the status icon.
            if ( v == holder.itemView || v == holder.statusIcon ) {
                handleStatusClick(holder.statusIcon, classInfo);
            } else if ( v == holder.deleteButton ) {
                if ( listener != null ) {
                    listener.onDeleteClick(classInfo);
                }
            }
        }

        //处理状态按钮点击
        private void handleStatusClick(DownloadStatusIcon statusIcon, DownloadClassInfo classInfo) {
            // Acts on the icon's current value as set by bindStatus: 0 for PAUSE, 1 for WAIT and 2
            // for DOWNLOADING. Status 0 starts the download, 1 and 2 pause it, and any other value
            // does nothing.
            switch (statusIcon.getStatus()) {
                case 0:
                    if ( listener != null ) {
                        listener.onDownloadClick(classInfo);
                    }
                    break;
                case 1:
                case 2:
                    // The icon is switched to 0 at once, so the row shows the paused look before
                    // the manager reports the new state.
                    statusIcon.setStatus(0);
                    if ( listener != null ) {
                        listener.onPauseClick(classInfo);
                    }
                    break;
            }
        }

        public void setItemListener(ItemListener listener) {
            this.listener = listener;
        }

        /**
         * Implemented by the fragment. Every method is called on the main thread from clicks or
         * from the data observer.
         */
        public interface ItemListener {
            void onDownloadClick(DownloadClassInfo content);
            void onPauseClick(DownloadClassInfo content);
            void onDeleteClick(DownloadClassInfo content);
            void onEmpty();
        }
    }

    /**
     * Header row for a course. It shows the cover, name and class count, and rotates the arrow to
     * show whether the group is expanded.
     */
    static class GroupViewHolder extends ExpandableViewHolder<CourseGroup, DownloadClassInfo> {
        ImageView coverView;
        TextView titleView;
        TextView countView;
        ImageView arrowView;
        View bottomLine;
        public GroupViewHolder(@NonNull View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.elv_group_view_course_image);
            titleView = (TextView) itemView.findViewById(R.id.elv_group_view_course_name);
            countView = (TextView) itemView.findViewById(R.id.elv_group_view_chapter_count);
            arrowView = (ImageView) itemView.findViewById(R.id.elv_group_view_status_arrow);
            bottomLine = itemView.findViewById(R.id.elv_group_view_bottom_line);
        }

        /**
         * Despite its name, this binds the group's display data. The photo URL loads through Glide
         * with a default placeholder; an empty URL shows the default image directly.
         */
        public void setExpandListener(CourseGroup group) {
            DownloadCourseDetail detail = group.getCourse();
            if ( !TextUtils.isEmpty(detail.getPhotoUrl()) ) {
                // Glide is given the application context, so the load is not tied to the lifecycle
                // of the hosting activity.
                Glide.with(itemView.getContext().getApplicationContext())
                        .load(detail.getPhotoUrl())
                        .placeholder(R.drawable.icon_course_default).into(coverView);
            } else {
                coverView.setImageResource(R.drawable.icon_course_default);
            }
            titleView.setText(detail.getCourseName());

            // For example, a group with 3 children shows "共3节".
            countView.setText(String.format(Locale.CHINA, "共%d节", group.getChildren().size()));
        }

        @Override
        public void setExpanded(boolean expanded) {
            super.setExpanded(expanded);
            // Expanded groups show the arrow rotated by 180 degrees; collapsed groups show it at
            // 0.
            arrowView.setRotation(expanded ? 180 : 0);
        }

        @Override
        public void onStateChanged(boolean expanded) {
            super.onStateChanged(expanded);
        }
    }

    /**
     * Row for one downloaded class, with a status icon, name, duration and delete button.
     */
    static class ChildViewHolder extends BaseViewHolder {
        DownloadStatusIcon statusIcon;
        TextView nameView;
        TextView durationView;
        ImageView deleteButton;

        public ChildViewHolder(@NonNull View itemView) {
            super(itemView);
            statusIcon = (DownloadStatusIcon) itemView.findViewById(R.id.item_download_status);
            nameView = (TextView) itemView.findViewById(R.id.item_name);
            durationView = (TextView) itemView.findViewById(R.id.item_total_time);
            deleteButton = (ImageView) itemView.findViewById(R.id.item_delete);
        }

        /**
         * Sets the status icon and name, then turns the video length into a duration label. It
         * divides by 60 once for minutes and again for hours when the minute count is over 60.
         */
        public void bind(DownloadClassInfo classInfo) {
            bindStatus(classInfo);
            nameView.setText(classInfo.getClassName());

            long duration = classInfo.getVideoTimeLength();
            // For example, 3725 becomes 62 minutes, which is over 60, so hour is 1 and minute is
            // 2, giving "1小时2分钟". Exactly 60 minutes stays "60分钟".
            duration = duration / 60; //转换成分钟
            long hour = 0, minute;
            if ( duration > 60 ) {
                hour = duration / 60;
                minute = duration % 60;
            } else {
                // Any length under 60, including zero or negative values, shows as at least "1分钟".
                minute = duration > 0 ? duration : 1;
            }
            String tip = String.valueOf(minute) + "分钟";
            if ( hour > 0 ) {
                tip = String.valueOf(hour) + "小时" + tip;
            }
            durationView.setText(tip);
        }

        /**
         * Maps WAIT to icon status 1, PAUSE to 0, and DOWNLOADING to 2 with progress. For any
         * other state the icon keeps whatever status it last had.
         */
        private void bindStatus(DownloadClassInfo classInfo) {
            DownloadState downloadState = classInfo.getDownloadState();
            switch (downloadState) {
                case WAIT:
                    statusIcon.setStatus(1);
                    break;
                case PAUSE:
                    statusIcon.setStatus(0);
                    break;
                case DOWNLOADING:
                    bindProgress(classInfo);
                    break;
            }
        }

        protected void bindProgress(DownloadClassInfo classInfo) {
            statusIcon.setStatus(2);
            // The float cast avoids integer division truncating to 0; for example, 250 cached of
            // 1000 gives 25.
            int progress = (int) ((classInfo.getCacheSize() / (float)classInfo.getVideoSize()) * 100);
            statusIcon.setProgress(progress);
        }

        /**
         * Each clickable view is tagged with this holder so that the adapter's shared onClick can
         * find the row position from any of them.
         */
        public void setClickListener(View.OnClickListener listener) {
            itemView.setTag(this);
            itemView.setOnClickListener(listener);
            statusIcon.setTag(this);
            statusIcon.setOnClickListener(listener);
            deleteButton.setTag(this);
            deleteButton.setOnClickListener(listener);
        }
    }

    /**
     * Wraps one course and its downloaded classes as an expandable group; its children are the
     * class list of the course detail.
     */
    public static class CourseGroup implements ExpandableGroup<DownloadClassInfo> {
        private DownloadCourseDetail course;
        private List<DownloadClassInfo> classInfos;

        public CourseGroup(DownloadCourseDetail detail) {
            this.course = detail;
            // Holds the list that queryCourses filled, so the group's children are exactly the
            // classes attached to that course.
            this.classInfos = detail.getClasses();
        }

        public DownloadCourseDetail getCourse() {
            return course;
        }

        @Override
        public List<DownloadClassInfo> getChildren() {
            return classInfos;
        }

        /**
         * Matches the adapter's treatment of unknown course ids as collapsed.
         */
        @Override
        public boolean isExpandedByDefault() {
            return false;
        }
    }

    /**
     * Receives class state changes from the download manager. After checking that the list can
     * take an update, it posts either a refresh of a single row or a full reload onto the handler.
     */
    class DownloadStateListener extends com.zenronex.ikk.service.download2.DownloadStateListener.Stub {
        @Override
        public void onClassStateChanged(final DownloadClassInfo classInfo) {
            try {
                // Skipped when the view has not been created, or while RecyclerView is computing a
                // layout, because adapter notifications are not allowed during a layout pass.
                if ( recyclerView == null || recyclerView.isComputingLayout() ) return;
                // While set, all state callbacks are dropped. Only onComplete or onError of a load
                // clears it, so callbacks stay ignored until a reload finishes.
                if ( loadStopped ) return;
                if ( classInfo != null ) {
                    // 按下载状态的序号处理：5 重新加载列表，0/1/3 刷新单项
                    int stateOrdinal = classInfo.getDownloadState().ordinal();
                    switch (stateOrdinal) {
                        case 5:
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadCourses();
                                    // Set inside the same posted task, after loadCourses has
                                    // subscribed; the load's own callbacks run later on the main
                                    // thread and clear it.
                                    loadStopped = true;
                                }
                            });
                            break;
                        case 1:
                        case 3:
                        case 0:
                            // These states only change the class's own row, so a payload refresh
                            // avoids rebuilding the whole list.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.refreshItem(classInfo);
                                }
                            });
                            break;
                        default:
                            // Any other state triggers a reload. Unlike case 5, this path does not
                            // set loadStopped, so later callbacks are still handled.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadCourses();
                                }
                            });
                    }
                } else {
                    // A change reported with no class cannot be matched to a row, so the whole
                    // list is reloaded and further callbacks are suppressed until that load ends.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadCourses();
                            loadStopped = true;
                        }
                    });
                }
            } catch (Exception e) {
                // Any exception here is only printed, so a failed callback never propagates back
                // to the download manager.
                e.printStackTrace();
            }

        }
    }

}

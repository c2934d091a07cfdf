/*
 * Shows the logged-in user's downloaded courses as an expandable list, with one group per course
 * and, as its children, the course's classes that are in the DONE download state, plus totals for
 * courses and videos. onResume and visibility changes either show the login prompt or start
 * LoadCoursesTask. That task reads courses and their classes through the download DAOs off the
 * main thread, then passes them to showCourses, which refills the list that CourseAdapter shares
 * with the fragment. Tapping a class opens the player at that class with the group's whole class
 * list, and closing the batch-delete dialog reloads the data.
 */
package com.zenretec.capsule.ui.fragment.offline;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.player.PlayerActivity;
import com.zenronex.ikk.bean.ClassInfo;
import com.zenronex.ikk.bean.Course;
import com.zenronex.ikk.bean.DownloadState;
import com.zenronex.ikk.bean.download.DownloadClassInfo;
import com.zenronex.ikk.dao.DownloadClassDao;
import com.zenronex.ikk.dao.DownloadDao;
import com.zenronex.ikk.db.model.DownloadCourseDetail;
import com.zenronex.ikk.utils.DownloadInfoMapper;
import com.zenretec.capsule.base.XkBaseFragment;
import com.zenretec.capsule.base.XkLoginHelper;
import com.zenretec.capsule.stat2.StatFacade;
import com.zenretec.capsule.widget.CustomScrollView;
import com.zenretec.capsule.widget.DefaultLayout;
import com.zenretec.capsule.widget.listview.ExpandListHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OpenClassAlreadyOfflineFragment extends XkBaseFragment {
    View contentLayout;
    DefaultLayout defaultLayout;

    TextView courseCountText;
    TextView trackCountText;
    TextView batchDeleteButton;

    ExpandableListView listView;
    CourseAdapter adapter;
    /**
     * The same list instance is handed to CourseAdapter in onCreateView, so showCourses edits it
     * in place; assigning a new list here would leave the adapter showing the old one.
     */
    List<DownloadCourseDetail> courses;

    CustomScrollView scrollView;
    ProgressBar diskCacheProgress;
    TextView diskCacheText;

    /**
     * Set in onAttach and cleared in onDetach; onCreateView uses it for DefaultLayout.create,
     * which the fragment lifecycle runs after onAttach.
     */
    Context context;
    /**
     * The most recent load; loadCourses cancels it before starting a new one, so results from an
     * older load are dropped rather than shown over newer ones.
     */
    private AsyncTask loadTask;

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
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.xk_fragment_open_class_already_offline, null);

        contentLayout = view.findViewById(R.id.already_offline_content_layout);
        defaultLayout = DefaultLayout.create(context, contentLayout);
        defaultLayout.setLoginClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login button only starts SMS login when the user is not already logged in,
                // so a second tap after logging in does nothing.
                if (! XkLoginHelper.isLoggedIn()) {
                    XkLoginHelper.loginWithSms();
                }
            }
        });
        defaultLayout.setNoDataMessage("暂无离线课程");

        courseCountText = (TextView) view.findViewById(R.id.already_offline_course_count);
        trackCountText = (TextView) view.findViewById(R.id.already_offline_track_count);
        batchDeleteButton = (TextView) view.findViewById(R.id.already_offline_batch_delete_button);
        batchDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBatchDeleteDialog();
            }
        });

        listView = (ExpandableListView) view.findViewById(R.id.already_offline_expandable_list_view);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                // Opens the player first and then records the stat event; returning false means
                // the child click is not reported as handled.
                playChapter(groupPosition, childPosition);
                StatFacade.sendActEvent("openClassAlreadyOffline", 1041);
                return false;
            }
        });
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                                        long id) {
                // Returning false lets ExpandableListView carry out its normal expand or collapse
                // after the helper has adjusted the list height for this group.
                ExpandListHelper.updateHeightOnGroupClick(parent, groupPosition);
                return false;
            }
        });
        scrollView = (CustomScrollView) view.findViewById(R.id.already_offline_scroll_view);

        // The list is created before the adapter so that both refer to one instance, which starts
        // empty until the first load finishes.
        courses = new ArrayList<>();
        adapter = new CourseAdapter(courses);
        listView.setAdapter(adapter);

        diskCacheProgress = (ProgressBar) view.findViewById(R.id.already_offline_disk_cache_progress);
        diskCacheText = (TextView) view.findViewById(R.id.already_offline_disk_cache_text);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the player, the login flow or elsewhere always
        // reloads from the database.
        if (XkLoginHelper.isLoggedIn()) {
            loadCourses();
        } else {
            defaultLayout.showLogin();
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // Returns while mIsCreate is false, because defaultLayout and the list used below are only
        // assigned in onCreateView.
        if (! mIsCreate) return;
        if (XkLoginHelper.isLoggedIn()) {
            loadCourses();
        } else {
            defaultLayout.showLogin();
        }
    }

    private void showBatchDeleteDialog() {
        OpenClassBatchDeleteFragment fragment = new OpenClassBatchDeleteFragment();
        // Reloading on dismissal makes courses removed in the dialog drop out of the list and the
        // totals.
        fragment.setDismissListener(new OpenClassBatchDeleteFragment.DismissListener() {
            @Override
            public void onDismissed() {
                loadCourses();
            }
        });
        fragment.show(getActivity().getSupportFragmentManager(), "open_class_batch_delete_fragment");
    }

    /**
     * Converts every class of the tapped group to ClassInfo, so the player gets the whole course
     * and starts at childPosition. The Course is rebuilt from the stored detail fields and marked
     * as bought (isbought = 1).
     */
    private void playChapter(int groupPosition, int childPosition) {
        ArrayList<ClassInfo> list = new ArrayList<>();
        int count = adapter.getChildrenCount(groupPosition);
        for (int i = 0; i < count; ++i) {
            // getChild returns null only when the group's classes are null, and then the count is
            // 0, so this loop does not run.
            DownloadClassInfo entity = (DownloadClassInfo) adapter.getChild(groupPosition, i);
            ClassInfo info = DownloadInfoMapper.toClassInfo(entity);
            list.add(info);
        }
        DownloadCourseDetail detail = (DownloadCourseDetail) adapter.getGroup(groupPosition);
        Course course = new Course();
        course.setCoursename(detail.getCourseName());
        course.setCourseid(detail.getCourseId());
        course.setSid(detail.getSid());
        course.setPhotourl(detail.getPhotoUrl());
        course.setPayendtime(detail.getPayEndTime());
        course.setIsbought(1);

        PlayerActivity.startFromCourse(getActivity(), course, list, childPosition);
    }

    /**
     * Counts groups as courses and adds up the class list sizes as videos, skipping null or empty
     * lists; for example, two courses with 3 and 0 classes give "共2课" and "，3条视频".
     */
    private void updateCounts() {
        int courseCount = courses.size();
        int trackCount = 0;
        int count = courses.size();
        for (int i = 0; i < count; ++i) {
            DownloadCourseDetail detail = courses.get(i);
            if (detail.getClasses() != null && detail.getClasses().size() > 0) {
                trackCount += detail.getClasses().size();
            }
        }
        String courseCountString = String.format(Locale.CHINA, "共%d课", courseCount);
        String trackCountString = String.format(Locale.CHINA, "，%d条视频", trackCount);
        courseCountText.setText(courseCountString);
        trackCountText.setText(trackCountString);
    }

    /**
     * Must run on the main thread because it touches the adapter and views. The list is cleared
     * and refilled in place, then the adapter is notified, and only after that are the totals and
     * list height recomputed from the new contents.
     */
    public void showCourses(List<DownloadCourseDetail> _courses) {
        courses.clear();
        courses.addAll(_courses);
        adapter.notifyDataSetChanged();
        updateCounts();
        ExpandListHelper.updateHeight(listView);
    }

    public void loadCourses() {
        // A task that is already cancelled is simply replaced. cancel(true) may interrupt the
        // running background work, and a cancelled AsyncTask gets onCancelled instead of
        // onPostExecute.
        if (loadTask != null && ! loadTask.isCancelled()) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new LoadCoursesTask(this).execute();
    }



    /**
     * Reads the fragment's shared course list directly, with group ids equal to positions, so its
     * views always reflect the latest showCourses call once it has been notified.
     */
    static class CourseAdapter extends BaseExpandableListAdapter {
        private List<DownloadCourseDetail> courses;
        private String filterText = "";
        private boolean expanded = false;

        CourseAdapter(List<DownloadCourseDetail> courses) {
            this.courses = courses;
        }

        /**
         * 获取组的数量
         */
        @Override
        public int getGroupCount() {
            if (courses != null) {
                return courses.size();
            }
            return 0;
        }

        /**
         * 获取某一组的小节数量
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            // Indexes the list without a range check, so groupPosition must be valid; a course
            // whose classes are null counts as having zero children.
            List<DownloadClassInfo> classes = courses.get(groupPosition).getClasses();
            if (classes != null) {
                return classes.size();
            }
            return 0;
        }

        /**
         * 获取某一组的内容
         */
        @Override
        public Object getGroup(int groupPosition) {
            return courses.get(groupPosition);
        }

        /**
         * 获取某一组里面的某一个条目
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            List<DownloadClassInfo> classes = courses.get(groupPosition).getClasses();
            if (classes != null) {
                return classes.get(childPosition);
            }
            return null;
        }

        /**
         * 获取组的id
         */
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * 获取子条目的Id
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Packs group and child into one id, for example group 2, child 5 gives 205; ids stay
            // distinct only while every group has fewer than 100 children.
            return 100 * groupPosition + childPosition;
        }

        /**
         * 让子条目的Id是否具备稳定性 (如果底层数据改变之后, id不变, 返回true; 否则返回false)
         */
        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * 返回每个组的视图
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            // Inflates and tags a holder only for new rows; recycled rows reuse the holder stored
            // in the tag, so every field below must be reset on each call.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.xk_open_class_already_offline_elv_group_view, null);
                convertView.setTag(new GroupViewHolder(convertView));
            }
            GroupViewHolder holder = (GroupViewHolder) convertView.getTag();
            DownloadCourseDetail detail = (DownloadCourseDetail) getGroup(groupPosition);

            // The image is loaded only when the course has a photo URL, with icon_course_default
            // as the placeholder; otherwise icon_course_default is shown.
            if (!TextUtils.isEmpty(detail.getPhotoUrl())) {
                Glide.with(convertView.getContext().getApplicationContext())
                        .load(detail.getPhotoUrl()).placeholder(R.drawable.icon_course_default).into(holder.image);
            } else {
                holder.image.setImageResource(R.drawable.icon_course_default);
            }

            holder.courseName.setText(detail.getCourseName());

            int count = getChildrenCount(groupPosition);
            String chapterCount = String.format(Locale.CHINA, "共%d节", count);
            holder.chapterCount.setText(chapterCount);
            // Expanded groups turn the arrow 180 degrees and show the bottom divider; collapsed
            // ones reset both, which recycled rows need.
            holder.arrowImage.setRotation(isExpanded ? 180 : 0);
            holder.bottomLine.setVisibility(isExpanded ? View.VISIBLE : View.GONE);

            return convertView;
        }

        /**
         * 返回每个子条目的视图
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.xk_open_class_already_offline_elv_child_view, null);
                convertView.setTag(new ChildViewHolder(convertView));
            }
            ChildViewHolder holder = (ChildViewHolder) convertView.getTag();
            DownloadClassInfo classInfo = (DownloadClassInfo) getChild(groupPosition, childPosition);

            holder.chapterName.setText(classInfo.getClassName());

            // Treats the length as seconds and converts it to whole minutes with integer division.
            // For example, 4500 gives 75, which is over 60 and so shows "1小时15分钟"; 3600 gives 60,
            // which is not over 60 and so shows "60分钟"; 30 gives 0, which falls to the last branch
            // and shows "1分钟".
            long duration = classInfo.getVideoTimeLength() / 60;

            long hour = 0, min = 0;

            if (duration > 60) {
                hour = duration / 60;
                min = duration % 60;
            } else if (duration > 0) {
                min = duration;
            } else {
                min = 1;
            }

            String totalTime = String.valueOf(min) + "分钟";

            if (hour > 0) {
                totalTime = String.valueOf(hour) + "小时" + totalTime;
            }

            holder.totalTime.setText(totalTime);

            return convertView;
        }

        /**
         * 当前的组下的某个item是否能点击 (true: 可以点击; false: 不能点击)
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        class GroupViewHolder {
            ViewGroup root;
            ImageView image;
            TextView courseName;
            TextView chapterCount;
            ImageView arrowImage;
            View bottomLine;

            GroupViewHolder(View root) {
                this.root = (ViewGroup) root;
                image = (ImageView) root.findViewById(R.id.elv_group_view_course_image);
                courseName = (TextView) root.findViewById(R.id.elv_group_view_course_name);
                chapterCount = (TextView) root.findViewById(R.id.elv_group_view_chapter_count);
                arrowImage = (ImageView) root.findViewById(R.id.elv_group_view_status_arrow);
                bottomLine = root.findViewById(R.id.elv_group_view_bottom_line);
            }
        }

        class ChildViewHolder {
            ViewGroup root;
            ImageView image;
            TextView chapterName;
            TextView totalTime;

            ChildViewHolder(View root) {
                this.root = (ViewGroup) root;
                image = (ImageView) root.findViewById(R.id.elv_child_view_image);
                chapterName = (TextView) root.findViewById(R.id.elv_child_view_chapter_name);
                totalTime = (TextView) root.findViewById(R.id.elv_child_view_total_time);
            }
        }
    }



    /**
     * Keeps only a weak reference to the fragment so a pending load does not hold it in memory.
     * Each main-thread callback checks that the fragment still exists and is added before touching
     * its views.
     */
    static class LoadCoursesTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<OpenClassAlreadyOfflineFragment> fragmentRef;
        private List<DownloadCourseDetail> courses;

        LoadCoursesTask(OpenClassAlreadyOfflineFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (fragmentRef.get() == null || ! fragmentRef.get().isAdded()) return;
            fragmentRef.get().defaultLayout.showLoading();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Skips the database work if the task was cancelled before it began.
            if (isCancelled()) return null;

            // 数据库操作
            DownloadDao courseDao = new DownloadDao(IkkApp.initCache(), "" + IkkApp.initCache().getSessionId());

            // 查询已下载的课程
            List<DownloadCourseDetail> allDownloadedCourse = courseDao.findAllDownloadedCourse();
            courses = allDownloadedCourse;

            // On null or empty results the loop is skipped, and onPostExecute then shows the
            // no-data state.
            if (courses == null || courses.size() <= 0) return null;

            for (DownloadCourseDetail detail : courses) {
                // Fills each course's classes in place with only its DONE classes, so a course
                // with none still appears, as a group labelled "共0节".
                DownloadClassDao classDao = new DownloadClassDao(IkkApp.initCache(), "" + IkkApp.initCache().getSessionId());
                // 查询具体的课节信息
                ArrayList<DownloadClassInfo> classInfos = classDao.findClassByCourseId(Long.valueOf(detail.getCourseId()), DownloadState.DONE);
                detail.setClasses(classInfos);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Leaves the UI alone if the task was cancelled or the fragment is gone or detached,
            // because a newer load or no screen remains to update.
            if (isCancelled() ||
                    fragmentRef.get() == null || ! fragmentRef.get().isAdded()) return;
            // Data is pushed into the list before the default layout is hidden, so the content
            // appears already filled; an empty result shows the no-data message ("暂无离线课程")
            // instead.
            if (courses != null && courses.size() > 0) {
                fragmentRef.get().showCourses(courses);
                fragmentRef.get().defaultLayout.hide();
            } else {
                fragmentRef.get().defaultLayout.showNoData();
            }
        }
    }
}

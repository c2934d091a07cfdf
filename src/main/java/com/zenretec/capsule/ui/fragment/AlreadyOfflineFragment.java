/*
 * Lists the user's downloaded courses as expandable groups with their downloaded chapters as
 * children, and starts, pauses or resumes playback when a chapter is tapped. Each resume or page
 * refresh runs LoadCoursesTask, which reads courses, chapters, file records and play history in
 * the background and hands a sorted list to setCourses. The adapter shares the fragment's
 * courseList, so setCourses changes what the list shows just by refilling that list. A
 * PlaybackListenerImpl is registered in onResume and removed in onPause, and redraws the rows on
 * player events so the playing icon follows the current track.
 */
package com.zenretec.capsule.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.MainActivity_v2;
import com.zenronex.ikk.utils.FileUtil;
import com.zenretec.capsule.analytics.EventTracker;
import com.zenretec.capsule.base.XkBaseFragment;
import com.zenretec.capsule.common.DurationFormatter;
import com.zenretec.capsule.db.DaoHelper;
import com.zenretec.capsule.db.EntityUtil;
import com.zenretec.capsule.db.entity.ChapterEntity;
import com.zenretec.capsule.db.entity.CourseEntity;
import com.zenretec.capsule.player.PlayModelFactory;
import com.zenretec.capsule.player.db.dao.DBController;
import com.zenretec.capsule.player.db.dao.PlayHistoryEntityDao;
import com.zenretec.capsule.player.db.entity.PlayHistoryEntity;
import com.zenretec.capsule.player.db.entity.PlayModel;
import com.zenretec.capsule.player.service.MusicTrack;
import com.zenretec.capsule.player.service.PlaybackController;
import com.zenretec.capsule.player.service.PlaybackListener;
import com.zenretec.capsule.widget.DefaultLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class AlreadyOfflineFragment extends XkBaseFragment {

    TextView courseCountView;
    TextView trackCountView;
    TextView batchDeleteButton;

    ExpandableListView expandableListView;

    CourseListAdapter adapter;
    List<CourseEntity> courseList;

    DefaultLayout defaultLayout;
    View contentView;

    private Context context;
    private PlaybackListenerImpl playbackListener;

    @Override
    public void onAttach(Context context) {
        // The stored context is used by the no-data layout binding and the click handler that
        // opens MainActivity_v2, and is cleared again in onDetach.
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
        View rootView = inflater.inflate(R.layout.xk_fragment_already_offline, null);

        contentView = rootView.findViewById(R.id.already_offline_content_layout);
        // The default layout wraps the content view so loading, no-data and content states can be
        // switched by LoadCoursesTask.
        defaultLayout = DefaultLayout.bindContentView(context, contentView);
        defaultLayout.setNoDataMessage(Html.fromHtml("暂无离线课程，<font color=\"#19a97b\">去逛逛</font>"));
        defaultLayout.setOnNoDataMessageClickLinstener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the no-data message opens MainActivity_v2 with index 0 under the
                // selected-index key, and CLEAR_TOP reuses an existing instance in the back stack
                // rather than stacking a new one.
                Intent intent = new Intent(context, MainActivity_v2.class);
                intent.putExtra("BUNDLE_KEY_SELECTED_INDEX", 0);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        });

        courseCountView = (TextView) rootView.findViewById(R.id.already_offline_course_count);
        trackCountView = (TextView) rootView.findViewById(R.id.already_offline_track_count);
        batchDeleteButton = (TextView) rootView.findViewById(R.id.already_offline_batch_delete_button);
        batchDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBatchDeleteDialog();
                EventTracker.trackEvent("alreadyOffline", 1023);
            }
        });

        expandableListView = (ExpandableListView) rootView.findViewById(R.id.already_offline_expandable_list_view);
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                listItemClick(groupPosition, childPosition);
                EventTracker.trackEvent("alreadyOffline", 1022);
                // Returning false leaves the click unconsumed, so the list's own default handling
                // still runs after playback is triggered.
                return false;
            }
        });

        // One list instance is created here and handed to the adapter by reference; setCourses
        // later clears and refills this same object, so the adapter must never be given a
        // different list.
        courseList = new ArrayList<>();
        adapter = new CourseListAdapter(courseList);
        expandableListView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up downloads or deletions made while the fragment was
        // hidden.
        loadCourses();

        // A fresh listener is created on each resume; onPause removes the one stored in
        // playbackListener, so the two calls must stay paired.
        registerPlaybackListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterPlaybackListener();
    }

    @Override
    public void onPageRefresh(boolean refresh) {
        super.onPageRefresh(refresh);

        loadCourses();
    }

    private void showBatchDeleteDialog() {
        BatchDeleteFragment dialog = new BatchDeleteFragment();
        dialog.setOnDismissListener(new BatchDeleteFragment.DismissListener() {
            @Override
            public void onDismissed() {
                // Reloading after the dialog closes lets the list and counts reflect whatever the
                // batch delete changed.
                loadCourses();
            }
        });
        dialog.show(getActivity().getSupportFragmentManager(), "batchdeleteframent");
    }

    /**
     * Sums the chapters of every loaded course; for example two courses holding 3 and 5 chapters
     * show a course count of 2 and a track count of 8.
     */
    private void updateCounts() {
        int courseCount = courseList.size();
        int chapterCount = 0;
        for (int i = 0; i < courseCount; i++) {
            CourseEntity course = courseList.get(i);
            if (course.chapters != null && course.chapters.size() > 0) {
                chapterCount += course.chapters.size();
            }
        }
        courseCountView.setText(String.valueOf(courseCount));
        trackCountView.setText(String.valueOf(chapterCount));
    }

    /**
     * Chooses between three outcomes: toggle play or pause when the tapped chapter is already the
     * current track, jump to its index when it is already in the play queue, or otherwise build a
     * new play model from its course in the background.
     */
    public void listItemClick(int groupPosition, int childPosition) {
        if (adapter == null) {
            return;
        }
        Object objectItem = adapter.getChild(groupPosition, childPosition);
        if (objectItem == null) {
            return;
        }

        ChapterEntity chapter = (ChapterEntity) objectItem;
        String chapterId = chapter.getId();

        // Chapter ids are compared as strings with the player's current track id, which is the
        // same test getChildView uses to pick the playing icon.
        if (!PlaybackController.getCurrentTrackId().equals(chapterId)) {

            //是否已加入播放列表
            boolean exist = false;
            List<MusicTrack> trackList = PlaybackController.getTrackList();
            for (int i = 0; i < trackList.size(); i++) {
                MusicTrack track = trackList.get(i);
                if (track.mId.equals(chapterId)) {
                    // Playing at index i reuses the existing queue instead of rebuilding it, e.g.
                    // a chapter found at queue position 3 is played with playAt(3, true).
                    PlaybackController.playAt(i, true);
                    exist = true;
                    break;
                }
            }

            //播放列表里还没有，添加进播放列表
            if (!exist) {
                objectItem = adapter.getGroup(groupPosition);
                if (objectItem == null) {
                    return;
                }
                CourseEntity course = (CourseEntity) objectItem;
                // The course is passed along so PlayModelFactory can build the play model from
                // both the course and the chapter id off the main thread.
                new PlayChapterTask(course, chapterId).execute();
            }

        } else {
            //播放暂停控制
            if (PlaybackController.isPlaying()) {
                PlaybackController.pause();
            } else {
                PlaybackController.resume();
            }
        }
    }

    /**
     * Refills the shared list in place and notifies the adapter before recounting, so the counts
     * and the rows describe the same data; the first group is expanded only when there is at least
     * one course.
     */
    private void setCourses(List<CourseEntity> courses) {
        courseList.clear();
        courseList.addAll(courses);
        adapter.notifyDataSetChanged();

        updateCounts();

        if (courses.size() > 0) {
            expandableListView.expandGroup(0);
        }
    }

    private void loadCourses() {
        new LoadCoursesTask(this).execute();
    }

    /**
     * Holds the fragment weakly so a load still running after the fragment is destroyed neither
     * keeps it alive nor touches its views.
     */
    static class LoadCoursesTask extends AsyncTask<Void, Void, List<CourseEntity>> {

        private WeakReference<AlreadyOfflineFragment> fragmentRef;

        public LoadCoursesTask(AlreadyOfflineFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (fragmentRef.get() != null) {
                fragmentRef.get().defaultLayout.showLoading();
            }
        }

        @Override
        protected List<CourseEntity> doInBackground(Void... params) {
            // The uid comes from EntityUtil and 20 is passed through unchanged to the course
            // query.
            List<CourseEntity> courseList = DaoHelper.getCourseList(EntityUtil.getUid(), 20);

            //最后更新时间（最新一个下载文件的更新时间）
            long courseFinalUpdateTime = 0;
            // 待删除的数据（没有下载之类的数据不用显示）
            ArrayList<ChapterEntity> willRemoveChapterList = new ArrayList<ChapterEntity>();
            for (CourseEntity course : courseList) {

                willRemoveChapterList.clear();

                // The DAO session is cleared before each course's chapter query is run.
                DaoHelper.clearDaoSession();
                course.chapters = DaoHelper.getChapterListByCourseUniId(course.getUniId(), 20, 0);
                for (ChapterEntity chapter : course.chapters) {
                    // The return value is ignored; the check below reads the chapter's file field
                    // directly.
                    chapter.getFile();
                    // File Entity 没有记录的Chapter也不显示
                    if (chapter.file == null) {
                        // Chapters are only collected here and removed after the loop, because
                        // removing from course.chapters while iterating it with for-each would
                        // throw ConcurrentModificationException.
                        willRemoveChapterList.add(chapter);
                        continue;
                    }

                    // 最后更新时间=下载完成的最后一个chapter的更新时间
                    if (Long.valueOf(chapter.file.getUpdateTime()) > courseFinalUpdateTime) {
                        courseFinalUpdateTime = Long.valueOf(chapter.file.getUpdateTime());
                    }

                    // 播放时间
                    PlayHistoryEntityDao playHistoryEntityDao = DBController.getDaoSession()
                            .getPlayHistoryEntityDao();
                    // Play history is looked up by chapter id, and the saved playTime becomes the
                    // recorded position that getChildView turns into a played percentage.
                    PlayHistoryEntity playHis = playHistoryEntityDao.load(chapter.getId());
                    if (playHis != null) {
                        chapter.setRecordPlayPosition(playHis.playTime);
                    }
                }

                // 删除file entity 没有记录的Chapter
                if (willRemoveChapterList.size() > 0) {
                    course.chapters.removeAll(willRemoveChapterList);
                }
                // The maximum is stored as a string on the course and reset to 0 for the next
                // course, so a course whose chapters all lack file records gets "0".
                course.setUpdateTime(String.valueOf(courseFinalUpdateTime));
                courseFinalUpdateTime = 0;
            }
            sortByUpdateTime(courseList);
            return courseList;
        }

        @Override
        protected void onPostExecute(List<CourseEntity> coureses) {
            // Runs on the main thread after the background work, so it may touch the fragment's
            // views.
            onCoursesLoaded(coureses);
        }

        protected void onCoursesLoaded(List<CourseEntity> coureses) {
            if (fragmentRef.get() != null) {
                // Nothing happens when the fragment has been collected; a non-empty result hides
                // the state layout and binds the data, while an empty result only shows the
                // no-data state.
                if (coureses.size() > 0) {
                    fragmentRef.get().defaultLayout.dismiss();
                    //绑定数据
                    fragmentRef.get().setCourses(coureses);
                } else {
                    fragmentRef.get().defaultLayout.showNoData();
                }
            }
        }

        /**
         * Sorts newest first: with update times 300 and 200 the comparator returns -1, placing the
         * 300 course ahead.
         */
        private void sortByUpdateTime(List<CourseEntity> courseEntityList) {
            Collections.sort(courseEntityList, new Comparator<CourseEntity>() {
                @Override
                public int compare(CourseEntity lhs, CourseEntity rhs) {
                    return compareUpdateTime(lhs, rhs);
                }

                public int compareUpdateTime(CourseEntity lhs, CourseEntity rhs) {
                    int ret = -1;
                    try {
                        long lCt = Long.valueOf(lhs.getUpdateTime());
                        long rCt = Long.valueOf(rhs.getUpdateTime());
                        // Equal times yield 1, not 0.
                        ret = (lCt > rCt) ? -1 : 1;
                    } catch (Exception e) {
                        // If either update time cannot be parsed the stack trace is printed and -1
                        // is returned.
                        e.printStackTrace();
                    }
                    return ret;
                }
            });
        }
    }

    private void registerPlaybackListener() {
        this.playbackListener = new PlaybackListenerImpl(this);
        PlaybackController.addListener(this.playbackListener);
    }

    private void unregisterPlaybackListener() {
        // Removes the listener created by the most recent registerPlaybackListener call.
        PlaybackController.removeListener(this.playbackListener);
    }

    /**
     * Every player callback it overrides leads to the same full redraw, since any of them can
     * change which row shows the playing or paused icon.
     */
    static class PlaybackListenerImpl extends PlaybackListener {

        /**
         * A weak reference keeps the player's listener list from holding the fragment alive.
         */
        private WeakReference<AlreadyOfflineFragment> fragmentRef;

        PlaybackListenerImpl(AlreadyOfflineFragment fragment) {
            this.fragmentRef = new WeakReference<AlreadyOfflineFragment>(fragment);
        }

        @Override
        public void onTrackStateChanged(String mediaId) {
            super.onTrackStateChanged(mediaId);
            refreshUi();
        }

        @Override
        public void onTrackChanged(String mediaId) {
            super.onTrackChanged(mediaId);
            refreshUi();
        }

        @Override
        public void onQueueChanged(List<MusicTrack> tracks) {
            super.onQueueChanged(tracks);
            refreshUi();
        }

        @Override
        public void onPositionChanged(int index) {
            super.onPositionChanged(index);
            refreshUi();
        }

        /**
         * The refresh is posted through runOnUiThread so notifyDataSetChanged runs on the main
         * thread whichever thread delivers the callback.
         */
        private void refreshUi() {
            if (fragmentRef.get() != null && fragmentRef.get().getActivity() != null) {
                fragmentRef.get().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment is checked again inside the runnable because it may be
                        // collected or paused between posting and running; paused fragments are
                        // skipped and refreshed by the reload in onResume.
                        if (fragmentRef.get() != null
                                && fragmentRef.get().isResumed()) {
                            fragmentRef.get().adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    static class CourseListAdapter extends BaseExpandableListAdapter {

        /**
         * This is the fragment's courseList object itself, so its contents change whenever
         * setCourses runs.
         */
        private List<CourseEntity> courses;
        private String placeholderText = "";
        private boolean expandAll = false;

        CourseListAdapter(List<CourseEntity> data) {
            this.courses = data;
        }

        @Override
        public int getGroupCount() {
            return courses != null ? courses.size() : 0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Assumes groupPosition is within courses; a course with null chapters reports no
            // children.
            CourseEntity courseEntity = courses.get(groupPosition);
            return courseEntity.chapters != null ? courseEntity.chapters.size() : 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return courses.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {

            CourseEntity courseEntity = courses.get(groupPosition);
            // Returns null when the course has no chapter list, which listItemClick checks before
            // casting.
            return courseEntity.chapters != null ? courseEntity.chapters.get(childPosition) : null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids combine both positions, e.g. group 2 child 5 gives 205.
            return groupPosition * 100 + childPosition;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are derived from positions, so they change when the list is reloaded and are
            // declared unstable.
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Rows are inflated once and then recycled; the holder stored in the tag caches the
            // child view lookups so rebinding avoids repeated findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.xk_already_offline_elv_group_view, null);
                GroupViewHolder vh = new GroupViewHolder(convertView);
                convertView.setTag(vh);
            }

            GroupViewHolder vh = (GroupViewHolder) convertView.getTag();
            CourseEntity course = (CourseEntity) getGroup(groupPosition);

            if (!TextUtils.isEmpty(course.getCoverUrl())) {
                // Covers are loaded with the application context; a course with an empty or null
                // cover URL gets the default course icon directly.
                Glide.with(convertView.getContext().getApplicationContext()).load(course.getCoverUrl()).b(R.drawable.icon_course_default).into(vh.coverImage);
            } else {
                vh.coverImage.setImageResource(R.drawable.icon_course_default);
            }
            vh.titleView.setText(course.getTitle());
            // The chapter count shown is the number left after LoadCoursesTask dropped chapters
            // without a file record.
            vh.countView.setText(String.format(Locale.CHINA, "共%d节", getChildrenCount(groupPosition)));

            // The arrow is turned 180 degrees and the bottom divider shown only while the group is
            // expanded.
            vh.arrowView.setRotation(isExpanded ? 180 : 0);
            vh.bottomLine.setVisibility(isExpanded ? View.VISIBLE : View.GONE);

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.xk_already_offline_elv_child_view, null);
                ChildViewHolder vh = new ChildViewHolder(convertView);
                convertView.setTag(vh);
            }

            ChildViewHolder vh = (ChildViewHolder) convertView.getTag();
            ChapterEntity chapter = (ChapterEntity) getChild(groupPosition, childPosition);

            //正在播放图标设置
            if (chapter.getId().equals(PlaybackController.getCurrentTrackId())) {
                if (PlaybackController.isPlaying()) {
                    vh.statusIcon.setImageResource(R.drawable.nc_catalog_playing);
                } else {
                    vh.statusIcon.setImageResource(R.drawable.nc_catalog_playing_pause);
                }
            } else {
                vh.statusIcon.setImageResource(R.drawable.nc_catalog_normal);
            }

            vh.titleView.setText(chapter.getTitle());
            // The duration is divided by 1000 with integer division before formatting, so 125000
            // becomes 125.
            vh.durationView.setText(DurationFormatter.formatDuration(chapter.getDuration() / 1000));

            // The file size is shown only when the chapter has a file record with a positive
            // total.
            if (chapter.file != null && chapter.file.getTotal() > 0) {
                vh.sizeView.setText(FileUtil.formatFileSize(chapter.file.getTotal()));
                vh.sizeView.setVisibility(View.VISIBLE);
            } else {
                vh.sizeView.setVisibility(View.GONE);
            }

            //播放进度大于0才显示
            String progress = null;
            int playPosition = chapter.getRecordPlayPosition();
            int totalLength = chapter.getDuration();

            if (playPosition > 0 && totalLength > 0) {
                // Integer percentage of the recorded position over the duration, e.g. 30000 of
                // 120000 gives 25.
                int playPercent = playPosition * 100 / totalLength;
                // Positions under one percent round down to 0 and hide the label, e.g. 500 of
                // 120000.
                if (playPercent > 0) {
                    // The percent sign is appended outside String.format so it is not read as a
                    // format specifier.
                    progress = String.format("已播%d", playPercent) + "%";
                    vh.progressView.setText(progress);
                    vh.progressView.setVisibility(View.VISIBLE);
                } else {
                    vh.progressView.setVisibility(View.GONE);
                }
            } else {
                vh.progressView.setVisibility(View.GONE);
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children must be selectable for taps to reach the fragment's child click listener.
            return true;
        }

        class GroupViewHolder {
            ViewGroup root;
            ImageView coverImage;
            TextView titleView;
            TextView countView;
            ImageView arrowView;
            View bottomLine;

            GroupViewHolder(View rootView) {
                this.root = (ViewGroup) rootView;
                this.coverImage = (ImageView) rootView.findViewById(R.id.elv_group_view_course_image);
                this.titleView = (TextView) rootView.findViewById(R.id.elv_group_view_course_name);
                this.countView = (TextView) rootView.findViewById(R.id.elv_group_view_chapter_count);
                this.arrowView = (ImageView) rootView.findViewById(R.id.elv_group_view_status_arrow);
                this.bottomLine = rootView.findViewById(R.id.elv_group_view_bottom_line);
            }
        }

        class ChildViewHolder {
            ViewGroup root;
            ImageView statusIcon;
            TextView titleView;
            TextView durationView;
            TextView sizeView;
            TextView progressView;

            ChildViewHolder(View rootView) {
                this.root = (ViewGroup) rootView;
                this.statusIcon = (ImageView) rootView.findViewById(R.id.elv_child_view_image);
                this.titleView = (TextView) rootView.findViewById(R.id.elv_child_view_chapter_name);
                this.durationView = (TextView) rootView.findViewById(R.id.elv_child_view_total_time);
                this.sizeView = (TextView) rootView.findViewById(R.id.elv_child_view_file_size);
                this.progressView = (TextView) rootView.findViewById(R.id.elv_child_view_play_duration);
            }
        }
    }

    /**
     * Builds the play model in the background and starts it in onPostExecute on the main thread,
     * keeping the model creation off the UI thread.
     */
    static class PlayChapterTask extends AsyncTask<Void, Void, Void> {

        private CourseEntity course;
        private String chapterId;
        private PlayModel playModel;

        PlayChapterTask(CourseEntity course, String chapterId) {
            this.course = course;
            this.chapterId = chapterId;
        }

        @Override
        protected Void doInBackground(Void... params) {
            playModel = PlayModelFactory.create(course, chapterId);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            PlaybackController.play(playModel, true);
        }
    }
}

/*
 * Shows the signed-in user's downloaded courses as an expandable list and starts playback from
 * them, with one group per course and its locally stored chapters as children. LoadCoursesTask
 * reads courses and chapters from the local database off the main thread, drops chapters without a
 * file, attaches play history and sorts the result. It then hands the list to setCourses, which
 * refills the list shared with CourseExpandableAdapter. Tapping a chapter goes through
 * playChapter: presentation type 3 courses build a PlayModel on an RxJava io thread and open
 * VideoActivity, while other chapters reuse the current MusicPlayer playlist when it already holds
 * them. Courses reload on resume, on visibility change and after a batch delete, a
 * PlaybackListener registered from onResume to onPause refreshes the play icons, and scrolling
 * shows or hides the floating player.
 */
package com.zenretec.capsule.ui.fragment.offline;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zenronex.ikk.R;
import com.zenronex.ikk.utils.FileUtil;
import com.zenronex.ikk.utils.NetworkUtils2;
import com.zenretec.capsule.api.ApiConstants;
import com.zenretec.capsule.base.H5V2Activity;
import com.zenretec.capsule.base.XkBaseFragment;
import com.zenretec.capsule.base.XkLoginHelper;
import com.zenretec.capsule.base.floating.FloatingPlayerViewV2;
import com.zenretec.capsule.common.MembershipManager;
import com.zenretec.capsule.common.TimeFormatter;
import com.zenretec.capsule.db.DaoHelper;
import com.zenretec.capsule.db.EntityUtil;
import com.zenretec.capsule.db.entity.ChapterEntity;
import com.zenretec.capsule.db.entity.CourseEntity;
import com.zenretec.capsule.player.PlayModelBuilder;
import com.zenretec.capsule.player.db.dao.DBController;
import com.zenretec.capsule.player.db.entity.PlayHistoryEntity;
import com.zenretec.capsule.player.db.entity.PlayModel;
import com.zenretec.capsule.player.service.EmptyPlayerListener;
import com.zenretec.capsule.player.service.MusicTrack;
import com.zenretec.capsule.player.service.MusicPlayer;
import com.zenretec.capsule.stat2.StatFacade;
import com.zenretec.capsule.ui.activity.PlayerV2Activity;
import com.zenretec.capsule.ui.activity.VideoActivity;
import com.zenretec.capsule.view.CommonAlertDialog;
import com.zenretec.capsule.widget.CustomScrollView;
import com.zenretec.capsule.widget.DefaultLayout;
import com.zenretec.capsule.widget.listview.ExpandListHelper;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

public class AlreadyOfflineFragment extends XkBaseFragment {
    /**
     * Set in onAttach and cleared in onDetach, so code that runs after detach, such as
     * reloadCourses reading membership, sees null here.
     */
    private Context context;
    DefaultLayout defaultLayout;
    View contentView;
    TextView courseCountText;  // 共1门课，2条内容
    TextView batchDeleteButton;
    ExpandableListView listView;

    /**
     * Built once in onCreateView over the same list object as courses, so setCourses changes the
     * adapter's data by mutating that list in place rather than replacing it.
     */
    CourseExpandableAdapter adapter;
    List<CourseEntity> courses;
    CustomScrollView scrollView;

    /**
     * Holds the subscription of the latest PlayModel load; it is disposed before a new load starts
     * and in onPause, so only one load can deliver a result and none arrives after the fragment is
     * paused.
     */
    Disposable disposable;
    /**
     * Filled by reloadCourses from MembershipManager.isVip and read only by isVipExpired, which
     * treats a false value as the locked state.
     */
    private boolean vipExpired;
    /**
     * Recreated on every onResume and removed in onPause, so MusicPlayer holds at most one
     * listener from this fragment while it is resumed.
     */
    private PlaybackListener playbackListener;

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
        // The layout is inflated without a parent, and DefaultLayout wraps the content view so it
        // can swap in the loading, login and no-data states.
        View rootView = inflater.inflate(R.layout.xk_fragment_already_offline, null);
        contentView = rootView.findViewById(R.id.already_offline_content_layout);
        defaultLayout = DefaultLayout.create(context, contentView);
        defaultLayout.setLoginClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login prompt starts SMS login only if the user is still signed out when the
                // button is tapped.
                if (!XkLoginHelper.isLoggedIn()) {
                    XkLoginHelper.loginWithSms();
                }
            }
        });
        defaultLayout.setNoDataMessage("暂无离线课程");

        courseCountText = (TextView) rootView.findViewById(R.id.already_offline_course_track_count);
        batchDeleteButton = (TextView) rootView.findViewById(R.id.already_offline_batch_delete_button);
        batchDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBatchDeleteDialog();
                StatFacade.sendActEvent("alreadyOffline", 1023);
            }
        });
        listView = (ExpandableListView) rootView.findViewById(R.id.already_offline_expandable_list_view);
        // Returning false from the child handler leaves the click unconsumed after playback has
        // been started.
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                playChapter(groupPosition, childPosition);
                StatFacade.sendActEvent("alreadyOffline", 1022);
                return false;
            }
        });
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                CourseEntity courseEntity = (CourseEntity) adapter.getGroup(groupPosition);
                // Locked courses get a renewal prompt instead of a height update; without a
                // network only a toast is shown, because the purchase page could not load.
                if (isVipExpired(courseEntity)) {
                    if (!NetworkUtils2.isNetworkAvailable(context)) {
                        Toast.makeText(context, "无网络连接", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    CommonAlertDialog.DialogParams params = new CommonAlertDialog.DialogParams("你的VIP身份已过期续费可继续学习",
                            "VIP续费", null, null, null);
                    CommonAlertDialog.showCommonAlert(getActivity(), params, new CommonAlertDialog.ButtonListener() {
                        @Override
                        public void onLeftClick(View v) {
                            // Only the left button acts, opening the VIP purchase page in
                            // H5V2Activity; the right and cancel callbacks do nothing.
                            H5V2Activity.start(v.getContext(), ApiConstants.VIP_PURCHASE_URL, "会员商品");
                        }

                        @Override
                        public void onRightClick(View v) {

                        }

                        @Override
                        public void onCancelClick(View v) {

                        }
                    });
                    // Every branch returns false, so the ExpandableListView still performs its own
                    // expand or collapse for the group.
                    return false;
                }
                // The list sits inside a scroll view, so its height is recomputed by
                // ExpandListHelper whenever an unlocked group is toggled.
                ExpandListHelper.updateHeightOnGroupClick(parent, groupPosition);
                return false;
            }
        });
        listView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Only logs the scrollbar position on each scroll change of the list's view tree;
                // nothing else depends on it.
                Log.d("scroll-change", String.valueOf(listView.getVerticalScrollbarPosition()));
            }
        });

        scrollView = (CustomScrollView) rootView.findViewById(R.id.already_offline_scroll_view);
        // Starts empty so the adapter has a list to render before the first load finishes.
        courses = new ArrayList<>();

        adapter = new CourseExpandableAdapter(courses);
        listView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The scroll view is found in onCreateView, so the listener can only be attached once that
        // has run.
        setupScrollListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Courses reload on every resume while signed in, so downloads finished or deleted
        // elsewhere show up; signed out, the login state is shown instead.
        if (XkLoginHelper.isLoggedIn()) {
            reloadCourses();
        } else {
            defaultLayout.showLogin();
        }
        // Registered on each resume and paired with the removal in onPause.
        registerPlaybackListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterPlaybackListener();
        // Disposing here stops a pending PlayModel load from opening a player screen after the
        // fragment has been paused.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // mIsCreate comes from the base fragment; visibility changes that arrive before it is set
        // are ignored, because the views used below might not exist yet.
        if (!mIsCreate) {
            return;
        }
        if (XkLoginHelper.isLoggedIn()) {
            reloadCourses();
        } else {
            defaultLayout.showLogin();
        }
    }

    private void showBatchDeleteDialog() {
        BatchDeleteFragment fragment = new BatchDeleteFragment();
        // After the batch delete dialog closes, the list is reloaded from the database so removed
        // chapters and courses disappear.
        fragment.setDismissCallback(new BatchDeleteFragment.OnDismissCallback() {
            @Override
            public void onDismissed() {
                reloadCourses();
            }
        });
        fragment.show(getActivity().getSupportFragmentManager(), "batchdeleteframent");
    }

    /**
     * Counts courses and the chapters they currently hold; courses with null or empty chapter
     * lists add nothing to the total.
     */
    private void updateCourseCount() {
        int courseCount = courses.size();
        int totalChapterCount = 0;
        for (int i = 0; i < courseCount; i++) {
            CourseEntity course = courses.get(i);
            if (course.chapters != null && course.chapters.size() > 0) {
                totalChapterCount += course.chapters.size();
            }
        }
        // For example 2 courses holding 3 and 4 chapters produce "共2门课，7条内容".
        String count = String.format(Locale.CHINA, "共%d门课，%d条内容", courseCount, totalChapterCount);
        courseCountText.setText(count);
    }

    /**
     * Public so callers can start a chapter by list position; it returns early if the views and
     * adapter have not been built yet.
     */
    public void playChapter(int groupPosition, int childPosition) {
        if (adapter == null) {
            return;
        }

        CourseEntity course = (CourseEntity) adapter.getGroup(groupPosition);
        Object chapterObj = adapter.getChild(groupPosition, childPosition);
        // Presentation type 3 courses always go through a fresh PlayModel load and VideoActivity,
        // and never touch the MusicPlayer playlist.
        if (course.getPresentationType() == 3) {
            if (chapterObj != null) {
                String chapterId = ((ChapterEntity) chapterObj).getId();
                playCourseChapter(course, chapterId);
            }
            return;
        }
        if (chapterObj != null) {
            String chapterId = ((ChapterEntity) chapterObj).getId();
            // When another chapter is current, the loaded playlist is searched first so a chapter
            // already queued is played by index without rebuilding the model.
            if (!MusicPlayer.getCurrentTrackId().equals(chapterId)) {
                // to check whether current playlist contains chapter
                List<MusicTrack> currentPlaylist = MusicPlayer.getPlaylist();
                boolean isInPlaylist = false;
                for (int i = 0; currentPlaylist != null && i < currentPlaylist.size(); i++) {
                    MusicTrack track = currentPlaylist.get(i);
                    if (track.mId.equals(chapterId)) {
                        // The matching index is played and the player screen opened; the loop then
                        // stops at the first track whose id matches.
                        MusicPlayer.playTrackAt(i, true);
                        if (getActivity() != null) {
                            PlayerV2Activity.start(getActivity());
                        }
                        isInPlaylist = true;
                        break;
                    }
                }

                // chapter not in current playlist, load and play it
                if (!isInPlaylist) {
                    // A chapter missing from the playlist needs a PlayModel built from the course,
                    // which replaces what MusicPlayer is playing.
                    playCourseChapter(course, chapterId);
                }
                return;
            }

            // The chapter is already current; the player screen opens, and play is called only
            // when isPlaying is false.
            if (!MusicPlayer.isPlaying()) {
                MusicPlayer.play();
            }
            if (getActivity() != null) {
                PlayerV2Activity.start(getActivity());
            }
        }
    }

    /**
     * Builds the PlayModel for one chapter of a course and opens the matching player; the video
     * flag is captured before the asynchronous work so the callback does not depend on the course
     * object.
     */
    private void playCourseChapter(CourseEntity course, final String chapterId) {
        final boolean isVideoCourse = course != null && course.getPresentationType() == 3;
        // Any earlier load still in flight is dropped, so rapid taps end with only the last
        // chapter opening.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // The model is built on the io scheduler and used on the main thread. If the callable
        // returns null, RxJava 2 routes a NullPointerException to onError, which shows a toast.
        Observable.fromCallable(new PlayModelCallable(course, chapterId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PlayModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The subscription is kept so onPause or the next call can cancel it.
                        disposable = d;
                    }

                    @Override
                    public void onNext(PlayModel playModel) {
                        onModelLoaded(playModel);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // The activity is checked because the failure can arrive after the
                        // fragment has left its activity.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "播放失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    // Video models are handed to VideoActivity through its static PlayModelHolder
                    // before the activity starts; other models go to MusicPlayer, whose second
                    // argument is true here as in playTrackAt above.
                    public void onModelLoaded(PlayModel playModel) {
                        if (isVideoCourse) {
                            if (getActivity() != null) {
                                VideoActivity.PlayModelHolder.setModel(playModel);
                                VideoActivity.start(getActivity());
                            }
                        } else {
                            MusicPlayer.playModel(playModel, true);
                            if (getActivity() != null) {
                                PlayerV2Activity.start(getActivity());
                            }
                        }
                    }
                });
    }

    /**
     * Replaces the shown courses in place, refreshes the adapter and the count line, and expands
     * the first course when there is one.
     */
    private void setCourses(List<CourseEntity> courseEntities) {
        courses.clear();
        courses.addAll(courseEntities);
        adapter.notifyDataSetChanged();
        updateCourseCount();
        if (courseEntities.size() > 0) {
            listView.expandGroup(0);
        }
        // The list height can only be measured after layout, so ExpandListHelper.updateHeight runs
        // on the next global layout and the listener removes itself so it runs once per call.
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ExpandListHelper.updateHeight(listView);
                // The JELLY_BEAN check picks removeOnGlobalLayoutListener where it exists and the
                // older removeGlobalOnLayoutListener below it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    //noinspection deprecation
                    listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    /**
     * Returns true only for a non-null course whose trade type is 3 while the vipExpired field is
     * false; such courses are shown locked, skipped when loading chapters, and answered with a
     * renewal prompt on tap.
     */
    private boolean isVipExpired(CourseEntity course) {
        return course != null &&
                course.getTradeType() == 3 &&
                !vipExpired;
    }

    /**
     * The membership flag is read before the task starts because doInBackground calls isVipExpired
     * for every course.
     */
    private void reloadCourses() {
        vipExpired = MembershipManager.getInstance().isVip(context);
        new LoadCoursesTask(this).execute();
    }

    /**
     * Adapter over the fragment's courses list, with each course as a group and its chapters field
     * as the children; views are reused through tag-held view holders.
     */
    class CourseExpandableAdapter extends BaseExpandableListAdapter {
        private List<CourseEntity> courseList;
        private String filterText = "";
        private boolean selectionMode = false;

        CourseExpandableAdapter(List<CourseEntity> list) {
            this.courseList = list;
        }

        public int getGroupCount() {
            // A null list counts as zero groups; getChildrenCount treats null chapters as zero
            // children, and getChild returns null for them.
            return courseList != null ? courseList.size() : 0;
        }

        public int getChildrenCount(int groupPosition) {
            List<ChapterEntity> chapterEntities = courseList.get(groupPosition).chapters;
            return chapterEntities != null ? chapterEntities.size() : 0;
        }

        public Object getGroup(int groupPosition) {
            return courseList.get(groupPosition);
        }

        public Object getChild(int groupPosition, int childPosition) {
            List<ChapterEntity> chapterEntities = courseList.get(groupPosition).chapters;
            return chapterEntities != null ? chapterEntities.get(childPosition) : null;
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        public long getChildId(int groupPosition, int childPosition) {
            // Child ids pack the group into the hundreds, for example group 2, child 5 gives 205;
            // ids are not declared stable.
            return groupPosition * 100 + childPosition;
        }

        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            CourseViewHolder vh;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.xk_already_offline_elv_group_view, null);
                vh = new CourseViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (CourseViewHolder) convertView.getTag();
            }
            CourseEntity course = (CourseEntity) getGroup(groupPosition);
            String coverUrl = course.getCoverUrl();
            // A cover is requested only for a non-empty URL, with icon_course_default as the
            // placeholder; otherwise icon_course_default is shown.
            if (!TextUtils.isEmpty(coverUrl)) {
                // Glide is given the application context so the image request is not tied to a
                // single activity.
                Glide.with(convertView.getContext().getApplicationContext()).load(coverUrl).placeholder(R.drawable.icon_course_default).into(vh.courseImage);
            } else {
                vh.courseImage.setImageResource(R.drawable.icon_course_default);
            }

            if (course.getPresentationType() == 3) {
                vh.courseType.setImageResource(R.drawable.xk_ic_offline_class_cover_video);
            } else {
                vh.courseType.setImageResource(R.drawable.xk_ic_offline_class_cover_music);
            }
            vh.courseName.setText(course.getTitle());
            // Locked courses show a small grey "VIP已过期" label and hide the arrow; unlocked ones
            // show the chapter count and turn the arrow 180 degrees while expanded.
            if (isVipExpired(course)) {
                vh.chapterCount.setText("VIP已过期");
                vh.chapterCount.setTextSize(10);
                vh.chapterCount.setPadding(3, 3, 3, 3);
                vh.chapterCount.setBackgroundColor(Color.parseColor("#eeeeee"));
                vh.statusArrow.setVisibility(View.GONE);
            } else {
                vh.chapterCount.setText(String.format(Locale.CHINA, "共%d节", getChildrenCount(groupPosition)));
                vh.chapterCount.setTextSize(12);
                vh.chapterCount.setPadding(0, 0, 0, 0);
                vh.chapterCount.setBackgroundResource(R.color.transparent);
                vh.statusArrow.setVisibility(View.VISIBLE);
                vh.statusArrow.setRotation(isExpanded ? 180 : 0);
            }

            // The bottom divider is shown only under expanded groups.
            vh.bottomLine.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChapterViewHolder vh;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.xk_already_offline_elv_child_view, null);
                vh = new ChapterViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (ChapterViewHolder) convertView.getTag();
            }
            CourseEntity course = (CourseEntity) getGroup(groupPosition);
            ChapterEntity chapter = (ChapterEntity) getChild(groupPosition, childPosition);
            // The thumbnail marks type 3 chapters as video, marks the MusicPlayer's current track
            // as playing or paused, and shows the normal icon for the rest; PlaybackListener
            // redraws these on player events.
            if (course.getPresentationType() == 3) {
                // video course
                vh.thumbnail.setImageResource(R.drawable.xk_ic_offline_class_item_video);
            } else if (chapter.getId().equals(MusicPlayer.getCurrentTrackId())) {
                if (MusicPlayer.isPlaying()) {
                    vh.thumbnail.setImageResource(R.drawable.nc_catalog_playing);
                } else {
                    vh.thumbnail.setImageResource(R.drawable.nc_catalog_playing_pause);
                }
            } else {
                vh.thumbnail.setImageResource(R.drawable.nc_catalog_normal);
            }
            vh.chapterName.setText(chapter.getTitle());
            // The duration is divided by 1000 before formatting, while the percentage below uses
            // the raw values, so duration and recorded position need the same unit.
            vh.totalTime.setText(TimeFormatter.formatDuration(chapter.getDuration() / 1000));
            // The size label is shown only when a file record exists and reports a positive total.
            if (chapter.file != null && chapter.file.getTotal() > 0) {
                vh.fileSize.setText(FileUtil.formatSize(chapter.file.getTotal()));
                vh.fileSize.setVisibility(View.VISIBLE);
            } else {
                vh.fileSize.setVisibility(View.GONE);
            }

            int playDuration = chapter.getRecordPlayPosition();
            int totalTime = chapter.getDuration();
            if (playDuration > 0 && totalTime > 0) {
                // Integer division truncates, so a position of 45000 with a duration of 120000
                // gives 37 and shows "已播37%", while 500 of 120000 gives 0 and hides the label.
                int percent = playDuration * 100 / totalTime;
                if (percent > 0) {
                    vh.playDuration.setText(String.format(Locale.CHINA, "已播%d", percent) + "%");
                    vh.playDuration.setVisibility(View.VISIBLE);
                } else {
                    vh.playDuration.setVisibility(View.GONE);
                }
            } else {
                vh.playDuration.setVisibility(View.GONE);
            }
            return convertView;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        class CourseViewHolder {
            ViewGroup rootView;
            ImageView courseImage;
            TextView courseName;
            TextView chapterCount;
            ImageView statusArrow;
            View bottomLine;
            ImageView courseType;

            CourseViewHolder(View rootView) {
                this.rootView = (ViewGroup) rootView;
                courseImage = (ImageView) rootView.findViewById(R.id.elv_group_view_course_image);
                courseName = (TextView) rootView.findViewById(R.id.elv_group_view_course_name);
                chapterCount = (TextView) rootView.findViewById(R.id.elv_group_view_chapter_count);
                statusArrow = (ImageView) rootView.findViewById(R.id.elv_group_view_status_arrow);
                bottomLine = rootView.findViewById(R.id.elv_group_view_bottom_line);
                courseType = (ImageView) rootView.findViewById(R.id.elv_group_view_course_type);
            }
        }

        class ChapterViewHolder {
            ViewGroup rootView;
            ImageView thumbnail;
            TextView chapterName;
            TextView totalTime;
            TextView fileSize;
            TextView playDuration;

            ChapterViewHolder(View rootView) {
                this.rootView = (ViewGroup) rootView;
                this.thumbnail = (ImageView) rootView.findViewById(R.id.elv_child_view_image);
                this.chapterName = (TextView) rootView.findViewById(R.id.elv_child_view_chapter_name);
                this.totalTime = (TextView) rootView.findViewById(R.id.elv_child_view_total_time);
                this.fileSize = (TextView) rootView.findViewById(R.id.elv_child_view_file_size);
                this.playDuration = (TextView) rootView.findViewById(R.id.elv_child_view_play_duration);
            }
        }
    }

    /**
     * Loads the offline courses off the main thread and keeps only a weak reference to the
     * fragment, so a running load does not keep a closed fragment alive.
     */
    static class LoadCoursesTask extends AsyncTask<Void, Void, List<CourseEntity>> {
        private WeakReference<AlreadyOfflineFragment> fragmentRef;

        public LoadCoursesTask(AlreadyOfflineFragment fragment) {
            this.fragmentRef = new WeakReference<AlreadyOfflineFragment>(fragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (fragmentRef.get() != null) {
                // Shows the loading state on the main thread before the database work begins.
                fragmentRef.get().defaultLayout.showLoading();
            }
        }

        @Override
        protected List<CourseEntity> doInBackground(Void... params) {
            // Reads the courses for the current uid, passing 20 to the DAO; chapterNonFile is
            // reused for each course and cleared at the top of every pass.
            List<CourseEntity> courseEntities = DaoHelper.getCourseList(EntityUtil.getUid(), 20);
            List<ChapterEntity> chapterNonFile = new ArrayList<>();
            for (CourseEntity courseEntity : courseEntities) {
                chapterNonFile.clear();

                // clear the cached DAO session before loading each course
                DaoHelper.clearDaoSession();
                // If the fragment has been collected, loading stops and returns null;
                // onCoursesLoaded checks the same cleared reference first, so that null list is
                // never read.
                if (fragmentRef.get() == null) {
                    return null;
                }
                // Locked courses skip the chapter query, so their chapters and update time are not
                // set in this loop.
                if (fragmentRef.get().isVipExpired(courseEntity)) {
                    continue;
                }

                List<ChapterEntity> chapterEntities = DaoHelper.getChapterListByCourseUniId(courseEntity.getUniId(), 20, 0);
                courseEntity.chapters = chapterEntities;

                long latestUpdateTime = 0;
                for (ChapterEntity chapterEntity : chapterEntities) {
                    // getFile is called before the file field is read, and chapters whose file is
                    // still null are collected for removal.
                    chapterEntity.getFile();
                    if (chapterEntity.file == null) {
                        chapterNonFile.add(chapterEntity);
                        continue;
                    }
                    long updateTime = 0;
                    try {
                        // An update time that does not parse counts as 0, so it cannot raise the
                        // course's latest time.
                        updateTime = Long.valueOf(chapterEntity.file.getUpdateTime());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    if (updateTime > latestUpdateTime) {
                        latestUpdateTime = updateTime;
                    }
                    // Stored play history supplies the resume position that getChildView turns
                    // into a played percentage.
                    PlayHistoryEntity historyEntity = DBController.getDaoSession().getPlayHistoryEntityDao().load(chapterEntity.getId());
                    if (historyEntity != null) {
                        chapterEntity.setRecordPlayPosition(historyEntity.playTime);
                    }
                }
                if (chapterNonFile.size() > 0) {
                    // Chapters without a file are removed after the loop, since removing them
                    // while iterating the same list would fail.
                    chapterEntities.removeAll(chapterNonFile);
                }
                // The newest file time among the kept chapters becomes the course's update time,
                // which sortCourses compares; a course with no dated files gets "0".
                courseEntity.setUpdateTime(String.valueOf(latestUpdateTime));
            }
            sortCourses(courseEntities);
            return courseEntities;
        }

        @Override
        protected void onPostExecute(List<CourseEntity> courseEntities) {
            onCoursesLoaded(courseEntities);
        }

        /**
         * A non-empty result hides the state layout and fills the list; an empty one shows the
         * no-data message.
         */
        protected void onCoursesLoaded(List<CourseEntity> courseEntities) {
            if (fragmentRef.get() != null) {
                if (courseEntities.size() > 0) {
                    fragmentRef.get().defaultLayout.hide();
                    fragmentRef.get().setCourses(courseEntities);
                } else {
                    fragmentRef.get().defaultLayout.showNoData();
                }
            }

        }

        /**
         * Sorts in place: any course with a positive original price comes before one whose price
         * is 0, and otherwise the larger update time goes first.
         */
        private void sortCourses(List<CourseEntity> courseEntities) {
            // paid courses first, then newest update time first
            Collections.sort(courseEntities, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareCourses((CourseEntity) o1, (CourseEntity) o2);
                }

                public int compareCourses(CourseEntity c1, CourseEntity c2) {
                    try {
                        // For example a free course at time 5 and a priced course at time 1 sort
                        // priced first; two priced courses at times 9 and 4 return -1, so time 9
                        // leads.
                        if (c1.getOriginalPrice() == 0 && c2.getOriginalPrice() > 0) {
                            return 1;
                        }
                        if (c1.getOriginalPrice() > 0 && c2.getOriginalPrice() == 0) {
                            return -1;
                        }
                        long t1 = Long.valueOf(c1.getUpdateTime());
                        long t2 = Long.valueOf(c2.getUpdateTime());
                        if (t1 > t2) {
                            return -1;
                        } else {
                            return 1;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return -1;
                    }
                }
            });
        }
    }

    /**
     * Turns player events into list redraws so the playing and paused icons follow MusicPlayer;
     * the fragment is held weakly.
     */
    static class PlaybackListener extends EmptyPlayerListener {
        private WeakReference<AlreadyOfflineFragment> fragmentRef;

        PlaybackListener(AlreadyOfflineFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onChapterPaused(String chapterId) {
            super.onChapterPaused(chapterId);
            refreshFragmentList();
        }

        @Override
        public void onChapterStarted(String chapterId) {
            super.onChapterStarted(chapterId);
            refreshFragmentList();
        }

        @Override
        public void onPlaylistUpdated(List<MusicTrack> playlist) {
            super.onPlaylistUpdated(playlist);
            refreshFragmentList();
        }

        @Override
        public void onCurrentIndexChanged(int index) {
            super.onCurrentIndexChanged(index);
            refreshFragmentList();
        }


        /**
         * Player callbacks may arrive off the main thread, so the refresh is posted to the UI
         * thread, and the fragment is checked again there because it may have paused or been
         * collected meanwhile.
         */
        private void refreshFragmentList() {
            if (fragmentRef.get() != null &&
                    fragmentRef.get().getActivity() != null) {
                fragmentRef.get().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (fragmentRef.get() != null && fragmentRef.get().isResumed()) {
                            fragmentRef.get().adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    private void registerPlaybackListener() {
        playbackListener = new PlaybackListener(this);
        MusicPlayer.addListener(playbackListener);
    }

    private void unregisterPlaybackListener() {
        // Removes the listener created by the last registerPlaybackListener call.
        MusicPlayer.removeListener(playbackListener);
    }

    /**
     * Builds the PlayModel for the Rx load on the io scheduler and marks it as loaded from local
     * storage; it returns null when PlayModelBuilder does.
     */
    static class PlayModelCallable implements Callable {
        private CourseEntity course;
        private String chapterId;

        @Override
        public Object call() throws Exception {
            return loadPlayModel();
        }

        public PlayModelCallable(CourseEntity course, String chapterId) {
            this.course = course;
            this.chapterId = chapterId;
        }

        public PlayModel loadPlayModel() throws Exception {
            PlayModel model = PlayModelBuilder.buildFromCourseEntity(course, chapterId);
            if (model != null) {
                model.setLoadFromLocal(true);
            }
            return model;
        }
    }

    private void setupScrollListener() {
        scrollView.setOnSelfScrollChangedListener(new CustomScrollView.OnScrollChangedListener() {
            // With a 30 pixel threshold, scrolling from 60 to 100 (dy 40) hides the floating
            // player, scrolling from 25 to 20 shows it because the top is within 30, and scrolling
            // from 190 to 200 (dy 10) changes nothing.
            int threshold = 30;

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                int dy = t - oldt;
                if (dy > 0) {
                    // scrolling down
                    if (dy >= threshold) {
                        setFloatingVisible(false);
                    }
                } else if (-dy >= threshold || t <= threshold) {
                    // scrolling up or near the top
                    setFloatingVisible(true);
                }
            }

            private void setFloatingVisible(boolean visible) {
                // Visibility is changed only through a broadcast from
                // FloatingPlayerViewV2.FloatingViewHelper, using the fragment's current context.
                FloatingPlayerViewV2.FloatingViewHelper.sendDisplayBroadcast(getContext(), visible);
            }
        });
    }
}

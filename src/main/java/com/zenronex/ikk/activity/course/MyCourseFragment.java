/*
 * Shows the logged-in user's courses of one study status (courseType 1 or 2, taken from a fragment
 * argument) in a selectable list with a keyword search bar. loadCourses reads courses from
 * AppConfig.chatIdentities, or from a per-session cached catalog when that map is empty. It copies
 * stored option times into each course's sort order and keeps only courses whose study status
 * equals courseType; filterCourses then sorts and filters them for the adapter. In edit mode,
 * deleteSelected confirms with a dialog and changeCourseState moves the selected courses to the
 * other status in the background. Network callbacks arrive through ansnet between onCreateView and
 * onDestroy and trigger a refresh on the UI thread.
 */
package com.zenronex.ikk.activity.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrira.doyao.skeleton.Skeleton;
import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.BaseRecyclerAdapter;
import com.zenronex.ikk.activity.abase.selectable.BaseSelectableRecycleViewFragment;
import com.zenronex.ikk.activity.abase.selectable.SelectableAdapter;
import com.zenronex.ikk.activity.player.view.PlayerAnimations;
import com.zenronex.ikk.api.WeakAsyncTask;
import com.zenronex.ikk.dao.CourseOptionTimeDao;
import com.zenronex.ikk.download.CacheManager;
import com.zenronex.ikk.listener.NetCallback;
import com.zenronex.ikk.net.NetCommand;
import com.zenronex.ikk.net.ProtocolParser;
import com.zenronex.ikk.net.bus.CkppManager;
import com.zenronex.ikk.net.message.CourseInfo;
import com.zenronex.ikk.net.message.CourseRemovedMessage;
import com.zenronex.ikk.net.message.StudyRecord;
import com.zenronex.ikk.stat.SkeletonHelper;
import com.zenronex.ikk.utils.DimensionUtil;
import com.zenronex.ikk.utils.ImageLoaderHelper;
import com.zenronex.ikk.utils.NetworkUtils;
import com.zenronex.ikk.utils.ValidationUtils;
import com.zenronex.ikk.view.dialog.CommonDialog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class MyCourseFragment extends BaseSelectableRecycleViewFragment<CourseInfo> implements NetCallback {

    /**
     * Both counters are static, so every instance shares them; deleteSelected sets refreshPending
     * and bumps refreshCount after a confirmed status change.
     */
    private static boolean refreshPending;
    private static int refreshCount;
    /**
     * Starts at the shared count when the instance is built, so a fragment created after a change
     * does not refresh again. Example: count 0, fragment A has seen 0; B confirms a change, count
     * becomes 1; A resumes, 0 != 1, so A refreshes and stores 1.
     */
    private int refreshSeen = refreshCount;
    /**
     * Compared directly with CourseInfo.getStudyStatus in loadCourses; onCreateView forces any
     * other value to 1.
     */
    private int courseType = 1;
    /**
     * Unfiltered courses for the current courseType; search filtering always starts from this
     * list, never from what the adapter shows.
     */
    private List<CourseInfo> courses = new ArrayList<>();
    private EditText searchEditText;
    private View clearButton;
    /**
     * Trimmed search text; an empty value means filterCourses returns every course, only sorted.
     */
    private String keyword = "";
    /**
     * Set in createAdapter and null until then, which is why the text watcher checks it.
     */
    private MyCourseAdapter adapter2;
    /**
     * Becomes true at the end of onCreateView; setUserVisibleHint may be called before the views
     * exist and returns early until then.
     */
    private boolean initialized;
    private CourseOptionTimeDao optionTimeDao;
    private View searchBarView;
    private Animation showAnimation;
    private Animation hideAnimation;
    Handler handler = new Handler();

    /**
     * The adapter and the course list are emptied before anything else, so no course from the
     * previous login stays on screen. When newState is 255 and this screen shows type 2, the
     * hosting activity is finished instead of reloading.
     */
    @Override
    protected void userLoginStateChanged(int newState) {
        adapter2.clearData();
        courses.clear();

        if (newState == 255 && this.courseType == 2) {
            getActivity().finish();
        } else {
            refresh();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The key string must match the caller's exactly as spelled; a missing key reads as 0 and
        // falls back to type 1.
        Bundle args = getArguments();
        if (args != null) {
            courseType = args.getInt("BUNLDE_KEY_MY_COURSE_TYPE");
            if (courseType != 1 && courseType != 2) {
                courseType = 1;
            }
        }

        // Built before super.onCreateView because createSubTitleView returns searchBarView, which
        // is null until this runs.
        setupSearchBar();
        View ret = super.onCreateView(inflater, container, savedInstanceState);

        if (courseType == 1) {
            setRightBtnText(R.string.delete);
        } else {
            setRightBtnText(R.string.recover);
        }

        // From here ansnet can be called for network commands; onDestroy removes the listener
        // again.
        CkppManager.getInstance().addListener(this);

        optionTimeDao = new CourseOptionTimeDao(getActivity());

        initialized = true;

        // Both 300 ms animations are created once and reused by onScrolled3 to hide and show the
        // search bar.
        showAnimation = PlayerAnimations.createTitleShowAnim(300);
        hideAnimation = PlayerAnimations.createTitleHideAnim(300);

        return ret;
    }

    @Override
    public View createSubTitleView() {
        return searchBarView;
    }

    private void setupSearchBar() {
        // Inflated without a parent, so the layout params are set by hand: full width, 38 dp high.
        searchBarView = getLayoutInflater(getArguments()).inflate(R.layout.v2_item_my_course_search_bar, null);
        searchBarView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DimensionUtil.dpToPx(38)));
        searchEditText = (EditText) searchBarView.findViewById(R.id.my_course_search_edittext);
        // Returns false so the EditText still receives the touch and takes focus; only ACTION_DOWN
        // is logged, once per tap.
        searchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    SkeletonHelper.onEvent(getActivity(), "搜索点击");
                }
                return false;
            }
        });
        clearButton = searchBarView.findViewById(R.id.my_course_edit_clear);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit refilters the full courses list, so deleting characters widens the
                // results again.
                keyword = s.toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
                List<CourseInfo> result = filterCourses(courses, keyword);

                if (adapter2 != null) {
                    adapter2.setData(result);
                    adapter2.notifyDataSetChanged();
                }
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which resets keyword, hides the clear
                // button and shows every course.
                searchEditText.getText().clear();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (!initialized) {
            return;
        }

        // After every visibility change, the list is redrawn 3 seconds later so rows are rebound,
        // for example recomputing the remaining days. The runnable checks for detach or a missing
        // adapter because the fragment may be gone by then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDetached() || adapter == null) {
                    return;
                }

                adapter.notifyDataSetChanged();
            }
        }, 3000);
    }

    @Override
    public void onPause() {
        super.onPause();
        Skeleton.getComponent().getStatistics().onPageEnd(getActivity(), "HOME-我的课程");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only when another instance changed course states since this one last looked.
        if (refreshPending && refreshSeen != refreshCount) {
            refreshSeen = refreshCount;
            refresh();
        }
        Skeleton.getComponent().getStatistics().onPageStart(getActivity(), "HOME-我的课程");
    }

    @Override
    public void onDestroy() {
        CkppManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    protected int getActionBarTitle() {
        return courseType == 1 ? R.string.my_course : R.string.my_course_delete;
    }

    @Override
    protected void loadPage(boolean refresh) {
        // When logged out, the search bar is hidden, edit mode is left, the right button is hidden
        // and the empty layout shows error type 6 instead of loading.
        if (IkkApp.getInstance().isLoggedIn()) {
            subTitleContainer.setVisibility(View.VISIBLE);
            loadCourses();
        } else {
            subTitleContainer.setVisibility(View.GONE);
            setEditMode(false);
            setRightRightBtnVisibility(View.GONE);
            emptyLayout.setErrorType(6);
        }
    }

    /**
     * Paging is turned off for type 2 and on for type 1 before the data is rebuilt.
     */
    private synchronized void loadCourses() {
        if (courseType == 2) {
            setHasMore(false);
        } else {
            setHasMore(true);
        }
        Map<Long, CourseInfo> mapCourses = new HashMap<Long, CourseInfo>();
        if (AppConfig.chatIdentities.isEmpty()) {
            // The cache key is the session ID followed by "MyStudyCourse". A parse failure is only
            // printed and leaves the map empty, which leads to the empty-list branch below.
            byte[] data = CacheManager.readBytes(IkkApp.getInstance().getSessionId() + "MyStudyCourse", false);
            if (data != null) {
                try {
                    mapCourses.putAll(ProtocolParser.parseCourseCatalog(null, data, data.length, false));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            mapCourses.putAll(AppConfig.chatIdentities);
        }
        courses.clear();
        // putAll copies references, so setSortOrder here also changes the CourseInfo objects held
        // in AppConfig.chatIdentities. A stored option time replaces the course's own sort order.
        Map<Long, Integer> optionTimes = optionTimeDao.findAll();
        for (Map.Entry<Long, CourseInfo> entry : mapCourses.entrySet()) {
            CourseInfo courseInfo = entry.getValue();
            if (optionTimes.get(courseInfo.getCourseId()) != null) {
                courseInfo.setSortOrder(optionTimes.get(courseInfo.getCourseId()));
            }
            if (courseInfo.getStudyStatus() == courseType) {
                courses.add(courseInfo);
            }
        }
        // When the adapter holds at most one item, the search text is cleared so the reload is not
        // filtered by an old keyword.
        if (adapter != null && adapter.getItemCount() <= 1) {
            searchEditText.getText().clear();
            keyword = "";
        }
        // With no courses, the search bar is hidden, edit mode is left and the right button
        // becomes INVISIBLE, keeping its space.
        if (courses != null && courses.size() > 0) {
            subTitleContainer.setVisibility(View.VISIBLE);
            setRightRightBtnVisibility(View.VISIBLE);
        } else {
            subTitleContainer.setVisibility(View.GONE);
            setEditMode(false);
            setRightRightBtnVisibility(View.INVISIBLE);
        }
        showData(filterCourses(courses, keyword));
        finishLoading();
    }

    @Override
    protected SelectableAdapter createAdapter() {
        // The header is inflated against recyclerView without attaching; headView, its inner part,
        // is hidden in edit mode. onItemClicked subtracts one from the clicked index to account
        // for this header.
        adapter2 = new MyCourseAdapter(getActivity());
        View withOutView = LayoutInflater.from(getActivity()).inflate(R.layout.v2_sub_item_my_course_head, recyclerView, false);
        headView = withOutView.findViewById(R.id.my_course_list_head);
        adapter2.setHeaderView(withOutView);
        return adapter2;
    }

    private View headView;

    /**
     * Entering edit mode hides the header, the search bar and the keyboard. Leaving it shows the
     * header again, and the search bar only if there are courses. super.setEditMode runs last,
     * after these views are set.
     */
    @Override
    public void setEditMode(boolean editMode) {
        getActivity();
        if (editMode) {
            headView.setVisibility(View.GONE);
            SkeletonHelper.onEvent(getActivity(), "编辑点击");
            subTitleContainer.setVisibility(View.GONE);
            NetworkUtils.hideKeyboard(searchEditText);
        } else {
            headView.setVisibility(View.VISIBLE);
            if (courses.size() > 0) {
                subTitleContainer.setVisibility(View.VISIBLE);
            }
            recyclerView.scrollBy(0, 0);
        }
        super.setEditMode(editMode);
    }

    /**
     * Applies the same search-bar rule as setEditMode: hidden while editing, shown otherwise only
     * when courses exist.
     */
    @Override
    public void onFastScrollClicked() {
        if (isEditMode()) {
            subTitleContainer.setVisibility(View.GONE);
        } else {
            if (courses.size() > 0) {
                subTitleContainer.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Any scroll state change drops focus from the search field and hides the keyboard.
     */
    @Override
    protected void onScrollStateChanged2(RecyclerView recyclerView, int newState) {
        searchEditText.clearFocus();
        NetworkUtils.hideKeyboard(searchEditText);
    }

    /**
     * Scrolling down once past the first position hides the search bar with hideAnimation; any
     * upward scroll shows it again. Both cases are skipped in edit mode.
     */
    @Override
    protected void onScrolled3(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled3(recyclerView, dx, dy);

        if (isEditMode()) {
            return;
        }
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (manager.findFirstVisibleItemPosition() >= 1 && dy > 0) {
            if (subTitleContainer.getVisibility() == View.VISIBLE) {
                subTitleContainer.clearAnimation();
                // The listener is replaced on each hide, and the bar becomes GONE only when the
                // animation ends, so the animation stays visible while it plays.
                hideAnimation.setAnimationListener(new PlayerAnimations.AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        super.onAnimationEnd(animation);
                        subTitleContainer.setVisibility(View.GONE);
                    }
                });
                subTitleContainer.startAnimation(hideAnimation);
            }

        }

        if (dy < 0 && subTitleContainer.getVisibility() != View.VISIBLE) {
            if (courses.size() > 0) {
                subTitleContainer.setVisibility(View.VISIBLE);
            }
            subTitleContainer.clearAnimation();
            subTitleContainer.startAnimation(showAnimation);
        }
    }

    /**
     * A null item redraws the list and stops. In edit mode, the tap toggles selection and updates
     * the row's checkbox directly, without rebinding. Otherwise a network connection is required
     * before the course detail is opened.
     */
    @Override
    protected void onItemClicked(View view, int index) {
        super.onItemClicked(view, index);
        CourseInfo course = adapter2.getItem(index - 1);
        if (course == null) {
            adapter2.notifyDataSetChanged();
            return;
        }
        if (isEditMode()) {
            adapter2.toggleSelected(course);
            if (view != null) {
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.my_course_cb);
                if (checkBox != null) {
                    checkBox.setChecked(adapter2.isSelected(course));
                }
                notifySelectionChanged();
            }
        } else {
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                showToast(R.string.error_view_no_network);
                return;
            } else {
                SkeletonHelper.onEvent(getActivity(), "课程列表点击");
            }
            // loadCourses later copies the values stored in optionTimeDao into sortOrder, which
            // sets this course's place in the list.
            optionTimeDao.update(course.getCourseId());
            CourseDetailActivity.start(getActivity(), course.getSchoolId(), course.getCourseId());
        }

    }

    /**
     * Looks up the row views once per holder; the expired label text is also set only once here.
     */
    class MyCourseViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        private View expiredView;
        private CheckBox checkBox;
        private ImageView imageView;
        private TextView nameView;
        private TextView stateView;
        private TextView expiryView;

        public MyCourseViewHolder(int viewType, View itemView) {
            super(viewType, itemView);
            expiredView = itemView.findViewById(R.id.sub_course_expired);
            ((TextView) expiredView.findViewById(R.id.course_expired_hint)).setText(R.string.expired);
            checkBox = (CheckBox) itemView.findViewById(R.id.my_course_cb);
            imageView = (ImageView) itemView.findViewById(R.id.my_course_image);
            nameView = (TextView) itemView.findViewById(R.id.my_course_name);
            stateView = (TextView) itemView.findViewById(R.id.my_course_state);
            expiryView = (TextView) itemView.findViewById(R.id.my_course_expiry_time);
        }
    }

    /**
     * The expiry format string is read once from resources when the adapter is built.
     */
    class MyCourseAdapter extends SelectableAdapter<CourseInfo> {
        private String expiryTimeFormat;
        private String classCountFormat;

        public MyCourseAdapter(Context context) {
            super(context);
            expiryTimeFormat = context.getString(R.string.my_course_expiry_time);
            classCountFormat = context.getString(R.string.my_course_class_count);
        }

        @Override
        protected View createItemView(ViewGroup parent, int viewType) {
            return getInflater(parent.getContext()).inflate(R.layout.v2_item_my_course, parent, false);
        }

        @Override
        protected BaseRecyclerAdapter.BaseViewHolder createItemViewHolder(View view, int viewType) {
            return new MyCourseViewHolder(viewType, view);
        }

        @Override
        protected void bindItemView(BaseRecyclerAdapter.BaseViewHolder vh, int position) {
            MyCourseViewHolder vholder = (MyCourseViewHolder) vh;
            CourseInfo courseInfo = getItem(position);
            // Holders are recycled, so the checkbox visibility and checked state are set on every
            // bind, never left from an earlier row.
            if (MyCourseFragment.this.isEditMode()) {
                vholder.checkBox.setVisibility(View.VISIBLE);
                vholder.checkBox.setChecked(isSelected(courseInfo));
            } else {
                vholder.checkBox.setVisibility(View.GONE);
            }

            ImageLoaderHelper.getInstance().loadCourseIconWithFlag(courseInfo.getPhotoURL(), vholder.imageView, false);
            vholder.nameView.setText(courseInfo.getCourseName());

            // Hidden by default on every bind; it is shown again only in the near-expiry branch.
            vholder.expiryView.setVisibility(View.GONE);

            if (courseInfo.getExpiryTimeStamp() < System.currentTimeMillis() / 1000) {
                vholder.expiredView.setVisibility(View.VISIBLE);
            } else {
                vholder.expiredView.setVisibility(View.GONE);

                // 最后一天显示为1天
                long secs = courseInfo.getExpiryTimeStamp() - System.currentTimeMillis() / 1000;
                // shown only within 90 days of expiry
                if (secs <= 7776000L) {
                    vholder.expiryView.setVisibility(View.VISIBLE);
                    // Whole days are rounded down, then one is added. Example: 100 seconds left
                    // gives 0 + 1 = 1 day; 90000 seconds (25 h) gives 1 + 1 = 2 days.
                    int days = (int) (secs / 60 / 60 / 24 + 1L);
                    // The day count is put in place of TIME in the format string, and the result
                    // is rendered as HTML.
                    String html = ValidationUtils.replaceAllPair(expiryTimeFormat, "TIME", days + "");
                    vholder.expiryView.setText(Html.fromHtml(html));
                }

            }

            vholder.stateView.setText(courseInfo.getCourseClassCount() + "课时");
            courseInfo.getCourseClassCount();
        }
    }

    @Override
    public void deleteSelected() {
        // The dialog wording depends on courseType; the confirm action always moves the selection
        // to the other type.
        final CommonDialog dialog = new CommonDialog(getActivity());
        if (courseType == 1) {
            dialog.setTitleText("是否放弃本门课程学习？");
            dialog.setConfirmText("放弃学习");
            dialog.setCancelText("取消");
        } else {
            dialog.setTitleText("是否恢复本门课程学习？");
            dialog.setConfirmText("立即恢复");
            dialog.setCancelText("取消");
        }
        dialog.setDialogCallback(new CommonDialog.DialogCallback() {
            @Override
            public void callback(boolean confirmed) {
                dialog.dismiss();
                if (!confirmed) {
                    return;
                }
                SkeletonHelper.onEvent(getActivity(), "编辑完成");
                // The static flag and counter make any other instance refresh on its next
                // onResume.
                refreshPending = true;
                refreshCount++;
                // 1 becomes 2 and 2 becomes 1, the opposite of the list currently shown.
                int status = courseType == 1 ? 2 : 1;

                changeCourseState(adapter2.getSelectedItems(), status);
            }
        });
        dialog.show();

    }

    private void changeCourseState(final ArrayList<CourseInfo> courses, final int state) {
        // The wait dialog stays up until onPostTarget hides it.
        showWaitDialog();
        new WeakAsyncTask<Void, CourseInfo, Void, MyCourseFragment>(this) {
            @Override
            protected Void runInBackground(MyCourseFragment target, Void... args) {
                // Each course is flagged on the network and updated in AppConfig.chatIdentities, or
                // the selected copy when absent there, one at a time. publishProgress removes its
                // row on the UI thread as soon as it is done.
                for (CourseInfo course : courses) {
                    NetCommand.getInstance().sendFlag(course.getCourseId(), course.getSchoolId(), (byte) state);
                    CourseInfo existCourse = AppConfig.chatIdentities.get(course.getCourseId());
                    if (existCourse == null) {
                        existCourse = course;
                    }
                    existCourse.setStudyStatus((byte) state);
                    publishProgress(existCourse);
                    // Set after the row is removed. The time in seconds makes the course sort
                    // first in its new list, because filterCourses sorts sortOrder from high to
                    // low, unless optionTimeDao holds a value that replaces it on load.
                    existCourse.setSortOrder((int) (System.currentTimeMillis() / 1000));
                }

                return null;
            }

            @Override
            protected void onProgressUpdate(CourseInfo... progress) {
                onCourseUpdate(progress);
            }

            protected void onCourseUpdate(CourseInfo... progress) {
                // Runs on the UI thread once for each course, removing that row from the adapter.
                if (progress[0] != null && adapter2 != null) {
                    adapter2.removeItem(progress[0]);
                }
            }

            @Override
            protected void onPostTarget(MyCourseFragment target, Void result) {
                if (target == null) {
                    return;
                }
                target.hideWaitDialog();
                target.adapter2.notifyDataSetChanged();
                target.onEditModeExit();
            }
        }.execute();
    }

    /**
     * Every handled command ends in a refresh posted to the UI thread through refreshOnUiThread,
     * and the method always returns 0.
     */
    @Override
    public int ansnet(byte[] b, int cmd, Map<String, Object> attach) {
        if (cmd == 67371078 || cmd == 10001) {
            refreshOnUiThread();
        } else if (cmd == 67371081) {
            Object objEntity = attach.get("resultData");
            if (objEntity != null && objEntity instanceof StudyRecord) {
                StudyRecord studyRecord = (StudyRecord) objEntity;
                // Only a course already in AppConfig.chatIdentities is updated; its status comes
                // from the record, and its sort order becomes the current time in seconds.
                CourseInfo course = AppConfig.chatIdentities.get(studyRecord.getCourseId());
                // 更新最近使用时间
                if (course != null) {
                    course.setSortOrder((int) (System.currentTimeMillis() / 1000));
                    course.setStudyStatus(studyRecord.getStatus());
                }
            }
            refreshOnUiThread();
        } else if (cmd == 67371036) {
            refreshOnUiThread();
        } else if (cmd == 67371053 || cmd == 67371049) {
            Object objEntity = attach.get("resultData");
            if (objEntity != null && objEntity instanceof CourseRemovedMessage) {
                CourseRemovedMessage entity = (CourseRemovedMessage) objEntity;
                // The removed course's option time is updated before the refresh, so the next load
                // reads it.
                optionTimeDao.update(entity.getCourseId());
            }
            refreshOnUiThread();

            //发送定向广播，更新已下载列表
            Intent intent = new Intent();
            intent.setAction("ikk.zenronex.com.downloaded");
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }

        return 0;
    }

    private void refreshOnUiThread() {
        // Moves refresh onto the UI thread, since ansnet does not switch threads itself before
        // calling this.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Back only leaves edit mode on a type 1 screen; in every other case it is left to the
        // caller.
        if (isEditMode() && this.courseType == 1) {
            onEditModeExit();
            return true;
        }
        return false;
    }

    @Override
    protected boolean receiveLoginStateChanged() {
        return true;
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    protected int getRightRightBtnText() {
        return R.string.edit;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.v2_fragment_swipe_refresh_recyclerview_for_my_course;
    }

    @Override
    protected boolean statisLive() {
        return false;
    }

    /**
     * Returns a new list and never changes the one passed in. The result is ordered by sortOrder
     * from high to low.
     */
    private List<CourseInfo> filterCourses(List<CourseInfo> courses, String keyword) {

        TreeSet<CourseInfo> set = new TreeSet<CourseInfo>(new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareCourses((CourseInfo) o1, (CourseInfo) o2);
            }

            public int compareCourses(CourseInfo o1, CourseInfo o2) {
                // Ties return 1 instead of 0, so the TreeSet never drops a course as a duplicate.
                // Example: two courses with sortOrder 5 are both kept, the later one placed after
                // the first. The same object added twice also appears twice.
                int r = o2.getSortOrder() - o1.getSortOrder();
                if (r == 0) {
                    return 1;
                }
                return r;
            }
        });

        if (TextUtils.isEmpty(keyword)) {
            set.addAll(courses);
            ArrayList<CourseInfo> results = new ArrayList<>();
            results.addAll(set);
            return results;
        }

        // A course is kept when its course name, or else its school name, contains the keyword.
        // Matching is a case-sensitive substring test.
        for (CourseInfo course : courses) {
            String courseName = course.getCourseName();
            String schoolName = course.getSchoolName();
            if (!TextUtils.isEmpty(courseName) && courseName.contains(this.keyword)) {
                set.add(course);
            } else if (!TextUtils.isEmpty(schoolName) && schoolName.contains(keyword)) {
                set.add(course);
            }
        }
        ArrayList<CourseInfo> results = new ArrayList<>();
        results.addAll(set);
        return results;
    }
}

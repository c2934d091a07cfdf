/*
 * Shows one course's header, details and lesson catalogue in a pull-to-refresh list, loads them in
 * the background, and lets the user join the course or open a lesson's video. onResume with type 1
 * reads sid, courseid and is_my_study from the bundle and calls initData. The task in initData
 * fetches the course, flattens its chapters into classInfoLites and picks latestClassInfo, then
 * calls setupViewData and feeds MyAdapter. MyAdapter reads isInfo, classInfoLites and the two
 * inflated header views directly from this object, so those fields must be set before the adapter
 * is created or notified. isOnPause is set by onPause and cleared by onResume, and toasts are
 * skipped while it is set.
 */
package com.zenronex.ikk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.zenronex.ikk.R;
import com.zenronex.ikk.VideoPlyer;
import com.zenronex.ikk.a.ClassItem;
import com.zenronex.ikk.a.CourseInfo;
import com.zenronex.ikk.a.ApiResult;
import com.zenronex.ikk.a.CatalogChapter;
import com.zenronex.ikk.ViewGlobals;
import com.zenronex.ikk.d.CourseApi;
import com.zenronex.ikk.f.NetworkState;
import com.zenronex.ikk.view.custom.MyToast;
import com.zenronex.ikk.view.custom.XListView;
import com.zenronex.ikk.view.manager.BaseView;
import com.zenronex.ikk.view.manager.TitleManager;
import com.zenronex.ikk.view.manager.UIManager;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * 描述课程信息
 */
public class CourseInfoView extends BaseView implements XListView.IXListViewListener {

    protected static final String TAG = "CourseInfoView";

    /**
     * Header view inflated in init and returned by MyAdapter as row 0. It holds the course icon,
     * name, counts, join button, latest-live panel and the two tab buttons.
     */
    View c_I_TitleContainer;               //课程信息TAB

    TextView bt_class_info;                 //课程TAB按钮
    TextView bt_all_class_info;             //课程目录TAB按钮
    Button bt_join_study;                   //参与学习按钮
    private View rl_online_container;       //最新直播信息
    XListView lv;                           //课程目录ListView
    MyAdapter adapter;                      //课程列表适配器

    View loading;                            //加载提示
    View container_not_netWork;              //无网络提示
    private View btn_not_netWork;            //重新加载按钮

    protected CourseInfo courseInfo;           //课程信息总体



    /**
     * Flat list of ClassItem entries, one per listed lesson in chapter order, rebuilt by each
     * successful load. It is null until the first successful load, and MyAdapter indexes it
     * directly.
     */
    List classInfoLites;                      //课程信息集合
    /**
     * The upcoming live lesson with the earliest start time, or null when there is none. It is
     * cleared at the start of each load's result handling and shown in rl_online_container.
     */
    ClassItem latestClassInfo = new ClassItem();            //最新直播
    boolean isInfo = false;                 //true:当前选中TAB为课程信息页  false:当前选中TAB为课程目录页

    private TextView tv_course_name;   // 课程名称
    TextView tv_studs_nums;             //在学学生数
    private TextView tv_school_name;   //课程归属学改名
    TextView tv_student_nums;   //学生人数

    private TextView tv_end_time;       //课程结束时间

    /**
     * Details view holding the student count, end time and brief. MyAdapter shows it as row 1 only
     * while isInfo is true.
     */
    View  courseInfoMsg;

    private TextView tv_course_brief;  //课程简介

    private SmartImageView iv_course_icon;  //选中课程Icon

    private TextView tv_onlien_course_name;//最新直播课程名称
    private TextView tv_onlien_course_starttime;//最新直播时间

    /**
     * sid and courseid come from the bundle in onResume type 1 and select the course for both the
     * fetch and the join request. studentnumber, paystudentlimit and isbought are copied from the
     * fetched course.
     */
    int sid;
    int courseid;
    int studentnumber;
    int paystudentlimit;
    int isbought;

    private int lastVisiblePosition = 0 ;

    public CourseInfoView(Context context, Bundle b) {
        super(context, b);
    }

    @Override
    public int getMyId() {
        return 20;
    }

    @Override
    public void onResume(int resumeType) {

        if (resumeType != 0) {
            isOnPause = false;
            TitleManager.getInstance().changeTitle(getResString(R.string.mTitle_course_info));
            if (resumeType == 1) {
                isInfo = false;
                TitleManager.getInstance().set_download_btn_visible(false);
                loading.setVisibility(View.VISIBLE);
                is_my_study = bundle.getBoolean("is_my_study");
                sid = bundle.getInt("sid");
                courseid = bundle.getInt("courseid");
                initData();
            }
            super.onResume(resumeType);
        } else {
            // isHasOffLineVideo keeps the last load's result, so the download button hidden by
            // onPause can be brought back without a reload.
            if (isHasOffLineVideo) {
                TitleManager.getInstance().set_download_btn_visible(true);
            }
            isOnPause = false;
        }
    }

    @Override
    protected void init() {
        // The list layout becomes showMiddle. The title and details views are inflated on their
        // own rather than attached, because MyAdapter hands them out as rows.
        showMiddle = (ViewGroup) View.inflate(context, R.layout.c_i_fragment, null);
        lv = (XListView) findViewById(R.id.listview);
        // Only pull-to-refresh is used; pull-to-load is switched off, and refreshes reach
        // onRefresh through the listener set below.
        lv.setpullLoadViewVisiblity(false);
        lv.setPullLoadEnable(false);
        lv.setXListViewListener(this);

        loading = findViewById(R.id.loading_layout);
        container_not_netWork = findViewById(R.id.container_not_netWork);
        btn_not_netWork = findViewById(R.id.btn_not_netWork);

        c_I_TitleContainer = View.inflate(context, R.layout.c_i_title_layout, null);
        iv_course_icon = (SmartImageView) c_I_TitleContainer.findViewById(R.id.iv_course_icon);
        tv_course_name = (TextView) c_I_TitleContainer.findViewById(R.id.tv_course_name);
        tv_studs_nums = (TextView) c_I_TitleContainer.findViewById(R.id.tv_studs_nums);
        tv_school_name = (TextView) c_I_TitleContainer.findViewById(R.id.tv_school_name);
        bt_join_study = (Button) c_I_TitleContainer.findViewById(R.id.bt_join_study);
        rl_online_container = c_I_TitleContainer.findViewById(R.id.rl_online_container);
        tv_onlien_course_name = (TextView) c_I_TitleContainer.findViewById(R.id.tv_onlien_course_name);
        tv_onlien_course_starttime = (TextView) c_I_TitleContainer.findViewById(R.id.tv_onlien_course_starttime);

        courseInfoMsg = View.inflate(context, R.layout.c_i_listview_title, null);
        tv_student_nums = (TextView) courseInfoMsg.findViewById(R.id.tv_student_nums);
        tv_end_time = (TextView) courseInfoMsg.findViewById(R.id.tv_end_time);
        tv_course_brief = (TextView) courseInfoMsg.findViewById(R.id.tv_course_brief);
   }

    @Override
    protected void setListener() {
        btn_not_netWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry button reloads with the loading panel shown.
                agianGetData();
            }
        });

        bt_join_study.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When both ViewGlobals.uid and ViewGlobals.nickname are blank, the user is sent to login before any join
                // attempt.
                if (StringUtils.isBlank(ViewGlobals.uid) && StringUtils.isBlank(ViewGlobals.nickname)) {
                    UIManager.getInstance().changView(LoginView.class, null);
                } else {
                    // Joining is refused when the course is full, e.g. a limit of 50 with 50
                    // students. Both values are 0 before any load, so the course also counts as
                    // full until data arrives.
                    if (paystudentlimit <= studentnumber) {
                        if(!isOnPause){
                            myToast.showToast(R.string.mToast_class_full);
                        }
                    } else {
                        buyCourse();
                    }
                }

            }
        });

        rl_online_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The latest-live panel opens nothing and only shows a toast.
                if(!isOnPause){
                    myToast.showToast(R.string.mToast_can_not_video);
                }
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Acts only on the catalogue tab. List positions are two ahead of classInfoLites,
                // so with 3 entries positions 2, 3 and 4 map to entries 0, 1 and 2, and position 5
                // (size + 2) is passed over.
                if (!isInfo && position > 1 && classInfoLites != null
                        && position - 2 != classInfoLites.size()) {
                    // Clicks within 2000 ms of the last accepted click are dropped, so a quick
                    // double tap cannot start the player twice.
                    if (System.currentTimeMillis() - lastClickTime < 2000) {
                        return;
                    } else {
                        lastClickTime = System.currentTimeMillis();
                    }

                    // 减去下拉刷新头和课程信息头所占的位置
                    ClassItem cla = (ClassItem) classInfoLites.get(position - 2);
                    // Entries whose getVideoType() is 1 only get a toast and never open the player.
                    if (cla.getVideoType() == 1) {
                        if (!isOnPause) {
                            myToast.showToast(R.string.mToast_can_not_video);
                        }
                        return;
                    }

                    // An entry whose getVideos() list is empty has nothing to play.
                    boolean noVideos = cla.getVideos().size() <= 0;

                    if (noVideos) {
                        if (!isOnPause) {
                            myToast.showToast("此课程没有视频，视频可能已经删除");
                        }
                    } else {
                        // VideoPlyer receives the entry through ViewGlobals.currentClass, so it must be set before
                        // startActivity.
                        ViewGlobals.currentClass = cla;
                        boolean bLocal = new com.zenronex.ikk.d.ViewDbHelper(context).canPlayLocal(ViewGlobals.currentClass.getCid());
                        // Plays when NetworkState.isAvailable(context) is true or the check on getCid() passed. The
                        // localVideo extra passes that check's result on.
                        if (NetworkState.isAvailable(context) || bLocal) {
                            Intent intent = new Intent(context, VideoPlyer.class);
                            intent.putExtra("localVideo", bLocal);
                            context.startActivity(intent);
                        } else {
                            // With neither network nor a passing local check, only a toast is
                            // shown, and ViewGlobals.currentClass stays set to this entry.
                            new MyToast(context).showToast(R.string.mToast_can_not_live_and_network);
                        }
                    }

                }
            }
        });
    }

    /**
     * Time of the last accepted catalogue click, read by the 2000 ms guard.
     */
    long lastClickTime = 0;

    /**
     * Reload used by the retry button and by network recovery. Unlike onRefresh, it leaves isInfo
     * unchanged.
     */
    final void agianGetData() {
        loading.setVisibility(View.VISIBLE);
        initData();
    }

    /**
     * Ends the refresh animation and sets the refresh label, followed by the current time as
     * HH:mm.
     */
    final void onLoad() {
        lv.stopRefresh();
        String mm = DateFormatUtils.format(System.currentTimeMillis(), "HH:mm");
        lv.setRefreshTime(getResString(R.string.mString_last_refresh) + mm);
    }

    /**
     * True when the last load found at least one entry that made the download button visible.
     * onResume type 0 reads it.
     */
    boolean isHasOffLineVideo = false;

    /**
     * Fetches the course on a background thread. On the UI thread it then rebuilds classInfoLites
     * and updates the header and adapter. When the fetch returns null, it shows the no-network
     * panel after 2000 ms instead.
     */
    private void initData() {
        new MyHttpTask<Void, Void, Void>() {
            // lastStartTimeMillis belongs to this task instance, so the search for the earliest
            // start begins at 0 on every load.
            long lastTime = 0;
            long lastStartTimeMillis = 0;
            @Override
            protected Void doInBackground(Void... arg0) {
                lastTime = System.currentTimeMillis();
                courseInfo = new CourseApi().getCourseInfo(sid, courseid);
                // 请求过快时等待，使加载提示至少显示一段时间
                long minDelay = 1200;
                long delay = System.currentTimeMillis() - lastTime;
                // A fetch under 1200 ms is followed by a sleep of 2000 ms minus the elapsed time.
                // For example, 300 ms elapsed gives a 1700 ms sleep, about 2000 ms in total. A
                // fetch of 1200 ms or more is not delayed.
                if (delay < minDelay) {
                    SystemClock.sleep((2000 - delay));
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Both panels are hidden whatever the outcome; the failure branch shows the
                // no-network panel again after its delay.
                loading.setVisibility(View.GONE);
                container_not_netWork.setVisibility(View.GONE);
                // Cleared so the search below starts fresh; it stays null if no upcoming live
                // lesson is found.
                latestClassInfo = null;
                if (courseInfo != null) {
                    paystudentlimit = courseInfo.getStudentLimit();
                    studentnumber = courseInfo.getStudents();
                    isbought = courseInfo.getBought();

                    List list = courseInfo.getChapters();
                    String chapterDetails;
                    if (list != null && list.size() > 0) {

                    } else {
                        chapterDetails = courseInfo.getBrief();
                        if(!StringUtils.isBlank(chapterDetails)){


                        }else{

                        }
                    }

                    // Each listed lesson of each chapter becomes one entry, in order. A null
                    // chapter list leaves the new list empty.
                    classInfoLites = new ArrayList();
                    for (int i = 0; list != null && i < list.size(); i++) {
                        CatalogChapter chapter = (CatalogChapter) list.get(i);
                        List lessons = chapter.getClasses();
                        for (int j = 0; j < lessons.size(); j++) {
                            // In my-study mode only lessons whose getLearnable() is 1 are listed.
                            if (is_my_study) {
                                if (((com.zenronex.ikk.a.CatalogClass) lessons.get(j)).getLearnable() != 1) {
                                    continue;
                                }
                            }

                            ClassItem classInfoLite = new ClassItem();
                            classInfoLite.setCourseId(courseInfo.getCourseId());
                            classInfoLite.setSid(courseInfo.getSid());
                            classInfoLite.setCourseName(courseInfo.getName());
                            classInfoLite.setImageUrl(courseInfo.getImage());
                            com.zenronex.ikk.a.CatalogClass lesson = (com.zenronex.ikk.a.CatalogClass) lessons.get(j);

                            // Only the entry built from a chapter's first lesson receives
                            // chapter.getName().
                            if (j == 0) {
                                classInfoLite.setStepName(chapter.getName());
                            }

                            classInfoLite.setCid(lesson.getCid());
                            classInfoLite.setVideoType(lesson.getType());
                            classInfoLite.setClassName(lesson.getName());
                            // The path joins the chapter and lesson names with a slash, e.g.
                            // chapter "Unit 1" and lesson "Intro" give "Unit 1/Intro".
                            classInfoLite.setPath(chapter.getName() + "/" + lesson.getName());
                            classInfoLite.setDuration(lesson.getLength());

                            // For getType() 2 the text is a duration built from getLength() seconds by
                            // getLasttime.
                            if (lesson.getType() == 2) {
                                classInfoLite.setTimeText("课程时长：" + getLasttime(lesson.getLength()));
                                classInfoLite.setVideos(lesson.getVideos());
                            } else if (lesson.getType() == 1) {
                                long sysTime = System.currentTimeMillis();
                                // getStartTime() is in seconds; it is scaled to milliseconds for the
                                // comparison and the formatting.
                                long liveTime = lesson.getStartTime() * 1000L;
                                // Upcoming lessons whose getLiveState() is not 5 show their start time and
                                // compete for latestClassInfo.
                                if (liveTime > sysTime && lesson.getLiveState() != 5) {
                                    String timeStr = DateFormatUtils.format(liveTime, getResString(R.string.mString_class_date_format));
                                    classInfoLite.setTimeText(timeStr);

                                    // The first upcoming lesson seeds the minimum. Because >= is
                                    // used, a later lesson with an equal start time replaces the
                                    // earlier one: start times of 500 s, 300 s and 300 s end with
                                    // the third lesson chosen.
                                    if (lastStartTimeMillis == 0) {
                                        lastStartTimeMillis = liveTime;
                                    }
                                    if (lastStartTimeMillis >= liveTime) {
                                        latestClassInfo = classInfoLite;
                                        lastStartTimeMillis = liveTime;
                                    }
                                } else if (lesson.getLiveState() == 4) {
                                    classInfoLite.setTimeText(getResString(R.string.mString_class_now_playing));
                                } else if (lesson.getReplay() == 3) {

                                } else {
                                    classInfoLite.setTimeText(getResString(R.string.mString_class_back_playing));
                                }
                            }

                            classInfoLites.add(classInfoLite);
                        }
                    }

                    // ViewGlobals.classList gets the same list instance the adapter reads.
                    ViewGlobals.classList = classInfoLites;
                    // setupViewData needs courseInfo and the latestClassInfo chosen above, so it
                    // runs after the loop.
                    setupViewData();
                    // The button is hidden first, then shown if any entry has nonzero getCourseId() and getCid()
                    // and a getVideoType() of 2.
                    TitleManager.getInstance().set_download_btn_visible(false);
                    isHasOffLineVideo = false;
                    for (ClassItem classInfoLite : (List<ClassItem>) classInfoLites) {
                        if (classInfoLite.getCourseId() != 0 && classInfoLite.getCid() != 0 && classInfoLite.getVideoType() == 2) {
                            isHasOffLineVideo = true;
                            TitleManager.getInstance().set_download_btn_visible(true);
                        }
                    }
                    // The adapter is created on the first successful load, once classInfoLites
                    // exists, because getCount reads its size. Later loads only notify it.
                    if (adapter == null) {
                        setEmptyView(lv, R.drawable.no_live);
                        adapter = new MyAdapter(CourseInfoView.this);
                        lv.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                    onLoad();

                } else {
                    // A null course counts as a failed load. After 2000 ms the download button and
                    // loading panel are hidden, the no-network panel is shown and the refresh
                    // animation stops.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            TitleManager.getInstance().set_download_btn_visible(false);
                            loading.setVisibility(View.GONE);
                            container_not_netWork.setVisibility(View.VISIBLE);
                            lv.stopRefresh();
                        }
                    }, 2000);
                }
            }

            @Override
            public void noNetwork() {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        TitleManager.getInstance().set_download_btn_visible(false);
                        loading.setVisibility(View.GONE);
                        container_not_netWork.setVisibility(View.VISIBLE);
                        lv.stopRefresh();
                    }
                }, 2000);
            }
        }.executeProxy(new Void[0]);

    }

    /**
     * Splits a length in seconds into days, hours and minutes. Days and hours appear only when
     * nonzero, minutes always appear, and seconds are dropped. For 90061 s: 1 day leaves 3661, 1
     * hour leaves 61, then 1 minute, giving 1天 followed by 1 and the hour label, then 1 and the
     * minute label.
     */
    public String getLasttime(long lasttime) {
        StringBuffer sb = new StringBuffer();
        int j = (int) (lasttime / (60 * 60 * 24));
        if (j >0)
        {
            sb.append(j).append("天");
            lasttime -= j * 24 * 60 * 60;
        }
        j = (int) (lasttime / (60 * 60));
        if (j > 0) {
            sb.append(j).append(context.getResources().getString(R.string.mString_hour));
            lasttime -= j * 60 * 60;
        }
        j = (int) (lasttime / (60));
        sb.append(j).append(context.getResources().getString(R.string.mString_minute));
        return sb.toString();
    }

    public String getResString(int resid){
        return context.getString(resid);
    }

    /**
     * Sends the join request for sid and courseid behind a loading dialog, then toasts the
     * server's message. A code of 0 or above counts as success: the counts are shown one higher,
     * the join button is hidden and ViewGlobals.reloadMyStudy is set.
     */
    final void buyCourse() {
        new MyHttpTask<Void, Void, Void>() {
            ApiResult state = null;
            private Dialog loading;

            @Override
            protected void onPreExecute() {
                loading = com.zenronex.ikk.f.LoadingDialogs.showLoading(context);
            }

            protected Void doInBackground(Void... params) {
                state = new CourseApi().joinFreeCourse(sid + "", courseid + "");
                return null;
            }

            protected void onPostExecute(Void result) {
                loading.dismiss();

                int ok = state.getCode();
                if(!isOnPause){
                    myToast.showToast(state.getMessage() + "");
                }
                if (ok >= 0) {
                    // The display shows courseInfo.getStudents() + 1, but courseInfo and studentnumber stay
                    // as they were until the next load.
                    tv_studs_nums.setText(new StringBuilder().append(getResString(R.string.mString_online_nums)).append(courseInfo.getStudents() + 1)
                            .toString());

                    String studentStr = StringUtils.replaceEach(getResString(R.string.mString_course_people_nums),
                            new String[] {"NUM1", "NUM2"}, new String[] {(courseInfo.getStudents() + 1) + "",
                                    courseInfo.getStudentLimit() + ""});
                    tv_student_nums.setText(studentStr);

                    ViewGlobals.reloadMyStudy = true;
                    bt_join_study.setVisibility(View.GONE);
                }
            }
        }.executeProxy(new Void[0]);
    }

    @Override
    public void onNetWorkChanged(boolean has) {
        if (has && !HAS_NET) {
            agianGetData();
        }
        super.onNetWorkChanged(has);
    }

    /**
     * True between onPause and the next onResume; toasts are skipped while it is set.
     */
    boolean isOnPause = false;

    @Override
    public void onPause() {
        isOnPause = true;
        TitleManager.getInstance().set_download_btn_visible(false);
        super.onPause();
    }

    /**
     * Read from the bundle in onResume type 1. When true, the catalogue lists only lessons whose
     * getLearnable() is 1.
     */
    boolean is_my_study;

    /**
     * Fills the header and details views from courseInfo and latestClassInfo and wires the two
     * tabs; courseInfo must be non-null. Each call marks the catalogue tab as selected and
     * replaces both tab listeners.
     */
    final void setupViewData() {
        bt_class_info = (TextView) c_I_TitleContainer.findViewById(R.id.bt_class_info);
        bt_all_class_info = (TextView) c_I_TitleContainer.findViewById(R.id.bt_all_class_info);

        // isbought 1 hides the join button; any other value shows it.
        if (isbought == 1) {
            bt_join_study.setVisibility(View.GONE);
        }else{
            bt_join_study.setVisibility(View.VISIBLE);
        }


        bt_all_class_info.setBackgroundResource(R.drawable.ic_c_v_tab_layout_selected);
        bt_class_info.setBackgroundResource(R.drawable.ic_c_v_tab_layout_cancel);

        iv_course_icon.a(courseInfo.getImage(), R.drawable.default_course_icon, R.drawable.default_course_icon, true);
        tv_course_name.setText(courseInfo.getName());
        tv_studs_nums.setText(new StringBuilder().append(getResString(R.string.mString_online_nums)).append(courseInfo.getStudents()).toString());
        tv_school_name.setText(courseInfo.getSchoolName());

        if (latestClassInfo == null) {
            rl_online_container.setVisibility(View.GONE);
        } else {
            rl_online_container.setVisibility(View.VISIBLE);
            tv_onlien_course_name.setText(latestClassInfo.getClassName());
            tv_onlien_course_starttime.setText(latestClassInfo.getTimeText());
        }

        // NUM1 and NUM2 in the resource string are replaced by getStudents() and getStudentLimit().
        String studentStr = StringUtils.replaceEach(getResString(R.string.mString_course_people_nums), new String[] {
                "NUM1", "NUM2"}, new String[] {courseInfo.getStudents() + "", courseInfo.getStudentLimit() + ""});
        tv_student_nums.setText(studentStr);
        // getPayEndTime() is in seconds, hence the factor of 1000.
        tv_end_time.setText(new StringBuilder().append(getResString(R.string.mString_course_end_time))
                .append(DateFormatUtils.format(courseInfo.getPayEndTime() * 1000L, getResString(R.string.mString_course_end_time_format)))
                .toString());
        tv_course_brief.setText(new StringBuilder().append(getResString(R.string.mString_course_brief)).append(courseInfo.getBrief()).toString());

        // The catalogue tab refreshes the list on every click, while the info tab acts only when
        // not already selected. Both use adapter, which is assigned in the same result handling as
        // this call.
        bt_all_class_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isInfo = false;
                adapter.notifyDataSetChanged();
                bt_all_class_info.setBackgroundResource(R.drawable.ic_c_v_tab_layout_selected);
                bt_class_info.setBackgroundResource(R.drawable.ic_c_v_tab_layout_cancel);
            }
        });

        bt_class_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isInfo) {
                    isInfo = true;
                    adapter.notifyDataSetChanged();
                    bt_all_class_info.setBackgroundResource(R.drawable.ic_c_v_tab_layout_cancel);
                    bt_class_info.setBackgroundResource(R.drawable.ic_c_v_tab_layout_selected);
                }
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRefresh() {
        isInfo = false;
        initData();
    }

    @Override
    public void onLoadMore() {

    }


}

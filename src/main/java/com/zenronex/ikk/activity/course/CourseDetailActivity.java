/*
 * Runs a course's detail screen: a PlayerFragment at the top, a pager of course pages below, and a
 * bottom bar for studying or buying, collecting, sharing, downloading and consulting. onCreate
 * reads courseId and sid, builds a CourseDetailManager and adds the player. The first onResume
 * requests the course info, and requestReloadHandler parses the response into courseData,
 * refreshes the bar, builds the pager and then replays any action that had to wait for login.
 * showClasses receives the class list and chooses between playing recorded classes and showing the
 * live-class overlay. Login broadcasts and CkppManager messages arriving in ansnet trigger reloads
 * through scheduleReload, which defers them while the activity is paused.
 */
package com.zenronex.ikk.activity.course;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.evrira.doyao.common.widget.ToastUtil;
import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.share.ShareApi;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.DetailContainerActivity;
import com.zenronex.ikk.activity.SimpleBackActivity;
import com.zenronex.ikk.activity.abase.BaseActivity;
import com.zenronex.ikk.activity.answer.CourseAQListFragment;
import com.zenronex.ikk.activity.consult.ConsultChatFragment;
import com.zenronex.ikk.activity.download.DownloadSelectFragment;
import com.zenronex.ikk.activity.note.MyNoteForCourseFragment;
import com.zenronex.ikk.activity.player.PlayerFragment;
import com.zenronex.ikk.activity.player.view.PlayerClassSeries;
import com.zenronex.ikk.activity.quiz.QuizListFragment;
import com.zenronex.ikk.api.ApiSigner;
import com.zenronex.ikk.api.WeakResponseHandler;
import com.zenronex.ikk.api.request.CollectApi;
import com.zenronex.ikk.api.request.CourseInfoApi;
import com.zenronex.ikk.bean.ClassInfo;
import com.zenronex.ikk.bean.Course;
import com.zenronex.ikk.bean.CoursewareInfo;
import com.zenronex.ikk.bean.PaserException;
import com.zenronex.ikk.bean.PlayRecord;
import com.zenronex.ikk.bean.note.Note;
import com.zenronex.ikk.bean.quiz.QuizInfo;
import com.zenronex.ikk.stat.PhoenixIdResolver;
import com.zenronex.ikk.dao.WatchHistoryDao;
import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.http.ApiResponse;
import com.zenronex.ikk.http.CourseBuyApi;
import com.zenronex.ikk.http.RetrofitProvider;
import com.zenronex.ikk.db.model.WatchHistoryCourse;
import com.zenronex.ikk.listener.NetCallback;
import com.zenronex.ikk.mediaroom.MediaRoomActivity;
import com.zenronex.ikk.net.bus.CkppManager;
import com.zenronex.ikk.net.message.CourseChangedMessage;
import com.zenronex.ikk.net.message.CourseRemovedMessage;
import com.zenronex.ikk.net.message.RecordInfo;
import com.zenronex.ikk.net.message.StudyProgressUpdate;
import com.zenronex.ikk.net.message.ClassInfo3;
import com.zenronex.ikk.stat.SkeletonHelper;
import com.zenronex.ikk.utils.DateUtil;
import com.zenronex.ikk.utils.DimensionUtil;
import com.zenronex.ikk.utils.Logger;
import com.zenronex.ikk.utils.Md5Util;
import com.zenronex.ikk.utils.NetworkUtils;
import com.zenronex.ikk.utils.ShareTextUtils;
import com.zenronex.ikk.view.dialog.VoteActionDialog;
import com.zenronex.ikk.view.empty.EmptyLayout;
import com.zenronex.ikk.view.tips.TipsToast;
import com.zenronex.ikk.view.widget.ConsultSelectePopupWindow;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zenretec.capsule.base.XkLoginHelper;
import com.zenretec.capsule.common.Timestamps;
import com.zenretec.capsule.stat2.StatFacade;
import com.zenretec.capsule.util.StatusBarUtil;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 课程详情, 包括播放器，课程内容， 课件列表， 问答列表， 课程评价 等<br>
 * 其余各个部分均以fragment方式嵌入
 */
public class CourseDetailActivity extends BaseActivity implements OnClickListener, CourseView, NetCallback {
    public static final String TAG = "CourseDetailActivity";

    /**
     * Holds the loaded course state (bought, paid, expired, collected, voted) that most actions
     * check before they act. It is created in onCreate and filled by requestReloadHandler on each
     * successful load.
     */
    private CourseDetailManager courseData;

    /**
     * Set from courseData.loadCourseDetail on each successful load and null before the first one;
     * updateBuyButton returns early while it is null.
     */
    private Course course;

    private long courseId; //课程id
    private long sid; //学校id
    /**
     * Overlay whose error type is set to 2 when a load starts with isLoading, 4 by showClasses and
     * refreshView, and 1 by showLoadError. Clicking it retries the load through onClick.
     */
    private EmptyLayout errorLayout;
    /**
     * Starts hidden in bindViews. It is shown with slideInAnimation only in portrait and only
     * while the course is not bought.
     */
    private View bottomBarContainer;
    private Button collectButton;
    private Button studyButton;
    private View onlineHintView;  //直播浮层
    private TextView onlineHintState, onlineHintClassName;
    private Animation slideInAnimation;

    /**
     * Classes last stored by showClasses. onStudyProgress updates entries of this list in place,
     * and canEnterClass passes it to showLiveHint.
     */
    private List<ClassInfo> classList;


    /**
     * Stored by showQuizzes before its login check, so that the deferred action 8 in
     * requestReloadHandler can call showQuizzes again with the same list.
     */
    private ArrayList<QuizInfo> quizList;

    private View consultView;

    /**
     * onConfigurationChanged swaps these between the player container and the live overlay:
     * fullLayoutParams fills the screen in landscape, and playerLayoutParams uses the
     * play_video_height dimension in portrait.
     */
    private RelativeLayout.LayoutParams fullLayoutParams, playerLayoutParams;

    private View playerContainer;

    private PlayerFragment playerFragment;


    /**
     * Created once by initContents after the first successful load. Page 0 is read as the
     * ContentsFragment, page 1 is checked for a DetailFragment, and page 2 for an
     * OutClassFragment.
     */
    private CoruseDitailViewPagerFragment viewPagerFragment;

    private ContentsFragment contentsFragment;

    /**
     * Only updateBuyButton sets this, to true, once courseData reports the course bought; nothing
     * here sets it back to false. showClasses and onConfigurationChanged read it to keep the
     * bottom bar hidden.
     */
    boolean bought;

    /**
     * Rebuilt by each playClassList call from the classes whose studytype is 2, which are the ones
     * handed to the player. showLiveHint reads its size to decide whether the overlay's close
     * button appears.
     */
    private ArrayList<ClassInfo> liveClassList;


    /**
     * Handed to the player by playClassList before playback starts.
     */
    HashMap<Long, ArrayList<Note>> notesMap = new HashMap<Long, ArrayList<Note>>();
    /**
     * Time of the last back press that was passed on; onBackPressed drops any press within 2000 ms
     * of it.
     */
    private long lastBackPressTime = 0;

    /**
     * Ensures only the first onResume starts the initial load; later resumes reload only when
     * reloadPending is set.
     */
    private boolean firstResume = true;

    private boolean resumed;
    /**
     * Set by scheduleReload and cleared at the end of showClasses. A reload requested while paused
     * is retried by onResume.
     */
    private boolean reloadPending;

    private long pendingClassId = 0;
    /**
     * Read by action 10 in requestReloadHandler, which opens the media room only when both values
     * are non-zero and then resets both to 0.
     */
    private int pendingAction = 0; //用于记录登录之后进入 某个课堂等状态

    private View startClassView;  //开始上课
    private View onlineHintClose;
	private LoginStateReceiver loginStateReceiver;
    /**
     * Bound to this activity and used by downloadWithPermission to request storage access.
     */
    RxPermissions permissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // parseIntent must fill courseId and sid before CourseDetailManager is built. When it
        // fails, the activity finishes before the listener and receiver are registered; onDestroy
        // null-checks the receiver for this case.
        super.onCreate(savedInstanceState);

        // Clears any room entry left over from an earlier instance.
        pendingClassId = 0;
        pendingAction = 0;

        setContentView(R.layout.activity_class_detail);

        if (!parseIntent(getIntent())) {
            finish();
            return;
        }
        courseData = new CourseDetailManager(this, courseId, sid);

        bindViews();

        // Registers this activity so that ansnet receives course messages; onDestroy removes it.
        CkppManager.getInstance().addListener(this);

        initPlayer();

        if (loginStateReceiver == null) {
            loginStateReceiver = new LoginStateReceiver();
        }
        // LoginStateReceiver reloads the course on any state other than 1 carried by this
        // broadcast.
        IntentFilter intentFilter = new IntentFilter("com.zenronex.ikk.LOGIN.STATE");
        LocalBroadcastManager.getInstance(this).registerReceiver(loginStateReceiver, intentFilter);
        //动态权限申请
        permissions = new RxPermissions(this);
        // 设置全透明状态栏
        StatusBarUtil.makeStatusBarTransparentWithIcons(getWindow(), false);
    }

    @Override
    protected void onResume() {
        // Portrait is forced on every resume, which also undoes the sensor orientation that the
        // consult popup sets on dismiss.
        super.onResume();

        resumed = true;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (firstResume) {
            firstResume = false;
            // The initial load shows the loading overlay and carries no deferred action.
            loadCourseDetail(true, 0);
        }
        if (reloadPending) {
            // A reload requested while paused runs here after the 500 ms delay. It uses loading
            // false and action 0, whatever arguments were first passed to scheduleReload.
            scheduleReload(true, false, 0);
        }
    }

    @Override
    protected void onPause() {
        // With resumed false, scheduleReload only sets reloadPending and posts nothing.
        super.onPause();

        resumed = false;
    }

    @Override
    protected void onDestroy() {
        // Unregisters from CkppManager and the local broadcast manager so that neither keeps
        // calling into a destroyed activity.
        CkppManager.getInstance().removeListener(this);

        if (loginStateReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(loginStateReceiver);
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A press within 2000 ms of the last one is ignored. Otherwise it goes to the player, and
        // super.onBackPressed is not called here.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            lastBackPressTime = System.currentTimeMillis();
            playerFragment.onBackPressed();
        }
    }

    /**
     * Re-decides what the player shows for the given classes. An expired course returns early,
     * before classList is stored and before reloadPending is cleared. A null list takes the
     * offline branch. For a bought or free course with a next prelect class, a start at least 600
     * s away plays recordings with resume allowed and no overlay. For example, a start 900 s ahead
     * plays recordings, while one 300 s ahead or already started plays recordings without resume
     * and shows the live overlay. Other courses simply play their recordings.
     */
    @Override
    public void showClasses(final List<ClassInfo> classes) {
        // The contents page hands its classes here, so the pager has made it by now.
        contentsFragment = (ContentsFragment) viewPagerFragment.getFragment(0);

        // Hides the overlay and suspends the player before the next step is chosen; each branch
        // below then restarts playback or shows the overlay.
        onlineHintView.setVisibility(View.GONE);
        playerFragment.suspendPlayer();

        errorLayout.setErrorType(4);

        // The bottom bar is left alone in landscape, where onConfigurationChanged keeps it hidden.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            if (!bought) {
                bottomBarContainer.setVisibility(View.VISIBLE);
                bottomBarContainer.startAnimation(slideInAnimation);
            } else {
                bottomBarContainer.setVisibility(View.GONE);
            }
        }

        if (courseData.isExpired()) {
            playerFragment.playIndex(6);
            return;
        }

        classList = classes;

        if (classList != null) {  // 不是线下班




            ClassInfo nextClass = courseData.getNextPrelectClass();

            if (nextClass != null && (courseData.isBought() || !courseData.isPaid())) { // 已购买或免费的直播
                long nextClassStartTime = nextClass.getPrelectstarttime();
                long currentTime = System.currentTimeMillis() / 1000;
                // Times are compared in seconds. The first test keeps an already started class,
                // whose difference is negative, out of the recording branch.
                if (nextClassStartTime > currentTime && (nextClassStartTime - currentTime) >= 600) {
                    playClassList(classes, true); //先开始播放录像，即将开课的浮层显示
                } else {
                    playClassList(classes, false); //增加600秒冗余不开始播放录像，显示即将直播的浮层
                    showLiveHint(classes, nextClass, true);
                }
            } else { //非直播课程播放
                playClassList(classes, true);
            }
        } else {  //离线课程
            playerFragment.playIndex(6);
        }
        reloadPending = false;
    }


    /**
     * Fills the overlay with the class name and either the live text (prelectstatus 2) or the
     * start time, converted from seconds to milliseconds for DateUtil. The close button is offered
     * only when canResume is true and liveClassList holds classes; closing it restarts recorded
     * playback. The start-class view opens the media room for bought courses and otherwise shows
     * the unbought toast.
     */
    private void showLiveHint(final List<ClassInfo> classes, final ClassInfo info, boolean canResume) {
        onlineHintView.setVisibility(View.VISIBLE);
        onlineHintClassName.setText("直播课：" + info.getClassNameForIndex());

        if (info.getPrelectstatus() == 2) {
            onlineHintState.setText("直播中");
        } else {
            String dateStr = DateUtil.formatDate(info.getPrelectstarttime() * 1000, "MM月dd日 HH:mm");
            onlineHintState.setText(dateStr);
        }
        // liveClassList here is the one built by the latest playClassList call.
        if (canResume && liveClassList.size() > 0) {
            onlineHintClose.setVisibility(View.VISIBLE);
            onlineHintClose.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    playClassList(classes, true);
                    onlineHintView.setVisibility(View.GONE);
                }
            });
        } else {
            onlineHintClose.setVisibility(View.GONE);
            onlineHintClose.setOnClickListener(null);
        }

        startClassView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (courseData.isBought()) {
                    MediaRoomActivity.openRoom(CourseDetailActivity.this, sid, courseId, info.getCid(), info.getStudytype());
                } else {
                    String string = getString(R.string.tip_unbought);
                    String str = getString(R.string.palyable_course);
                    showToast(string + str);
                }
            }
        });

    }

    /**
     * Collects the studytype-2 classes into liveClassList and picks a start index from the watch
     * history of this course. With none of them, it shows the next prelect class as an overlay
     * without a close button, or calls playIndex(6) when there is no such class. Otherwise the
     * player gets a series starting at the chosen index. Example: live classes [A, B, C] with the
     * history matching B start at index 1.
     */
    private void playClassList(List<ClassInfo> classes, boolean canResume) {

        onlineHintView.setVisibility(View.GONE);

        liveClassList = new ArrayList<ClassInfo>();
        WatchHistoryDao watchHistoryDao = new WatchHistoryDao(this);
        WatchHistoryCourse watchHistoryCourse = watchHistoryDao.findByCourseId(courseId);
        int selectedPlayIndex = 0; //需要默认播放位置
        ClassInfo selectedClassInfo = null;
        for (ClassInfo classInfo : classes) {

            // Each class's cid is compared with the history record's getEndTime value. The loop
            // does not break, so the last matching class wins.
            if (watchHistoryCourse != null && watchHistoryCourse.getEndTime() == classInfo.getCid()) { //观看历史比较
                selectedClassInfo = classInfo;
            }

            if (classInfo.getStudytype() == 2) {
                liveClassList.add(classInfo);
            }
        }
        if (liveClassList.size() <= 0) {
            ClassInfo next = courseData.getNextPrelectClass();
            if (next != null) {
                showLiveHint(classes, next, false);
            } else {
                playerFragment.playIndex(6);
            }
        } else {
            PlayerClassSeries series = new PlayerClassSeries();
            // The series gets its own copy, so a later rebuild of liveClassList does not change
            // what the player holds.
            series.setClassList(new ArrayList(liveClassList));
            playerFragment.setNotes(notesMap);
            if (selectedClassInfo != null) {
                // indexOf uses ClassInfo.equals. A matched class that is not studytype 2 is absent
                // from the list, gives -1, and leaves the start at 0.
                int indexOf = liveClassList.indexOf(selectedClassInfo);
                if(indexOf>=0){
                    selectedPlayIndex=indexOf;
                }
            }
            series.setSelectedIndex(selectedPlayIndex);
            playerFragment.startPlay(series, canResume, -1);
        }
    }


    @Override
    public CourseDetailManager getDetailManager() {
        return courseData;
    }

    @Override
    public void refreshView() {
        this.errorLayout.setErrorType(4);
        playerFragment.playIndex(1);
    }

    @Override
    public void showLoading() {
        loadCourseDetail(true, 0);
    }

    /**
     * Returns true only when a studytype 1 or 3 class starts at least 600 s from now; the overlay
     * is then shown and the player released. Every other path returns false, including entering
     * the room, in-place playback of type 2, and the offline page for type 4. Prelect status 3, 4
     * or 5 refuses with a toast. Example: a start 1000 s away returns true, while one 300 s away
     * opens the room if the course is bought.
     */
    @Override
    public boolean canEnterClass(ClassInfo classInfo) {

        if (courseData == null) {
            showToast("数据异常");
            return false;
        }

        //判断用户是否过期
        if (courseData.checkAndNotifyExpired()) {
            return false;
        }
        int classStudyType = classInfo.getStudytype();
        if (classStudyType == 1 || classStudyType == 3) {

            if (classInfo.getPrelectstatus() == 3) {
                showToast(R.string.course_status_over);
                return false;
            }
            if (classInfo.getPrelectstatus() == 4) {
                showToast(R.string.course_status_cancel);
                return false;
            }
            if (classInfo.getPrelectstatus() == 5) {
                showToast(R.string.course_status_null);
                return false;
            }
            long startTime = classInfo.getPrelectstarttime();
            long currentTime = System.currentTimeMillis() / 1000;
            // A negative difference, meaning the class has already started, falls through to
            // entering the room.
            if (startTime - currentTime >= 600) {
                showLiveHint(classList, classInfo, true);
                playerFragment.releasePlayer();
                return true;
            }

            if (courseData.isBought()) {
                MediaRoomActivity.openRoom(this, sid, courseId, classInfo.getCid(), classInfo.getStudytype());
            } else {
                String string = getString(R.string.tip_unbought);
                String str = getString(R.string.palyable_course);
                showToast(string + str);
            }

        } else if (classStudyType == 2) {

            onlineHintView.setVisibility(View.GONE);
            playerFragment.playClass(classInfo);
        } else if (classStudyType == 4) {
            OfflineCourseFragment.start(this, classInfo, courseData.getCourse().getSid());
        } else {
            TipsToast.makeText(this, R.string.course_tips_type_unknown, Toast.LENGTH_LONG).show();
            return false;
        }
        return false;
    }

    /**
     * Message 257 is posted with a 1 s delay, so the loading dialog appears only when resolving
     * the id takes longer than that. Both callbacks remove it first. On success the consult popup
     * opens; on failure the chat page is started directly and a toast is shown.
     */
    public void checkInstitutionStatus() {
        handler.sendEmptyMessageDelayed(257, 1000);
        PhoenixIdResolver.resolvePhoenixId("" + sid, this, new PhoenixIdResolver.PhoenixIdCallback() {
            @Override
            public void onResolved(String phoenixId) {
                handler.removeMessages(257);
                dismissLoadingDialog();
                showConsultPopup(phoenixId);
            }

            @Override
            public void onResolveFailed() {
                handler.removeMessages(257);
                startConsultChat();
                dismissLoadingDialog();
                Toast.makeText(CourseDetailActivity.this, "获取机构状态失败", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Handles only what 257, which shows the loading dialog. scheduleReload also posts its delayed
     * reloads here.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 257:
                    showLoadingDialog();
                    break;
            }
        }
    };

    @SuppressLint("NewApi")
    private void showConsultPopup(String phoenixId) {

        playerFragment.markBackground();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        final ConsultSelectePopupWindow consultWindow = new ConsultSelectePopupWindow(this, sid, phoenixId);
        // Centres a 102 dp span within consultView's width, and the negative y offset lifts the
        // popup 148 dp. Example: a 300 px wide view at 1 px per dp gives (300 - 102) / 2 = 99 px.
        int w = (consultView.getWidth() - DimensionUtil.dpToPx(102)) / 2;
        int offsetY = -DimensionUtil.dpToPx(148);
        consultWindow.showAsDropDown(consultView, w, offsetY);
        //设置背景色变暗
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
        consultWindow.setStartOnlineConsultListener(new ConsultSelectePopupWindow.OnStartOnlineConsultListener() {
            @Override
            public void startPage() {
                startConsultChat();
            }
        });

        consultWindow.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                playerFragment.markForeground();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

                //设置背景色回复正常
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);

            }
        });
    }

    /**
     * Needs a logged-in user; otherwise it defers as action 5, which requestReloadHandler replays
     * after login. It reads the school name, photo and course name from course, so a completed
     * load must come first.
     */
    private void startConsultChat() {
        if (!ensureLoggedIn(5)) {
            return;
        }
        Bundle args = new Bundle();
        args.putLong("sid", sid);
        args.putLong("sponsorUID", IkkApp.getInstance().getSessionId());
        args.putBoolean("needStatis", true);
        args.putString("schoolName", course.getSchoolname());
        args.putString("imageUrl", course.getPhotourl());
        args.putLong("courseID", courseId);
        args.putString("courseName", course.getCoursename());
        SimpleBackActivity.start(CourseDetailActivity.this, args, null, ConsultChatFragment.class);
    }


    @Override
    public void openNotes() {

        // Action 6 reopens notes once login succeeds and the course has reloaded.
        if (!ensureLoggedIn(6))
            return;

        Bundle args = new Bundle();
        args.putLong("BUNDLE_KEY_UID", IkkApp.getInstance().getSessionId());
        args.putLong("BUNDLE_KEY_COURSEID", courseId);
        args.putBoolean("BUNDLE_KEY_HAS_ACTION_BAR", false);
        args.putLong("BUNDLE_KEY_SID", sid);
        DetailContainerActivity.startPageWithTitleFlag(CourseDetailActivity.this, true, args, "课程笔记", MyNoteForCourseFragment.class);

    }

    @Override
    public void showCoursewares(ArrayList<CoursewareInfo> wareInfoList) {
        if (checkCourseExpired()) {
            return;
        }
        if (!ensureLoggedIn(7))
            return;

        boolean showPage = true;
        if (courseData.isPaid() && !courseData.isBought()) {
            showPage = false;
            String string = getString(R.string.tip_unbought);
            String str = getString(R.string.read_wares);
            showToast(string + str);
        }

        if (showPage) {
            Bundle args = new Bundle();
            args.putSerializable("BUNDLE_KEY_COURSE_WARES", wareInfoList);
            DetailContainerActivity.startPageWithTitleFlag(CourseDetailActivity.this, true, args, "课程资料", CourseWaresFragment.class);
        }
    }

    @Override
    public void openQuestions() {

        Bundle args = new Bundle();
        args.putLong("BUNDLE_KEY_SID", sid);
        args.putLong("BUNDLE_KEY_COURSEID", courseId);
        args.putLong("BUNDLE_KEY_UID", IkkApp.getInstance().getSessionId());
        args.putBoolean("BUNDLE_KEY_ISBOUGHT", courseData.isBought());
        DetailContainerActivity.startPageForResult(this, args, null, CourseAQListFragment.class, 9);
    }

    @Override
    public void openCourseware(String url, final View view) {
        if (checkCourseExpired()) {
            return;
        }
        if (courseData.isPaid() && !courseData.isBought()) {
            String string = getString(R.string.tip_unbought);
            String str = getString(R.string.read_wares);
            showToast(string + str);
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            CourseWareDownloader downloader = new CourseWareDownloader(this, new CourseWareDownloader.DownloadListener2() {
                @Override
                public void onProgress(int progress) {
                    ((TextView) view.findViewById(R.id.doc_tv_down_percent)).setText(progress + "%");
                }

                @Override
                public void onComplete() {
                    ((TextView) view.findViewById(R.id.doc_tv_down_percent)).setText("");
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onError(String errorMsg) {
                    ((TextView) view.findViewById(R.id.doc_tv_down_percent)).setText("");
                    view.setVisibility(View.GONE);
                    showToast("下载失败");
                }
            });
            downloader.download(url);
        }
    }

    /**
     * Forwards the selection only once showClasses or initContents has resolved page 0.
     */
    public void refreshContent(ClassInfo selectedClass) {
        if (contentsFragment != null) {
            contentsFragment.setSelectedClass(selectedClass);
        }
    }

    @Override
    public void showVoteCount(int count) {
        if (count > 0) { //有需要评论的课程
            if (courseData.isVoted() && courseData.isBought() && !courseData.isExpired()) {
                studyButton.setText(getString(R.string.review_vote) + "(" + count + ")");
            }
        }
    }

    @Override
    public void showQuizzes(ArrayList<QuizInfo> quizzes) {
        // The list is stored before the login check, so the replay of action 8 after login can use
        // it.
        this.quizList = quizzes;
        if (!ensureLoggedIn(8))
            return;
        if (courseData.isBought()) {
            Bundle args = new Bundle();
            args.putLong("BUNDLE_KEY_COURSEID", courseId);
            args.putLong("BUNDLE_KEY_SID", sid);
            DetailContainerActivity.startPage(CourseDetailActivity.this, args, null, QuizListFragment.class);
        } else {
            String string = getString(R.string.tip_unbought);
            String str = getString(R.string.read_quiz);
            showToast(string + str);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicking the error overlay retries the load with the loading state shown.
        if (v == errorLayout) {
            loadCourseDetail(true, 0);
            return;
        }
        switch (v.getId()) {
            case R.id.course_bottombar_conslut:
                SkeletonHelper.noopN(CourseDetailActivity.this, "课程详情_客服咨询入口click");
                checkInstitutionStatus();
                break;
            case R.id.course_bottombar_study:
                if (ensureLoggedIn(3)) {
                    startStudy(1);
                }

                break;

            case R.id.course_bottombar_download:
            case R.id.course_batch_offline:
                // The download stat below is sent even when login is still pending.
                if (ensureLoggedIn(1)) {
                    downloadWithPermission();
                }
                SkeletonHelper.noopE(this, "下载");
                break;
            case R.id.course_bottombar_collet:
                if (ensureLoggedIn(2)) {
                    toggleCollect();
                }
                break;
            case R.id.course_bottombar_shared:
                shareCourse();
                SkeletonHelper.noopE(this, "分享");
                break;
            case R.id.online_hint_break:
                // Goes through onBackPressed, so the 2000 ms filter applies here too.
                onBackPressed();
                return;
            default:
                break;
        }
    }


    /**
     * Returns true at once for a logged-in user. Otherwise it starts login and returns false, and
     * on success reloads the course without the overlay, passing action so that
     * requestReloadHandler replays it. Codes used here: 1 download, 2 collect, 3 study, 5 consult,
     * 6 notes, 7 coursewares, 8 quizzes; 9 also shows a login toast. A failed login does nothing.
     */
    public boolean ensureLoggedIn(int action) {
        if (!IkkApp.getInstance().isLoggedIn()) {
            XkLoginHelper.loginWithCallback(new XkLoginHelper.LoginCallback() {
                @Override
                public void onLoginFailure() {

                }

                @Override
                public void onLoginSuccess() {
                    final CourseDetailActivity activity = CourseDetailActivity.this;
                    // A screen that closed during login drops the replay.
                    if (activity == null || activity.isFinishing())
                        return;
                    // The reload and the toast are moved onto the UI thread, whatever thread the
                    // callback arrives on.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadCourseDetail(false, action);
                            if (action == 9) {
                                SkeletonHelper.noopI(IkkApp.getInstance(), "试听购买_登录成功次数");
                                showToast(R.string.login_complete);
                            }
                        }
                    });

                }
            });
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 65537 from the pay page, started with request 16 in startStudy, marks the course
        // bought. updateBuyButton then hides the bottom bar.
        if (requestCode == 16 && resultCode == 65537) {
            courseData.setBought(true);
            updateBuyButton();
        }
        // Result 1 is handled for any request code. Voted is set only when page 1 exists, and that
        // page reloads only when it is a DetailFragment.
        if (resultCode == 1) {  //评论成功结果处理

            if (viewPagerFragment != null) {
                Fragment fragment = viewPagerFragment.getFragment(1);
                if (fragment != null) {
                    courseData.setVoted(true);
                    if (fragment instanceof DetailFragment) {
                        ((DetailFragment) fragment).loadCourseDetail();
                    }
                }
            }
        }

        // 9 matches the request code in openQuestions. The result is passed on only when page 2 is an
        // OutClassFragment.
        if (requestCode == 9) { //提交提问的反馈结果
            if (viewPagerFragment != null) {
                Fragment fragment = viewPagerFragment.getFragment(2);

                if (fragment != null && fragment instanceof OutClassFragment) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void showLoadError() {
        // refreshView sets type 4 first; the type 1 set right after it is what stays on screen.
        refreshView();
        this.errorLayout.setErrorType(1);
        showToast(R.string.course_data_error);
    }

    /**
     * Refreshes the collect button, then sets the study button text. Expired courses show expired
     * or pay-ended depending on bought. Unbought paid courses show getCost divided by 100 with two
     * decimals, for example 1990 gives "¥ 19.90", and free ones show the free label. A bought
     * course sets the bought flag and hides the bar.
     */
    private void updateBuyButton() {
        if (course == null) {
            return;
        }
        updateCollectState(courseData.isCollected());
        if (courseData.isExpired()) {
            if (courseData.isBought()) {
                this.studyButton.setText(R.string.course_expired);
            } else {
                this.studyButton.setText(R.string.course_pay_end);
            }
        } else if (!courseData.isBought()) {
            if (courseData.isPaid()) {
                float nowCoursePrice = (float) course.getCost() / 100;
                DecimalFormat df = new DecimalFormat("0.00");
                this.studyButton.setText("¥ " + df.format(nowCoursePrice) + "\n" + getString(R.string.promptly_study));
            } else {
                this.studyButton.setText("免费参与");
            }
        } else {
            bought = true;
            bottomBarContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Parses a course-info response and then replays the deferred action passed to its
     * constructor. It reaches the activity only through weakReference, and each callback checks
     * that the activity still exists and is not finishing before touching it.
     */
    static class requestReloadHandler extends WeakResponseHandler<CourseDetailActivity> {
        private int action = -1;


        public requestReloadHandler(int action, CourseDetailActivity ref) {
            super(ref);
            this.action = action;
        }


        private boolean isActivityAlive() {
            return weakReference != null && weakReference.get() != null && !weakReference.get().isFinishing();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable, CourseDetailActivity args2) {
            // Logs the failure and shows the error state only while the activity is alive.
            Logger.error(TAG, "课程详情：获取course info信息：" + throwable.toString());
            if (isActivityAlive()) {
                weakReference.get().showLoadError();
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String response, CourseDetailActivity args2) {
            if (!isActivityAlive()) {
                return;
            }
            final CourseDetailActivity ref = weakReference.get();
            try {
                ref.course = ref.courseData.loadCourseDetail(response);

                // The player gets the same manager, so both read the same bought and expired
                // state.
                ref.playerFragment.setCourseData(ref.courseData);

                ref.updateBuyButton();


                if (args2 != null && !args2.isFinishing()) {
                    ref.initContents();
                }

                // Replays the action that waited for login. Collect (2) runs only when the course
                // is not yet collected, so the replay never removes a collect. Study (3) and the
                // case 9 path run only for unbought courses and pass buyCourseFrom 1 and 2
                // respectively.
                switch (action) {

                    case 6: //笔记：
                        ref.openNotes();
                        break;
                    case 2: //收藏：
                        if (!ref.courseData.isCollected()) {
                            ref.toggleCollect();
                        }
                        break;
                    case 3: //立即学习：
                        if (!ref.courseData.isBought()) {
                            ref.startStudy(1);
                        }
                        break;
                    case 1: //下载：
                        ref.downloadWithPermission();
                        break;
                    case 10: //进入课堂
                        if (ref.pendingClassId > 0 && ref.pendingAction != 0) {
                            MediaRoomActivity.openRoom(ref, ref.sid, ref.courseId, ref.pendingClassId, ref.pendingAction);
                        }
                        ref.pendingAction = 0;
                        ref.pendingClassId = 0;
                        break;
                    case 8:
                        // showQuizzes checks login and bought again before opening the list.
                        ref.showQuizzes(ref.quizList);
                        ref.quizList.clear();
                        break;
                    case 9:
                        if (!ref.courseData.isBought()) {
                            ref.startStudy(2);
                        }
                        break;
                    case 5:
                        ref.startConsultChat();
                        break;
                    default:
                        break;
                }
            } catch (PaserException e) {
                ref.showLoadError();
                e.printStackTrace();
            }
        }
    }


    /**
     * Shows the loading overlay only when isLoading is true. A new requestReloadHandler carries
     * action, so each request replays at most its own action.
     */
    private void loadCourseDetail(boolean isLoading, final int action) {
        if (isLoading) {
            errorLayout.setErrorType(2);
        }
        CourseInfoApi.getCourseInfo(IkkApp.getInstance().getSessionId(), sid, courseId, new requestReloadHandler(action, CourseDetailActivity.this));


    }

    /**
     * Records the request in reloadPending and posts the load 500 ms later only while resumed.
     * When paused, onResume runs it later with loading false and action 0.
     */
    private void scheduleReload(final boolean forceRefresh, final boolean loading, final int action) {
        reloadPending = forceRefresh;
        if (resumed) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadCourseDetail(loading, action);
                }
            }, 500);
        }
    }

    private void requestReload(boolean loading) {
        // Always forces a reload with action 0; only the loading flag comes from the caller.
        this.scheduleReload(true, loading, 0);
    }



    /**
     * Every bottom-bar button and the batch offline button route to onClick. The bar starts hidden
     * until showClasses or onConfigurationChanged shows it.
     */
    private void bindViews() {
        onlineHintView = findViewById(R.id.course_online_hint);

        findViewById(R.id.online_hint_break).setOnClickListener(this);

        onlineHintClose = findViewById(R.id.online_hint_close);
        startClassView = findViewById(R.id.start_class);
        onlineHintClassName = (TextView) findViewById(R.id.online_hint_class_name);
        onlineHintState = (TextView) findViewById(R.id.online_hint_state);

        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.abc_slide_in_bottom);


        playerLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.play_video_height));
        fullLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        playerContainer = findViewById(R.id.course_player_container);

        errorLayout = (EmptyLayout) findViewById(R.id.course_data_error);
        errorLayout.setOnLayoutClickListener(this);
        bottomBarContainer = findViewById(R.id.course_bottombar_container);
        bottomBarContainer.setVisibility(View.GONE);
        findViewById(R.id.course_bottombar_download).setOnClickListener(this);
        collectButton = (Button) findViewById(R.id.course_bottombar_collet);
        collectButton.setOnClickListener(this);
        findViewById(R.id.course_bottombar_shared).setOnClickListener(this);
        consultView = findViewById(R.id.course_bottombar_conslut);
        consultView.setOnClickListener(this);
        studyButton = (Button) findViewById(R.id.course_bottombar_study);
        studyButton.setOnClickListener(this);
        findViewById(R.id.course_batch_offline).setOnClickListener(this);


    }


    private void initPlayer() {
        // The null check keeps repeated calls from replacing the player fragment.
        if (playerFragment == null) {
            playerFragment = new PlayerFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.course_player_container, playerFragment,
                    PlayerFragment.class.getSimpleName());
            fragmentTransaction.commit();
        }
    }


    private void initContents() {
        // The first successful load creates the pager. Later loads instead ask page 0 to reload
        // its classes, passing the session id, sid and courseId as strings.
        if (viewPagerFragment == null) {

            Bundle bundle = new Bundle();
            bundle.putLong("BUNDLE_KEY_COURSEID", courseId);
            bundle.putLong("BUNDLE_KEY_SID", sid);
            viewPagerFragment = new CoruseDitailViewPagerFragment();
            viewPagerFragment.setArguments(bundle);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.course_content_container, viewPagerFragment,
                    CoruseDitailViewPagerFragment.class.getSimpleName());
            // This runs from a network callback, possibly after the activity state was saved (in
            // the background), where commit would throw and leave the fragment out for good.
            try {
                fragmentTransaction.commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Page 0 may not exist yet, so a null result skips the reload.
            contentsFragment = (ContentsFragment) viewPagerFragment.getFragment(0);
            if (contentsFragment != null)
            contentsFragment.loadClasses(IkkApp.getInstance().getSessionId() + "", sid + "", courseId + "");
        }


    }

    /**
     * Stops for expired courses. For bought courses it opens the vote page for result 17 when
     * already voted, otherwise the vote dialog. Unbought courses first check the enrolment limit,
     * then open the pay page for result 16 if paid, or send the free enrolment request.
     * buyCourseFrom is passed on only for the paid path.
     */
    public void startStudy(int buyCourseFrom) {
        if (checkCourseExpired()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putLong("BUNDLE_KEY_SID", sid);
        bundle.putLong("BUNDLE_KEY_COURSEID", courseId);
        if (courseData.isBought()) { //用户已报名

            if (courseData.isVoted()) {
                bundle.putBoolean("is_voted", true);
                DetailContainerActivity.startPageForResult(this, bundle, null, CourseVoteFragment.class, 17);
            } else {
                showVoteDialog();
            }
            final boolean isAvailable = NetworkUtils.isNetworkAvailable(CourseDetailActivity.this);

            if (isAvailable) {
                SkeletonHelper.noopE(CourseDetailActivity.this, "课程评价");
            }

        } else { //用户没有报名
            // Example: a limit of 50 with 50 students enrolled shows the limit toast and stops.
            // This check is skipped when course has not loaded.
            if (course != null && course.getPaystudentlimit() <= course.getStudentnumber()) {
                showToast(R.string.study_number_has_reached_its_limit);
                return;
            }
            if (courseData.isPaid()) { //付费课程跳转到用户订单结算处理

                SkeletonHelper.noopE(CourseDetailActivity.this, "购买课程");
                bundle.putInt("BUNDLE_KEY_FORM", buyCourseFrom);
                SimpleBackActivity.startForResult(this, bundle, null, CoursePayFragment.class, 16);

            } else {//免费课程 报名
                PlayRecord session = IkkApp.getInstance().getSession2();
                long userId = session.getId();
                String userKey = session.getUserName();
                // The auth code is the MD5 hex of the user id, sid and courseId concatenated in
                // that order with a fixed suffix. Example: ids 7, 3 and 12 hash "7312" followed by
                // the suffix.
                String auth = userId + "" + sid + "" + courseId + "YOUR_AUTH_SALT";
                String authCode = Md5Util.md5Hex(auth);
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("authcode", authCode);
                // The dialog is dismissed on every outcome: a response, a failure, or an exception
                // while building the call.
                showLoadingDialog();
                try {
                    CourseBuyApi courseBuyApi = RetrofitProvider.getRetrofit().create(CourseBuyApi.class);
                    Call<ApiResponse> call = courseBuyApi.buyFreeCourse(userKey, userId, sid, courseId, ApiSigner.addAppParams(params));
                    call.enqueue(new retrofit2.Callback<ApiResponse>() {
                        @Override
                        public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                            dismissLoadingDialog();
                            // Only the HTTP status decides success; the body is not read.
                            if (response.isSuccessful()) {
                                ToastUtil.show(CourseDetailActivity.this, R.string.free_buy_course_success);
                                // Records the current time in Timestamps.ResumeTime.time after a
                                // successful enrolment.
                                Timestamps.ResumeTime.time = System.currentTimeMillis();
                            } else {
                                Logger.debug(TAG, "免费报名失败：" + response.message());
                                ToastUtil.show(CourseDetailActivity.this, R.string.free_buy_course_failure);
                            }
                        }

                        @Override
                        public void onFailure(Call<ApiResponse> call, Throwable t) {
                            dismissLoadingDialog();
                            ToastUtil.show(CourseDetailActivity.this, R.string.free_buy_course_failure);
                        }
                    });
                } catch (Exception e) {
                    dismissLoadingDialog();
                    ToastUtil.show(CourseDetailActivity.this, R.string.free_buy_course_failure);
                }
                // These stats are sent right after the request is queued, before its outcome is
                // known.
                SkeletonHelper.noopE(CourseDetailActivity.this, "报名课程");
                StatFacade.sendActEvent("OpenClassVideoDetail", 1045);
            }
        }
    }


    /**
     * RxPermissions emits one combined boolean, true only when both storage permissions are
     * granted. When granted, expiry and purchase are checked. Under 300 video classes go to the
     * download page in the bundle, while larger lists are handed over through
     * DownloadSelectFragment.setPendingList. The completion action shows a toast when write access
     * is still missing.
     */
    private void downloadWithPermission() {
        permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        onGranted(granted);
                    }

                    public void onGranted(Boolean granted) {
                        if (granted) {
                            if (checkCourseExpired()) {
                                return;
                            }
                            if (!courseData.isBought()) {
                                String string = getString(R.string.tip_unbought);
                                String str = getString(R.string.downloadable_course);
                                showToast(string + str);
                            } else {

                                Bundle bundle = new Bundle();
                                if (courseData.getVideoClasses().size() < 300) {
                                    bundle.putSerializable("BUNDLE_KEY_DOWNLOAD_LIST", courseData.getVideoClasses());
                                } else {
                                    // Arrays.asList over an array of nulls gives a list of the
                                    // same size, which Collections.copy needs because the
                                    // destination must be at least as long as the source.
                                    ArrayList<ClassInfo> defaultClasses = new ArrayList<ClassInfo>(Arrays.asList(new ClassInfo[courseData.getVideoClasses().size()]));
                                    Collections.copy(defaultClasses, courseData.getVideoClasses());
                                    DownloadSelectFragment.setPendingList(defaultClasses);

                                }
                                bundle.putSerializable("BUNDLE_KEY_DOWNLOAD_COURSE", course);

                                DetailContainerActivity.startPageWithTitleFlag(CourseDetailActivity.this, true, bundle, "下载列表", DownloadSelectFragment.class);
                            }


                        }
                    }


                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onError(throwable);
                    }

                    public void onError(Throwable e) {
                        Log.e(TAG, "onError", e);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        Log.i(TAG, "OnComplete");
                        if (!permissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Toast.makeText(CourseDetailActivity.this, getString(R.string.app_store_pemission_not), Toast.LENGTH_LONG).show();
                        }
                    }
                });



    }

    private void shareCourse() {
        // The link uses the course's sid and courseid, so course must have loaded. The listener
        // only logs the result.
        String shareUrl = "https://course-share.example/" + course.getSid() + "-" + course.getCourseid() + ".html";
        Skeleton.getComponent().getShareApi().shareLink(this, course.getCoursename(), ShareTextUtils.buildShareCourseContent(this, course.getCoursename(), shareUrl, false, false),course.getPhotourl(), shareUrl, ShareTextUtils.buildShareContent(this, course.getCoursename(),shareUrl,course.getBrief(),1),new ShareApi.ShareListener() {

            @Override
            public void onSuccess() {
                Log.e("weiboText", "Succese");
            }

            @Override
            public void onError(String msg) {
                Log.e("weiboText", "fail:" + msg);

            }

            @Override
            public void onCancel() {
                Log.e("weiboText", "cancel");
            }
        });
    }


    /**
     * An inner class, so it calls the activity's methods directly. A response code of 0 or more
     * counts as success and sets the collected flag in both courseData and course before the
     * button is redrawn.
     */
    class CollectHandler extends WeakResponseHandler<CourseDetailActivity> {

        public CollectHandler(CourseDetailActivity ref) {
            super(ref);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable, CourseDetailActivity externalContext) {
            dismissLoadingDialog();
            showToast(R.string.collect_failure);

        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString, CourseDetailActivity externalContext) {

            dismissLoadingDialog();

            JSONObject job = JSONObject.parseObject(responseString);
            if (job.getIntValue("code") >= 0) {
                courseData.setCollected(true);
                course.setIsCollect(1);
                updateCollectState(courseData.isCollected());
            } else {
                Logger.debug(TAG, "收藏失败：" + job.toJSONString());
                showToast(R.string.collect_failure);
            }
        }

    }



    /**
     * Chooses delete or add from the current collected state. The state itself changes only in the
     * handlers once the server confirms, and both handlers dismiss the loading dialog shown here.
     */
    private void toggleCollect() {
        String actionType;
        com.zenronex.ikk.api.WeakResponseHandler<CourseDetailActivity> handler;
        if (courseData.isCollected()) {
            actionType = "delete";
            handler = new UncollectHandler(CourseDetailActivity.this);
            SkeletonHelper.noopE(CourseDetailActivity.this, "取消收藏");
        } else {
            actionType = "add";
            handler = new CollectHandler(CourseDetailActivity.this);
            SkeletonHelper.noopE(CourseDetailActivity.this, "收藏");
        }
        showLoadingDialog();
        CollectApi.sendCollect("course", actionType, IkkApp.getInstance().getSessionId(), sid, courseId, handler);

    }

    private void updateCollectState(boolean collected) {
        if (collected) {
            Drawable drawable = getResources().getDrawable(R.drawable.collect_icon);
            // setCompoundDrawables uses the drawable's bounds as they are, so the bounds are set
            // from its minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            collectButton.setCompoundDrawables(null, drawable, null, null);
            collectButton.setText(R.string.collected);
        } else {
            collectButton.setText(R.string.collect);
            Drawable drawable = getResources().getDrawable(R.drawable.un_collect_icon);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            collectButton.setCompoundDrawables(null, drawable, null, null);
        }
    }


    /**
     * Reads the two extras written by start, defaulting to 0. A null intent throws, and a
     * non-positive id shows a toast and returns false, which makes onCreate finish.
     */
    private boolean parseIntent(Intent intent) {
        if (intent == null) {
            throw new RuntimeException("需要courseId 和 sid");
        }
        courseId = intent.getLongExtra("BUNDLE_KEY_COURSEID", 0);
        sid = intent.getLongExtra("BUNDLE_KEY_SID", 0);
        if (courseId <= 0 || sid <= 0) {
            showToast("课程id或学校id 不合法：courseId=" + courseId + " sid=" + sid);
            return false;
        }
        return true;

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            bottomBarContainer.setVisibility(View.GONE);

            playerContainer.setLayoutParams(fullLayoutParams);
            onlineHintView.setLayoutParams(fullLayoutParams);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            bottomBarContainer.setVisibility(bought ? View.GONE : View.VISIBLE);
            playerContainer.setLayoutParams(playerLayoutParams);
            onlineHintView.setLayoutParams(playerLayoutParams);
        }
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Takes sid before courseId; both must be positive or the activity finishes right away.
     */
    public static void start(Context context, long sid, long courseId) {
        Intent intent = new Intent(context, CourseDetailActivity.class);
        intent.putExtra("BUNDLE_KEY_COURSEID", courseId);
        intent.putExtra("BUNDLE_KEY_SID", sid);
        context.startActivity(intent);
    }


    public class LoginStateReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to 0xFF, so it also counts as a state other than 1 and
            // causes a reload.
            int loginState = intent.getIntExtra("LoginState", 0xFF);
            if (loginState != 1) {//not login
                scheduleReload(true, false, 0);
            }
        }
    }


    @Override
    public int ansnet(byte[] response, int msgType, Map<String, Object> arg) {
        if (msgType == 10001 || msgType == 67371053 || msgType == 67371049) {
            Object message = arg.get("resultData");
            if (message != null && message instanceof CourseRemovedMessage) {
                CourseRemovedMessage courseRemovedMessage = (CourseRemovedMessage) message;
                if (sid == courseRemovedMessage.getSid() && courseId == courseRemovedMessage.getCourseId()) {

                    if (msgType == 67371053) {
                        AppConfig.chatIdentities.remove(Long.valueOf(courseRemovedMessage.getCourseId()));
                    }

                    if (msgType == 67371049) {
                        if (!courseData.isBought())
                            scheduleReload(true, false, 0);
                    } else {
                        requestReload(false);
                    }
                }
            }
        }

        if (msgType == 67371109) {
            Object message = arg.get("resultData");
            if (message != null && message instanceof CourseChangedMessage) {
                CourseChangedMessage courseChangedMessage = (CourseChangedMessage) message;
                if (sid == courseChangedMessage.getSid() && courseId == courseChangedMessage.getCourseId()) {
                    requestReload(false);

                }
            }
        }

        // Both payload kinds are checked; the ClassInfo3 check compares getEndTime with sid and
        // getCourseId with courseId.
        if (msgType == 67371115 || msgType == 67371036) {
            Object message = arg.get("resultData");
            if (message != null && message instanceof RecordInfo) {
                RecordInfo recordInfo = (RecordInfo) message;
                if (courseId == recordInfo.getCourseId() && sid == recordInfo.getSid()) {
                    requestReload(false);

                }
            }

            if (message != null && message instanceof ClassInfo3) {
                ClassInfo3 classInfo3 = (ClassInfo3) message;
                if (sid == classInfo3.getEndTime() && courseId == classInfo3.getCourseId()) {
                    requestReload(false);

                }
            }

        }



        if(msgType==67371087){
            // This payload is cast without a type check, unlike the other message types.
            StudyProgressUpdate studyProgressUpdate = (StudyProgressUpdate) arg.get("resultData");
            onStudyProgress(studyProgressUpdate);
        }

        return 0;
    }

    /**
     * Returns unless getCourseId equals courseId and getStudentId equals sid. The first class in
     * classList with a matching cid gets the new study state and length in place, and the contents
     * page adapter is refreshed to show them.
     */
    private void onStudyProgress(StudyProgressUpdate studyProgressUpdate) {
        long courseId2 = studyProgressUpdate.getCourseId();
        long studentId = studyProgressUpdate.getStudentId();
        if(courseId != courseId2 || sid != studentId){
            return;
        }

        //更新学习进度
        ClassInfo change = null;
        // classList is the list last stored by showClasses: null until then, and for an offline course.
        if (classList == null) {
            return;
        }
        for (ClassInfo classInfo : classList) {
            if(classInfo.getCid() == studyProgressUpdate.getClassId()){
                change=classInfo;
                break;
            }
        }
        if(change!=null){
            change.setStudyState(studyProgressUpdate.getStudyProgress());
            change.setStudyLength(studyProgressUpdate.getStudyLength());
            if(contentsFragment!=null){
                contentsFragment.refreshAdapter();
            }
        }
    }

    /**
     * The counterpart of CollectHandler: a response code of 0 or more clears the collected flag in
     * courseData and course, and any other code shows the uncollect failure toast.
     */
    class UncollectHandler extends WeakResponseHandler<CourseDetailActivity> {

        public UncollectHandler(CourseDetailActivity ref) {
            super(ref);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable, CourseDetailActivity externalContext) {
            dismissLoadingDialog();
            showToast(R.string.uncollect_failure);

        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                                  String responseString, CourseDetailActivity externalContext) {
            dismissLoadingDialog();

            JSONObject job = JSONObject.parseObject(responseString);
            if (job.getIntValue("code") >= 0) {
                courseData.setCollected(false);
                course.setIsCollect(0);
                updateCollectState(courseData.isCollected());
            } else {
                Logger.debug(TAG, "取消收藏失败：" + job.toJSONString());
                showToast(R.string.uncollect_failure);
            }
        }
    }


    /**
     * Guard used before studying, downloading and opening coursewares. It returns true with a
     * toast that depends on whether the expired course was bought.
     */
    private boolean checkCourseExpired() {
        if (courseData.isExpired()) {
            if (courseData.isBought()) {
                showToast(R.string.course_expired);
            } else {
                showToast(R.string.course_pay_end);
            }
            return true;
        }
        return false;
    }

    public boolean isVoted() {
        return courseData.isVoted();
    }

    public boolean isBought() {
        return courseData.isBought();
    }

    private void showVoteDialog() {
        // A finishing activity shows no dialog.
        if (isFinishing()) {
            return;
        }

        VoteActionDialog voteActionDialog = new VoteActionDialog(this, courseId, sid);
        // The listener only shows a toast; the voted state in courseData is not changed here.
        voteActionDialog.setVoteListener(new VoteActionDialog.VoteListener() {
            @Override
            public void votesuccess() {
                showToast(R.string.send_vote_ok);
            }

            @Override
            public void voteFailure(String str) {
                showToast(R.string.send_vote_failure);
            }
        });
        voteActionDialog.show();
    }


}

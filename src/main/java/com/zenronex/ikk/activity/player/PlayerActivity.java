/*
 * Hosts a PlayerFragment and starts playback along one of two paths, chosen by the type extra.
 * Type 2 (startFromCourse) carries a serialized course and class list and plays at once. Type 1
 * (startFromNotes) carries ids, a note video id, a position and notes. It then requests course
 * info, rejects unbought paid or expired courses, requests the class catalog, keeps only playable
 * classes and plays the matching one. Intent handling waits for the first onResume, because the
 * fragment committed in onCreate drops startPlay calls made while its view is not created and it
 * is not resumed. Both network handlers receive the activity as a target and return early when it
 * is null or finishing.
 */
package com.zenronex.ikk.activity.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.BaseActivity;
import com.zenronex.ikk.activity.course.CourseDetailManager;
import com.zenronex.ikk.activity.course.CourseView;
import com.zenronex.ikk.activity.player.view.PlayerClassSeries;
import com.zenronex.ikk.api.ApiServiceHolder;
import com.zenronex.ikk.api.WeakResponseHandler;
import com.zenronex.ikk.bean.ClassInfo;
import com.zenronex.ikk.bean.Course;
import com.zenronex.ikk.bean.CoursewareInfo;
import com.zenronex.ikk.bean.PaserException;
import com.zenronex.ikk.bean.note.Note;
import com.zenronex.ikk.bean.quiz.QuizInfo;
import com.zenronex.ikk.listener.NetCallback;
import com.zenronex.ikk.net.bus.CkppManager;
import com.zenronex.ikk.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.Header;

/**
 * 播放器Activity
 */
public class PlayerActivity extends BaseActivity implements CourseView, NetCallback {
    private static final String logTag = "PlayerActivity";

    /**
     * Created and committed in onCreate. Both launch paths end in its startPlay, and back presses
     * are forwarded to it.
     */
    private PlayerFragment playerFragment;

    /**
     * 数据类型
     */
    public final static String BUNDLE_KEY_PLAYER_TYPE = "BUNDLE_KEY_PLAYER_TYPE";

    /**
     * 课程章节数据
     */
    public final static String BUNDLE_KEY_PLAYER_DATA = "BUNDLE_KEY_PLAYER_DATA";
    /**
     * 课程信息
     */
    public final static String BUNDLE_KEY_PLAYER_COURSE = "BUNDLE_KEY_PLAYER_COURSE";
    /**
     * 播放章节索引
     */
    public final static String BUNDLE_KEY_PLAYER_INDEX = "BUNDLE_KEY_PLAYER_INDEX";

    /**
     * 笔记课程id
     */
    public final static String BUNDLE_KEY_PLAYER_SID = "BUNDLE_KEY_PLAYER_SID";
    /**
     * These five keys, with the sid key above, are read only on the type 1 path.
     */
    public final static String BUNDLE_KEY_PLAYER_COURSEID = "BUNDLE_KEY_PLAYER_COURSEID";
    public final static String BUNDLE_KEY_PLAYER_CLASSID = "BUNDLE_KEY_PLAYER_CLASSID";
    public final static String BUNDLE_KEY_PLAYER_VIDEOID = "BUNDLE_KEY_PLAYER_VIDEOID";
    public final static String BUNDLE_KEY_PLAYER_TIMER = "BUNDLE_KEY_PLAYER_TIMER";
    public final static String BUNDLE_KEY_PLAYER_NOTE = "BUNDLE_KEY_PLAYER_NOTE";

    /**
     * Overwritten by loadIntentData. There a missing type extra reads as 0, which makes the
     * activity show a toast and finish.
     */
    private int playType = 2;
    /**
     * Type 1 state copied from the intent. sid and courseId address both network requests, and
     * classId picks the class to select. videoId and timer become the series' note vid and note
     * position.
     */
    private long sid;
    private long courseId;
    private long classId;
    private long videoId;
    private long timer;
    /**
     * Notes keyed by Long and handed to the fragment, whose getNotes looks them up by class cid.
     * Stays null on the type 2 path.
     */
    private HashMap<Long, ArrayList<Note>> notes;
    /**
     * Built from the serialized course on type 2, or from the course info response on type 1. The
     * class list handler parses with it, so it must be assigned before loadVideoInfo runs.
     */
    private CourseDetailManager courseData;

    /**
     * Set in onCreate and cleared on the first onResume, so the intent is processed once and later
     * resumes do not restart playback.
     */
    private boolean pendingStart = false;

    /**
     * Type 1, playing from a note. The class list is fetched from the server and the entry whose
     * cid equals classId is selected. videoId and timer go on as the note vid and note position.
     */
    public static void startFromNotes(Context context, long sid, long courseId, long classId, long videoId, long timer, TreeMap<Long, List<Note>> notes) {
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra(BUNDLE_KEY_PLAYER_TYPE, 1);
        intent.putExtra(BUNDLE_KEY_PLAYER_SID, sid);
        intent.putExtra(BUNDLE_KEY_PLAYER_COURSEID, courseId);
        intent.putExtra(BUNDLE_KEY_PLAYER_CLASSID, classId);
        intent.putExtra(BUNDLE_KEY_PLAYER_VIDEOID, videoId);
        intent.putExtra(BUNDLE_KEY_PLAYER_TIMER, timer);
        // The notes are copied into a HashMap because loadIntentData casts the deserialized extra
        // to HashMap.
        intent.putExtra(BUNDLE_KEY_PLAYER_NOTE, new HashMap<Long, List<Note>>(notes));
        context.startActivity(intent);
    }

    /**
     * Type 2: classInfos is played as given, with index selecting the starting class. Unlike type
     * 1, no studytype filtering or server request happens.
     */
    public static void startFromCourse(Context context, Course course, ArrayList<ClassInfo> classInfos, int index) {
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra(BUNDLE_KEY_PLAYER_TYPE, 2);
        intent.putExtra(BUNDLE_KEY_PLAYER_COURSE, course);
        intent.putExtra(BUNDLE_KEY_PLAYER_DATA, classInfos);
        intent.putExtra(BUNDLE_KEY_PLAYER_INDEX, index);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.v2_activity_simple_back);

        playerFragment = new PlayerFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, playerFragment, PlayerFragment.class.getSimpleName());
        transaction.commit();

        // With auto-rotation off, the fragment requests no orientation here and registers no
        // accelerometer listener. It also forwards no configuration changes to the presenter and
        // finishes the activity on an unhandled back press.
        playerFragment.setAutoRotate(false);

        pendingStart = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingStart) {
            pendingStart = false;
            loadIntentData();
        }
    }

    private void loadIntentData() {
        Intent intent = getIntent();
        playType = intent.getIntExtra(BUNDLE_KEY_PLAYER_TYPE, 0);
        if (playType != 2 && playType != 1) {
            showToast("type error");
            finish();
            return;
        }

        if (playType == 2) {
            // A missing index extra defaults to the first class.
            int playIndex = intent.getIntExtra(BUNDLE_KEY_PLAYER_INDEX, 0);
            ArrayList<ClassInfo> classInfos = (ArrayList<ClassInfo>) intent.getSerializableExtra(BUNDLE_KEY_PLAYER_DATA);
            Course course = (Course) intent.getSerializableExtra(BUNDLE_KEY_PLAYER_COURSE);

            // The course extra is required here. Its course id and sid seed the manager before
            // setCourse stores the full object.
            courseData = new CourseDetailManager(this, course.getCourseid(), course.getSid());
            courseData.setCourse(course);

            // Set before startPlay, because the fragment's sensor registration refuses to run
            // while its course data is null.
            playerFragment.setCourseData(courseData);

            PlayerClassSeries playerClassSeries = new PlayerClassSeries();
            playerClassSeries.setClassList(classInfos);
            playerClassSeries.setSelectedIndex(playIndex);
            playerFragment.startPlay(playerClassSeries, true, -1);
        } else if (playType == 1) {
            sid = intent.getLongExtra(BUNDLE_KEY_PLAYER_SID, 0);
            courseId = intent.getLongExtra(BUNDLE_KEY_PLAYER_COURSEID, 0);
            classId = intent.getLongExtra(BUNDLE_KEY_PLAYER_CLASSID, 0);
            videoId = intent.getLongExtra(BUNDLE_KEY_PLAYER_VIDEOID, 0);
            timer = intent.getLongExtra(BUNDLE_KEY_PLAYER_TIMER, 0);
            notes = (HashMap<Long, ArrayList<Note>>) intent.getSerializableExtra(BUNDLE_KEY_PLAYER_NOTE);

            // Registered only on this path and removed in onDestroy.
            CkppManager.getInstance().addListener(this);

            // Starts the chain: course info first, then loadVideoInfo for the catalog, then
            // showClassList.
            loadCourseInfo();
        }
    }


    @Override
    protected void onDestroy() {
        CkppManager.getInstance().removeListener(this);
        super.onDestroy();
    }


    /**
     * Filters classList in place and picks the start index. A class survives only when its
     * studytype is exactly 2. Values 1, 3 and 4 enter the 1..4 branch but are removed there, and
     * any other value is removed after it.
     */
    private void showClassList(ArrayList<ClassInfo> classList) {
        /*remove not playable class*/
        ListIterator<ClassInfo> listIt = classList.listIterator();
        int playIndex = 0;
        while (listIt.hasNext()) {
            final ClassInfo classInfo = listIt.next();
            if (classInfo.getStudytype() <= 4 && classInfo.getStudytype() > 0) {
                if (classInfo.getStudytype() != 2) {
                    listIt.remove();
                }
                if (classInfo.getCid() == classId) {
                    // Read after any removal, and a removal leaves nextIndex() at the removed
                    // slot, so the result is the last kept class before it. Example: [A type 2, B
                    // type 3 matching, C type 2] gives 0, selecting A. A matching class removed
                    // with nothing kept before it gives -1. A match outside 1..4, or no match,
                    // leaves playIndex unchanged (0 when nothing matched earlier).
                    playIndex = listIt.nextIndex() - 1;
                }
                continue;
            }
            listIt.remove();
        }

        PlayerClassSeries playerClassSeries = new PlayerClassSeries();
        playerClassSeries.setClassList(new ArrayList<ClassInfo>(classList));
        playerClassSeries.setSelectedIndex(playIndex);
        // Note vid and note position come from the intent and travel with the series to the
        // presenter.
        playerClassSeries.setNoteVid(videoId);
        playerClassSeries.setNotePosition(timer);
        // Set before startPlay, which hands the series to the presenter; getNotes serves them from
        // then on.
        playerFragment.setNotes(notes);
        playerFragment.startPlay(playerClassSeries, true, -1);
    }

    /**
     * Handles the course info response. On success it rebuilds courseData from the response,
     * rejects unbought paid or expired courses, and only then requests the catalog. On failure or
     * a parse error it shows a toast and finishes.
     */
    static class CourseInfoHandler extends WeakResponseHandler {
        public CourseInfoHandler(PlayerActivity target) {
            super(target);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable, Object target) {
            onCourseInfoFailure(statusCode, headers, responseString, throwable, (PlayerActivity) target);
        }

        @Override
        public void onSuccess(int i, Header[] headers, String s, Object target) {
            onCourseInfoSuccess(i, headers, s, (PlayerActivity) target);
        }

        public void onCourseInfoFailure(int statusCode, Header[] headers, String response, Throwable ex, PlayerActivity target) {
            // Logged before the target check, so the failure is recorded even when the activity is
            // gone.
            Logger.error(logTag, "课程详情：获取course info信息：" + ex.toString());
            if (target == null || target.isFinishing()) {
                return;
            }
            target.showErrorAndExit("获取课程信息失败");
        }

        public void onCourseInfoSuccess(int statusCode, Header[] headers, String response, PlayerActivity target) {
            if (target == null || target.isFinishing()) {
                return;
            }
            try {
                // A fresh manager is built on every success, replacing any earlier one. It is
                // handed to the fragment before the purchase and expiry checks.
                target.courseData = new CourseDetailManager(target, target.courseId, target.sid);
                target.courseData.loadCourseDetail(response);
                target.playerFragment.setCourseData(target.courseData);

                // Free courses pass regardless of purchase; a paid course must be bought.
                if (!target.courseData.isBought()
                        && target.courseData.isPaid()) {
                    target.showErrorAndExit(target.getString(R.string.tip_unbought) + target.getString(R.string.palyable_course));
                    return;
                }
                // Checked after the purchase test, so an unbought paid course exits with the
                // purchase message even when it has also expired.
                if (target.courseData.checkAndNotifyExpired()) {
                    target.showErrorAndExit(target.getString(R.string.course_expired));
                    return;
                }
            } catch (PaserException e) {
                e.printStackTrace();
                target.showErrorAndExit("获取课程信息失败");
                return;
            }
            // Reached only when parsing and both checks passed. The loading dialog shown in
            // loadCourseInfo stays up until the class list arrives.
            target.loadVideoInfo();
        }
    }

    // 加载课程信息
    private void loadCourseInfo() {
        showLoadingDialog();
        // The session id from the app cache goes first, then the course sid and id from the
        // intent.
        long s_id = IkkApp.initCache().getSessionId();
        ApiServiceHolder.ApiService.getCourseInfo(s_id, sid, courseId, new CourseInfoHandler(this));
    }


    /**
     * Handles the catalog response. It parses the response with courseData and shows the filtered
     * list, or shows a toast and finishes on failure or a parse error.
     */
    static class ClassListHandler extends WeakResponseHandler {

        public ClassListHandler(PlayerActivity target) {
            super(target);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable, Object target) {
            onClassListFailure(statusCode, headers, responseString, throwable, (PlayerActivity) target);
        }

        @Override
        public void onSuccess(int i, Header[] headers, String s, Object target) {
            onClassListSuccess(i, headers, s, (PlayerActivity) target);
        }

        public void onClassListFailure(int statusCode, Header[] headers, String response, Throwable ex, PlayerActivity target) {
            if (target == null || target.isFinishing()) {
                return;
            }
            target.showErrorAndExit("获取课程信息失败");
        }

        public void onClassListSuccess(int statusCode, Header[] headers, String response, PlayerActivity target) {
            if (target == null || target.isFinishing()) {
                return;
            }
            // Dismissed before parsing, so the dialog is gone on both the success and
            // parse-failure paths.
            target.dismissLoadingDialog();
            try {
                // Depends on courseData from the course info step; this request is made only after
                // that field is set.
                ArrayList<ClassInfo> classList = target.courseData.parseClassList(response);
                target.showClassList(classList);
            } catch (PaserException e) {
                e.printStackTrace();
                target.showErrorAndExit("获取课程信息失败");
            }
        }
    }

    // 加载课程列表数据
    private void loadVideoInfo() {
        ClassListHandler classListResponseHandler = new ClassListHandler(this);
        // The ids go as strings here, with the handler as the first argument.
        ApiServiceHolder.ApiService.getCourseCatalog(classListResponseHandler, IkkApp.initCache().getSessionId() + "", sid + "", courseId + "");
    }

    /**
     * Used by each failure and rejection path in both handlers.
     */
    private void showErrorAndExit(String content) {
        showToast(content);
        finish();
    }

    /**
     * These CourseView and NetCallback callbacks do nothing. PlayerFragment.showLoading() calls
     * showLoading on its host, so that call has no effect here. getDetailManager returns null, not
     * courseData.
     */
    @Override
    public void openQuestions() {

    }

    @Override
    public void showVoteCount(int count) {

    }

    @Override
    public void openCourseware(String url, View progressView) {

    }

    @Override
    public void showCoursewares(ArrayList<CoursewareInfo> coureList) {

    }

    @Override
    public void showClasses(List<ClassInfo> classList) {

    }

    @Override
    public boolean canEnterClass(ClassInfo classInfo) {
        return false;
    }

    @Override
    public int ansnet(byte[] bytes, int what, Map<String, Object> responses) {
        return 0;
    }

    /**
     * courseData stays private to this activity; callers going through CourseView get null.
     */
    @Override
    public CourseDetailManager getDetailManager() {
        return null;
    }

    @Override
    public void showQuizzes(ArrayList<QuizInfo> list) {

    }


    @Override
    public void refreshView() {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void openNotes() {

    }

    @Override
    public void showLoadError() {

    }

    /**
     * Throttles back presses to one per 2000 ms. The first press always passes, since
     * lastBackPressTime starts at 0, and the time is updated only when a press is forwarded.
     * Presses at 0, 1500 and 2100 ms forward the first and third. super.onBackPressed is never
     * called; the fragment decides whether to finish.
     */
    @Override
    public void onBackPressed() {
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            lastBackPressTime = System.currentTimeMillis();
            playerFragment.onBackPressed();
        }
    }

    /**
     * Epoch millis of the last forwarded back press; 0 until the first one.
     */
    long lastBackPressTime;
}

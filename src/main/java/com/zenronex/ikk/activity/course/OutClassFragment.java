/*
 * Loads a course session's after-class data from the server and shows it as four sections: a note
 * count, up to four courseware entries with file-type icons, a quiz count and a Q&A count. The
 * first time the fragment becomes visible, setUserVisibleHint reads the session and course ids
 * from the arguments and calls loadOutClassData. The network callbacks post message 1 (failure) or
 * 2 (success, with the response body) to OutClassHandler. On the main thread the handler runs
 * parseResponse, which fills the count fields and lists, then showContent, which binds them to the
 * layout; otherwise it shows the error view. Row clicks are passed to the host activity as
 * CourseView, and onActivityResult triggers a reload.
 */
package com.zenronex.ikk.activity.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrira.doyao.skeleton.Skeleton;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.BaseFragment;
import com.zenronex.ikk.api.WeakResponseHandler;
import com.zenronex.ikk.api.request.ApiService;
import com.zenronex.ikk.bean.CoursewareInfo;
import com.zenronex.ikk.bean.quiz.QuizInfo;
import com.zenronex.ikk.stat.SkeletonHelper;
import com.zenronex.ikk.utils.NetworkUtils;
import com.zenronex.ikk.utils.Logger;
import com.zenronex.ikk.view.empty.EmptyLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 课后信息的UI模板
 */
public class OutClassFragment extends BaseFragment {

    private static final String TAG = "OutClassFragment";

    /**
     * Built from the Bundle's long values and kept so that onActivityResult can repeat the same
     * request.
     */
    private String sid;
    private String courseId;

    private EmptyLayout emptyLayout;
    private View rootView;

    /**
     * Refilled by parseResponse on each successful load; showContent and onClick read them by
     * position, so slot N of the layout maps to index N-1.
     */
    private ArrayList<CoursewareInfo> coursewareList = new ArrayList<CoursewareInfo>();
    private ArrayList<QuizInfo> quizList = new ArrayList<QuizInfo>();

    /**
     * Totals reported by the server. docCount and quizCount can differ from the sizes of the lists
     * actually returned.
     */
    private int noteCount;
    private int questionCount;
    private int docCount;
    private int quizCount;

    /**
     * Created with the fragment; it is the only path by which network results reach the UI thread.
     */
    private OutClassHandler handler = new OutClassHandler(this);

    /**
     * Starts true and is set false only in onCreate, so a load can start only after onCreate has
     * run. setUserVisibleHint sets it back to true before loading, which limits it to one
     * automatic load per created instance.
     */
    boolean dataLoaded = true;

    /**
     * Hides the empty/error view, shows or hides each section from the parsed fields, then reveals
     * rootView, which onCreateView left invisible. Requires parseResponse to have succeeded first.
     */
    private void showContent() {
        emptyLayout.setVisibility(View.GONE);
        View newNoteRl = rootView.findViewById(R.id.course_note_rl);
        View docRl = rootView.findViewById(R.id.course_doc_rl);
        View testRl = rootView.findViewById(R.id.course_test_rl);
        View qaRl = rootView.findViewById(R.id.course_qa_rl);

        //课程笔记
        if (noteCount > 0) {
            // The note row is hidden when the count is 0 or missing, since getIntValue yields 0.
            newNoteRl.setVisibility(View.VISIBLE);
            ((TextView)newNoteRl.findViewById(R.id.course_note_num_tv)).setText("" + noteCount);
        } else {
            newNoteRl.setVisibility(View.GONE);
        }

        //课程资料
        int docShown = Math.min(docCount, coursewareList.size());
        // docShown takes the smaller of the server total and the entries received. For example,
        // docCount 7 with 4 entries gives 4 and takes the four-slot branch, while docCount 2 with
        // 5 entries gives 2 and fills only two slots. If either value is 0, the whole section is
        // hidden.
        if (docShown > 0) {
            docRl.setVisibility(View.VISIBLE);
            TextView moreTV = (TextView) docRl.findViewById(R.id.course_doc_more_tv);
            docRl.findViewById(R.id.course_doc_2_tv).setVisibility(View.VISIBLE);
            docRl.findViewById(R.id.course_doc_3_tv).setVisibility(View.VISIBLE);
            docRl.findViewById(R.id.course_doc_4_tv).setVisibility(View.VISIBLE);
            // Four document slots exist. For counts 1 to 3, the unused slots become INVISIBLE
            // rather than GONE, so the filled slots keep their positions. Each branch reads
            // coursewareList by index, so the slots used are capped at the list size.
            if (docShown < 4) {
                moreTV.setVisibility(View.INVISIBLE);
                if (docShown == 3) {
                    docRl.findViewById(R.id.course_doc_4_tv).setVisibility(View.INVISIBLE);

                    TextView doc1TV = (TextView) docRl.findViewById(R.id.course_doc_1_tv);
                    setFileIcon(doc1TV, coursewareList.get(0).getExtension());
                    doc1TV.setText(coursewareList.get(0).getTitle());
                    doc1TV.setOnClickListener(this);

                    TextView doc2TV = (TextView) docRl.findViewById(R.id.course_doc_2_tv);
                    setFileIcon(doc2TV, coursewareList.get(1).getExtension());
                    doc2TV.setText(coursewareList.get(1).getTitle());
                    doc2TV.setOnClickListener(this);

                    TextView doc3TV = (TextView) docRl.findViewById(R.id.course_doc_3_tv);
                    setFileIcon(doc3TV, coursewareList.get(2).getExtension());
                    doc3TV.setText(coursewareList.get(2).getTitle());
                    doc3TV.setOnClickListener(this);
                } else if (docShown == 2) {
                    docRl.findViewById(R.id.course_doc_3_tv).setVisibility(View.INVISIBLE);
                    docRl.findViewById(R.id.course_doc_4_tv).setVisibility(View.INVISIBLE);

                    TextView doc1TV = (TextView) docRl.findViewById(R.id.course_doc_1_tv);
                    setFileIcon(doc1TV, coursewareList.get(0).getExtension());
                    doc1TV.setText(coursewareList.get(0).getTitle());
                    doc1TV.setOnClickListener(this);

                    TextView doc2TV = (TextView) docRl.findViewById(R.id.course_doc_2_tv);
                    setFileIcon(doc2TV, coursewareList.get(1).getExtension());
                    doc2TV.setText(coursewareList.get(1).getTitle());
                    doc2TV.setOnClickListener(this);
                } else {
                    docRl.findViewById(R.id.course_doc_2_tv).setVisibility(View.INVISIBLE);
                    docRl.findViewById(R.id.course_doc_3_tv).setVisibility(View.INVISIBLE);
                    docRl.findViewById(R.id.course_doc_4_tv).setVisibility(View.INVISIBLE);

                    TextView doc1TV = (TextView) docRl.findViewById(R.id.course_doc_1_tv);
                    setFileIcon(doc1TV, coursewareList.get(0).getExtension());
                    doc1TV.setText(coursewareList.get(0).getTitle());
                    doc1TV.setOnClickListener(this);
                }
            } else {
                // This test uses docCount, not docShown. With 7 total and 4 received, the "more"
                // label reads 7 and opens the full list; with exactly 4, it stays invisible.
                if (docCount > 4) {
                    moreTV.setText("" + docCount);
                    moreTV.setVisibility(View.VISIBLE);
                    moreTV.setOnClickListener(this);
                } else {
                    moreTV.setVisibility(View.INVISIBLE);
                }

                TextView doc1TV = (TextView) docRl.findViewById(R.id.course_doc_1_tv);
                setFileIcon(doc1TV, coursewareList.get(0).getExtension());
                doc1TV.setText(coursewareList.get(0).getTitle());
                doc1TV.setOnClickListener(this);

                TextView doc2TV = (TextView) docRl.findViewById(R.id.course_doc_2_tv);
                setFileIcon(doc2TV, coursewareList.get(1).getExtension());
                doc2TV.setText(coursewareList.get(1).getTitle());
                doc2TV.setOnClickListener(this);

                TextView doc3TV = (TextView) docRl.findViewById(R.id.course_doc_3_tv);
                setFileIcon(doc3TV, coursewareList.get(2).getExtension());
                doc3TV.setText(coursewareList.get(2).getTitle());
                doc3TV.setOnClickListener(this);

                TextView doc4TV = (TextView) docRl.findViewById(R.id.course_doc_4_tv);
                setFileIcon(doc4TV, coursewareList.get(3).getExtension());
                doc4TV.setText(coursewareList.get(3).getTitle());
                doc4TV.setOnClickListener(this);
            }
        } else {
            docRl.setVisibility(View.GONE);
        }

        //课程测验
        if (quizCount > 0) {
            // The quiz row shows only the server count. The list itself is passed on when the test
            // item is clicked.
            testRl.setVisibility(View.VISIBLE);
            TextView testMoreTV = (TextView) testRl.findViewById(R.id.course_test_more_tv);
            testMoreTV.setText("" + quizCount);
            testMoreTV.setVisibility(View.VISIBLE);
            testRl.setOnClickListener(this);
        } else {
            testRl.setVisibility(View.GONE);
        }

        //课程答疑
        qaRl.setVisibility(View.VISIBLE);
        ((TextView)qaRl.findViewById(R.id.course_qa_num_tv)).setText("" + questionCount);
        // The Q&A row is shown even when questionCount is 0. Making rootView visible here is what
        // first reveals the whole layout after a successful load.
        rootView.setVisibility(View.VISIBLE);
    }


    /**
     * Sends the after-class request. Neither callback touches views directly; both post to the
     * main-thread handler, which resolves the fragment through its weak reference.
     */
    private void loadOutClassData(String sessionId, final String sid, final String courseId) {
        Logger.debug(TAG, sessionId + "," + sid + "," + courseId);
        ApiService.getAfterClass(new WeakResponseHandler(this) {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable, Object bindObject) {
                sendFailure(statusCode, headers, responseString, throwable, (OutClassFragment)bindObject);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString, Object bindObject) {
                sendSuccess(statusCode, headers, responseString, (OutClassFragment)bindObject);
            }

            public void sendFailure(int statusCode, Header[] headers, String responseString,
                                    Throwable throwable, OutClassFragment object) {
                // Message 1 carries nothing, because the handler reacts to any failure the same
                // way.
                Message msg = handler.obtainMessage();
                msg.what = 1;
                handler.sendMessage(msg);
            }

            public void sendSuccess(int i, Header[] headers, String s, OutClassFragment object) {
                // Message 2 carries the raw response string, which is parsed on the handler's
                // thread.
                Message msg = handler.obtainMessage();
                msg.what = 2;
                msg.obj = s;
                handler.sendMessage(msg);
            }}, sessionId, sid, courseId);
    }

    /**
     * Returns true only when the body parses, its result field equals 10000 and the nested objects
     * are present. Any exception, such as malformed JSON or a missing data, courseware_info or
     * quiz_info object, returns false. Fields are written in place, so a failure partway through
     * can leave earlier counts already overwritten.
     */
    private boolean parseResponse(String json) {
        try {
            JSONObject jObject = JSONObject.parseObject(json);
            Logger.debug(TAG, json);
            int result = jObject.getIntValue("result");
            // A missing result field reads as 0 and so counts as a failure, like any value other
            // than 10000.
            if (10000 != result) {
                return false;
            }
            JSONObject dataJObject = jObject.getJSONObject("data");
            // getIntValue returns 0 for absent keys, so missing counts hide their rows instead of
            // failing the parse.
            noteCount = dataJObject.getIntValue("note_count");
            questionCount = dataJObject.getIntValue("questions_count");

            //课程讲义部分
            JSONObject coursewareJObject = dataJObject.getJSONObject("courseware_info");
            // The count is stored separately from the list because showContent compares the two.
            docCount = coursewareJObject.getIntValue("count");
            JSONArray coursewareMsgJArray = coursewareJObject.getJSONArray("data_list");
            // Clearing before refilling keeps repeated loads from appending duplicate entries. A
            // null or empty data_list leaves the list empty.
            coursewareList.clear();
            if (null != coursewareMsgJArray && coursewareMsgJArray.size() > 0) {
                for (int i = 0; i < coursewareMsgJArray.size(); i++) {
                    JSONObject coursewareMsgJObject = coursewareMsgJArray.getJSONObject(i);
                    CoursewareInfo coursewareInfo = new CoursewareInfo();
                    coursewareInfo.setTitle(coursewareMsgJObject.getString("title"));
                    coursewareInfo.setFileUrl(coursewareMsgJObject.getString("file_url"));
                    coursewareInfo.setExtension(coursewareMsgJObject.getString("extension"));
                    coursewareInfo.setFileSize(coursewareMsgJObject.getInteger("file_size"));
                    coursewareList.add(coursewareInfo);
                }
            }

            //课程测试部分
            JSONObject quizJObject = dataJObject.getJSONObject("quiz_info");
            quizCount = quizJObject.getIntValue("count");
            JSONArray quizMsgJArray = quizJObject.getJSONArray("data_list");
            // Cleared for the same reason as coursewareList, so a reload replaces the quizzes.
            quizList.clear();
            if (null != quizMsgJArray && quizMsgJArray.size() > 0) {
                for (int i = 0; i < quizMsgJArray.size(); i++) {
                    JSONObject quizMsgJObject = quizMsgJArray.getJSONObject(i);
                    QuizInfo quizInfo = new QuizInfo();
                    quizInfo.setQID(quizMsgJObject.getLong("qid"));
                    quizInfo.setSID(quizMsgJObject.getLong("sid"));
                    quizInfo.setUID(quizMsgJObject.getLong("uid"));
                    quizInfo.setCID(quizMsgJObject.getLong("cid"));
                    quizInfo.setName(quizMsgJObject.getString("name"));
                    quizInfo.setCourseID(quizMsgJObject.getLong("course_id"));
                    quizInfo.setCreateTime(quizMsgJObject.getLong("create_time"));
                    quizInfo.setStudentNumber(quizMsgJObject.getIntValue("student_number"));
                    quizList.add(quizInfo);
                }
            }
        } catch (Exception e) {
            // Every parsing error is folded into false, so the handler shows one error state for
            // all of them.
            return false;
        }
        return true;
    }

    /**
     * Sets the icon shown above the text, chosen by exact, case-sensitive extension match. For
     * example, "pdf" gets the PDF icon, while "PDF" or an unlisted type falls through to the
     * default icon.
     */
    private void setFileIcon(TextView tv, String extension) {
        // getResources needs an attached fragment, so when detached the text keeps whatever icon
        // it had before.
        if (null == getHost()) {
            return;
        }
        if (extension.equals("doc")) {
            tv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.filetype_doc),
                    null, null);
        } else if (extension.equals("docx")) {
            tv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.filetype_docx),
                    null, null);
        } else if (extension.equals("dps")) {
            tv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.filetype_dps),
                    null, null);
        } else if (extension.equals("dpt")) {
            tv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.filetype_dpt),
                    null, null);
        } else if (extension.equals("epub")) {
            tv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.filetype_epub),
                    null, null);
        } else if (extension.equals("et")) {
            tv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.filetype_et),
                    null, null);
        } else if (extension.equals("pdf")) {
            tv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.filetype_pdf),
                    null, null);
        } else if (extension.equals("png") || extension.equals("jpg") || extension.equals("bmp") || extension.equals("gif")) {
            tv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.filetype_pic),
                    null, null);
        } else if (extension.equals("ppt") || extension.equals("pptx") || extension.equals("pot") || extension.equals("pps")) {
            tv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.filetype_ppt),
                    null, null);
        } else if (extension.equals("rar")) {
            tv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.filetype_rar),
                    null, null);
        } else if (extension.equals("rtf")) {
            tv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.filetype_rtf),
                    null, null);
        } else if (extension.equals("txt")) {
            tv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.filetype_txt),
                    null, null);
        } else if (extension.equals("video")) {
            tv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.filetype_video),
                    null, null);
        } else if (extension.equals("wps")) {
            tv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.filetype_wps),
                    null, null);
        } else if (extension.equals("wpt")) {
            tv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.filetype_wpt),
                    null, null);
        } else if (extension.equals("xls") || extension.equals("xlsx")) {
            tv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.filetype_xls),
                    null, null);
        } else if (extension.equals("zip")) {
            tv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.filetype_zip),
                    null, null);
        } else {
            // Catch-all for any extension not listed above.
            tv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.filetype_default_icon),
                    null, null);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arms the one-time load in setUserVisibleHint; see dataLoaded.
        dataLoaded = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs the load only on the first visible hint after onCreate. It expects onCreateView to
        // have already set emptyLayout.
        if (isVisibleToUser && !dataLoaded) {
            // Error type 2 is shown while the request is in flight. Message handling later
            // replaces it with content or type 3.
            emptyLayout.setErrorType(2);
            emptyLayout.setVisibility(View.VISIBLE);
            dataLoaded = true;
            Bundle data = getArguments();
            if (null != data) {
                // Bundle.getLong returns 0 for an absent key, so a missing id is sent as "0"
                // rather than skipping the request.
                sid = data.getLong("BUNDLE_KEY_SID") + "";
                courseId = data.getLong("BUNDLE_KEY_COURSEID") + "";
                loadOutClassData(IkkApp.getInstance().getSessionId() + "", sid, courseId);
            } else {
                // Without arguments no request is made and error type 3 is shown straight away.
                emptyLayout.setErrorType(3);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
        // Page start and end statistics pair with visibility changes, and are reported only when
        // the base class flag mIsCreate is set.
        if (mIsCreate) {
            if (isVisibleToUser) {
                Skeleton.getComponent().getStatistics().onPageStart(getActivity(), "详情-课后");
            }else{
                Skeleton.getComponent().getStatistics().onPageEnd(getActivity(), "详情-课后");
            }
        }
    }

    /**
     * Returns false to the base class's statistics hook. Page timing for this fragment is reported
     * from setUserVisibleHint instead.
     */
    @Override
    protected boolean statisLive() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root stays invisible until showContent succeeds. Document slots get their click
        // listeners only in showContent, once their data exists.
        rootView = inflater.inflate(R.layout.fragment_course_out_class, null);
        rootView.findViewById(R.id.course_qa_rl).setOnClickListener(this);
        rootView.findViewById(R.id.course_note_rl).setOnClickListener(this);
        rootView.findViewById(R.id.test_item_rl).setOnClickListener(this);
        rootView.setVisibility(View.INVISIBLE);
        emptyLayout = (EmptyLayout) rootView.findViewById(R.id.out_class_exception);
        // The display event is counted only when the network is available, the same rule onClick
        // uses for its events.
        if(NetworkUtils.isNetworkAvailable(getActivity())){
            SkeletonHelper.onEvent(getActivity(), "课后展现次数");
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Static, and holds the fragment weakly, so queued messages do not keep a destroyed fragment
     * alive. Messages arriving after collection are dropped.
     */
    private static class OutClassHandler extends Handler {
        private WeakReference<Fragment> fragmentRef = null;

        public OutClassHandler(Fragment fragment) {
            fragmentRef = new WeakReference<Fragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            OutClassFragment fragment = (OutClassFragment) fragmentRef.get();
            if (null == fragment) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // After a reload triggered by onActivityResult, failures leave the existing
                    // content in place rather than replacing it with the error view.
                    if (!fragment.resultReturned) {
                        fragment.emptyLayout.setErrorType(3);
                        fragment.emptyLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    // A successful response that still fails parsing, for example a result other
                    // than 10000, is treated like a network failure.
                    if (fragment.parseResponse((String) msg.obj)) {
                        fragment.showContent();
                    } else {
                        if (!fragment.resultReturned) {
                            fragment.emptyLayout.setErrorType(3);
                            fragment.emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Becomes true on the first activity result and is never reset, so every later failure keeps
     * the current content.
     */
    private boolean resultReturned = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request or result code triggers a reload with the ids saved in setUserVisibleHint,
        // refreshing counts that may have changed in the other screen.
        resultReturned = true;
        loadOutClassData(IkkApp.getInstance().getSessionId()+"", sid, courseId);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Every branch casts the host activity to CourseView, so this fragment must be hosted by
        // an activity implementing it. Statistics events are sent only when the network is
        // available.
        switch (v.getId()) {
            case R.id.course_qa_rl:
                ((CourseView) getActivity()).openQuestions();
                if(NetworkUtils.isNetworkAvailable(getActivity())){
                    SkeletonHelper.onEvent(getActivity(), "课程答疑");
                }
                break;
            case R.id.course_note_rl:
                ((CourseView) getActivity()).openNotes();
                if(NetworkUtils.isNetworkAvailable(getActivity())){
                    SkeletonHelper.onEvent(getActivity(), "笔记");
                }
                break;
            case R.id.test_item_rl:
                ((CourseView) getActivity()).showQuizzes(quizList);
                break;
            // Each document slot opens the entry at its own index. A slot is clickable only after
            // showContent has filled it, so the index exists in coursewareList.
            case R.id.course_doc_1_tv: {
                View docLoadingView = rootView.findViewById(R.id.doc_loading_view);
                ((CourseView) getActivity()).openCourseware(coursewareList.get(0).getFileUrl(), docLoadingView);
                if(NetworkUtils.isNetworkAvailable(getActivity())){
                    SkeletonHelper.onEvent(getActivity(), "课程资料");
                }
            }
            break;
            case R.id.course_doc_2_tv: {
                View docLoadingView = rootView.findViewById(R.id.doc_loading_view);
                ((CourseView) getActivity()).openCourseware(coursewareList.get(1).getFileUrl(), docLoadingView);
                if(NetworkUtils.isNetworkAvailable(getActivity())){
                    SkeletonHelper.onEvent(getActivity(), "课程资料");
                }
            }
            break;
            case R.id.course_doc_3_tv: {
                View docLoadingView = rootView.findViewById(R.id.doc_loading_view);
                ((CourseView) getActivity()).openCourseware(coursewareList.get(2).getFileUrl(), docLoadingView);
                if(NetworkUtils.isNetworkAvailable(getActivity())){
                    SkeletonHelper.onEvent(getActivity(), "课程资料");
                }
            }
            break;
            case R.id.course_doc_4_tv: {
                View docLoadingView = rootView.findViewById(R.id.doc_loading_view);
                ((CourseView) getActivity()).openCourseware(coursewareList.get(3).getFileUrl(), docLoadingView);
                if(NetworkUtils.isNetworkAvailable(getActivity())){
                    SkeletonHelper.onEvent(getActivity(), "课程资料");
                }
            }
            break;
            // Opens the full received list. This label is clickable only when docCount exceeds 4.
            case R.id.course_doc_more_tv:
                ((CourseView) getActivity()).showCoursewares(coursewareList);
                if(NetworkUtils.isNetworkAvailable(getActivity())){
                    SkeletonHelper.onEvent(getActivity(), "课程资料");
                }
                break;
        }
    }
}

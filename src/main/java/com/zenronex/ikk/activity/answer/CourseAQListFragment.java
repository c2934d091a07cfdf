/*
 * Shows a paged list of questions for one course section and lets a logged-in, enrolled user ask a
 * new one. onCreateView reads the user, course, section and enrolment flag from the arguments.
 * onLoadStart requests each page, and requestData turns the DataList array into Course2 items for
 * QuestionAdapter. A question can be asked from the header button, which opens CourseAQAsk, or
 * from the footer tip, which opens a bottom dialog whose submit button posts through
 * submitQuestion. Tapping a row opens CourseAQInfoFragment. A return from either screen with its
 * matching request and result codes refreshes the list, and after a login the enrolment is checked
 * again before continuing.
 */
package com.zenronex.ikk.activity.answer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.DetailContainerActivity;
import com.zenronex.ikk.activity.SimpleBackActivity;
import com.zenronex.ikk.activity.abase.BaseDetailRecycleViewFragment;
import com.zenronex.ikk.activity.abase.BaseEntity;
import com.zenronex.ikk.activity.abase.BaseRecyclerAdapter;
import com.zenronex.ikk.activity.abase.ListEntity;
import com.zenronex.ikk.api.WeakResponseHandler;
import com.zenronex.ikk.api.request.ServiceApi;
import com.zenronex.ikk.bean.playback.Course2;
import com.zenronex.ikk.stat.SkeletonHelper;
import com.zenronex.ikk.parser.QuestionParser;
import com.zenronex.ikk.utils.ImageLoaderHelper;
import com.zenronex.ikk.utils.Logger;
import com.zenretec.capsule.base.XkLoginHelper;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * 课程答疑页面
 */
public class CourseAQListFragment extends BaseDetailRecycleViewFragment<Course2> {
    /**
     * Bottom ask dialog built by showAskDialog; dismissAskDialog sets it back to null after
     * dismissing, so each open builds a new one.
     */
    private Dialog questionDialog;
    /**
     * Read from the arguments and replaced by the session id after a login from this screen;
     * bindItemView compares it with each item's getCourseId to label the user's own questions.
     */
    private long userId;
    private long courseId;
    private long sectionId;
    /**
     * Input inside the current ask dialog; it is assigned only in showAskDialog, so onClick's
     * submit branch relies on that dialog having been shown.
     */
    private EditText questionInput;
    /**
     * Enrolment gate for asking and for the answer button on rows; it starts from the argument and
     * is only ever switched to true, when AppConfig.chatIdentities contains courseId after a
     * login.
     */
    private boolean isBought;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned before the superclass call, so bottomView is already set while the base class
        // builds its view.
        bottomView = inflater.inflate(R.layout.course_vote_bottom, null);
        View view =  super.onCreateView(inflater, container, savedInstanceState);
        Bundle bundle = getArguments();
        // Missing keys read as 0, and a missing BUNDLE_KEY_ISBOUGHT reads as false.
        userId = bundle.getLong("BUNDLE_KEY_UID", 0);
        courseId = bundle.getLong("BUNDLE_KEY_COURSEID", 0);
        sectionId = bundle.getLong("BUNDLE_KEY_SID", 0);
        isBought = bundle.getBoolean("BUNDLE_KEY_ISBOUGHT");
        TextView questionText = (TextView) bottomView.findViewById(R.id.course_vote_tip_tv);
        questionText.setText(R.string.action_qa);
        // The footer tip is handled by this fragment's onClick, in the course_vote_tip_tv branch.
        questionText.setOnClickListener(this);
        setTitle(getString(R.string.course_qa));
        setFooterHideable(true);
        return view;
    }


    @Override
    protected void onRightRightBtnClick() {
        IkkApp ikkApp = IkkApp.getInstance();
        if (!ikkApp.isLoggedIn()) {
            XkLoginHelper.loginWithCallback(new XkLoginHelper.LoginCallback() {
                @Override
                public void onLoginSuccess() {
                    final FragmentActivity thatView = getActivity();
                    // The login result can arrive after the fragment is detached or while the
                    // activity is closing, so nothing runs unless a live activity is present.
                    if (thatView != null && !thatView.isFinishing()) {
                        thatView.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (AppConfig.chatIdentities.containsKey(courseId)) {
                                    isBought = true;
                                }
                                userId = IkkApp.getInstance().getSessionId();
                                // Calls itself again so that the same login and enrolment checks
                                // decide the next step with the updated state.
                                onRightRightBtnClick();
                            }
                        });
                    }
                }

                @Override
                public void onLoginFailure() {
                    // nothing...
                }
            });
        } else {
            if (!isBought) {
                showToast("请报名课程后操作!");
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putLong("BUNDLE_KEY_SID", sectionId);
            bundle.putLong("BUNDLE_KEY_UID", userId);
            bundle.putLong("BUNDLE_KEY_COURSEID", courseId);
            DetailContainerActivity.startPageForResult(getActivity(), bundle, null, CourseAQAsk.class, 257);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 257 is the request code used for CourseAQAsk and 258 the one used for
        // CourseAQInfoFragment; each refreshes only on its own result code, RESULT_OK and 4098
        // respectively.
        if (requestCode == 257 &&
                resultCode == Activity.RESULT_OK) {
            refresh();
        }
        if(requestCode == 258 && resultCode == 4098){
            refresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onLoadStart() {
        ServiceApi.requestQuestionList(createHttpHandler(), sectionId, courseId, pageSize, pageIndex);
    }

    @Override
    protected ListEntity requestData(String response) throws Exception {
        // A body that is not valid JSON makes parseObject throw, and the exception propagates out
        // through this method's throws clause.
        List<Course2> questionBeens = QuestionParser.parseList(JSONObject.parseObject(response)
                .getJSONArray("DataList"));
        BaseEntity entity = new BaseEntity();
        entity.setList(questionBeens);
        return entity;
    }

    @Override
    protected BaseRecyclerAdapter<Course2> createAdapter() {
        return new QuestionAdapter(getActivity());
    }

    @Override
    protected int getPageSize() {
        return 25;
    }


    @Override
    protected int getRightRightBtnText() {
        return R.string.question;
    }

    /**
     * 打开问题详情页面
     */
    private void openAnswerInfo(boolean isShowInput, long currentSection, long questionTime, int isBought) {
        // currentSection is stored under BUNDLE_KEY_QUESTION_ID and questionTime under
        // BUNDLE_KEY_SID; the enrolment flag travels as an int, 1 or 0. Request code 258 ties the
        // result back to onActivityResult.
        Bundle bundle = new Bundle();
        bundle.putLong("BUNDLE_KEY_COURSEID", courseId);
        bundle.putLong("BUNDLE_KEY_UID", userId);
        bundle.putLong("BUNDLE_KEY_QUESTION_ID", currentSection);
        bundle.putLong("BUNDLE_KEY_SID", questionTime);
        bundle.putBoolean("BUNDLE_KEY_ISSHOW_INPUT", isShowInput);
        bundle.putInt("BUNDLE_KEY_ISBOUGHT", isBought);
        SimpleBackActivity.startForResult(getActivity(), bundle, null, CourseAQInfoFragment.class, 258);
    }


    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    public void onClick(View view) {
        // Handles both the dialog's submit button and the footer tip; super.onClick runs first, so
        // the base class still sees every click.
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.ask_question_tv) {
            // Checks run in order on the trimmed text: at least 3 characters, then at most 255.
            // For example "  ab  " trims to "ab" (length 2) and is rejected by the first check,
            // and a 256-character question is rejected by the second.
            String question = questionInput.getText().toString().trim();
            if (TextUtils.isEmpty(question) || question.trim().length() < 3) {
                Toast.makeText(getActivity(), "至少输入3个字哦!", Toast.LENGTH_SHORT).show();
                return;
            }
            question = question.trim();
            if (question.length() > 255) {
                Toast.makeText(getActivity(), "字数太多发不动，最多255个哟!", Toast.LENGTH_SHORT).show();
                return;
            }
            submitQuestion(question);
        } else if (id == R.id.course_vote_tip_tv) {
            // Mirrors onRightRightBtnClick, but it shows the inline dialog instead of opening
            // CourseAQAsk, and after a login it repeats the enrolment check itself instead of
            // calling itself again.
            IkkApp ikkApp = IkkApp.getInstance();
            if (!ikkApp.isLoggedIn()) {
                XkLoginHelper.loginWithCallback(new XkLoginHelper.LoginCallback() {
                    @Override
                    public void onLoginSuccess() {
                        final FragmentActivity thatView = getActivity();
                        if (thatView != null && !thatView.isFinishing()) {
                            thatView.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (AppConfig.chatIdentities.containsKey(courseId)) {
                                        isBought = true;
                                    }
                                    userId = IkkApp.getInstance().getSessionId();
                                    if (!isBought) {
                                        showToast("请报名课程后操作!");
                                        return;
                                    }
                                    // Uses the activity captured before posting; showAskDialog
                                    // checks again whether it is finishing, because the Runnable
                                    // runs later.
                                    showAskDialog(thatView);
                                }
                            });
                        }
                    }

                    @Override
                    public void onLoginFailure() {
                        // nothing...
                    }
                });
            } else {
                if (!isBought) {
                    showToast("请报名课程后操作!");
                    return;
                }
                showAskDialog(getActivity());
            }
        }
    }

    /**
     * 提问对话框
     */
    private void showAskDialog(Activity activity) {
        // Returns without building a dialog when there is no live activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Each call creates a new dialog and replaces questionDialog with it.
        questionDialog = new Dialog(activity,
                R.style.MyLogOutDialog);
        LayoutInflater factory = LayoutInflater.from(activity);
        View textEntryView = factory.inflate(R.layout.activity_ask_a_question,
                null);

        questionDialog.setContentView(textEntryView);
        questionDialog.setCancelable(true);
        Window window = questionDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        questionDialog.show();
        // 以下这两句是为了保证按钮可以水平满屏
        WindowManager.LayoutParams lp = window.getAttributes();
        Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用

        // 设置宽度为屏幕的宽度
        lp.width = d.getWidth();
        // The width is written back through setAttributes after show(), so the dialog spans the
        // full display width.
        window.setAttributes(lp);

        // The submit button shares this fragment's onClick, matched by the ask_question_tv id.
        textEntryView.findViewById(R.id.ask_question_tv).
                setOnClickListener(this);// 确定
        // Reassigned for every new dialog, so the validation in onClick reads the input of the
        // dialog built most recently.
        questionInput = (EditText) textEntryView
                .findViewById(R.id.et_ask_a_question);
        questionInput.setHint(R.string.enter_question);
        // The keyboard is requested 300 ms later through showKeyboardDelayed.
        showKeyboardDelayed(activity, questionInput);
    }

    /**
     * 隐藏对话框
     */
    private void dismissAskDialog() {
        // Does nothing when there is no dialog or it is already hidden.
        if (questionDialog != null && questionDialog.isShowing()) {
            questionDialog.dismiss();
            questionDialog = null;
        }
    }

    /**
     * 延迟显示键盘
     *
     * @param context   上下文
     * @param mEditText 输入框
     */
    private void showKeyboardDelayed(Activity context, final EditText mEditText) {
        if (context == null) {
            return;
        }
        Window window = context.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        int softInputMode = params.softInputMode;
        // The whole softInputMode value is compared, so a mode that combines
        // SOFT_INPUT_STATE_VISIBLE with adjust flags is not equal to it and still takes the
        // delayed path.
        if (softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
            // Each call starts its own Timer thread, which fires once after 300 ms and then ends.
            // Any exception while showing the keyboard is swallowed.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        InputMethodManager inputManager = (InputMethodManager) mEditText
                                .getContext().getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(mEditText, 0);
                    } catch (Exception e) {
                    } finally {
                        timer.cancel();
                    }
                }

            }, 300);
        }
    }

    /**
     * 提交问题
     *
     * @param question 问题
     */
    private void submitQuestion(String question) {
        // The wait dialog opened here is hidden in both the failure and the success branch.
        showWaitDialog();
        // The handler is built with this fragment, and each callback casts extra back to
        // CourseAQListFragment before delegating; the handle methods themselves act on the
        // enclosing fragment.
        ServiceApi.submitQuestion(new WeakResponseHandler(this) {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable, Object extra) {
                handleFailure(statusCode, headers, responseString, throwable, (CourseAQListFragment) extra);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString, Object extra) {
                handleSuccess(statusCode, headers, responseString, (CourseAQListFragment) extra);
            }

            public void handleFailure(int statusCode, Header[] headers, String responseString, Throwable throwable, CourseAQListFragment extra) {
                showToast("提交失败");
                hideWaitDialog();
                Logger.error(TAG, "课程答疑提交失败：" + responseString + " error:" + throwable.toString());
            }

            public void handleSuccess(int statusCode, Header[] headers, String responseString, CourseAQListFragment extra) {
                hideWaitDialog();
                dismissAskDialog();
                // A response code of 0 means success and triggers tracking, a toast and a refresh;
                // any other code shows the server's data field as the message. The dialog is
                // already dismissed in both cases, so a rejected question has to be typed again.
                JSONObject object = JSONObject.parseObject(responseString);
                if (object.getIntValue("code") == 0) {
                    SkeletonHelper.trackEvent(getActivity(), "课程答疑-提问");
                    showToast("提交成功");
                    refresh();
                } else {
                    showToast(object.getString("data"));
                    Logger.error(TAG, "课程答疑提交失败：" + responseString);
                }
            }
        }, true, sectionId, courseId, 0L, userId, question);
    }

    /**
     * Row click listener. With isShowInput true it serves the answer button, which requires
     * enrolment; with false it serves the whole row, which opens the details for anyone.
     */
    class QuestionClickListener implements View.OnClickListener {
        private boolean isShowInput = false;
        private Course2 questionBean;

        public QuestionClickListener(boolean isShowInput, Course2 questionBean) {
            this.isShowInput = isShowInput;
            this.questionBean = questionBean;
        }

        @Override
        public void onClick(View v) {
            if (isShowInput && !isBought) {
                showToast("请报名课程后操作!");
                return;
            }
            // Sends the item's getEndTime as the question id and getDuration as the section id,
            // and turns isBought into 1 or 0.
            openAnswerInfo(isShowInput, questionBean.getEndTime(), questionBean.getDuration(), isBought ? 1 : 0);
        }
    }


    /**
     * <pre>
     * 答疑列表适配器
     * </pre>
     */
    class QuestionAdapter extends BaseRecyclerAdapter<Course2> {

        public QuestionAdapter(Context context) {
            super(context);
        }

        @Override
        protected View createItemView(ViewGroup parent, int viewType) {
            return getInflater(getActivity()).inflate(R.layout.item_course_aq_info, parent, false);
        }

        @Override
        protected BaseViewHolder createItemViewHolder(View itemView, int viewType) {
            return new QuestionViewHolder(viewType, itemView);
        }

        @Override
        protected void bindItemView(BaseViewHolder holder, int position) {
            QuestionViewHolder realHolder = (QuestionViewHolder) holder;
            Course2 bean = getItem(position);
            ImageLoaderHelper.getInstance().loadUserIconCircle(bean.getAuthor(), realHolder.questionerIcon);
            // An item whose getCourseId equals userId is labelled "我"; any other item shows
            // getDescription as the name.
            realHolder.questionerName.setText(userId == bean.getCourseId() ? "我" : bean.getDescription());
            // The count from getLevel is concatenated with "" to make a String, so setText does
            // not treat the number as a resource id.
            realHolder.answerCount.setText(bean.getLevel() + "");
            realHolder.questionContent.setText(bean.getTitle());
            // Each bind sets two new listeners: the container opens the details without input, and
            // addAnswerText opens them with the input shown.
            realHolder.container.setOnClickListener(new QuestionClickListener(false, bean));
            realHolder.addAnswerText.setOnClickListener(new QuestionClickListener(true, bean));
        }
    }


    /**
     * <pre>
     * 答疑列表项页面布局holder
     * </pre>
     */
    class QuestionViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        private ImageView questionerIcon;
        private TextView questionerName;
        private TextView answerCount;
        private TextView questionContent;
        private View container;
        private TextView addAnswerText;

        public QuestionViewHolder(int itemViewType, View itemView) {
            // Looks up all six views once per holder, so bindItemView only fills in data.
            super(itemViewType, itemView);
            questionerIcon = (ImageView) itemView.findViewById(R.id.iv_course_questioner_icon);
            questionerName = (TextView) itemView.findViewById(R.id.tv_course_questioner_name);
            answerCount = (TextView) itemView.findViewById(R.id.tv_course_answer_count);
            questionContent = (TextView) itemView.findViewById(R.id.tv_course_question_content);
            container = itemView.findViewById(R.id.rl_container);
            addAnswerText = (TextView) itemView.findViewById(R.id.course_que_add_answer_tv);
        }
    }

}

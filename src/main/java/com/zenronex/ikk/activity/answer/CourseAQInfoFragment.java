/*
 * Shows one course question with its answers as a recycler list and lets the user answer it or
 * like an answer. requestData fetches the question, and parseResponse turns it into rows whose
 * first entry is an empty placeholder drawn as the question header, followed by the user's own
 * answer if any and then the rest. The bottom answer bar is shown only while the user has no
 * answer; tapping it opens a bottom dialog whose send view posts through submitAnswer. Likes go
 * through likeAnswer and LikeCallback, and an accepted answer or like refreshes the list.
 */
package com.zenronex.ikk.activity.answer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.BaseEntity;
import com.zenronex.ikk.activity.abase.BaseRecycleViewFragment;
import com.zenronex.ikk.activity.abase.BaseRecyclerAdapter;
import com.zenronex.ikk.activity.abase.ListEntity;
import com.zenronex.ikk.api.WeakResponseHandler;
import com.zenronex.ikk.api.request.ServiceApi;
import com.zenronex.ikk.bean.playback.Course2;
import com.zenronex.ikk.bean.playback.Lecture;
import com.zenronex.ikk.stat.SkeletonHelper;
import com.zenronex.ikk.parser.QuestionParser;
import com.zenronex.ikk.utils.DateUtil;
import com.zenronex.ikk.utils.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class CourseAQInfoFragment extends BaseRecycleViewFragment<Lecture> {

    private long sessionId;   //场次Id
    private long courseId;
    private long questionId;  //问题ID
    /**
     * Taken from getSessionId of the app cache rather than from arguments; it is compared with
     * each answer's getId to find the user's own answer.
     */
    private long userId;
    /**
     * Set by parseResponse and read by the adapter to fill the header row, so it is set whenever
     * rows exist.
     */
    private Course2 answerInfo;
    /**
     * Only the value 1 allows answering; anything else shows a sign-up toast.
     */
    private int boughtState;

    private EditText dialogInput; //提问页面中的Edit
    /**
     * Non-null only while a dialog opened by showAnswerDialog is kept; dismissAnswerDialog clears
     * it.
     */
    private Dialog answerDialog;
    private InputMethodManager inputManager;

    private View likeView; // 维持动画View

    /**
     * Answer bar returned to the parent through getBottomView; its tip view's clicks go to
     * onClick.
     */
    private View bottomView;
    /**
     * Set in parseResponse when an own answer is found; decides the bottom bar in onLoadComplete.
     */
    private boolean hasOwnAnswer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built before the parent creates its view, so bottomView is already non-null from this
        // point.
        initBottomView();
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        Bundle bundle = getArguments();
        sessionId = bundle.getLong("BUNDLE_KEY_SID");
        userId = IkkApp.initCache().getSessionId();
        courseId = bundle.getLong("BUNDLE_KEY_COURSEID");
        questionId = bundle.getLong("BUNDLE_KEY_QUESTION_ID");
        boughtState = bundle.getInt("BUNDLE_KEY_ISBOUGHT");
        // Kept for hideKeyboard, which closes the keyboard opened for the dialog input.
        inputManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        setActionBarTitle(R.string.answer_info);
        return contentView;
    }

    private void initBottomView() {
        bottomView = View.inflate(getActivity(), R.layout.course_vote_bottom, null);
        TextView answerTip = (TextView) bottomView.findViewById(R.id.course_vote_tip_tv);
        answerTip.setOnClickListener(this);
        answerTip.setText(R.string.action_answer);
    }

    @Override
    public View getBottomView() {
        return bottomView;
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    protected void requestData() {
        ServiceApi.requestQuestionInfo(getResponseHandler(), sessionId, questionId);
    }

    @Override
    protected ListEntity parseResponse(String jsonStr) throws Exception {
        JSONObject json = JSONObject.parseObject(jsonStr);
        answerInfo = QuestionParser.parse(json);
        List<Lecture> data = answerInfo.getLectures();
        // A missing list becomes empty so the placeholder can still be inserted below.
        if (data == null) {
            data = new ArrayList<Lecture>();
        }
        if (data != null && data.size() > 0) {
            Lecture firstItem = null;
            Iterator<Lecture> iterator = data.iterator();
            while (iterator.hasNext()) {
                Lecture c = iterator.next();
                // Moves the first answer whose getId matches userId to the front. Example: answers
                // [A id 5, B id 9] with userId 9 become [B, A], then the placeholder makes [empty,
                // B, A].
                if (c.getId() == userId) {
                    iterator.remove();
                    firstItem = c;
                    hasOwnAnswer = true;
                    break;
                }
            }
            if (firstItem != null) {
                data.add(0, firstItem);
            }
        }
        // The empty Lecture at index 0 is never read for content; bindItemView fills position 0
        // from answerInfo instead.
        data.add(0, new Lecture());  //第一项用于显示问题内容
        BaseEntity entity = new BaseEntity();
        entity.setList(data);
        return entity;
    }

    @Override
    protected void onLoadComplete() {
        super.onLoadComplete();
        // 我回答过了，就隐藏掉回答按钮
        if (!hasOwnAnswer) {
            bottomView.setVisibility(View.VISIBLE);
        } else {
            bottomView.setVisibility(View.GONE);
        }
    }

    @Override
    protected BaseRecyclerAdapter<Lecture> createAdapter() {
        return new InfoAdapter(getActivity());
    }

    @Override
    protected void onItemClick(View v, int position) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.course_vote_tip_tv) {
            // Answering requires boughtState equal to 1; the dialog is not opened otherwise.
            if (boughtState != 1) {
                Toast.makeText(getActivity(), "请报名课程后操作!", Toast.LENGTH_LONG).show();
                return;
            }
            showAnswerDialog(getActivity());

        } else if (id == R.id.ask_question_tv) { //提问框中
            // Reached from the dialog's send view, which exists only once showAnswerDialog has run
            // and set dialogInput.
            String content = dialogInput.getText().toString();
            // Same limits as on the ask screen: at least 3 and at most 255 characters after
            // trimming.
            if (TextUtils.isEmpty(content) || content.trim().length() < 3) {
                Toast.makeText(getActivity(), "至少输入3个字哦!", Toast.LENGTH_SHORT).show();
                return;
            }
            String questionText = content.trim();
            if (questionText.length() > 255) {
                Toast.makeText(getActivity(), "字数太多发不动，最多255个哟!", Toast.LENGTH_SHORT).show();
                return;
            }
            submitAnswer(questionText);
        }
    }

    private void showAnswerDialog(Activity context) {
        if (context != null && !context.isFinishing()) {
            // Reuses the ask-question layout in a dialog anchored to the bottom; its width is set
            // to the full display width after show, and its send view is routed back to this
            // fragment's onClick.
            answerDialog = new Dialog(context, R.style.MyLogOutDialog);
            View view = LayoutInflater.from(context).inflate(R.layout.activity_ask_a_question, null);
            answerDialog.setContentView(view);
            answerDialog.setCancelable(true);
            Window window = answerDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            answerDialog.show();
            Display display = context.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = display.getWidth();
            window.setAttributes(lp);
            view.findViewById(R.id.ask_question_tv).setOnClickListener(this);
            dialogInput = (EditText) view.findViewById(R.id.et_ask_a_question);
            showKeyboard(context, dialogInput);
        }
    }

    private void showKeyboard(Activity context, final EditText input) {
        if (context == null) {
            return;
        }
        // As on the ask screen, the keyboard is requested 300 ms later on the timer's thread
        // unless the window mode equals SOFT_INPUT_STATE_VISIBLE; the finally block cancels the
        // timer even if the request throws.
        int nowMode = context.getWindow().getAttributes().softInputMode;
        if (nowMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
            return;
        }
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    InputMethodManager inputManager =
                            (InputMethodManager) input.getContext().
                                    getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(input, 0);
                } catch (Exception ignored) {
                    // 忽略
                } finally {
                    timer.cancel();
                }
            }
        }, 300);
    }

    private void hideKeyboard() {
        // Expects dialogInput to be set, so it is only called while or after the dialog has been
        // shown.
        inputManager.hideSoftInputFromWindow(dialogInput.getWindowToken(), 0);
        dialogInput.clearFocus();
    }

    private void dismissAnswerDialog() {
        if (answerDialog != null && answerDialog.isShowing()) {
            answerDialog.dismiss();
            // Clearing the field lets onBackPressed fall back to the parent once the dialog is
            // gone.
            answerDialog = null;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back first closes an open answer dialog and its keyboard and consumes the event; only
        // without a dialog does the parent handle it.
        if (answerDialog != null && answerDialog.isShowing()) {
            hideKeyboard();
            dismissAnswerDialog();
            return true;
        }
        return super.onBackPressed();
    }

    private void submitAnswer(String text) {
        showWaitDialog();
        // Posts to the same endpoint as the ask screen but with false and questionId in place of
        // true and 0.
        ServiceApi.submitQuestion(new WeakResponseHandler(this) {
            @Override
            public void onFailure(int statusCode, Header[] headers, String content, Throwable error, Object weakThis) {
                handleSubmitFailure(statusCode, headers, content, error, (CourseAQInfoFragment) weakThis);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content, Object weakThis) {
                handleSubmitSuccess(statusCode, headers, content, (CourseAQInfoFragment) weakThis);
            }

            public void handleSubmitFailure(int statusCode, Header[] headers, String content, Throwable error, CourseAQInfoFragment caiF) {
                // A failed submit keeps the dialog open so the text can be sent again.
                hideWaitDialog();
                showToast("提交失败");
            }

            public void handleSubmitSuccess(int statusCode, Header[] headers, String content, CourseAQInfoFragment caiF) {
                hideWaitDialog();
                // The keyboard and dialog close on any successful response, before the server code
                // is checked.
                hideKeyboard();
                dismissAnswerDialog();
                if (!TextUtils.isEmpty(content)) {
                    JSONObject json = JSON.parseObject(content);
                    if (json.getIntValue("code") == 0) {
                        SkeletonHelper.onEvent(getActivity(), "课程答疑-回答");
                        showToast("提交成功");
                        // On code 0 the list is refreshed; other codes show the server's data
                        // text.
                        refresh();
                    } else {
                        showToast(json.getString("data"));
                    }
                }
                // Result code 4098 is set on every successful response, including empty bodies and
                // non-zero codes.
                getActivity().setResult(4098);
            }
        }, false, sessionId, courseId, questionId, userId, text);

    }

    // 点赞
    private void likeAnswer(String answerId) {
        // The wait dialog is closed by LikeCallback in both branches.
        showWaitDialog();
        ServiceApi.requestThankAnswer(new LikeCallback(this),
                sessionId, questionId, userId, answerId);
    }

    /**
     * One holder covers both row kinds: questionLayout for the header at position 0 and
     * contentLayout for answers, with the shared views toggled in bindItemView.
     */
    class AnswerViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        public ImageView avatarView;
        private View platformContainer;
        private TextView platformView;
        private TextView favourCountView;

        private ImageView favourFlagView;
        private View teacherView;
        private TextView nameView;
        private TextView timeView;
        private TextView answerCountView;
        private TextView contentView;
        private View bottomContainer;

        private View questionLayout;
        private View contentLayout;

        public AnswerViewHolder(int type, View item) {
            super(type, item);
            avatarView = (ImageView) item.findViewById(R.id.iv_course_questioner_icon);
            platformContainer = item.findViewById(R.id.ll_platform_container);
            platformView = (TextView) item.findViewById(R.id.tv_que_platform);
            favourCountView = (TextView) item.findViewById(R.id.tv_favour_count);
            favourFlagView = (ImageView) item.findViewById(R.id.tv_favour_flag);
            teacherView = item.findViewById(R.id.tv_course_que_isteacher);
            nameView = (TextView) item.findViewById(R.id.tv_course_questioner_name);
            timeView = (TextView) item.findViewById(R.id.tv_que_create_time);
            answerCountView = (TextView) item.findViewById(R.id.tv_course_answer_count);
            contentView = (TextView) item.findViewById(R.id.tv_course_question_content);
            bottomContainer = item.findViewById(R.id.ll_bottom_container);

            questionLayout = item.findViewById(R.id.aq_question_layout);
            contentLayout = item.findViewById(R.id.aq_content_layout);
        }
    }

    //答案适配器
    class InfoAdapter extends BaseRecyclerAdapter<Lecture> {

        public InfoAdapter(Context activity) {
            super(activity);
        }

        @Override
        protected View createItemView(ViewGroup parent, int type) {
            return getInflater(getActivity()).inflate(
                    R.layout.item_aq_info, parent, false);
        }

        @Override
        protected BaseViewHolder createItemViewHolder(View root, int type) {
            return new AnswerViewHolder(type, root);
        }

        @Override
        protected void bindItemView(BaseViewHolder holder, int position) {
            AnswerViewHolder vh = (AnswerViewHolder) holder;

            // Position 0 is the placeholder row and draws answerInfo instead of its own item.
            if (position == 0) { // 显示问题内容
                vh.questionLayout.setVisibility(View.VISIBLE);
                vh.contentLayout.setVisibility(View.GONE);

                // More than one row means at least one answer follows the placeholder.
                if (getItemCount() > 1) { //有回答时才显示
                    vh.bottomContainer.setVisibility(View.VISIBLE);
                } else {
                    vh.bottomContainer.setVisibility(View.GONE);
                }

                TextView contentView = (TextView) vh.questionLayout.findViewById(R.id.myquestion_content);
                contentView.setText(answerInfo.getTitle());

                TextView timeView = (TextView) vh.questionLayout.findViewById(R.id.myquestion_answer_time);
                // The stored time is scaled by 1000L in long arithmetic before formatting, e.g.
                // 1000 becomes 1000000.
                timeView.setText(DateUtil.formatTimeAgo(getActivity(), answerInfo.getExpireTime() * 1000L));

                TextView nameView = (TextView) vh.questionLayout.findViewById(R.id.myquestion_name_tv);
                nameView.setText(answerInfo.getCoverUrl());

                TextView answerCount = (TextView) vh.questionLayout.findViewById(R.id.myquestion_answer_count);
                answerCount.setText("" + answerInfo.getLevel());
            } else {
                // Answer rows hide the header block, the platform source and the reply count, and
                // always show the avatar.
                vh.questionLayout.setVisibility(View.GONE);
                vh.contentLayout.setVisibility(View.VISIBLE);
                vh.bottomContainer.setVisibility(View.GONE);
                vh.platformContainer.setVisibility(View.GONE); //不显示来源
                vh.answerCountView.setVisibility(View.GONE); //不显示回复数
                vh.avatarView.setVisibility(View.VISIBLE); //显示头像
                Lecture item = getItem(position);
                //老师
                if (item.isEnabled()) {
                    vh.teacherView.setVisibility(View.VISIBLE);
                } else {
                    vh.teacherView.setVisibility(View.GONE);
                }
                //点赞
                vh.favourCountView.setVisibility(View.VISIBLE);
                vh.favourFlagView.setVisibility(View.VISIBLE);
                // A fresh listener is set on every bind, replacing the one from the row's previous
                // item, so a recycled view likes the answer it now shows.
                vh.favourFlagView.setOnTouchListener(new FavourTouchListener(vh.favourFlagView, item.getId()));
                vh.favourCountView.setText(item.getPageSize() + ""); //点赞数目

                ImageLoaderHelper.getInstance().loadUserIcon(item.getThumbnail(), vh.avatarView);
                // The row of the user's own answer shows 我 instead of the getUrl text.
                if (userId == item.getId()) {
                    vh.nameView.setText("我"); //如果是自己则是我
                } else {
                    vh.nameView.setText(item.getUrl());
                }
                // Same scaling by 1000L as the header time.
                vh.timeView.setText(DateUtil.formatTimeAgo(getActivity(), item.getLengthMillis() * 1000L));
                vh.contentView.setText(item.getName());

            }
        }

    }

    //为点赞按钮添加Listener
    class FavourTouchListener implements View.OnTouchListener {

        /**
         * Id of the answer row this listener was bound for, sent as text in likeAnswer.
         */
        private long answerId;

        public FavourTouchListener(View v, long id) {
            answerId = id;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returns true for every event so the view consumes the whole gesture; a like is sent
            // only on ACTION_UP, and the touched view is kept in likeView for the success
            // animation.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                likeView = v;
                likeAnswer(answerId + "");
            }
            return true;
        }
    }

    // 点赞的网络访问回调
    class LikeCallback extends WeakResponseHandler {

        /**
         * Passes the fragment to the handler base, which hands it back as weakThis.
         */
        public LikeCallback(CourseAQInfoFragment weakRef) {
            super(weakRef);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String content, Throwable error, Object weakThis) {
            handleLikeFailure(statusCode, headers, content, error, (CourseAQInfoFragment) weakThis);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String content, Object weakThis) {
            handleLikeSuccess(statusCode, headers, content, (CourseAQInfoFragment) weakThis);
        }

        public void handleLikeFailure(int statusCode, Header[] headers, String content, Throwable error, CourseAQInfoFragment caiF) {
            hideWaitDialog();
            showToast("点赞失败");
        }

        public void handleLikeSuccess(int statusCode, Header[] headers, String content, CourseAQInfoFragment caiF) {
            hideWaitDialog();
            if (!TextUtils.isEmpty(content)) {
                JSONObject json = JSON.parseObject(content);
                if (json.getIntValue("code") == 0) {
                    showToast("点赞成功");
                    refresh();
                    //点赞成功播放动画
                    ScaleAnimation anim = new ScaleAnimation(0f, 1.5f, 0f, 1.5f,
                            Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                    anim.setDuration(300);
                    likeView.startAnimation(anim);
                } else {
                    String data = json.getString("data");
                    // A data text of 点赞失败 gets the failure toast; any other message is shown as
                    // already liked.
                    if (data.equals("点赞失败")) {
                        showToast("点赞失败");
                    } else {
                        showToast("你已经点过赞啦。。。");
                    }
                }
            } else {
                // An empty body also counts as a failed like.
                showToast("点赞失败");
            }
        }

    }

}

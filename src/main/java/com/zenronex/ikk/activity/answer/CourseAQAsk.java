/*
 * Screen fragment where a learner writes a question about a course session and sends it. The
 * session, course and user ids are read from the fragment arguments when the view is built, the
 * soft keyboard is requested after a short delay, and both the toolbar send button and the in-page
 * send view apply the same length checks before submitQuestion posts the text. On a server code of
 * 0 the hosting activity gets RESULT_OK and finishes; any other outcome leaves the screen open
 * with a toast.
 */
package com.zenronex.ikk.activity.answer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.ToolBarFragment;
import com.zenronex.ikk.api.WeakResponseHandler;
import com.zenronex.ikk.api.request.ServiceApi;
import com.zenronex.ikk.stat.SkeletonHelper;
import com.zenronex.ikk.utils.Logger;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * 课程-答疑页面
 * 提供问题编写
 */
public class CourseAQAsk extends ToolBarFragment implements View.OnClickListener {

    protected static final String logTag = null;

    private EditText questionInput;

    /**
     * Filled from arguments in createContentView and sent unchanged with each submission.
     */
    private long sessionId;
    private long courseId;
    private long userId;

    @Override
    protected int getRightRightBtnText() {
        return R.string.send;
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup cintainer,
                                     Bundle savedInstanceState) {
        // Requires non-null arguments; a missing key reads as 0 through Bundle.getLong.
        View view = View.inflate(getActivity(), R.layout.activity_ask_a_question, null);
        questionInput = (EditText) view.findViewById(R.id.et_ask_a_question);
        Bundle args = getArguments();
        sessionId = args.getLong("BUNDLE_KEY_SID");
        courseId = args.getLong("BUNDLE_KEY_COURSEID");
        userId = args.getLong("BUNDLE_KEY_UID");
        view.findViewById(R.id.ask_question_tv).setOnClickListener(this);
        showInputKeyboard();
        return view;
    }

    @Override
    protected void onRightRightBtnClick() {
        String content = questionInput.getText().toString();
        // Short input is checked on the trimmed text: "  ab  " trims to "ab", length 2, and is
        // rejected.
        if (TextUtils.isEmpty(content) || content.trim().length() < 3) {
            Toast.makeText(getActivity(), "至少输入3个字哦!", Toast.LENGTH_SHORT).show();
            return;
        }
        String questionText = content.trim();
        // The upper limit also applies after trimming, so 255 letters with surrounding spaces
        // still pass while 256 do not.
        if (questionText.length() > 255) {
            Toast.makeText(getActivity(), "字数太多发不动，最多255个哟!", Toast.LENGTH_SHORT).show();
            return;
        }
        submitQuestion(questionText);
    }

    /**
     * 进行网络请求
     *
     * @param text 问题Text
     */
    private void submitQuestion(String text) {
        // The wait dialog opened here is closed in both response branches.
        showWaitDialog();
        // The handler receives this fragment and returns it as weakThis; the answer screen uses
        // the same endpoint, passing false and the question id where this call passes true and 0.
        ServiceApi.submitQuestion(new WeakResponseHandler(this) {
            @Override
            public void onFailure(int statusCode, Header[] headers, String content, Throwable error, Object weakThis) {
                handleFailure(statusCode, headers, content, error, (CourseAQAsk) weakThis);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content, Object weakThis) {
                handleSuccess(statusCode, headers, content, (CourseAQAsk) weakThis);
            }

            public void handleFailure(int statusCode, Header[] headers, String content,
                                      Throwable error, CourseAQAsk cas) {
                showToast("提交失败");
                hideWaitDialog();
                Logger.error(logTag, "课程答疑提交失败：" + content + " error:" + error.toString());

            }

            public void handleSuccess(int statusCode, Header[] headers, String content, CourseAQAsk cas) {
                hideWaitDialog();
                // A null or detached fragment leaves no activity to report to, so the response is
                // dropped.
                Activity activity = cas == null ? null : cas.getActivity();
                if (activity == null) {
                    return;
                }
                JSONObject json = JSONObject.parseObject(content);
                // Only code 0 counts as accepted; otherwise the server's data field is shown as
                // the message.
                if (json.getIntValue("code") == 0) {
                    SkeletonHelper.onEvent(activity, "课程答疑-提问");
                    showToast("提交成功");
                    activity.setResult(Activity.RESULT_OK, null);
                    activity.finish();
                } else {
                    showToast(json.getString("data"));
                    Logger.error(logTag, "课程答疑提交失败：" + content);
                }
            }
        }, true, sessionId, courseId, 0L, userId, text);
    }

    @Override
    public void onClick(View view) {
        // The click goes to the parent class first; only the ask_question_tv view is handled here,
        // with the same checks as the toolbar button.
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.ask_question_tv) {
            String content = questionInput.getText().toString();
            if (TextUtils.isEmpty(content) || content.trim().length() < 3) {
                Toast.makeText(getActivity(), "至少输入3个字哦!", Toast.LENGTH_SHORT).show();
                return;
            }
            String questionText = content.trim();
            if (questionText.length() > 255) {
                Toast.makeText(getActivity(), "字数太多发不动，最多255个哟!", Toast.LENGTH_SHORT).show();
                return;
            }
            submitQuestion(questionText);
        }
    }

    private void showInputKeyboard() {
        if (getActivity() == null) {
            return;
        }
        int nowMode = getActivity().getWindow().getAttributes().softInputMode;
        // Compares the whole mode value, so only an exact match skips the delayed request.
        if (nowMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
            return;
        }
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling at the start makes the timer a single run and ends its thread; any
                // failure while showing the keyboard is swallowed.
                timer.cancel();
                try {
                    InputMethodManager inputManager =
                            (InputMethodManager) questionInput.getContext().
                                    getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(questionInput, 0);
                } catch (Exception ignored) {
                    // 忽略
                }
            }
        }, 300);

    }

}

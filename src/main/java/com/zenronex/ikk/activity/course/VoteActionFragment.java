/*
 * Shows a text box for a vote comment, opens the soft keyboard shortly after the view is built,
 * and submits the trimmed text through SubmitVoteTask from either the submit button or the
 * toolbar's right button. Blank text only raises a toast, and toastDisabled can suppress that
 * toast.
 */
package com.zenronex.ikk.activity.course;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.ToolBarFragment;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

/**
 * 投票界面
 */
@Deprecated
public class VoteActionFragment extends ToolBarFragment  {
	int mode;
	private ImageView imageFirst, imageSecond, imageThird;
	EditText contentEdit;
	String content;
	boolean toastDisabled = false;

	/**
	 * Read from the fragment arguments in createContentView; Bundle.getInt yields 0 when a key is
	 * absent.
	 */
	int sid;
	int courseId;

	private void submitVote() {
        // A new task object is built for each submission; it receives this fragment, and both
        // callers have already stored the trimmed text in content.
        SubmitVoteTask task = new SubmitVoteTask(this);
        task.execute();
	}

	private void showKeyboard() {
		// Skipped when the window's soft input mode already asks for a visible keyboard, or when
		// the fragment has no activity.
		if(getActivity() != null && getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
			final Timer timer =new Timer();
			final ShowKeyboardTask keyboardTask = new ShowKeyboardTask(this);
			// 延迟300毫秒再执行
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						keyboardTask.run();
					} finally {
						timer.cancel();
					}
				}
			}, 300);
		}
	}

	protected void initViews(View contentView) {
		contentEdit = (EditText) contentView.findViewById(R.id.content_edit);
		contentEdit.setMovementMethod(ScrollingMovementMethod.getInstance());
		imageFirst = (ImageView) contentView.findViewById(R.id.image_first);
		imageSecond = (ImageView) contentView.findViewById(R.id.image_second);
		imageThird = (ImageView) contentView.findViewById(R.id.image_third);
        contentView.findViewById(R.id.submit_btn).setOnClickListener(this);
		showKeyboard();
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		sid = bundle.getInt("SID");
		courseId = bundle.getInt("COURSEID");

		View contentView = inflater.inflate(R.layout.view_quick_vote, null);
		initViews(contentView);
		return contentView;
	}

	@Override
	protected int getRightRightBtnText() {
		return R.string.vote_action_complete;
	}

	@Override
	protected boolean hasActionBar() {
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onRightRightBtnClick() {
		// Trimmed so that whitespace-only input counts as blank; onClick applies the same check
		// before submitting.
		content = contentEdit.getText().toString().trim();
        if (StringUtils.isBlank(content)) {
            if (!toastDisabled) {
                showToast(R.string.vote_action_toast3);
            }
        } else {
            submitVote();
        }
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
        if (v.getId() == R.id.submit_btn) {
            content = contentEdit.getText().toString().trim();
            if (StringUtils.isBlank(content)) {
                if (!toastDisabled) {
                    showToast(R.string.vote_action_toast3);
                }
            } else {
                submitVote();
            }
        }
	}

}

/*
 * Bottom sheet for rating a course good, middle or bad with a required text comment, then
 * submitting the rating to the server. setupView binds the three rating images and the submit
 * view, which stays disabled until the comment has non-whitespace text. onClick keeps exactly one
 * image selected and records the choice in mAppraise. On submit, sendVote shows a loading dialog
 * and posts the course, session, trimmed text and rating. On a non-negative response code it
 * notifies the VoteListener, dismisses itself and reports a statistic.
 */
package com.zenronex.ikk.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.R;
import com.zenronex.ikk.api.request.ServiceApi;
import com.zenronex.ikk.api.stat.CJFStatApi;
import com.zenronex.ikk.view.tips.LoadingDialog;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class VoteActionDialog extends Dialog implements
		View.OnClickListener {

	private ImageView mVoteGood, mVoteMiddle, mVoteBad;
	private VoteListener listener;
	private EditText mEditText;
	/**
	 * The rating sent to the server is 1 for good, 2 for middle and 3 for bad. It defaults to 1 to
	 * match the preselected good image.
	 */
	private int mAppraise = 1;
	private long mCourseId,mSid;

	public VoteActionDialog(Context context,long courseId,long sid) {
		super(context, R.style.voteDialog);
		mCourseId = courseId;
		mSid = sid;
		setCanceledOnTouchOutside(true);
		setCancelable(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_vote_action);

		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);

		WindowManager.LayoutParams lvActivty = window.getAttributes();
		lvActivty.width = AppConfig.screenWidth;
		window.setAttributes(lvActivty);

		setupView();
	}

	private void setupView() {
		mEditText = (EditText) findViewById(R.id.send_content);
		// The scrolling movement method lets long comments scroll inside the box.
		mEditText.setMovementMethod(ScrollingMovementMethod.getInstance());

		mVoteGood = (ImageView) findViewById(R.id.bt_vote_action_good);
		mVoteGood.setSelected(true);
		mVoteMiddle = (ImageView) findViewById(R.id.bt_vote_action_midlle);
		mVoteBad = (ImageView) findViewById(R.id.bt_vote_action_bad);
		mAppraise = 1;

		mVoteGood.setOnClickListener(this);
		mVoteMiddle.setOnClickListener(this);
		mVoteBad.setOnClickListener(this);

		final View voteSubmit = findViewById(R.id.course_vote_tv);
		voteSubmit.setOnClickListener(this);
		voteSubmit.setEnabled(false);

		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				String input = s.toString();
				// Checking the trimmed text as well keeps whitespace-only input such as "  " from
				// enabling submit.
				if (TextUtils.isEmpty(input) || TextUtils.isEmpty(input.trim())) {
					voteSubmit.setEnabled(false);
				} else {
					voteSubmit.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}
		});
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		// The keyboard request is deferred by 300 ms instead of running during window attachment.
		new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						showKeyboard();
					}
				}, 300);

	}

	private void showKeyboard() {

		if (mEditText != null) {

			// The field is made focusable in both modes before requestFocus, so showSoftInput has
			// a focused target.
			mEditText.setFocusable(true);

			mEditText.setFocusableInTouchMode(true);

			mEditText.requestFocus();

			InputMethodManager inputManager = (InputMethodManager) mEditText
					.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

			inputManager.showSoftInput(mEditText, 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_vote_action_good:
			// Clearing all three images first leaves only the tapped image selected.
			resetSelected();
			mVoteGood.setSelected(true);
			mAppraise = 1;
			break;
		case R.id.bt_vote_action_midlle:
			resetSelected();
			mVoteMiddle.setSelected(true);
			mAppraise = 2;
			break;
		case R.id.bt_vote_action_bad:
			resetSelected();
			mVoteBad.setSelected(true);
			mAppraise = 3;
			break;
		case R.id.course_vote_tv:
			// The submit view is only enabled when the text is not blank, so the trimmed content
			// is never empty here.
			sendVote(mEditText.getText().toString().trim());
			break;
		}
	}

	private void resetSelected() {
		mVoteMiddle.setSelected(false);
		mVoteBad.setSelected(false);
		mVoteGood.setSelected(false);
	}

	private void sendVote(String content) {

		final LoadingDialog waitDialog = new LoadingDialog(getContext(),
				R.style.dialog_common);
		waitDialog.show();
		ServiceApi.submitVote((int) mCourseId, (int) mSid, content, mAppraise,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						// If this dialog was closed before the response arrives, the result is
						// ignored.
						if (!VoteActionDialog.this.isShowing()) {
							return;
						}
						if (waitDialog != null && waitDialog.isShowing()) {
							waitDialog.dismiss();
						}

						if (!TextUtils.isEmpty(responseString)) {
							JSONObject jsonObject = JSON
									.parseObject(responseString);
							// getIntValue yields 0 for a missing code, and the check below counts
							// 0 as success.
							int code = jsonObject.getIntValue("code");

							// With no listener set, a parsed response neither closes the dialog
							// nor reports anything.
							if (listener != null) {

								if (code >= 0) {
									listener.votesuccess();
									VoteActionDialog.this.dismiss();
									// The statistic receives the course id as a string, so 42
									// becomes "42".
									CJFStatApi.reportVote(""+mCourseId);
								} else {
									listener.voteFailure("评价失败");
								}
							}

						}else {
							Toast.makeText(getContext(), "评价失败", Toast.LENGTH_LONG)
									.show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// A network or HTTP failure shows a toast and hides the loading dialog but
						// leaves this dialog open for another try.
						Toast.makeText(getContext(), "评价失败", Toast.LENGTH_LONG)
								.show();
						waitDialog.dismiss();
					}
				});
	}

	/**
	 * sendVote reads the listener only when the response arrives, so it must be set by then.
	 */
	public void setVoteListener(VoteListener listener) {
		this.listener = listener;
	}

	public interface VoteListener {
		void voteFailure(String msg);

		void votesuccess();
	}

}

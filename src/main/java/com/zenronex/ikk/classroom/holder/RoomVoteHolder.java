/*
 * Shows a live vote panel to non-host users and lets them answer, submit and see a score. A
 * VoteQueue delivers start and end events and is told through setVoteReady(true) once the panel
 * closes. showVote stores the VoteGroup, and buildQuestions adds one vertical block per question:
 * a header row, then either one text-entry row or one row per choice. Each row is tagged with a
 * holder that looks up its question and answer by index in voteGroup. Answer rows write choices
 * straight into the VoteAnswer and VoteQuestion objects. submitVote sends the group through the
 * room routine, and showResult scores it and rebinds every row through refreshIndexes.
 */
package com.zenronex.ikk.classroom.holder;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenronex.ikk.classroom.ClassroomUtils;
import com.zenronex.ikk.classroom.R;
import com.zenronex.ikk.classroom.RoomBaseLiveActivity;
import com.zenronex.ikk.classroom.widget.RoomVoteProgressBar;
import com.gensee.room.RTRoom;
import com.gensee.routine.UserInfo;
import com.gensee.taskret.OnTaskRet;
import com.gensee.user.UserManager;
import com.gensee.vote.VoteAnswer;
import com.gensee.vote.VoteGroup;
import com.gensee.vote.VoteQuestion;

import java.util.List;

public class RoomVoteHolder extends LinearLayout implements View.OnClickListener, VoteQueue.VoteEventListener {

	public RoomVoteHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public RoomVoteHolder(Context context) {
		this(context, null);
	}

	private ImageView closeImage;
	private TextView titleText;
	private LinearLayout optionsLayout;
	private Button submitButton;
	private LinearLayout bottomCommitLayout;
	private LinearLayout bottomCountLayout;
	private ImageView countImage;
	private TextView countText;
	private LinearLayout forceLayout;
	private VoteGroup voteGroup;
	private ScrollView scrollView;

	/**
	 * Set by showResult once a score is shown and cleared by showVote; while true, bindAnswer
	 * locks every input and marks correct answers.
	 */
	private boolean resultShown = false;
	private VoteQueue voteController;

	private void initView() {
		this.inflate(getContext(), R.layout.room_layout_vote, this);
		titleText = (TextView) findViewById(R.id.vote_name_tv);

		closeImage = (ImageView) findViewById(R.id.vote_close_iv);
		submitButton = (Button) findViewById(R.id.vote_commit_btn);
		bottomCommitLayout = (LinearLayout) findViewById(R.id.vote_bottom_commit_ly);
		closeImage.setOnClickListener(this);
		submitButton.setOnClickListener(this);

		optionsLayout = (LinearLayout) findViewById(R.id.vote_options_ly);
		forceLayout = (LinearLayout) findViewById(R.id.vote_force_ly);
		bottomCountLayout = (LinearLayout) findViewById(R.id.vote_bottom_count_ly);

		countImage = (ImageView) findViewById(R.id.vote_count_iv);
		countText = (TextView) findViewById(R.id.vote_count_tv);

		scrollView = (ScrollView) findViewById(R.id.vote_scrollview_sc);

		this.setOnClickListener(this);
	}

	/**
	 * The queue also serves hideVote and the already-finished check in submitVote, so this must be
	 * called before votes arrive.
	 */
	public void setVoteImpl(VoteQueue vc) {
		this.voteController = vc;
		voteController.setVoteListener(this);
	}

	private void updateSubmitState(VoteGroup vg) {
		if (vg == null) {
			return;
		}
		boolean enable = vg.haveAnswer();
		setSubmitEnabled(enable);
	}

	/**
	 * An alpha of 100 of 255 dims the button so it looks disabled.
	 */
	private void setSubmitEnabled(boolean enable) {
		if (!enable) {
			submitButton.getBackground().setAlpha(100);
			submitButton.setEnabled(false);
		} else {
			submitButton.getBackground().setAlpha(255);
			submitButton.setEnabled(true);
		}
	}

	private void hideVote() {
		// Posted, so it runs on the view's thread whichever thread calls it; the queue is marked
		// ready only after the panel is gone.
		this.post(new Runnable() {
			@Override
			public void run() {
				setVisibility(View.GONE);
				if (voteController != null) {
					voteController.setVoteReady(true);
				}
			}
		});
	}

	private String getString(int id) {
		return getResources().getString(id);
	}

	private void submitVote() {
		// When offline, a dialog is shown and nothing is sent; the cast requires the view's
		// context to be a RoomBaseLiveActivity.
		if (!ClassroomUtils.isNetworkAvailable(getContext())) {
			((RoomBaseLiveActivity) getContext()).showInfoDialog(
					getString(R.string.room_net_disconnect),
					getString(R.string.room_i_known));
			return;
		}

		if (voteGroup == null || voteController == null) {
			return;
		}

		ClassroomUtils.hideKeyboard(getContext());

		// A forced vote needs every question answered. count sums the heights of the blocks
		// already passed, so the scroll lands on the first unanswered question; e.g. blocks 300
		// and 250 px tall with question 3 unanswered scroll to 550.
		if (voteGroup.isM_bForce()) {
			List<VoteQuestion> questions = voteGroup.getM_questions();
			int count = 0;
			for (int i = 0; i < questions.size(); i++) {
				VoteQuestion question = questions.get(i);
				if (!question.haveAnswer()) {
					((RoomBaseLiveActivity) getContext()).showInfoDialog(
							getString(R.string.room_vote_please_dawan_all),
							getString(R.string.room_i_known));
					scrollView.scrollTo(0, count);
					return;
				}
				View v = optionsLayout.getChildAt(i);
				if (v != null) {
					count += v.getHeight();
				}
			}
		}

		// A vote the queue already reports as finished goes straight to the score, with no second
		// submit.
		boolean isFinished = voteController.isVoteFinished(voteGroup
				.getM_strId());

		if (isFinished) {
			// 已答
			showResult();
		} else {
			RTRoom.getIns().getRoutine()
					.voteSubmit(voteGroup, new OnTaskRet() {

						@Override
						public void onTaskRet(final boolean ret, int id, String desc) {
		
							// The task result is posted back to the view so the dialog or score
							// update runs on its thread.
							post(new Runnable() {
								
								@Override
								public void run() {
									if (ret == false) {
										((RoomBaseLiveActivity) getContext())
												.showInfoDialog(
														getString(R.string.room_vote_comment_failure),
														getString(R.string.room_i_known));
									} else {
										showResult();
									}
								}
							});
						}
					});
		}
	}

	private VoteAnswer getAnswer(int questionIndex, int answerIndex) {
		return voteGroup.getM_questions().get(questionIndex).getM_answers()
				.get(answerIndex);
	}

	private VoteQuestion getQuestion(int questionIndex) {
		return voteGroup.getM_questions().get(questionIndex);
	}

	/**
	 * True when any non-text question has an answer marked correct; the !ret checks only skip work
	 * once one is found.
	 */
	private boolean hasCorrectAnswer() {
		boolean ret = false;
		for (VoteQuestion vq : voteGroup.getM_questions()) {

			if (!"text".equals(vq.getM_strType()) && !ret) {
				for (VoteAnswer va : vq.getM_answers()) {
					if (va.isM_bCorrect() && !ret) {
						ret = true;
						break;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Rebinds rows in layout order: each header advances the question index and resets the answer
	 * index, and each answer row advances the answer index, so a three-choice question yields
	 * (0,0), (0,1), (0,2). A text question's single row gets answer index 0, which bindAnswer does
	 * not use.
	 */
	private void refreshIndexes() {
		int vqx = -1;
		int vqy = -1;
		for (int i = 0; i < optionsLayout.getChildCount(); i++) {
			LinearLayout ll = (LinearLayout) optionsLayout.getChildAt(i);

			for (int j = 0; j < ll.getChildCount(); j++) {
				View v = ll.getChildAt(j);
				Object cv = v.getTag();

				if (cv instanceof QuestionHeaderHolder) {
					vqx++;
					((QuestionHeaderHolder) cv).bindQuestion(vqx);
					vqy = -1;
				}

				if (cv instanceof AnswerHolder) {
					vqy++;
					((AnswerHolder) cv).bindAnswer(vqx, vqy);
				}
			}
		}
	}

	/**
	 * Hosts never see the panel; if no user info exists, the user is treated as a non-host.
	 */
	private void showVote(VoteGroup vg) {
		UserInfo userinfo = UserManager.getIns().getMyUserInfo();
		if (userinfo != null) {
			if (userinfo.IsHost()) {
				return;
			}
		}
		if (getVisibility() != View.VISIBLE) {
			setVisibility(View.VISIBLE);
		}
		bringToFront();
		setSubmitEnabled(false);
		voteGroup = vg;
		// Once results are published or the deadline has passed, neither the submit bar nor the
		// score bar shows; an open vote shows the submit bar.
		if (voteGroup.isM_bPublishResult() || voteGroup.isM_bDeadline()) {
			bottomCountLayout.setVisibility(View.GONE);
			bottomCommitLayout.setVisibility(View.GONE);
		} else {
			bottomCountLayout.setVisibility(View.GONE);
			bottomCommitLayout.setVisibility(View.VISIBLE);
		}
		closeImage.setVisibility(View.VISIBLE);
		// An open forced vote shows the force notice and hides the close button until showResult
		// shows it again.
		if ((voteGroup.isM_bDeadline() == false
				&& voteGroup.isM_bPublishResult() == false && vg.isM_bForce())) {
			forceLayout.setVisibility(View.VISIBLE);
		} else {
			forceLayout.setVisibility(View.GONE);
		}

		if ((voteGroup.isM_bDeadline() == false
				&& voteGroup.isM_bPublishResult() == false && vg.isM_bForce())) {
			closeImage.setVisibility(View.GONE);
		}

		// Cleared before the rows are built, because bindAnswer reads it to decide whether inputs
		// are enabled.
		resultShown = false;

		titleText.setText(vg.getM_strText());

		buildQuestions();
	}

	/**
	 * Rebuilds all rows from scratch, one block per question, which is the layout submitVote
	 * measures and refreshIndexes walks.
	 */
	private void buildQuestions() {
		if (voteGroup == null)
			return;
		int len = voteGroup.getM_questions().size();
		optionsLayout.removeAllViews();
		for (int ix = 0; ix < len; ix++) {
			LinearLayout ll = new LinearLayout(getContext());
			ll.setOrientation(VERTICAL);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			optionsLayout.addView(ll, lp);

			View headerView = LayoutInflater.from(getContext()).inflate(
					R.layout.room_layout_vote_group_item, null);

			QuestionHeaderHolder headerHolder = new QuestionHeaderHolder(
					headerView);
			headerHolder.bindQuestion(ix);
			headerView.setTag(headerHolder);

			LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Only blocks after the first get a top margin, which spaces the questions apart.
			if (ix > 0) {
				Resources rs = getContext().getResources();
				int textMargin = rs
						.getDimensionPixelSize(R.dimen.room_vote_group_item_padding_top);
				clp.topMargin = textMargin;
			}

			ll.addView(headerView, clp);

			VoteQuestion vq = voteGroup.getM_questions().get(ix);
			// A text question has a single row holding the edit box; other types get one row per
			// choice.
			if ("text".equals(vq.getM_strType())) {
				View childView = LayoutInflater.from(getContext()).inflate(
						R.layout.room_layout_vote_child_item, null);
				AnswerHolder holder = new AnswerHolder(childView);
				holder.bindAnswer(ix, 0);
				childView.setTag(holder);
				ll.addView(childView, new ViewGroup.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			} else {
				int count = vq.getM_answers().size();
				for (int i = 0; i < count; i++) {
					View childView = LayoutInflater.from(getContext())
							.inflate(R.layout.room_layout_vote_child_item,
									null);
					AnswerHolder holder = new AnswerHolder(childView);
					holder.bindAnswer(ix, i);
					childView.setTag(holder);
					ll.addView(childView, new ViewGroup.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
				}
			}
		}
	}

	/**
	 * Scores only non-text questions with at least one correct answer. answerCount counts the
	 * correct answers. chooseCount gains 1 for each correct pick and loses 1 for each wrong pick
	 * or missed correct answer. E.g. two correct answers, one of them picked plus one wrong pick,
	 * gives 1-1-1 = -1 and a score of -50.
	 */
	private void showResult() {
		closeImage.setVisibility(View.VISIBLE);
		forceLayout.setVisibility(View.GONE);

		int chooseCount = 0;
		int answerCount = 0;

		List<VoteQuestion> questions = voteGroup.getM_questions();
		for (VoteQuestion vq : questions) {
			if ("text".equals(vq.getM_strType())) {
				continue;
			}

			List<VoteAnswer> answers = vq.getM_answers();
			boolean hasAnswer = false;
			for (VoteAnswer va : answers) {
				if (va.isM_bCorrect()) {
					hasAnswer = true;
					answerCount++;
				}
			}

			if (!hasAnswer)
				continue;

			for (VoteAnswer va : answers) {
				if (va.isM_bCorrect() && va.isM_bChoose()) {
					chooseCount++;
				} else if (!va.isM_bCorrect() && va.isM_bChoose()) {
					chooseCount--;
				} else if (va.isM_bCorrect() && !va.isM_bChoose()) {
					chooseCount--;
				}
			}
		}

		if (answerCount > 0) {
			// Bands are under 60 for failure, 60 to 84 for success and 85 up for good; e.g. 4
			// correct answers all picked plus 1 wrong pick gives 3*100/4 = 75, success.
			int score = (int) (chooseCount * 100.0f / answerCount);
			String strScore;
			if (score < 60) {
				strScore = getString(R.string.room_vote_count_failure);
				countImage.setSelected(false);
			} else if (score < 85) {
				strScore = getString(R.string.room_vote_count_success);
				countImage.setSelected(true);
			} else {
				strScore = getString(R.string.room_vote_count_good);
				countImage.setSelected(true);
			}
			bottomCommitLayout.setVisibility(View.GONE);
			bottomCountLayout.setVisibility(View.VISIBLE);
			countText.setText(strScore);
			resultShown = true;
			// Rebinding switches every row to the locked result look, with correct answers marked.
			refreshIndexes();
		} else {
			// When there is nothing to score, such as only text questions or no answers marked
			// correct, the panel just closes.
			hideVote();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The panel itself is also a click target from initView; its clicks match neither id and
		// stop there instead of reaching views behind it.
		if (id == R.id.vote_commit_btn) {
			submitVote();
		} else if (id == R.id.vote_close_iv) {
			// Closing waits one second before hideVote runs.
			this.postDelayed(new Runnable() {

				@Override
				public void run() {
					hideVote();
				}
			}, 1000);
		}
	}

	@Override
	public void onVoteStart(final VoteGroup vg) {
		// Posted so the panel is built on the view's thread.
		this.post(new Runnable() {
			@Override
			public void run() {
				showVote(vg);
			}
		});
	}

	@Override
	public void onVoteEnd(VoteGroup vg) {
		// Closes when nothing is shown or when the ended vote is the one on screen; an end for a
		// different vote is ignored.
		if (voteGroup == null || voteGroup.getM_strId().equals(vg.getM_strId())) {
			hideVote();
		}
	}

	/**
	 * Header row for one question, showing its number, a type label and its text; e.g. index 0
	 * reads "1.  " plus the label and text. Unknown types get an empty label.
	 */
	private class QuestionHeaderHolder extends ViewHolderBase {

		public QuestionHeaderHolder(View view) {
			super(view);
		}

		private TextView titleText;

		public void bindQuestion(int questionIndex) {
			VoteQuestion vq = getQuestion(questionIndex);
			String type = "";
			if ("single".equals(vq.getM_strType())) {
				type = getString(R.string.room_single_choice);
			} else if ("multi".equals(vq.getM_strType())) {
				type = getString(R.string.room_multi_choice);
			} else if ("text".equals(vq.getM_strType())) {
				type = getString(R.string.room_text_choice);
			}
			String title = (questionIndex + 1) + ".  " + type + "  "
					+ vq.getM_strText();
			titleText.setText(title);
		}

		@Override
		public void bindView(View view) {
			titleText = (TextView) view
					.findViewById(R.id.vote_question_name_tv);
		}

	}

	/**
	 * One answer row. refreshIndexes may bind the same row again, so bindAnswer first resets
	 * visibility and enabled state and replaces the holder's own text watcher.
	 */
	private class AnswerHolder extends ViewHolderBase {

		private LinearLayout notTextLayout;
		private ImageView successImage;
		private ImageView singleImage;
		private ImageView multiImage;
		private TextView answerText;

		private LinearLayout textLayout;
		private EditText answerEdit;
		private TextView textCountText;
		private LinearLayout progressLayout;
		private RoomVoteProgressBar progressBar;
		private TextView progressCountText;

		private TextWatcher textWatcher;

		public AnswerHolder(View view) {
			super(view);
		}

		public void bindAnswer(int questionIndex, int answerIndex) {
			final VoteQuestion question = getQuestion(questionIndex);

			if ("single".equals(question.getM_strType())) {
				notTextLayout.setVisibility(View.VISIBLE);
				textLayout.setVisibility(View.GONE);
				singleImage.setVisibility(View.VISIBLE);
				multiImage.setVisibility(View.GONE);
			} else if ("multi".equals(question.getM_strType())) {
				notTextLayout.setVisibility(View.VISIBLE);
				textLayout.setVisibility(View.GONE);
				singleImage.setVisibility(View.GONE);
				multiImage.setVisibility(View.VISIBLE);
			} else if ("text".equals(question.getM_strType())) {
				notTextLayout.setVisibility(View.GONE);
				textLayout.setVisibility(View.VISIBLE);
			}

			progressLayout.setVisibility(View.GONE);
			successImage.setVisibility(View.GONE);

			singleImage.setEnabled(true);
			multiImage.setEnabled(true);
			answerEdit.setEnabled(true);
			answerText.setEnabled(true);

			// Inputs lock once a score is shown, results are published or the deadline has passed.
			if (resultShown || voteGroup.isM_bPublishResult()
					|| voteGroup.isM_bDeadline()) {
				multiImage.setEnabled(false);
				singleImage.setEnabled(false);
				answerEdit.setEnabled(false);
				answerText.setEnabled(false);
			}

			if ("text".equals(question.getM_strType())) {
				// 文本框
				if (textWatcher != null) {
					// Dropping the old watcher keeps repeated binds from stacking listeners. The
					// setText below fires the new one, which writes the stored answer back and
					// rechecks the submit button.
					answerEdit.removeTextChangedListener(textWatcher);
				}
				textWatcher = new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						question.setM_strAnwser(s.toString());
						updateSubmitState(voteGroup);
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				};
				answerEdit.addTextChangedListener(textWatcher);
				answerEdit.setText(question.getM_strAnwser());

				if (voteGroup.isM_bPublishResult() || voteGroup.isM_bDeadline()) {
					answerEdit.setVisibility(View.GONE);
					textCountText.setVisibility(View.VISIBLE);
					String fmt = getString(R.string.room_vote_text_join_count);

					// The count of participants is the length of the question's user array.
					String msg = String.format(fmt, question.getM_users().length);
					textCountText.setText(msg);
				} else {
					answerEdit.setVisibility(View.VISIBLE);
					textCountText.setVisibility(View.GONE);
				}
			} else {
				final VoteAnswer answer = getAnswer(questionIndex, answerIndex);

				// Choices are lettered from A by index; e.g. answer index 2 is C.
				char idx = (char) ('A' + answerIndex);
				if (voteGroup.isM_bPublishResult()
						|| voteGroup.isM_bDeadline()) {
					answerText.setText("" + idx);
					progressLayout.setVisibility(View.VISIBLE);
					int score = answer.getM_users().length;
					int vote = question.getM_users().length;

					progressCountText.setText(score + "");
					// With no voters the bar falls back to a max of 100 instead of 0.
					if (vote <= 0)
						vote = 100;

					progressBar.setMax(vote);
					progressBar.setProgress(score);
				} else {
					String str = idx + ".  " + answer.getM_strText();
					answerText.setText(str);
				}

				if (resultShown || voteGroup.isM_bPublishResult()
						|| voteGroup.isM_bDeadline()) {
					// When the vote has any correct answer, correct rows show the check mark,
					// other rows hold its space with INVISIBLE, and the choice icon stays visible;
					// otherwise both the mark and the icon are removed from unmarked rows.
					if (hasCorrectAnswer()) {
						if (answer.isM_bCorrect()) {
							successImage.setVisibility(View.VISIBLE);
						} else {
							successImage.setVisibility(View.INVISIBLE);
						}
						if ("single".equals(question.getM_strType())) {
							singleImage.setVisibility(View.VISIBLE);
						} else {
							multiImage.setVisibility(View.VISIBLE);
						}
					} else {
						if (answer.isM_bCorrect()) {
							successImage.setVisibility(View.VISIBLE);
						} else {
							successImage.setVisibility(View.GONE);
						}
						if ("single".equals(question.getM_strType())) {
							singleImage.setVisibility(View.GONE);
						} else {
							multiImage.setVisibility(View.GONE);
						}
					}

					// Published or closed votes hide the choice icons again, leaving letters, bars
					// and check marks.
					if (voteGroup.isM_bPublishResult()
							|| voteGroup.isM_bDeadline()) {
						singleImage.setVisibility(View.GONE);
						multiImage.setVisibility(View.GONE);
					}
				}

				if ("single".equals(question.getM_strType())) {
					singleImage.setSelected(answer.isM_bChoose());
				} else {
					multiImage.setSelected(answer.isM_bChoose());
				}

				singleImage.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						onSingleChoose(question, answer);
					}
				});

				multiImage.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						onMultiChoose(answer);
					}
				});

				answerText.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if ("single".equals(question.getM_strType())) {
							onSingleChoose(question, answer);
						} else {
							onMultiChoose(answer);
						}
					}
				});
			}
		}
		
		/**
		 * Clears every choice in the question, then toggles this row, so tapping the answer
		 * already chosen leaves none chosen. refreshIndexes follows because the other rows' icons
		 * still show their old selection.
		 */
		private void onSingleChoose(VoteQuestion question, VoteAnswer answer) {
			for (VoteAnswer va : question.getM_answers()) {
				if (va.isM_bChoose()) {
					va.setM_bChoose(false);
				}
			}
			singleImage.setSelected(!singleImage.isSelected());
			answer.setM_bChoose(singleImage.isSelected());
			refreshIndexes();
			updateSubmitState(voteGroup);
		}
		
		/**
		 * Toggles only this answer; other choices in a multi question stay as they are.
		 */
		private void onMultiChoose(VoteAnswer answer) {
			multiImage.setSelected(!multiImage.isSelected());
			answer.setM_bChoose(multiImage.isSelected());
			updateSubmitState(voteGroup);
		}

		/**
		 * Runs from ViewHolderBase's constructor, before the holder is bound to any answer.
		 */
		@Override
		public void bindView(View view) {
			notTextLayout = (LinearLayout) view
					.findViewById(R.id.vote_not_text_ly);
			successImage = (ImageView) view
					.findViewById(R.id.vote_answer_success_iv);
			singleImage = (ImageView) view
					.findViewById(R.id.vote_answer_single_iv);
			multiImage = (ImageView) view
					.findViewById(R.id.vote_answer_multi_iv);
			answerText = (TextView) view.findViewById(R.id.vote_answer_tv);

			textLayout = (LinearLayout) view.findViewById(R.id.vote_text_ly);
			answerEdit = (EditText) view.findViewById(R.id.vote_text_edt);
			textCountText = (TextView) view.findViewById(R.id.vote_text_tv);
			progressLayout = (LinearLayout) view
					.findViewById(R.id.vote_progress_ly);
			progressBar = (RoomVoteProgressBar) view
					.findViewById(R.id.vote_progress_bar_pb);
			progressCountText = (TextView) view
					.findViewById(R.id.vote_progree_count_tv);
		}
	}
}

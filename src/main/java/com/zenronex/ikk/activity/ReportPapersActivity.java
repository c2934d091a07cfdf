/*
 * Shows the result report of a finished quiz. A background task reads the stored time spent from
 * the local quiz DAO and fetches the paper, then fills a header with the quiz name, answer time,
 * duration and counts. Below it, a list draws the answer sheet five questions per row. Tapping a
 * question, or the wrong-only or all explanation button, opens the explanation screen with the
 * whole paper. That screen can send back action 1, which, like the last row's button, asks for
 * confirmation before a redo task clears the result and reopens the quiz. paperInfo and useTime
 * are written by the task on its worker thread and read by the binding code and the click
 * handlers.
 */
package com.zenronex.ikk.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.BaseActivity;
import com.zenronex.ikk.bean.quiz.PaperInfo;
import com.zenronex.ikk.bean.quiz.QuizExtraInfo;
import com.zenronex.ikk.bean.quiz.Questions;
import com.zenronex.ikk.dao.QuizDao;
import com.zenronex.ikk.paperdata.PaperFetcher;
import com.zenronex.ikk.paperdata.RedoPaperTask;
import com.zenronex.ikk.utils.DateUtil;
import com.zenronex.ikk.utils.DialogUtils;
import com.zenronex.ikk.utils.NetworkUtils2;
import com.zenronex.ikk.utils.ValidationUtils;
import com.zenronex.ikk.view.custom.ZenronexTitleImage;

public class ReportPapersActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	/**
	 * These ids come from intent extras and default to 0 when an extra is missing. They are passed
	 * unchanged to the fetch, to the redo task and to the restarted quiz screen.
	 */
	private long userId;
	private long sheetId;
	private long quizId;
	private long courseId;

	/**
	 * Time spent in milliseconds, copied by the load task from the stored quiz record. It stays 0
	 * when no record exists.
	 */
	private long useTime;

	private TextView quizNameView;
	private TextView quizTimeView;
	private TextView useTimeView;
	private TextView useTimeUnitView;
	private TextView correctCountView;
	private TextView quizCountView;
	private TextView summaryView;
	private ListView reportList;

	private Button wrongExplainButton;
	private Button allExplainButton;

	private ZenronexTitleImage titleBar;

	/**
	 * Inflated once and returned by the adapter as list position 0, instead of being added as a
	 * ListView header.
	 */
	private View headerView;

	/**
	 * Assigned on the background thread. It is null until the load finishes, and stays null if the
	 * fetch returns nothing, which openExplain checks for.
	 */
	private PaperInfo paperInfo;

	private LoadReportTask loadTask;
	private RedoPaperTask retakeTask;

	private View noNetworkView;
	private Button retryButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_paper);
		// The same four extra keys are written back when retakePaper opens QuizPapersActivity.
		userId = getIntent().getLongExtra("uid", 0);
		quizId = getIntent().getLongExtra("qid", 0);
		sheetId = getIntent().getLongExtra("sid", 0);
		courseId = getIntent().getLongExtra("courseID", 0);
		initViews();
		bindListeners();
		loadReport();
	}

	private void initViews() {
		titleBar = (ZenronexTitleImage) findViewById(R.id.report_title);
		titleBar.setTitle("测验报告");
		headerView = View.inflate(this, R.layout.item_report_info, null);

		quizNameView = (TextView) headerView
				.findViewById(R.id.tv_report_quiz_name);
		quizTimeView = (TextView) headerView
				.findViewById(R.id.tv_report_quiz_time);
		useTimeView = (TextView) headerView
				.findViewById(R.id.tv_report_quiz_use_time);
		useTimeUnitView = (TextView) headerView
				.findViewById(R.id.tv_report_quiz_sue_time_unit);
		correctCountView = (TextView) headerView
				.findViewById(R.id.tv_report_correct_count);
		quizCountView = (TextView) headerView
				.findViewById(R.id.tv_report_quiz_count);
		summaryView = (TextView) headerView
				.findViewById(R.id.tv_report_paper_summarize);
		reportList = (ListView) findViewById(R.id.lv_reprot_paper);

		wrongExplainButton = (Button) findViewById(R.id.btn_report_wrong_explain);
		allExplainButton = (Button) findViewById(R.id.btn_report_all_explain);

		noNetworkView = findViewById(R.id.report_not_network);
		retryButton = (Button) findViewById(R.id.btn_not_network);
	}

	/**
	 * An unfinished earlier load is cancelled first, so retry taps never leave two tasks writing
	 * paperInfo.
	 */
	private void loadReport() {
		if (null != loadTask
				&& loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
			loadTask = null;
		}
		loadTask = new LoadReportTask();
		loadTask.execute();
	}

	@Override
	protected void onDestroy() {
		// Cancelling means AsyncTask skips onPostExecute, so the task never binds views or calls
		// finish on a destroyed activity.
		if (null != loadTask) {
			loadTask.cancel(true);
			loadTask = null;
		}
		super.onDestroy();
	}

	private void bindReport() {
		quizNameView.setText("测验名称：" + paperInfo.quiz.getName());
		// answerTime is in seconds and is multiplied by 1000 because DateUtil formats
		// milliseconds.
		String answerTime = DateUtil.formatDate(paperInfo.answerTime
				* 1000L, getResources().getString(R.string.time_pattern));
		quizTimeView.setText(answerTime);

		// Under 60 seconds the time shows in seconds; otherwise it shows in whole minutes,
		// truncated. For example, 150000 ms gives 150 s, which shows as 2 minutes.
		if (useTime / 1000 < 60) {
			useTimeView.setText("" + useTime / 1000);
			useTimeUnitView.setText("秒");
		} else {
			long userTimeThisTime = useTime / 1000;
			long time = userTimeThisTime / 60;
			useTimeView.setText("" + time);
			useTimeUnitView.setText("分钟");
		}
		// Q&A questions are taken out of the correct count, but their unanswered ones are added
		// back, since they already fall under noAnswerCnt. For example, total 20, wrong 3,
		// unanswered 2, Q&A 4 and unanswered Q&A 1 gives 12. A negative result is clamped to 0.
		int correctCnt = (paperInfo.totalCnt - paperInfo.wrongCnt
				- paperInfo.noAnswerCnt - paperInfo.qaCount + paperInfo.noAnswerQACount);
		if (correctCnt < 0)
			correctCnt = 0;
		correctCountView.setText("" + correctCnt);
		quizCountView.setText("" + paperInfo.totalCnt);

		// The five placeholder names in report_pattern are replaced in this order by the matching
		// counts, so both arrays must stay aligned.
		String summarizeText = ValidationUtils.replaceAllInOrder(getResources()
				.getString(R.string.report_pattern), new String[] { "TOTAL",
				"CORRECT", "WRONG", "NOANSWERCNT", "QACOUNT" },
				new String[] { "" + paperInfo.totalCnt,
						"" + correctCnt, "" + paperInfo.wrongCnt,
						"" + paperInfo.noAnswerCnt,
						"" + paperInfo.qaCount });
		summaryView.setText(summarizeText);

		// getCount reads paperInfo.ques, so the adapter is attached only here, after a successful
		// load.
		reportList.setAdapter(new ReportAdapter());
	}

	private void bindListeners() {
		titleBar.setBreakClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		wrongExplainButton.setOnClickListener(this);
		allExplainButton.setOnClickListener(this);
		retryButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == allExplainButton) {
			// Both explanation buttons start at the first question; only the wrong-only flag
			// differs.
			openExplain(false, 0);
		} else if (v == wrongExplainButton) {
			openExplain(true, 0);
		} else if (v == retryButton) {
			loadReport();
		}
	}

	/**
	 * Reached from the clear-history row and from action 1 returned by the explanation screen. The
	 * redo starts only when the dialog is confirmed.
	 */
	private void confirmRetake() {
		DialogUtils.showNoticeDialog(this, "本次测验结果将会清空,是否重新测试?", "确定",
				new DialogUtils.ClickAction() {

					@Override
					public void onClick() {
						retakePaper();
					}
				});
	}

	/**
	 * An unfinished earlier redo is cancelled before starting a new one. The loading dialog shown
	 * here is dismissed in the result listener.
	 */
	private void retakePaper() {
		if (retakeTask != null
				&& retakeTask.getStatus() != AsyncTask.Status.FINISHED) {
			retakeTask.cancel(true);
			retakeTask = null;
		}
		showLoadingDialog();
		retakeTask = new RedoPaperTask(ReportPapersActivity.this, userId,
				sheetId, courseId, quizId, new RedoPaperTask.OnResultListener() {

					@Override
					public void onResult(boolean result) {
						dismissLoadingDialog();
						if (!result) {
							Toast.makeText(getApplicationContext(), "重做失败",
									Toast.LENGTH_SHORT).show();
						} else {
							// On success the report closes and the quiz screen opens with the same
							// four ids, so the user retakes the same paper.
							finish();
							Intent intent = new Intent(ReportPapersActivity.this,
									QuizPapersActivity.class);
							intent.putExtra("uid", userId);
							intent.putExtra("qid", quizId);
							intent.putExtra("sid", sheetId);
							intent.putExtra("courseID", courseId);
							startActivity(intent);
						}
					}
				});
		retakeTask.execute();
	}

	private void openExplain(boolean isExplainWrong, int index) {
		if (paperInfo == null) {
			return;
		}
		if (isExplainWrong) {
			// The wrong-only view opens only if some question has isCorrect 2. Otherwise a toast
			// is shown and the screen stays.
			boolean hasWrong = false;
			for (Questions question : paperInfo.ques) {
				if (question.getIsCorrect() == 2) {
					hasWrong = true;
				}
			}
			if (!hasWrong) {
				Toast.makeText(this, "学霸，这次测验你没有错题哦!",
						Toast.LENGTH_SHORT).show();
				return;
			}
		}
		Intent intent = new Intent(this, ExplainPapersSlidingActivity.class);
		intent.putExtra("paperInfo", paperInfo);
		intent.putExtra("isExplainWrong", isExplainWrong);
		intent.putExtra("curentIndex", index);
		// Request code 1000 is matched in onActivityResult to pick up the returned action.
		startActivityForResult(intent, 1000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result carrying action 1 leads to the retake dialog; a cancel or any other
		// action is ignored.
		if (requestCode == 1000 && resultCode == RESULT_OK && data != null) {
			int action = data.getIntExtra("action", 0);
			if (action == 1) {
				confirmRetake();
			}
		}
	}

	// Type 4 is a Q&A question; status 0 unanswered, 1 correct, otherwise wrong
	private void styleQuestionButton(TextView btn, Questions question) {
		// Type is checked first, so a Q&A question gets the Q&A style whatever its isCorrect
		// value.
		if (question.getType() == 4) {
			btn.setBackgroundResource(R.drawable.btn_as_item_qs_bg_selector);
			btn.setTextColor(getResources().getColor(R.color.theme_bg_color));
		} else if (question.getIsCorrect() == 0) {
			btn.setBackgroundResource(R.drawable.btn_as_item_unfinished_bg_selector);
			btn.setTextColor(getResources().getColor(R.color.theme_bg_color));
		} else if (question.getIsCorrect() == 1) {
			btn.setBackgroundResource(R.drawable.btn_as_item_finished_ok_bg_selector);
			btn.setTextColor(getResources().getColor(R.color.white));
		} else {
			btn.setBackgroundResource(R.drawable.btn_as_item_finished_erro_bg_selector);
			btn.setTextColor(getResources().getColor(R.color.white));
		}
	}

	/**
	 * Row 0 is the header, the last row holds the clear-history button, and each row between shows
	 * up to five questions.
	 */
	class ReportAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			int count = 0;
			// Row count is the number of question rows, rounded up, plus the header and the clear
			// row. For example, 12 questions give 2 + 1 = 3 answer rows, 5 rows in all.
			count = paperInfo.ques.size() / 5;
			if (paperInfo.ques.size() % 5 > 0) {
				count++;
			}

			return count + 1 + 1;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position == 0) {
				// The shared header is returned as it is and never recycled through convertView.
				return headerView;
			} else if (position == getCount() - 1) {
				convertView = createClearRow(convertView);
			} else {
				convertView = createAnswerRow(convertView);
				// One is subtracted because row 0 is the header, so list row 1 shows questions 0
				// to 4.
				bindRow(position - 1,
						(AnswerSheetHolder) convertView.getTag());
			}
			return convertView;
		}

		private void bindRow(int line, AnswerSheetHolder holder) {
			// Slot i of row line holds question 5 * line + i. Slots past the end are made
			// INVISIBLE so the remaining buttons keep their widths. Filled slots are set VISIBLE
			// again because recycled rows may carry hidden slots.
			for (int i = 0; i < 5; i++) {
				int index = 5 * line + i;
				if (index < paperInfo.ques.size()) {
					Questions qs = paperInfo.ques.get(index);
					// Labels are 1-based, while the listener keeps the 0-based index.
					holder.answerViews[i].setText("" + (index + 1));
					styleQuestionButton(holder.answerViews[i], qs);
					// A new listener replaces the one a recycled row kept from its previous
					// position.
					holder.answerViews[i].setOnClickListener(new AnswerClickListener(
							index));
					holder.answerViews[i].setVisibility(View.VISIBLE);
				} else {
					holder.answerViews[i].setVisibility(View.INVISIBLE);
				}
			}
		}

		private View createClearRow(View convertView) {
			// A view is reused only if its tag is a ClearHistoryHolder; a recycled answer row, or
			// the untagged header, is replaced by a newly inflated view.
			if (convertView == null
					|| !(convertView.getTag() instanceof ClearHistoryHolder)) {
				ClearHistoryHolder holder = new ClearHistoryHolder();
				convertView = View.inflate(ReportPapersActivity.this,
						R.layout.item_report_clear_quiz_history, null);
				holder.clearButton = (Button) convertView
						.findViewById(R.id.btn_clear_quiz_history);
				holder.clearButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						confirmRetake();
					}
				});
				convertView.setTag(holder);
			}
			return convertView;
		}

		private View createAnswerRow(View convertView) {
			// A view is reused only if its tag is an AnswerSheetHolder, so a recycled clear row is
			// replaced by a newly inflated view.
			if (convertView == null
					|| !(convertView.getTag() instanceof AnswerSheetHolder)) {
				AnswerSheetHolder holder = new AnswerSheetHolder();
				convertView = View.inflate(ReportPapersActivity.this,
						R.layout.item_report_answer_sheet, null);
				holder.answerViews[0] = (TextView) convertView
						.findViewById(R.id.btn_answer_sheet_item1);
				holder.answerViews[1] = (TextView) convertView
						.findViewById(R.id.btn_answer_sheet_item2);
				holder.answerViews[2] = (TextView) convertView
						.findViewById(R.id.btn_answer_sheet_item3);
				holder.answerViews[3] = (TextView) convertView
						.findViewById(R.id.btn_answer_sheet_item4);
				holder.answerViews[4] = (TextView) convertView
						.findViewById(R.id.btn_answer_sheet_item5);
				convertView.setTag(holder);
			}
			return convertView;
		}
	}

	class AnswerSheetHolder {
		/**
		 * One slot per column, filled from the five item ids in createAnswerRow.
		 */
		TextView[] answerViews = new TextView[5];
	}

	class ClearHistoryHolder {
		Button clearButton;
	}

	/**
	 * Holds the 0-based position in paperInfo.ques, so the explanation screen opens at the tapped
	 * question with no wrong-only filter.
	 */
	class AnswerClickListener implements View.OnClickListener {
		int index;

		public AnswerClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			openExplain(false, index);
		}
	}

	class LoadReportTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			showLoadingDialog();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs on the worker thread. The DAO may have no record for this quiz, in which case
			// useTime keeps its previous value.
			QuizDao dao = new QuizDao(ReportPapersActivity.this);
			QuizExtraInfo quizExtraInfo = dao.find(quizId);
			if (quizExtraInfo != null) {
				useTime = quizExtraInfo.getParentId();
			}

			paperInfo = PaperFetcher.fetchPaper(userId, sheetId, courseId,
					quizId, null);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dismissLoadingDialog();
			// With no result and no network, the retry view is shown and its button reloads. With
			// a network available the screen closes.
			if (paperInfo == null) {
				if (!NetworkUtils2.isNetworkAvailable(ReportPapersActivity.this)) {

					Toast.makeText(getApplicationContext(), "获取测验报告失败",
							Toast.LENGTH_LONG).show();
					noNetworkView.setVisibility(View.VISIBLE);
				} else {
					Toast.makeText(getApplicationContext(),
							"获取测验数据失败。哎,有种淡淡的忧伤~", Toast.LENGTH_SHORT).show();
					finish();
				}
				return;
			}
			// Any nonzero result code closes the screen. Codes -1 and -5 get their own messages,
			// and every other code gets a generic failure message.
			if (paperInfo.getResultCode() != 0) {
				if (paperInfo.getResultCode() == -1) {
					Toast.makeText(getApplicationContext(), "老师取消了该测验。哎,有种淡淡的忧伤~",
							Toast.LENGTH_LONG).show();
				} else if (paperInfo.getResultCode() == -5) {
					Toast.makeText(getApplicationContext(),
							"无法进入测验，您未购买相关课程。", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getApplicationContext(), "获取测验数据失败",
							Toast.LENGTH_SHORT).show();
				}
				finish();
				return;
			}
			// Hides a retry view left visible by an earlier failed load.
			noNetworkView.setVisibility(View.GONE);
			bindReport();
			super.onPostExecute(result);
		}

	}
}

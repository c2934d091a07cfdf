/*
 * Shows all quizzes of one course, grouped under step headings, in a recycler list run by
 * BaseDetailRecycleViewFragment. onLoadStart clears the shared collections and calls
 * ApiService.getQuizList, and the response body reaches requestData. There parseQuizJson flattens
 * steps, classes and quizzes into quizList, numbers quizzes within each step, sets each quiz's
 * flag for the connector lines and keys each step heading by its first quiz id. QuizListAdapter
 * binds headings, lines and status icons from those values. onItemClicked opens the answering or
 * report screen, and the tapped quiz's status is refreshed after onResume.
 */
package com.zenronex.ikk.activity.quiz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.QuizPapersActivity;
import com.zenronex.ikk.activity.ReportPapersActivity;
import com.zenronex.ikk.activity.abase.BaseDetailRecycleViewFragment;
import com.zenronex.ikk.activity.abase.BaseEntity;
import com.zenronex.ikk.activity.abase.BaseRecyclerAdapter;
import com.zenronex.ikk.activity.abase.ListEntity;
import com.zenronex.ikk.api.request.ApiService;
import com.zenronex.ikk.bean.quiz.QuizInfo;
import com.zenronex.ikk.dao.QuizDao;
import com.zenronex.ikk.paperdata.QuizListParser;
import com.zenronex.ikk.utils.Logger;
import com.zenronex.ikk.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 展示某个具体课程下面的所有测验，含章节
 */
public class QuizListFragment extends BaseDetailRecycleViewFragment<QuizInfo> {
	private long courseId;
	private long studentId;

	private QuizListParser quizStatusParser;
	private Map<Long, Byte> quizStatusMap;

	/**
	 * Reused across loads: cleared in onLoadStart, filled by parseQuizJson and handed to the base
	 * class in requestData.
	 */
	private ArrayList<QuizInfo> quizList = null;
	private QuizListAdapter adapter8 = null;

	/**
	 * False stops taps from opening the answering screen; reports still open.
	 */
	private boolean canStartQuiz = true;
	private long lastQuizId;
	/**
	 * Maps a step's first quiz id to that step's numbered heading text.
	 */
	private Map<Long, String> stepNames = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		quizList = new ArrayList<QuizInfo>();
		stepNames = new HashMap<Long, String>();
		quizStatusParser = new QuizListParser(new QuizDao(getActivity()).findAllStatus());
		Bundle bundle = getArguments();
		courseId = bundle.getLong("BUNDLE_KEY_COURSEID");
		studentId = bundle.getLong("BUNDLE_KEY_SID");
		// Starting quizzes is turned off when the session user is this student, or when courseId
		// is in AppConfig.pendingUserIds.
		if (IkkApp.getInstance().getSessionId() == studentId) {
			canStartQuiz = false;
		} else if (AppConfig.pendingUserIds.contains(courseId)) {
			canStartQuiz = false;
		}
		View view = super.onCreateView(inflater, container, savedInstanceState);
		setTitle(getString(R.string.course_test));
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// adapter8 is set in createAdapter; until then there is nothing to refresh.
		if (adapter8 != null) {
			quizStatusMap = new QuizDao(getActivity()).findAllStatus();
			adapter8.notifyDataSetChanged();
		}
	}

	@Override
	protected void onLoadStart() {
		// Both collections are cleared before the request so a reload does not duplicate rows or
		// headings.
		stepNames.clear();
		quizList.clear();
		ApiService.getQuizList(createHttpHandler(), studentId, courseId, IkkApp.getInstance().getSessionId());
	}
	
	@Override
	protected BaseRecyclerAdapter<QuizInfo> createAdapter() {
		adapter8 = new QuizListAdapter(getActivity());
		return adapter8;
	}

	class QuizListAdapter extends BaseRecyclerAdapter<QuizInfo> {
		public QuizListAdapter(Context context) {
			super(context);
		}

		@Override
		protected View createItemView(ViewGroup parent, int viewType) {
			View view = getInflater(getActivity()).inflate(R.layout.fragment_quiz_list_item1, parent, false);
			return view;
		}

		@Override
		protected BaseViewHolder createItemViewHolder(View view, int viewType) {
			return new StepViewHolder(viewType, view);
		}

		@Override
		protected void bindItemView(BaseViewHolder myholder, int position) {
			StepViewHolder holder = (StepViewHolder) myholder;
			QuizInfo info = getItem(position);

			// Step views are hidden first because holders are recycled; only the first quiz of a
			// step shows them.
			holder.stepDivider.setVisibility(View.GONE);
			holder.stepContainer.setVisibility(View.GONE);
			// 步骤名称
			if (stepNames.containsKey(info.getQID())) {
				// The first row shows its heading without a divider above it.
				if (position != 0)
					holder.stepDivider.setVisibility(View.VISIBLE);
				holder.stepContainer.setVisibility(View.VISIBLE);
				String stepName = stepNames.get(info.getQID());
				holder.stepName.setText(stepName);
			}

			// 测验状态图标的连接线
			holder.statusLineTop.setVisibility(View.VISIBLE);
			holder.statusLineBottom.setVisibility(View.VISIBLE);
			if (info.getFlag() == -1) { // 步骤中的第一个测验
				holder.statusLineTop.setVisibility(View.INVISIBLE);
			} else if (info.getFlag() == 1) { // 步骤中的最后一个测验
				holder.statusLineBottom.setVisibility(View.INVISIBLE);
			} else if (info.getFlag() == 0) { // 步骤中只有一个测验
				holder.statusLineTop.setVisibility(View.INVISIBLE);
				holder.statusLineBottom.setVisibility(View.INVISIBLE);
			}

			holder.quizName.setText(info.getName());

			// The last tapped quiz takes its stored status from the map reloaded in onResume, or
			// 0, and the id is then cleared so this applies once.
			if (lastQuizId == info.getQID()) {
				if (quizStatusMap.containsKey(lastQuizId)) {
					info.setQuizStatus(quizStatusMap.get(lastQuizId));
				} else {
					info.setQuizStatus((byte) 0);
				}

				lastQuizId = -1;
			}

			byte status = info.getQuizStatus();

			// Status 2 gets its own icon, and 1 and 3 share dot_1. Values below 1 or above 3 use
			// dot_3.
			if (status < 1 || status > 3) {
				holder.statusIcon.setImageResource(R.drawable.course_item_dot_3);
			} else {
				if (status == 2) {
					holder.statusIcon.setImageResource(R.drawable.course_item_dot_2);
				} else if (status == 1 || status == 3) {
					holder.statusIcon.setImageResource(R.drawable.course_item_dot_1);
				}
			}
		}
	}

	@Override
	protected boolean hasActionBar() {
		return false;
	}

	/**
	 * 设置每一个界面元素项
	 */
	class StepViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
		private View stepDivider;// 步骤的分割线
		private View stepContainer;// 步骤的容器
		private TextView stepName;// 步骤的名称

		private View statusLineTop;// 考试状态上半部分连接线
		private View statusLineBottom;// 考试状态下半部分连接线
		private ImageView statusIcon;// 考试状态图标
		private TextView quizName;// 考试名称

		public StepViewHolder(int viewType, View view) {
			super(viewType, view);

			stepDivider = view.findViewById(R.id.quiz_list_step_divider);
			stepContainer = view.findViewById(R.id.quiz_list_step_container);
			stepName = (TextView) view.findViewById(R.id.quiz_list_step_name);

			statusLineTop = view.findViewById(R.id.quiz_list_quiz_status_line_top);
			statusLineBottom = view.findViewById(R.id.quiz_list_quiz_status_line_bottom);
			statusIcon = (ImageView) view.findViewById(R.id.quiz_list_quiz_status);
			quizName = (TextView) view.findViewById(R.id.quiz_list_quiz_name);
		}
	}

	@Override
	protected void onItemClicked(View view, int position) {
		QuizInfo info = adapter8.getItem(position);
		lastQuizId = info.getQID();
		Class<?> cls;
		byte status = info.getQuizStatus();

		// Status below 1 or equal to 2 opens the answering screen, unless starting quizzes is
		// disallowed (canStartQuiz), where the tap opens nothing. Status 1, 3 and higher open the
		// report.
		if (status < 1) {
			cls = QuizPapersActivity.class;
		} else if (status == 2) {
			cls = QuizPapersActivity.class;
		} else {
			cls = ReportPapersActivity.class;
		}
		if (!canStartQuiz && cls == QuizPapersActivity.class) {
			return;
		}

		Intent it = new Intent(getActivity(), cls);
		it.putExtra("uid", (long) IkkApp.getInstance().getSessionId());
		it.putExtra("qid", info.getQID());
		it.putExtra("sid", info.getSID());
		it.putExtra("courseID", info.getCourseID());
		getActivity().startActivity(it);
	}

	@Override
	protected ListEntity requestData(String body) throws Exception {
		parseQuizJson(body);
		BaseEntity base = new BaseEntity();
		base.setList(quizList);
		return base;
	}

	@SuppressWarnings("deprecation")
	private void parseQuizJson(String content) {
		Logger.debug("QuizListFragment", content);
		// An empty body, or a result code other than 10000, leaves quizList empty.
		if (TextUtils.isEmpty(content)) {
			return;
		}

		JSONObject json = JSONObject.parseObject(content);
		int result = json.getIntValue("result");
		if (result != 10000) {
			return;
		}

		int serial;
		QuizInfo info = null;
		List<QuizInfo> infoList = null;
		// Local statuses are read once per parse and passed to every parseQuizInfo call.
		Map<Long, Byte> newQuizStatusMap = new QuizDao(getActivity()).findAllStatus();
		JSONArray stepArray = json.getJSONArray("data");
		for (int s = 0; s < stepArray.size(); s++) {
			JSONObject stepObject = stepArray.getJSONObject(s);
			String stepname = stepObject.getString("step_name");
			infoList = new ArrayList<QuizInfo>();
			JSONArray classArray = stepObject.getJSONArray("class_list");

			for (int c = 0; c < classArray.size(); c++) {
				JSONObject classObject = classArray.getJSONObject(c);
				JSONArray quizArray = classObject.getJSONArray("class_quiz_list");

				for (int q = 0; q < quizArray.size(); q++) {
					JSONObject quizObject = quizArray.getJSONObject(q);
					infoList.add(parseQuizInfo(quizObject, newQuizStatusMap));
				}
			}
			// Steps with no quizzes add nothing, but their index s still counts, so the next
			// heading number skips one.
			if (infoList.size() > 0) {
				for (int i = 0; i < infoList.size(); i++) {
					info = infoList.get(i);
					serial = i + 1;
					// Example: serial 3 gives "03、 name" and serial 12 gives "12、 name".
					if (serial < 10) {
						info.setName("0" + serial + "、 " + info.getName());
					} else {
						info.setName(serial + "、 " + info.getName());
					}

					// Flags are 0 for a lone quiz, -1 for the first, 1 for the last and 2 in
					// between; the adapter uses them to hide connector lines.
					if (i == 0 && 1 == infoList.size()) {
						info.setFlag(0);
					} else if (i == 0) {
						info.setFlag(-1);
					} else if (i == infoList.size() - 1) {
						info.setFlag(1);
					} else {
						info.setFlag(2);
					}
				}
				// The heading is keyed by the first quiz's id and numbered with toChineseNumber(s
				// + 1).
				stepNames.put(infoList.get(0).getQID(), ValidationUtils.toChineseNumber(s + 1) + "、 " + stepname);

				quizList.addAll(infoList);
			}
		}
	}

	public QuizInfo parseQuizInfo(JSONObject json, Map<Long, Byte> newQuizStatusMap) {
		QuizInfo quiz = new QuizInfo();
		quiz.setQID(json.getLongValue("qid"));
		quiz.setSID(json.getLongValue("sid"));
		quiz.setUID(json.getLongValue("uid"));
		quiz.setCourseID(json.getLongValue("course_id"));
		quiz.setCID(json.getLongValue("cid"));
		quiz.setName(json.getString("name"));
		quiz.setQuizStatus(json.getByteValue("finished"));
		quiz.setStudentNumber(json.getIntValue("student_number"));
		quiz.setCreateTime(json.getLongValue("create_time"));

		// Server status 3 is kept. Otherwise a quiz with a stored status other than 3 becomes 2.
		// Example: server 0 with stored 1 gives 2, and server 0 with stored 3 keeps 0.
		if (quiz.getQuizStatus() != 3) {
			if (newQuizStatusMap != null && newQuizStatusMap.containsKey(quiz.getQID())) {
				if (newQuizStatusMap.get(quiz.getQID()) != 3) {
					quiz.setQuizStatus((byte) 2);
				}
			}
		}

		return quiz;
	}

}

/*
 * Calls the quiz HTTP endpoint through HttpClientUtil to ask for a redo, fetch a paper, or post
 * answers; a JSON "code" of 0 means success. A fetched paper goes through parsePaper, which reads
 * the summary counts and the quiz header. It then builds the Questions list while counting type-4
 * questions, and merges any local answers from QuizExtraInfo. Empty responses and parse failures
 * are logged and returned as false, null or -99.
 */
package com.zenronex.ikk.paperdata;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenronex.ikk.bean.quiz.PaperInfo;
import com.zenronex.ikk.bean.quiz.QuizExtraInfo;
import com.zenronex.ikk.bean.quiz.Questions;
import com.zenronex.ikk.net.HttpClientUtil;
import com.zenronex.ikk.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 试卷获取类
 *
 */
public class PaperFetcher {

	/**
	 * 请求重做试卷
	 */
	public static boolean redo(long uid, long sid, long courseid, long qid) {
		StringBuilder url = new StringBuilder("https://quiz-api.example/?mod=quiz");
		url.append("&act=show&do=redo&uid=");
		url.append(uid).append("&sid=").append(sid);
		url.append("&courseid=").append(courseid);
		url.append("&qid=").append(qid);
		HttpClientUtil client = new HttpClientUtil();
		String response = client.get(url.toString());
		if (TextUtils.isEmpty(response)) {
			Logger.error("PaperGeter", "请求重做失败");
			return false;
		}
		JSONObject jResponse;
		try {
			jResponse = JSON.parseObject(response);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("PaperGeter", "数据解析失败-------->" + response);
			return false;
		}
		// A null parse result or any nonzero code counts as failure.
		if (jResponse != null && jResponse.getIntValue("code") == 0) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 获取试卷
	 */
	public static PaperInfo fetchPaper(long uid, long sid, long courseid,
			long qid, QuizExtraInfo extInfo) {
		StringBuilder url = new StringBuilder("https://quiz-api.example/?mod=quiz");
		url.append("&act=show&uid=");
		url.append(uid).append("&sid=").append(sid);
		url.append("&courseid=").append(courseid);
		url.append("&qid=").append(qid);
		HttpClientUtil client = new HttpClientUtil();
		String response = client.get(url.toString());
		if (TextUtils.isEmpty(response)) {
			Logger.error("PaperGeter", "获取试卷失败");
			return null;
		}
		try {
			// A nonzero server code still returns a PaperInfo holding only that code; only an
			// exception while parsing gives null.
			return parsePaper(response, extInfo);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("PaperGeter", "数据解析失败-------->" + response);
			return null;
		}

	}

	/**
	 * 提交答案
	 */
	public static int submitAnswers(TreeMap ansmap) {
		HttpClientUtil client = new HttpClientUtil();
		String response = client.post(
				"https://quiz-api.example/?mod=quiz&act=show&do=answer", ansmap);
		// -99 covers both an empty response and one that cannot be parsed below.
		if (TextUtils.isEmpty(response))
			return -99;
		try {
			JSONObject result = JSON.parseObject(response);
			return result.getIntValue("code");
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("PaperGeter", "数据解析失败-------->" + response);
			return -99;
		}
	}

	private static PaperInfo parsePaper(String response, QuizExtraInfo extInfo) {
		PaperInfo paper = new PaperInfo();
		JSONObject jResponse = JSON.parseObject(response);
		paper.setResultCode(jResponse.getIntValue("code"));
		if (paper.getResultCode() != 0) {
			return paper;
		}

		paper.noAnswerCnt = jResponse.getIntValue("NoAnswerCnt");
		paper.totalCnt = jResponse.getIntValue("TotalCnt");
		paper.wrongCnt = jResponse.getIntValue("WrongCnt");
		paper.answerTime = jResponse.getIntValue("AnswerTime");
		// A new parser has neither a status map nor finished ids, so parseQuiz keeps the server's
		// Finished value.
		QuizListParser qlparser = new QuizListParser(null);
		paper.quiz = qlparser.parseQuiz(jResponse.getJSONObject("QuizInfo"));
		// 主观题数目统计
		int[] sq = new int[] { 0, 0 };
		List<Questions> quesList = parseQuestions(
				jResponse.getJSONArray("questions"), sq, extInfo);
		paper.ques = quesList;
		paper.qaCount = sq[0];
		paper.noAnswerQACount = sq[1];
		return paper;
	}

	private static List<Questions> parseQuestions(JSONArray jQuestions,
			int[] subNums, QuizExtraInfo extInfo) {
		List<Questions> qlist = new ArrayList<Questions>();
		// A missing questions array gives an empty list.
		for (int i = 0; jQuestions != null && i < jQuestions.size(); i++) {
			Questions q = new Questions();
			JSONObject ques = jQuestions.getJSONObject(i);
			q.setUpdateTime(ques.getLongValue("UpdateTime"));
			q.setUID(ques.getLongValue("UID"));
			q.setQID(ques.getLongValue("QID"));
			q.setCreateTime(ques.getLongValue("CreateTime"));
			q.setQuizClassID(ques.getLongValue("QuizClassID"));
			q.setExplain(ques.getString("Explain"));
			q.setQuestion(ques.getString("Question"));
			q.setAnswer(ques.getString("Answer"));
			q.setType(ques.getByteValue("Type"));
			q.setStudentAnswer(ques.getString("StudentAnswer"));
			// 类型4的题目计入主观题,未作答的另行计数
			if (q.getType() == 4) {
				// Example: three type-4 questions, one unanswered, end as qaCount 3 and
				// noAnswerQACount 1.
				subNums[0] = ++subNums[0];
				if (TextUtils.isEmpty(q.getStudentAnswer()))
					subNums[1] = ++subNums[1];
			}
			q.setIsCorrect(ques.getIntValue("IsCorrect"));
			q.setCorrectAnswer(ques.getString("CorrectAnswer"));
			// WrongAnswer is the default answer. A non-empty local answer in extInfo's option map,
			// keyed by QID, goes into Answer, which the quiz screen shows and hands in, and marks the
			// question finished.
			q.setMyAnswer(ques.getString("WrongAnswer"));
			if (extInfo != null) {
				Map<Long, String> omap = extInfo.getOptionMap();
				if (omap != null) {
					String isAnswer = omap.get(q.getQID());
					if (!TextUtils.isEmpty(isAnswer)) {
						q.setIsFinished(1);
						q.setAnswer(isAnswer); // 添加用户做题答案
					}
				}
			}
			// Options are parsed as an array only when their text form contains "["; an absent
			// value prints as "null", so it falls to the empty case.
			if (String.valueOf(ques.get("Options")).contains("[")) {
				q.setOptions(parseOptions(ques.getJSONArray("Options")));
			} else {
				q.setOptions(parseOptions((JSONArray) null));
			}
			qlist.add(q);
		}
		return qlist;
	}

	private static String[] parseOptions(JSONArray jOptions) {
		// No array gives an empty options array rather than null; each element is stored as its
		// toString text.
		if (jOptions == null) {
			return new String[0];
		}
		String[] options = new String[jOptions.size()];
		for (int i = 0; i < jOptions.size(); i++) {
			options[i] = jOptions.get(i).toString();
		}
		return options;
	}

}

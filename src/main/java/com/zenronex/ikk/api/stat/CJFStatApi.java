package com.zenronex.ikk.api.stat;

import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.api.request.ServiceApi;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/** 学习、下载、点击等统计的上报（?mod=stat），结果不影响界面 */
public class CJFStatApi {

	private static void report(String action, RequestParams params, ResponseHandlerInterface handler) {
		params.put("uid", IkkApp.getInstance().getSessionId());
		params.put("from", "android");
		ServiceApi.getFromPop("?mod=stat&act=report&do=" + action, params, handler);
	}

	private static void report(String action, RequestParams params) {
		report(action, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String body) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String body, Throwable error) {
			}
		});
	}

	/** 观看时长，结果交给handler（失败时页面自行保存待补报） */
	public static void reportVideoPlay(long sid, long courseId, long cid, int watchedSeconds, int playType,
			ResponseHandlerInterface handler) {
		RequestParams params = new RequestParams();
		params.put("sid", sid);
		params.put("courseid", courseId);
		params.put("cid", cid);
		params.put("length", watchedSeconds);
		params.put("type", playType);
		report("videoplay", params, handler);
	}

	public static void reportClick(String type, String content) {
		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("content", content);
		report("click", params);
	}

	/** 直播音频卡顿：序号、开始和结束时间（秒）与日志 */
	public static void reportLiveLag(long uid, int sequence, int startTime, int endTime, String logs) {
		RequestParams params = new RequestParams();
		params.put("seq", sequence);
		params.put("start", startTime);
		params.put("end", endTime);
		params.put("log", logs);
		report("livelag", params);
	}

	public static void reportDownloadDone(long sid, long courseId, long classId) {
		RequestParams params = new RequestParams();
		params.put("sid", sid);
		params.put("courseid", courseId);
		params.put("cid", classId);
		report("download", params);
	}

	public static void reportVideoDownload(long sid, long courseId, long cid) {
		reportDownloadDone(sid, courseId, cid);
	}

	public static void reportVote(String courseId) {
		RequestParams params = new RequestParams();
		params.put("courseid", courseId);
		report("vote", params);
	}
}

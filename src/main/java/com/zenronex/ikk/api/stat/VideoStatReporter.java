package com.zenronex.ikk.api.stat;

import android.content.Context;

import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.api.request.ServiceApi;
import com.zenronex.ikk.utils.NetworkUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/** 播放和下载出错时的详细上报（?mod=stat&act=report&do=video） */
public class VideoStatReporter {

	/**
	 * @param path 本地文件路径，可为null
	 * @param type 如"play_vedio_fail"、"download_vedio_fail"
	 * @param url 出错的地址
	 */
	public static void reportVideoStat(Context context, long courseId, long sid, String path, String type,
			String url, long size, int code, long duration, String msg) {
		RequestParams params = new RequestParams();
		params.put("uid", IkkApp.getInstance().getSessionId());
		params.put("courseid", courseId);
		params.put("sid", sid);
		params.put("path", path);
		params.put("type", type);
		params.put("url", url);
		params.put("size", size);
		params.put("code", code);
		params.put("duration", duration);
		params.put("msg", msg);
		params.put("net", NetworkUtils.isWifi(context) ? "wifi" : "wwan");
		ServiceApi.getFromPop("?mod=stat&act=report&do=video", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String body) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String body, Throwable error) {
			}
		});
	}
}

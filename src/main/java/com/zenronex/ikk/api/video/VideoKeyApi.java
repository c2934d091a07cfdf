package com.zenronex.ikk.api.video;

import com.zenronex.ikk.api.request.ServiceApi;
import com.loopj.android.http.ResponseHandlerInterface;

/** 下载视频的播放密钥，见ServiceApi.requestVideoAuth */
public class VideoKeyApi extends ServiceApi {

	public static void requestVideoKey(long uid, String vid, long courseId, long schoolId, long cid, ResponseHandlerInterface handler) {
		requestVideoAuth(uid, vid, courseId, schoolId, cid, handler);
	}
}

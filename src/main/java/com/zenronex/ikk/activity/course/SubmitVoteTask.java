package com.zenronex.ikk.activity.course;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.zenronex.ikk.api.request.ServiceApi;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 提交投票界面的评价内容（好评），成功后关闭界面
 */
class SubmitVoteTask {

	private final VoteActionFragment fragment;

	SubmitVoteTask(VoteActionFragment fragment) {
		this.fragment = fragment;
	}

	void execute() {
		ServiceApi.submitVote(fragment.courseId, fragment.sid, fragment.content, 1,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						if (fragment.getActivity() == null) {
							return;
						}
						// 与评价对话框一致：code >= 0 即成功
						if (!TextUtils.isEmpty(responseString)
								&& JSON.parseObject(responseString).getIntValue("code") >= 0) {
							fragment.getActivity().finish();
						} else {
							fragment.showToast("评价失败");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						if (fragment.getActivity() != null) {
							fragment.showToast("评价失败");
						}
					}
				});
	}
}

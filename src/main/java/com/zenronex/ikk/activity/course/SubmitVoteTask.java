package com.zenronex.ikk.activity.course;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.zenronex.ikk.api.WeakResponseHandler;
import com.zenronex.ikk.api.request.ServiceApi;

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
				new WeakResponseHandler<VoteActionFragment>(fragment) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString,
							VoteActionFragment target) {
						// 与评价对话框一致：code >= 0 即成功
						if (!TextUtils.isEmpty(responseString)
								&& JSON.parseObject(responseString).getIntValue("code") >= 0) {
							target.getActivity().finish();
						} else {
							target.showToast("评价失败");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable, VoteActionFragment target) {
						target.showToast("评价失败");
					}
				});
	}
}

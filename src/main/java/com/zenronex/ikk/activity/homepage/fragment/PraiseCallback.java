package com.zenronex.ikk.activity.homepage.fragment;

import com.zenronex.ikk.api.WeakResponseHandler;
import com.zenronex.ikk.util.Logger;

import org.apache.http.Header;

/**
 * 猜你喜欢上报的回调：结果只记日志
 */
class PraiseCallback extends WeakResponseHandler<HomeFragment> {

	PraiseCallback(HomeFragment fragment, HomeFragment target) {
		super(target);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String content, HomeFragment target) {
		Logger.debug("Home", "report praise:" + content);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String content, Throwable error, HomeFragment target) {
		Logger.debug("Home", "report praise failed:" + statusCode);
	}
}

/*
 * Receives the Weibo client's reply after a share and passes it to the listener held by the
 * WeiboShare singleton. Both onCreate and onNewIntent hand the incoming intent to the shared API,
 * which calls back onResponse. onResponse maps the result code to onSuccess, onCancel or onError
 * and then closes the activity.
 */
package com.zenronex.ikk.share.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenronex.ikk.share.OnceShareListener;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.constant.WBConstants;

/**
 * @类作用： 负责处理微博用户对应用分享后的反馈
 */
public class SinaWeiBoShareRespActivity extends Activity
		implements IWeiboHandler.Response {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WeiboShare.getInstance().getShareApi().handleWeiboResponse(getIntent(),
				this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		WeiboShare.getInstance().getShareApi().handleWeiboResponse(intent, this);
	}

	@Override
	public void onResponse(BaseResponse baseResponse) {

		OnceShareListener callback = WeiboShare.getInstance().getCallback();
		if (null == callback) {
			finish();
			return;
		}

		// Codes other than the three handled ones notify no listener method, and the activity
		// still finishes below.
		switch (baseResponse.errCode) {
			case WBConstants.ErrorCode.ERR_OK:
				callback.onSuccess();
				break;
			case WBConstants.ErrorCode.ERR_CANCEL:
				callback.onCancel();
				break;
			case WBConstants.ErrorCode.ERR_FAIL:
				callback.onError(baseResponse.errMsg);
				break;
		}

		finish();
	}
}

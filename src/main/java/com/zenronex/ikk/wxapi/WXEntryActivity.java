package com.zenronex.ikk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenronex.ikk.share.OnceShareListener;
import com.zenronex.ikk.share.wechat.WXShareManager;

/**
 * 微信回调页面：微信登录、分享和支付的结果都由微信交给本页面，转发到WXRespEvents总线后关闭
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleResponse(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleResponse(intent);
	}

	private void handleResponse(Intent intent) {
		// 不是微信的响应时直接关闭
		if (!WXAPIFactory.createWXAPI(this, null).handleIntent(intent, this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// 分享的结果交给发起分享时登记的回调
		OnceShareListener callback = resp.getType() == SendMessageToWX.TYPE ? WXShareManager.getInstance().getCallback() : null;
		if (callback != null) {
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				callback.onSuccess();
			} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
				callback.onCancel();
			} else {
				callback.onError(resp.errStr);
			}
		}
		WXRespEvents.getBus().post(new WXRespEvents.WXResponse(resp));
		finish();
	}
}

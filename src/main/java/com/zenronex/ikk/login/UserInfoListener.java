/*
 * Handles the QQ user-info reply: puts the nickname into the login's loginInfo and sends that bean
 * to the login's handler as message 1. It needs saveToken to have created loginInfo and setHandler
 * to have set the handler.
 */
package com.zenronex.ikk.login;

import android.os.Message;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

class UserInfoListener implements IUiListener {

	final TencentLogin tencentLogin;

	UserInfoListener(TencentLogin tencentLogin) {
		this.tencentLogin = tencentLogin;
	}

	@Override
	public void onComplete(Object response) {

		JSONObject info = (JSONObject) response;
		try {
			// A reply without "nickname" throws JSONException before anything is sent.
			tencentLogin.loginInfo.userName = info.getString("nickname");
			Message message = tencentLogin.handler.obtainMessage();
			message.obj = tencentLogin.loginInfo;
			message.what = 1;
			tencentLogin.handler.sendMessage(message);

		} catch (JSONException e) {

		}

	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onError(UiError arg0) {

	}

}

/*
 * A QQ login listener that takes a non-empty JSON reply, stores the token first, then requests
 * user info, which needs the session that saveToken sets.
 */
package com.zenronex.ikk.login;

import org.json.JSONObject;

class SsoLoginListener extends TencentLogin.BaseLoginListener {

	final TencentLogin tencentLogin;

	SsoLoginListener(TencentLogin tencentLogin) {
		tencentLogin.super();
		this.tencentLogin = tencentLogin;
	}

	@Override
	protected void onTokenParsed(JSONObject jsonResponse) {
		tencentLogin.saveToken(jsonResponse);
		tencentLogin.fetchUserInfo();
	}

}

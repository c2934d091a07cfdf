/*
 * Builds signed account requests: binding an account by bid, email and nickname, and logging in or
 * registering through an open id. Each method signs its inputs with buildSgin plus a fixed suffix
 * and hands the parameters to ServiceApi, which adds the cuid token before sending.
 */
package com.zenronex.ikk.api.request;

import static com.zenronex.ikk.utils.Md5Util.buildSgin;

import com.zenronex.ikk.AppConfig;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

public class AccountApi {
	/**
	 * 绑定账号
	 * 
	 */
	public static void bindBidAccount(String bid,
			String email,String nickname, ResponseHandlerInterface handler) {
		
		// The sign covers bid, email and nickname in that order; mobile is sent empty and is not
		// part of it.
		String sign = buildSgin(bid
				+ email
				+ nickname 
				+ "<BIND_SALT>");
		RequestParams params = new RequestParams();

		params.put("bid", bid);
		params.put("email", email);
		params.put("nickname", nickname);
		params.put("sign", sign);
		params.put("mobile", "");
		
		
		ServiceApi.getAbsolute("https://account.example/bid2kk", params,
				handler);
	}
	
	
	/**
	 * 用于登录和注册
	 * 
	 */
	public static void loginWithOpenId(String oid, String nickname,
			String form, ResponseHandlerInterface handler) {
		// Hashed twice, with the suffix chosen by AppConfig.isOnline, so online and test builds
		// give different signs for the same input.
		String sign = buildSgin(buildSgin(oid
				+ form
				+ "ANDROID"
				+ nickname
				+ (AppConfig.isOnline ? "<ONLINE_SALT>"
						: "<TEST_SALT>")));

		RequestParams params = new RequestParams();

		
		params.put("fname", AppConfig.platformName);
		params.put("uuid", AppConfig.appVersion);
		params.put("platform", "5");
		params.put("fromid", ""+AppConfig.appId);
		params.put("key", oid);
		params.put("vs", AppConfig.deviceId);
		params.put("vscode", ""+AppConfig.statusBarHeight);
		params.put("from", form);
		params.put("client", "ANDROID");
		params.put("sign", sign);
		params.put("nickname", nickname);
		
		ServiceApi.postAbsolute("https://account.example/open_interface/mobileOpenIDToKK", params,
				handler);
	}
}

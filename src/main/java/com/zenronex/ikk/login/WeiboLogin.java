/*
 * Runs Weibo sign-in through a singleton. authorize starts SSO with WeiboAuthCallback, which
 * checks the parsed token and calls UsersAPI.show for its uid. requestListener then turns the
 * reply into a LoginInfoBean sent to the handler as message 2, so setHandler must run before that
 * reply arrives. The constructor and authorize each create and register a share API, and
 * clearInstance lets the next getInstance build a fresh object.
 */
package com.zenronex.ikk.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenronex.ikk.bean.LoginInfoBean;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboLogin {

	private int requestCode;
	private Context context;
	public SsoHandler ssoHandler;
	private AuthInfo authInfo;
	private WeiboAuthCallback authCallback;
	private Handler handler;
	public IWeiboShareAPI shareApi = null;

	/**
	 * Written by the auth callback and read by requestListener, so the user reply is paired with
	 * the uid of the token that requested it.
	 */
	private Oauth2AccessToken accessToken;

	private RequestListener requestListener = new RequestListener() {
		/**
		 * Sends the uid and the user's screen name to the handler as what 2, as the QQ sign-in
		 * sends what 1.
		 */
		@Override
		public void onComplete(String response) {
			try {
				LoginInfoBean loginInfo = new LoginInfoBean();
				loginInfo.id = accessToken.getUid();
				// A reply without "screen_name" throws JSONException, which is caught, and no
				// message is sent.
				loginInfo.userName = new JSONObject(response).getString("screen_name");
				Message message = handler.obtainMessage();
				message.obj = loginInfo;
				message.what = 2;
				handler.sendMessage(message);
			} catch (JSONException e) {

			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
		}
	};

	class WeiboAuthCallback implements WeiboAuthListener {

		@Override
		public void onCancel() {
			Toast.makeText(context, "取消授权", Toast.LENGTH_LONG).show();
		}

		/**
		 * Stores the parsed token and asks for the user, whose reply arrives in requestListener.
		 */
		@Override
		public void onComplete(Bundle bundle) {
			// A null or expired token, or one without a uid, ends with a failure toast and no user
			// request.
			accessToken = Oauth2AccessToken.parseAccessToken(bundle);
			if (accessToken == null || !accessToken.isSessionValid()
					|| TextUtils.isEmpty(accessToken.getUid())) {
				Toast.makeText(context, "授权失败", Toast.LENGTH_LONG).show();
				return;
			}
			// The uid string is parsed with Long.parseLong, which throws NumberFormatException if
			// it is not numeric; nothing here catches that.
			new UsersAPI(context, "YOUR_WEIBO_APP_KEY", accessToken).show(Long.parseLong(accessToken.getUid()),
					requestListener);
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(context, "Auth exception : " + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}

	private static WeiboLogin instance;

	/**
	 * The context is kept for toasts and SDK calls for as long as the singleton lives.
	 */
	private WeiboLogin(Context context, int requestCode) {
		this.context = context;
		this.requestCode = requestCode;
		this.shareApi = WeiboShareSDK.createWeiboAPI(context,
				"YOUR_WEIBO_APP_KEY");
		this.shareApi.registerApp();

	}

	/**
	 * Keeps the first caller's context and request code until clearInstance.
	 */
	public static WeiboLogin getInstance(Context context, int requestCode) {
		synchronized (WeiboLogin.class) {
			if (instance == null) {
				instance = new WeiboLogin(context, requestCode);
			}

			return instance;
		}

	}

	public static void clearInstance() {
		instance = null;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Each call builds a new AuthInfo, SSO handler and callback, replacing the previous ones; the
	 * third argument lists the requested scopes.
	 */
	public void authorize(Activity activity) {
		authInfo = new AuthInfo(context, "YOUR_WEIBO_APP_KEY",
				"https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		ssoHandler = new SsoHandler(activity, authInfo);
		authCallback = new WeiboAuthCallback();
		ssoHandler.authorize(authCallback);

		// Creates and registers a new share API, replacing the one made in the constructor.
		this.shareApi = WeiboShareSDK.createWeiboAPI(context,
				"YOUR_WEIBO_APP_KEY");
		this.shareApi.registerApp();
	}
}

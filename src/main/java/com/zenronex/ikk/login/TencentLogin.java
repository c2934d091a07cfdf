/*
 * Drives QQ sign-in through a lazily created singleton. login starts the SDK flow with
 * ssoListener, whose reply goes to saveToken and then fetchUserInfo; UserInfoListener then sends
 * the nickname to the handler as message 1. setHandler must run before a reply arrives, and
 * saveToken must create loginInfo before the user info comes back. qqListener and loginListener
 * only post a type 2 LoginEvent.
 */
package com.zenronex.ikk.login;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.zenronex.ikk.bean.LoginInfoBean;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class TencentLogin {
	private int requestCode;
	private Activity activity;
	/**
	 * Static and set by each constructor call, so every login shares one SDK object.
	 */
	private static Tencent tencent;
	private static TencentLogin instance = null;
	private static boolean loggingIn = false;
	Handler handler;
	private UserInfo userInfo;

	private int state = 0;

	LoginInfoBean loginInfo;

	private TencentLogin(Activity activity, int requestCode) {
		this.activity = activity;
		this.requestCode = requestCode;
		tencent = Tencent
				.createInstance("YOUR_QQ_APP_ID", this.activity.getApplicationContext());
	}

	/**
	 * Keeps the first caller's activity and request code; later arguments are ignored.
	 */
	public static TencentLogin getInstance(Activity activity, int requestCode) {
		synchronized (TencentLogin.class) {
			if (instance == null) {
				instance = new TencentLogin(activity, requestCode);
			}
			return instance;
		}

	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Without a valid session it logs in directly. With one, it logs out and starts a new login,
	 * and unless loggingIn is set it also calls fetchUserInfo, which acts only if the SDK still
	 * reports a valid session.
	 */
	public void login() {
		if (!tencent.isSessionValid()) {

			tencent.login(activity, "all", ssoListener);
			loggingIn = false;

		} else {
			if (loggingIn) {
				tencent.logout(activity);

				tencent.login(activity, "all", ssoListener);
				loggingIn = false;
			} else {
				tencent.logout(activity);

				tencent.login(activity, "all", ssoListener);
				fetchUserInfo();
			}

		}
	}

	class BaseLoginListener implements IUiListener {

		@Override
		public void onComplete(Object response) {

			// Null and empty replies are ignored; a reply that is not a JSONObject throws
			// ClassCastException at the cast.
			if (null == response) {
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				return;
			}
			onTokenParsed(jsonResponse);

		}

		/**
		 * Called for every non-empty reply; the base version does nothing.
		 */
		protected void onTokenParsed(JSONObject jsonResponse) {

		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onError(UiError e) {

		}
	}

	IUiListener ssoListener = new SsoLoginListener(this);

	public IUiListener qqListener = new IUiListener() {

		@Override
		public void onComplete(Object arg0) {
			LoginEvents.LoginEvent evt = new LoginEvents.LoginEvent(2);// 2,登录成功
			LoginEvents.getEventBus().post(evt);
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onError(UiError arg0) {
		}
	};
	public IUiListener loginListener = new IUiListener() {

		@Override
		public void onError(UiError arg0) {

		}

		@Override
		public void onComplete(Object arg0) {

			LoginEvents.LoginEvent evt = new LoginEvents.LoginEvent(2);// 2,登录成功
			LoginEvents.getEventBus().post(evt);

		}

		@Override
		public void onCancel() {

		}
	};

	/**
	 * All three fields must be non-empty for the token and open id to be stored and loginInfo
	 * created. A missing key throws a JSONException, which is swallowed, so loginInfo keeps its
	 * earlier value.
	 */
	public void saveToken(JSONObject jsonResponse) {
		try {
			String token = jsonResponse.getString("access_token");
			String expires = jsonResponse.getString("expires_in");
			String openId = jsonResponse.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(openId)) {

				tencent.setAccessToken(token, expires);
				tencent.setOpenId(openId);

				loginInfo = new LoginInfoBean();
				loginInfo.id = openId;

			}
		} catch (Exception e) {

		}
	}

	/**
	 * Builds UserInfo from the current QQ token only while the session is valid; the reply goes to
	 * UserInfoListener.
	 */
	final void fetchUserInfo() {
		if (tencent != null && tencent.isSessionValid()) {
			IUiListener listener = new UserInfoListener(this);
			userInfo = new UserInfo(this.activity, tencent.getQQToken());
			userInfo.getUserInfo(listener);
		}
	}
}

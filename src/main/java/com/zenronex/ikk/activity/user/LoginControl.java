package com.zenronex.ikk.activity.user;

import com.baidu.sapi2.utils.enums.SocialType;

/**
 * 百度登录页面的宿主：接收第三方登录、登录成功和忘记密码的请求
 */
public interface LoginControl {

	/**
	 * 百度登录页面上点击了第三方登录
	 */
	void callBaiduSocialLogin(SocialType type);

	/**
	 * 百度帐号登录成功
	 * @param uid 百度uid
	 * @param displayname 显示名
	 */
	void baiduLoginSuccess(String uid, String displayname);

	/**
	 * 请求忘记密码
	 */
	void loadForgetPwd();
}

package com.zenronex.ikk.activity.user;

import com.baidu.sapi2.utils.enums.SocialType;

/**
 * 登录回调
 * 
 */
public interface LoginCallback {
	
	/**
	 * 第三方请求登录
	 * @param type
	 */
	void loginWithSocial(SocialType type);
	
	/**
	 * 账号请求登录
	 * @param username
	 * @param password
	 */
	void loginWithAccount(String username, String password);
	
	
	/**
	 * 页面请求登录接口
	 *  @param usekk 登录方式 true为直接使用kk登录
	 *  @param kkAccount  kk账号
	 *  @param kkPwd 　kk密码
	 */
	void login(boolean usekk,String kkAccount,String kkPwd);

	/**
	 * 请求忘记密码
	 * 
	 */
	void onForgetPassword();
	
}

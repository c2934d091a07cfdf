package com.zenronex.ikk.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zenronex.ikk.IkkApp;

/**
 * 登录配置：保存上次登录成功的帐号、密码和登录方式
 */
public class LoginConfig {

    private static LoginConfig instance;

    /* 上次登录成功的帐号和密码，没有时为空串 */
    public String account = "";
    public String password = "";

    /* 帐号在别处登录，被服务器踢下线 */
    public boolean forceLogout = false;

    /* 1：直接使用kk号登录；2：百度帐号换取kk号登录 */
    private int loginType;

    private final Context context;
    private SharedPreferences prefs;

    private LoginConfig(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("login_config", Context.MODE_PRIVATE);
        account = prefs.getString("account", "");
        password = prefs.getString("password", "");
        loginType = prefs.getInt("login_type", 0);
    }

    public static synchronized LoginConfig getInstance() {
        // 应用对象变化时重新读取保存的配置
        if (instance == null || instance.context != IkkApp.getInstance()) {
            instance = new LoginConfig(IkkApp.getInstance());
        }
        return instance;
    }

    /* 登录成功后保存帐号和密码，下次自动登录使用 */
    public void saveCredentials(String account, String password) {
        this.account = account == null ? "" : account;
        this.password = password == null ? "" : password;
        forceLogout = false;
        prefs.edit().putString("account", this.account).putString("password", this.password).apply();
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
        prefs.edit().putInt("login_type", loginType).apply();
    }

    /* 保存有帐号和密码即视为登录过 */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(account) && !TextUtils.isEmpty(password);
    }
}

package com.evrira.doyao.skeleton.account;

import android.app.Activity;
import android.content.Context;

/**
 * 账户相关页面导航
 */
public interface AccountNavigator {

    void promptLogin(Activity activity);

    void promptRegist(Activity activity);

    boolean checkHasLogin(Context context);

    void getAccount(Account.LoginCallback callBack);
}

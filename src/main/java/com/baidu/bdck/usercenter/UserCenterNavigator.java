/*
 * Implements AccountNavigator on top of the SAPI session held by SapiAccountManager. The login and
 * registration prompts both open LoginActivity for a result, passing request codes 1 and 4.
 * checkHasLogin only asks whether a session exists. getAccount reads the same session and then the
 * process-wide AccountCache to choose which callback to run.
 */
package com.baidu.bdck.usercenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.baidu.bdck.usercenter.util.AccountCache;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi_package.LoginActivity;
import com.evrira.doyao.skeleton.account.Account;
import com.evrira.doyao.skeleton.account.AccountNavigator;

import java.util.HashMap;
import java.util.Map;

public class UserCenterNavigator implements AccountNavigator {

    protected Dialog openingDialog;

    @Override
    public void promptLogin(Activity activity) {
        // The same code 1 is passed to actionLaunch and used as the request code, so the caller's
        // onActivityResult receives 1.
        activity.startActivityForResult(LoginActivity.actionLaunch(activity, 1), 1);
    }

    @Override
    public void promptRegist(Activity activity) {
        // Same pattern as promptLogin, but with code 4 in both places.
        activity.startActivityForResult(LoginActivity.actionLaunch(activity, 4), 4);
    }

    @Override
    public boolean checkHasLogin(Context context) {
        SapiAccount baiduAccount = SapiAccountManager.getInstance().getSession();
        // Only the SAPI session counts here; AccountCache is not consulted, so this can be true
        // while getAccount's cache check finds nothing.
        return baiduAccount != null;
    }

    @Override
    public void getAccount(Account.LoginCallback callBack) {
        SapiAccount baiduAccount = SapiAccountManager.getInstance().getSession();
        // The cached account is read only when a SAPI session exists. With no session,
        // callBack.onNotLoggedIn() runs even if the cache still holds an account.
        if (baiduAccount == null) {
            //没有百度账号登陆
            callBack.onNotLoggedIn();
        } else {
            //已有百度账号登陆
            if (AccountCache.getInstance().getAccount() != null) {
                //有本地缓存
                callBack.onLoggedIn();
            } else if (baiduAccount != null) {
                //百度账号不为空
                Map<String, Object> requestParam = new HashMap<String, Object>();
                requestParam.put("user_id", baiduAccount.uid);
            }
        }
    }
}

// Stand-in for the Baidu passport SDK's account service (com.baidu.sapi2.SapiAccountService):
// answers user-info requests from the stand-in session kept by SapiAccountManager.
package com.baidu.sapi2;

import android.os.Handler;
import android.os.Looper;

import com.baidu.sapi2.callback.GetUserInfoCallback;
import com.baidu.sapi2.result.GetUserInfoResult;

public class SapiAccountService {
    private final SapiAccountManager manager;

    SapiAccountService(SapiAccountManager manager) {
        this.manager = manager;
    }

    /**
     * Answers on the main thread: onSuccess with the session's values when bduss is the signed-in
     * one, onBdussExpired otherwise; onStart before and onFinish after.
     */
    public void getUserInfo(final GetUserInfoCallback callback, final String bduss) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
                SapiAccount account = manager.getSession();
                GetUserInfoResult result = new GetUserInfoResult();
                if (account != null && bduss != null && bduss.equals(account.bduss)) {
                    result.portraitHttps = account.extra.get("portrait");
                    callback.onSuccess(result);
                } else {
                    callback.onBdussExpired(result);
                }
                callback.onFinish();
            }
        });
    }
}

// Stand-in for the Baidu passport SDK's user-info callback (com.baidu.sapi2.callback.GetUserInfoCallback).
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.SapiResult;

public interface GetUserInfoCallback {
    void onBdussExpired(SapiResult result);

    void onFailure(SapiResult result);

    void onStart();

    void onSuccess(SapiResult result);

    void onFinish();
}

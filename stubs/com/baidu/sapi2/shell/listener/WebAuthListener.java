// Stand-in for the Baidu passport SDK's web-login listener (com.baidu.sapi2.shell.listener.WebAuthListener).
package com.baidu.sapi2.shell.listener;

import com.baidu.sapi2.result.SapiResult;

public interface WebAuthListener {
    void onSuccess(SapiResult result);

    void onFailure(SapiResult result);
}

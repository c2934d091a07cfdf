// Stand-in for the Baidu update SDK's check callback (com.baidu.clientupdate.IClientUpdaterCallback).
package com.baidu.clientupdate;

import com.baidu.clientupdate.appinfo.ClientUpdateInfo;
import com.baidu.clientupdate.appinfo.RuleInfo;

import org.json.JSONObject;

public interface IClientUpdaterCallback {
    /** The raw answer of the update server. */
    void onFetched(JSONObject info);

    void onCompleted(ClientUpdateInfo info, RuleInfo rule);

    void onError(JSONObject error);

    void onException(JSONObject exception);
}

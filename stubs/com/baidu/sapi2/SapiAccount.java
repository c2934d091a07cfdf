// Stand-in for the Baidu passport SDK's signed-in account (com.baidu.sapi2.SapiAccount): the
// values the app reads from a session. A stand-in session exists only when a run or a test
// signs one in through SapiAccountManager.
package com.baidu.sapi2;

import java.util.HashMap;
import java.util.Map;

public class SapiAccount {
    public String uid;
    public String bduss;
    public String displayname;
    /** Other session values by name, such as "stoken", and "portrait" (the avatar address). */
    public final Map<String, String> extra = new HashMap<String, String>();

    public SapiAccount() {
    }

    public SapiAccount(String uid, String bduss, String displayname) {
        this.uid = uid;
        this.bduss = bduss;
        this.displayname = displayname;
    }

    public String getSapiAccountInfo(String key) {
        if ("uid".equals(key)) {
            return uid;
        }
        if ("bduss".equals(key)) {
            return bduss;
        }
        if ("displayname".equals(key)) {
            return displayname;
        }
        return extra.get(key);
    }
}

// Stand-in for the Weibo SDK's sign-in (com.sina.weibo.sdk.auth.sso.SsoHandler): answers through
// the listener with the values a run or a test queued with WeiboShareSDK.answerNext(), else a
// cancel.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
    private final Activity activity;
    private final AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    public void authorize(WeiboAuthListener listener) {
        WeiboShareSDK.answerAuth(listener);
    }

    /** The Weibo client's result comes back here; the stand-in client gives none. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}

// Stand-in for the Baidu passport SDK's login-page listener
// (com.baidu.sapi2.shell.listener.AuthorizationListener), called by SapiWebView.
package com.baidu.sapi2.shell.listener;

public interface AuthorizationListener {
    void onSuccess();

    void onFailed(int resultCode, String resultMsg);

    /** Returns true when the app opens its own password page. */
    boolean onForgetPwd();
}

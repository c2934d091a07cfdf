// Stand-in for the Baidu passport SDK's packaged login screen (com.baidu.sapi_package.LoginActivity):
// a screen holding the stand-in SapiWebView, which opens the login (action 1) or register
// (action 4) page and finishes with RESULT_OK once signed in, RESULT_CANCELED when the login fails.
package com.baidu.sapi_package;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.shell.listener.AuthorizationListener;

public class LoginActivity extends Activity {
    public static final String EXTRA_ACTION = "action";
    public static final int ACTION_REGISTER = 4;

    public static Intent actionLaunch(Context context, int action) {
        return new Intent(context, LoginActivity.class).putExtra(EXTRA_ACTION, action);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SapiWebView webView = new SapiWebView(this);
        setContentView(webView);
        webView.setAuthorizationListener(new AuthorizationListener() {
            @Override
            public void onSuccess() {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailed(int resultCode, String resultMsg) {
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public boolean onForgetPwd() {
                return false;
            }
        });
        if (getIntent().getIntExtra(EXTRA_ACTION, 1) == ACTION_REGISTER) {
            webView.loadRegist();
        } else {
            webView.loadLogin();
        }
    }
}

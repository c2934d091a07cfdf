// Stand-in for the Baidu passport SDK's login web view (com.baidu.sapi2.SapiWebView). The
// passport pages can't be reached, so each load shows a plain local page with the page's title
// and then answers through the listener the app registered: a sign-in only when a run or a test
// set one (SapiAccountManager.setLoginAnswer), else a failure. A WeChat SSO load asks the WeChat
// stand-in, which answers through the app's reply page only where a test installed it, else the
// "not installed" handler runs; QQ is not on the device, so its SSO load answers as not installed.
package com.baidu.sapi2;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.shell.listener.AuthorizationListener;
import com.baidu.sapi2.utils.enums.SocialType;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class SapiWebView extends WebView {
    public static final String EXTRA_SMS_LOGIN_SHOW_SOCIAL_LOGIN = "sms_login_show_social_login";

    private final Handler main = new Handler(Looper.getMainLooper());
    private AuthorizationListener authorizationListener;
    private Handler socialLoginHandler;
    private OnFinishCallback onFinishCallback;
    private OnBackCallback onBackCallback;
    private WebViewTitleCallback titleCallback;
    private WeixinHandler weixinHandler;
    private QQSSOHandler qqSsoHandler;
    private PickPhotoCallback pickPhotoCallback;
    private View noNetworkView;
    private View timeoutView;

    public SapiWebView(Context context) {
        super(context);
    }

    public SapiWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SapiWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAuthorizationListener(AuthorizationListener listener) {
        this.authorizationListener = listener;
    }

    public void setSocialLoginHandler(Handler handler) {
        this.socialLoginHandler = handler;
    }

    public void setOnFinishCallback(OnFinishCallback callback) {
        this.onFinishCallback = callback;
    }

    public void setOnBackCallback(OnBackCallback callback) {
        this.onBackCallback = callback;
    }

    public void setWebViewTitleCallback(WebViewTitleCallback callback) {
        this.titleCallback = callback;
    }

    public void setWeixinHandler(WeixinHandler handler) {
        this.weixinHandler = handler;
    }

    public void setQQSSOHandler(QQSSOHandler handler) {
        this.qqSsoHandler = handler;
    }

    public void setPickPhotoCallback(PickPhotoCallback callback) {
        this.pickPhotoCallback = callback;
    }

    public void setNoNetworkView(View view) {
        this.noNetworkView = view;
    }

    public void setTimeoutView(View view) {
        this.timeoutView = view;
    }

    public void setProgressBar(ProgressBar progressBar) {
        addView(progressBar);
        progressBar.setVisibility(View.GONE);
    }

    public void loadLogin() {
        showPage("百度帐号登录", true);
    }

    public void loadRegist() {
        showPage("注册百度帐号", true);
    }

    public void loadForgetPwd() {
        showPage("找回密码", false);
    }

    public void loadSocialLogin(SocialType type) {
        showPage(type.getName() + "登录", true);
    }

    public void loadAccountCenter(String stoken) {
        showPage("帐号管理", false);
    }

    public void loadWeixinSSOLogin() {
        loadWeixinSSOLogin(null);
    }

    public void loadWeixinSSOLogin(String extra) {
        main.post(new Runnable() {
            @Override
            public void run() {
                // WeChat, where installed, answers through the app's wxapi.WXEntryActivity.
                IWXAPI weixin = WXAPIFactory.createWXAPI(getContext(), null);
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "sapi";
                if (!weixin.sendReq(req) && weixinHandler != null) {
                    weixinHandler.handleNotInstall();
                }
            }
        });
    }

    /** Ends a WeChat sign-in with the code WeChat returned. */
    public void weixinSSOLogin(String code, String state) {
        answerLogin();
    }

    public void loadQQSSOLogin(String extra) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (qqSsoHandler != null) {
                    qqSsoHandler.handleQQSSOLoginFailure();
                }
            }
        });
    }

    /** Ends a QQ sign-in with the result QQ returned. */
    public void onActivityResultData(int requestCode, int resultCode, Intent data) {
        answerLogin();
    }

    private void showPage(String title, boolean login) {
        loadDataWithBaseURL(null, "<html><head><title>" + title + "</title></head><body><h3>" + title
                + "</h3></body></html>", "text/html", "utf-8", null);
        if (titleCallback != null) {
            titleCallback.onTitleChange(title);
        }
        if (login) {
            answerLogin();
        }
    }

    private void answerLogin() {
        main.post(new Runnable() {
            @Override
            public void run() {
                SapiAccount account = SapiAccountManager.getInstance().takeLoginAnswer();
                if (authorizationListener == null) {
                    return;
                }
                if (account != null) {
                    authorizationListener.onSuccess();
                } else {
                    authorizationListener.onFailed(SapiResult.RESULT_CODE_CANCELED, "login canceled");
                }
            }
        });
    }

    public interface OnFinishCallback {
        void onFinish();
    }

    public interface OnBackCallback {
        void onBack();
    }

    public interface WebViewTitleCallback {
        void onTitleChange(String title);
    }

    public interface PickPhotoCallback {
        void onPickImage(int type, PickPhotoResult result);
    }

    /** Where the app hands back the picked photo, base64-encoded. */
    public static class PickPhotoResult {
        public void setImageData(String imageData) {
        }
    }

    public abstract static class WeixinHandler {
        public void onFinish() {
        }

        public abstract void handleNotInstall();

        public abstract void handleServerError(String msg);
    }

    public interface QQSSOHandler {
        void handleQQSSOLoginFailure();
    }
}

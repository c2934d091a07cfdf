/*
 * Hosts a Baidu account web view that shows login, registration, password reset or a social login,
 * chosen by the integer action in its arguments. createContentView validates the arguments and
 * stores the action, then wires the web view, whose authorization callbacks toast the outcome and
 * report success to a host activity implementing LoginControl. The Weixin route instead subscribes
 * to the Weixin response bus, shows a wait dialog and starts SSO. The response handler passes the
 * code and state back to the web view, while finishWeixinLogin unsubscribes, hides the dialog and
 * leaves the page on failure.
 */
package com.zenronex.ikk.activity.user.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.shell.listener.AuthorizationListener;
import com.baidu.sapi2.utils.enums.SocialType;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.ToolBarFragment;
import com.zenronex.ikk.activity.user.LoginControl;
import com.zenronex.ikk.util.ToastHelper;
import com.zenronex.ikk.view.tips.TipsToast;
import com.zenronex.ikk.wxapi.WXRespEvents;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.zenretec.capsule.event.LoginStateEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 百度登陆页面。适用于三方登录和注册<br>
 *
 * required intent bundle：BUNDLE_KEY_ACTION = 0 login, 2 forget pwd, 3 social, 4 regist,<br>
 * BUNDLE_KEY_SOCIAL_TYPE = Social type<br>
 *
 */
public class BaseBaudiLoginFragment extends ToolBarFragment {

    /** 登陆操作：*/
    public static final int ACTION_BAIDU_LOGIN = 0;
    /**
     * Action codes read from BUNDLE_KEY_ACTION; 1 is not among them and is rejected in
     * createContentView.
     */
    public static final int ACTION_BAIDU_LOGIN_FORGET_PWD = 2;
    public static final int ACTION_SOCIAL_LOGIN = 3;
    public static final int ACTION_BAIDU_REGIST = 4;

    public static final String BUNDLE_KEY_ACTION = "BUNDLE_KEY_ACTION"; //必须，通过intent或者bundle传入，整型值
    public static final String BUNDLE_KEY_SOCIAL_TYPE = "BUNDLE_KEY_SOCIAL_TYPE"; //社交登陆类型，仅当以ACTION_SOCIAL_LOGIN登陆时必须

    /**
     * Validated action for this instance; setupWebView and the authorization callbacks branch on
     * it.
     */
    private int action = ACTION_BAIDU_LOGIN;
    private int from = 0;

    private SapiWebView webView;

    /**
     * Set only for ACTION_SOCIAL_LOGIN; onFailed compares it with WEIXIN to decide whether Weixin
     * cleanup is needed.
     */
    private SocialType socialType;

    private int weixinPending = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        if (this.weixinPending == 1) {
            wxRespons(new WXRespEvents.WXResponse(null));
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.v2_fragment_baidu_login, null);
        webView = (SapiWebView) contentView.findViewById(R.id.sapi_webview);
        SapiWebViewHelper.setupWebView(getActivity(), webView);
        Bundle args = getArguments();
        // Arguments are mandatory because the action can only come from them.
        if (args == null) {
            throw new RuntimeException("action is null");
        }
        this.from = args.getInt("intent_from", 0);
        // A missing action reads as 0, which is ACTION_BAIDU_LOGIN.
        int action = args.getInt(BUNDLE_KEY_ACTION);
        if (action != ACTION_BAIDU_LOGIN && action != ACTION_BAIDU_REGIST && action != ACTION_BAIDU_LOGIN_FORGET_PWD && action != ACTION_SOCIAL_LOGIN) {
            throw new RuntimeException("action error must action is ACTION_BAIDU_LOGIN or ACTION_BAIDU_LOGIN_FORGET_PWD or ACTION_SOCIAL_LOGIN");
        }
        // Stored before setupWebView, which reads this.action to decide whether the social login
        // handler is installed.
        this.action = action;
        setupWebView();
        if (action == ACTION_BAIDU_REGIST) {
            webView.loadRegist();
            this.showOrHideActionBar(false);
        } else if (action == ACTION_BAIDU_LOGIN){
            webView.loadLogin();
            this.showOrHideActionBar(false);
        } else if (action == ACTION_BAIDU_LOGIN_FORGET_PWD) {
            this.setActionBarTitle("修改密码");
            webView.loadForgetPwd();
        } else if (action == ACTION_SOCIAL_LOGIN) {
            // The social type must be present in the arguments, since its name is used at once for
            // the title.
            socialType = (SocialType)args.getSerializable(BUNDLE_KEY_SOCIAL_TYPE);
            this.setActionBarTitle(socialType.getName()+"登录");
            // Weixin skips the web page's social flow and goes through the SSO path with the
            // response bus.
            if (socialType == SocialType.WEIXIN) {
                startWeixinLogin();
            } else {
                webView.loadSocialLogin(socialType);
            }
        }
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    private void setupWebView() {
        // Finishing the web flow is treated like a back press, which goes back in web history or
        // leaves the page.
        webView.setOnFinishCallback(new SapiWebView.OnFinishCallback() {
            @Override
            public void onFinish() {
                onBackPressed();
            }
        });
        SapiWebViewHelper.setupWebView(getActivity(), webView);
        webView.setAuthorizationListener(authListener);
        if (this.action == ACTION_BAIDU_LOGIN) {
            // Only the plain login page gets this handler: the message's what value is mapped to a
            // SocialType, and a host activity implementing LoginControl starts that social login.
            webView.setSocialLoginHandler(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    SocialType socialType = SocialType.getSocialType(msg.what);
                    if (getActivity() instanceof LoginControl) {
                        LoginControl uc = (LoginControl) BaseBaudiLoginFragment.this.getActivity();
                        uc.callBaiduSocialLogin(socialType);
                    }
                }
            });
        }
    }

    //region 百度微信
    private void registerEventBus() {
        WXRespEvents.getBus().register(this);
        // Clearing the finish callback stops the web view from triggering back navigation; the
        // Weixin path ends through finishWeixinLogin instead.
        webView.setOnFinishCallback(null);
    }

    private void finishWeixinLogin() {
        // Called on each Weixin failure path; unregistering first stops further responses from
        // reaching this fragment.
        WXRespEvents.getBus().unregister(this);
        hideWaitDialog();
        if (getActivity() != null) {
            try {
                // Leaves this page by popping the back stack; if that throws, the whole activity
                // is finished instead.
                getActivity().getSupportFragmentManager().popBackStack();
            } catch (Exception e) {
                Log.e("login", "login back exception : " + e.getMessage());
                getActivity().finish();
            }
        }
    }

    private void startWeixinLogin() { /* 登陆 */
        // Registered before the SSO request starts, so the response event cannot arrive while no
        // subscriber exists.
        registerEventBus();
        webView.setWeixinHandler(new SapiWebView.WeixinHandler() {
            @Override
            public void handleNotInstall() {
                finishWeixinLogin();
                showToast("微信未安装");
            }

            @Override
            public void handleServerError(String errorMsg) {
                finishWeixinLogin();
                showToast("服务错误");
            }
        });
        // The wait dialog stays up until wxRespons or a failure handler hides it.
        showWaitDialog();
        webView.loadWeixinSSOLogin();
    }

    @Subscribe
    public void wxRespons(WXRespEvents.WXResponse result) { /* 获取微信响应 */
        hideWaitDialog();
        BaseResp resp = result.resp;
        // Only responses of type 1 are handled; any other type just hides the dialog.
        if (1 == result.resp.getType()) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                String state = ((SendAuth.Resp) resp).state;
                String code = ((SendAuth.Resp) resp).code;
                // Hands the authorization code and state back to the web view, which continues the
                // Baidu login; its result comes through authListener.
                webView.weixinSSOLogin(code, state);
            } else {
                finishWeixinLogin();
                showToast("授权失败");
            }
        }
    }
    //endregion 百度微信

    @Override
    public boolean onBackPressed() {
        // Web history is consumed first; the method returns false in both cases.
        if (webView.canGoBack()) { //本身能回退优先
            webView.goBack();
        } else if(getActivity() != null){ //否则退出页面
            getActivity().onBackPressed();
        }
        return false;
    }

    @Override
    protected boolean statisLive() {
        return false;
    }

    private LoginControl getUserControl() {
        // Null when the host activity does not implement LoginControl, so callers must check.
        return (getActivity() instanceof LoginControl) ? (LoginControl) getActivity() : null;
    }

    private AuthorizationListener authListener = new AuthorizationListener() {

        @Override
        public void onSuccess() {
            // Toasts and the success report run only while the fragment is resumed.
            if (isResumed()) {
                SapiAccountManager sapiAccount = SapiAccountManager.getInstance();
                String uid = sapiAccount.getSession("uid"); /* 登陆成功后回调 */
                final String displayname = sapiAccount.getSession("displayname");
                LoginControl ul = getUserControl();
                if (ul != null) {
                    // Registration shows both the registration and the login message.
                    if (action == ACTION_BAIDU_REGIST) {
                        ToastHelper.show(getActivity(), "百度帐号注册成功");
                        ToastHelper.show(getActivity(), "百度帐号登录成功");
                    } else if (action == ACTION_BAIDU_LOGIN) {
                        ToastHelper.show(getActivity(), "百度帐号登录成功");
                    } else if (action == ACTION_SOCIAL_LOGIN) {
                        ToastHelper.show(getActivity(), "百度第三方登录成功(" + socialType.getName() + ")");
                    }
                    // The session's uid and display name are passed to the host activity.
                    ul.baiduLoginSuccess(uid, displayname);
                }
            }
            if (from == 1) {

            }
        }

        @Override
        public void onFailed(int resultCode, String resultTitle) {
            if (isResumed()) {
                // Only login and social failures post LoginStateEvent(false); a failed
                // registration just shows a toast.
                if (action == ACTION_BAIDU_REGIST) {
                    ToastHelper.show(getActivity(), "百度帐号注册失败");
                } else if (action == ACTION_BAIDU_LOGIN) {
                    ToastHelper.show(getActivity(), "百度帐号登录失败");
                    EventBus.getDefault().post(new LoginStateEvent(false));
                } else if (action == ACTION_SOCIAL_LOGIN) {
                    ToastHelper.show(getActivity(), "百度第三方登录失败(" + socialType.getName() + ")");
                    EventBus.getDefault().post(new LoginStateEvent(false));
                }

                // For every action, a second, long toast shows the raw result code and title.
                TipsToast.makeText(getActivity(), String.format("登录失败(%d)\r\nMsg：%s", resultCode, resultTitle), Toast.LENGTH_LONG).show();
            }

            // Runs even when the fragment is not resumed, so the Weixin bus subscription and wait
            // dialog are still released.
            if (socialType == SocialType.WEIXIN) {
                finishWeixinLogin();
            }
        }

        @Override
        public boolean onForgetPwd() {
            LoginControl ul = getUserControl();
            if (ul != null) ul.loadForgetPwd();
            return true;
        }
    };
}

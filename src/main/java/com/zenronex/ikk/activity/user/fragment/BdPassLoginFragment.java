/*
 * Wraps a Baidu SapiWebView that loads login, registration, password recovery or a social login,
 * as chosen by the action in its arguments, and reports outcomes to the host activity through
 * LoginCallback. On successful authorization it reads the Baidu session's "uid" and "displayname"
 * and hands them to loginWithAccount. WeChat login registers on the WXRespEvents bus and finishes
 * its SSO when the auth response arrives. QQ SSO gets its data through onActivityResult from the
 * activity. WeChat and QQ failures pop this fragment off the back stack through finishLogin.
 */
package com.zenronex.ikk.activity.user.fragment;

import android.content.Intent;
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
import com.zenronex.ikk.activity.abase.BaseFragment;
import com.zenronex.ikk.activity.user.LoginCallback;
import com.zenronex.ikk.stat.SkeletonHelper;
import com.zenronex.ikk.view.tips.TipsToast;
import com.zenronex.ikk.wxapi.WXRespEvents;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.zenretec.capsule.event.LoginEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 
 * 百度passapp封装的Fragment，对接百度passapp所有功能
 * 
 * 
 */
@Deprecated
public class BdPassLoginFragment extends BaseFragment  {

	
	/**
	 * Set from the arguments in onCreateView before initWebView runs, because initWebView reads it
	 * to decide whether to install the social-login handler.
	 */
	private int action = 0;
	
	private SocialType socialType;
	private SapiWebView webView;
	
	@Override
    protected boolean statisLive() {
        return false;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.v2_fragment_baidu_login, null);
		
		Bundle arguments = getArguments();
		if(arguments == null) {
			throw new RuntimeException("action is null");
		}
		
		// 取得当前的action种类
		int action = arguments.getInt(BUNDLE_KEY_ACTION);
		
		// 必须是支持的action
		if (action != ACTION_BAIDU_LOGIN && action != ACTION_BAIDU_REGISTER
				&& action != ACTION_BAIDU_LOGIN_FORGET_PWD && action != ACTION_SOCIAL_LOGIN) {
			throw new RuntimeException(
					"action error must action is ACTION_BAIDU_LOGIN or ACTION_BAIDU_LOGIN_FORGET_PWD or ACTION_SOCIAL_LOGIN");
		}
		
		this.action = action;
		
		initWebView(view);
		
		if (action == ACTION_BAIDU_REGISTER) {
			webView.loadRegist();
		} else if (action == ACTION_BAIDU_LOGIN) {
			webView.loadLogin();
		} else if (action == ACTION_BAIDU_LOGIN_FORGET_PWD) {
			webView.loadForgetPwd();
		} else if (action == ACTION_SOCIAL_LOGIN) {
			// A missing social type loads nothing into the web view.
			socialType = (SocialType) arguments.getSerializable(BUNDLE_KEY_SOCIAL_TYPE);
			if (socialType != null) {
				// WeChat and QQ use their native SSO paths; every other type loads inside the web
				// page.
				if (socialType == SocialType.WEIXIN) {
					loadWeixinLogin();
				} else if (socialType == SocialType.QQ_SSO) {
					loadQqLogin();
				} else {
					webView.loadSocialLogin(socialType);
				}
			}
		}
		
		return view;
	}

	private void initWebView(View view) {
		webView = (SapiWebView) view.findViewById(R.id.sapi_webview);
		
		SapiWebViewHelper.setupWebView(getActivity(), webView);
		webView.setAuthorizationListener(authListener);
		if (action == ACTION_BAIDU_LOGIN) {
			// Only the plain login page gets this handler. It maps msg.what to a SocialType and
			// asks the activity to open that social login as a new fragment.
			webView.setSocialLoginHandler(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					LoginCallback login = getLoginCallback();
                    if (login != null) {
                    	login.loginWithSocial(SocialType.getSocialType(msg.what));
                    }
				}
			});
		}
		
		webView.setOnFinishCallback(new SapiWebView.OnFinishCallback() {	
			@Override
			public void onFinish() {
				onBackPressed();
			}
		});
		
		webView.setWebViewTitleCallback(new SapiWebView.WebViewTitleCallback() {
			@Override
			public void onTitleChange(String title) {
				if(title!=null && title.contains("手机验证")){
					// Once a page titled with "手机验证" appears, the web view's back action goes to
					// the activity's back handling, and it stays that way for later pages.
					webView.setOnBackCallback(new SapiWebView.OnBackCallback() {
						
						@Override
						public void onBack() {
							onBackPressed();
						}
					});
				}
			}
		});
	}
	
	/**
	 * 授权回调接口
	 */
	private AuthorizationListener authListener = new AuthorizationListener() {

		@Override
		public void onSuccess() {
            // Results that arrive while the fragment is not resumed are dropped, so the activity
            // never gets loginWithAccount from a hidden fragment.
            if (isResumed()){
                SapiAccountManager manager = SapiAccountManager.getInstance();
                String bid = manager.getSession("uid");
                String bduss = manager.getSession("displayname");
                LoginCallback login = getLoginCallback();
                if (login != null) {
                	if (action == ACTION_BAIDU_REGISTER) {
                		SkeletonHelper.login(getActivity(), "百度帐号注册成功");
						SkeletonHelper.login(getActivity(), "百度帐号登录成功");
					} else if(action == ACTION_BAIDU_LOGIN) {
						SkeletonHelper.login(getActivity(), "百度帐号登录成功");
					} else if (action == ACTION_SOCIAL_LOGIN) {
						SkeletonHelper.login(getActivity(), "百度第三方登录成功("+socialType.getName()+")");
					}
                	// The session uid becomes the username and the display name becomes the
                	// password for the KK account exchange.
                	login.loginWithAccount(bid, bduss);
                }
            }
		}

		@Override
		public void onFailed(int error, String msg) {
			if(isResumed()){
				if (action == ACTION_BAIDU_REGISTER) {
					SkeletonHelper.login(getActivity(), "百度帐号注册失败");
				} else if (action == ACTION_BAIDU_LOGIN) {
					SkeletonHelper.login(getActivity(), "百度帐号登录失败");
					EventBus.getDefault().post(new LoginEvent(false));
				} else if(action == ACTION_SOCIAL_LOGIN) {
					SkeletonHelper.login(getActivity(), "百度第三方登录失败("+socialType.getName()+")");
					EventBus.getDefault().post(new LoginEvent(false));
				}
				// For example, error 5 with msg "x" gives "登录失败(5)\r\nMsg：x".
				String errMsg = String.format("登录失败(%d)\r\nMsg：%s", error, msg);
				TipsToast.makeText(getActivity(), errMsg, Toast.LENGTH_LONG).show();
			}
			
			// Runs even when the fragment is not resumed, so a failed WeChat or QQ login still
			// closes its wait dialog and pops the fragment.
			if (socialType == SocialType.WEIXIN || socialType == SocialType.QQ_SSO) {
				finishLogin();
			}
		}

		@Override
		public boolean onForgetPwd() {
			LoginCallback login = getLoginCallback();
            if (login != null) {
            	login.onForgetPassword();
            }
            return true;
		}
	};
	
	private int weixinResponseState = 0;
	
	private boolean weixinRegistered = false;
	
	@Override
	public void onDestroyView() {
		// The flag keeps unregister paired with the register in loadWeixinLogin, so a view that
		// never registered is not unregistered.
		if (weixinRegistered) {
			WXRespEvents.getBus().unregister(this);
			weixinRegistered = false;
		}
		super.onDestroyView();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        if (weixinResponseState == 1) {
            subscribeWXResponse(new WXRespEvents.WXResponse(null));
        }
        super.onCreate(savedInstanceState);
    }

	private void finishLogin() {
		hideWaitDialog();
		if (action == ACTION_SOCIAL_LOGIN && socialType == SocialType.WEIXIN) {
			WXRespEvents.getBus().unregister(this);
			weixinRegistered = false;
		}
		if (getActivity() != null) {
			try {
				// Pops one entry from the activity's back stack. If the pop throws, the whole
				// activity is finished instead.
				getActivity().getSupportFragmentManager().popBackStack();
			} catch (Exception e) {
				Log.e("login", "login back exception : " + e.getMessage());
				getActivity().finish();
			}
		}
	}
	
	private void loadWeixinLogin() {
		showWaitDialog();
		// Registers before loading so the WeChat auth response, delivered through the bus, reaches
		// subscribeWXResponse.
		WXRespEvents.getBus().register(this);
		weixinRegistered = true;
		// Clears the finish and back callbacks set in initWebView, so the web view cannot navigate
		// back while the WeChat SSO is pending.
		webView.setOnFinishCallback(null);
		webView.setOnBackCallback(null);
		webView.setWeixinHandler(new SapiWebView.WeixinHandler() {
			@Override
			public void onFinish() {
				
			}
			@Override
			public void handleNotInstall() {
				finishLogin();
				showToast("微信未安装");
			}
			
			@Override
			public void handleServerError(String msg) {
				finishLogin();
				showToast("服务错误");
			}
		});
		webView.loadWeixinSSOLogin(null);
	}

	@Subscribe
	public void subscribeWXResponse(WXRespEvents.WXResponse event) {
		hideWaitDialog();
		BaseResp baseResp = event.resp;
		//微信授权返回
		if (1 == baseResp.getType()) {
			if (baseResp.errCode == 0 ) {
				// A successful auth gives a code and state, which the web view exchanges to finish
				// the Baidu social login, after which authListener reports the result.
				SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
				String state = authResp.state;
				String code = authResp.code;
				webView.weixinSSOLogin(code, state);
			} else {
				finishLogin();
				showToast("授权失败");
			}
		}
	}
	
	private void loadQqLogin() {
		webView.setQQSSOHandler(new SapiWebView.QQSSOHandler() {
			@Override
			public void handleQQSSOLoginFailure() {
				finishLogin();
				showToast("未登录QQ账号");
			}
		});
		webView.loadQQSSOLogin(null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(socialType == SocialType.QQ_SSO) {
			// Only the QQ SSO flow consumes activity results; for other types they are ignored.
			webView.onActivityResultData(requestCode, resultCode, data);
		}
	}
	
	/***
	 * 返回事件
	 */	
	@Override
	public boolean onBackPressed() {
		// Delegates to the activity, so the back handling (swallowing a pending WeChat back,
		// popping or finishing) is decided there; the false return is not used in this path.
		if (getActivity() != null) {
			getActivity().onBackPressed();
		}
		return false;
	}
	
	private LoginCallback getLoginCallback() {
        // Null when the fragment is detached or the host does not implement LoginCallback, so
        // every caller checks for null.
        return getActivity() instanceof LoginCallback ? (LoginCallback) getActivity() : null;
    }

	// 百度登录请求携带的标签
	public static final String BUNDLE_KEY_ACTION = "BUNDLE_KEY_ACTION";
	public static final String BUNDLE_KEY_SOCIAL_TYPE = "BUNDLE_KEY_SOCIAL_TYPE";
	/**
	 * onCreateView accepts only these four values and throws for any other.
	 */
	public static final int ACTION_BAIDU_REGISTER = 4;
	public static final int ACTION_BAIDU_LOGIN = 0;
	public static final int ACTION_BAIDU_LOGIN_FORGET_PWD = 2;
	public static final int ACTION_SOCIAL_LOGIN = 3;
}

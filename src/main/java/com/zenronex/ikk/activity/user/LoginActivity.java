/*
 * Hosts the login flow: it opens a BdPassLoginFragment for Baidu login or registration, swaps
 * fragments when that fragment calls back through LoginCallback, and turns the resulting Baidu
 * account into a KK account. loginWithAccount goes through login(false, …), which calls
 * AccountApi.bindBidAccount, parses UID and PWD from the reply, keeps them in kkAccount and
 * kkPassword, and sends them with AvatarUploader.postRequest; login(true, …) skips that exchange.
 * ansnet reads the login result and, on result code 0, saves those same two fields through
 * LoginConfig and posts a LoginEvent. The activity's own finish calls go through finishWithResult,
 * which sets result 1 or 0 from IkkApp's logged-in state.
 */
package com.zenronex.ikk.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.sapi2.utils.enums.SocialType;
import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.account.LoginConfig;
import com.zenronex.ikk.activity.abase.BaseActivity;
import com.zenronex.ikk.activity.abase.BaseFragment;
import com.zenronex.ikk.activity.user.fragment.BdPassLoginFragment;
import com.zenronex.ikk.activity.user.fragment.LoginZenronexFragment;
import com.zenronex.ikk.api.WeakResponseHandler;
import com.zenronex.ikk.api.request.AccountApi;
import com.zenronex.ikk.bean.LearnRecord;
import com.zenronex.ikk.listener.NetCallback;
import com.zenronex.ikk.net.bus.CkppManager;
import com.zenronex.ikk.net.message.ErrorCodes;
import com.zenronex.ikk.login.WeiboLogin;
import com.zenronex.ikk.service.download.CourseDownloadManager;
import com.zenronex.ikk.stat.AvatarUploader;
import com.zenronex.ikk.stat.SkeletonHelper;
import com.zenronex.ikk.utils.Logger;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zenretec.capsule.event.LoginEvent;
import com.zenretec.capsule.util.StatusBarUtil;

import java.util.Map;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;

/**
 *
 * 登录的Activity
 *
 */
@Deprecated
public class LoginActivity extends BaseActivity implements LoginCallback, NetCallback {

    private static final String TAG = "LoginActivity";

    // 当前显示的fragment
    private BaseFragment currentFragment;
    /**
     * Created along with the activity, so delayed finishes run on the main thread even when ansnet
     * is called from another thread.
     */
    private Handler handler = new Handler();
    // 保存用户传过来的kk号码，登录成功后保存
    private String kkAccount;
    /**
     * Filled by login, either directly or from the bindBidAccount reply; ansnet saves this pair
     * only when the result code is 0.
     */
    private String kkPassword;

    RxPermissions rxPermissions;

    /**
     * Set only when a WEIXIN social login is opened, so the next back press is swallowed once
     * instead of popping or finishing.
     */
    boolean weixinLoginPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.v2_activity_simple_back);

        // 显示百度欢迎登录界面 fragment
        Intent intent = getIntent();
        // 传入一些参数
        Bundle arguments = new Bundle();
        // Any action other than "ACTION_REGIST", including none, opens the Baidu login page rather
        // than registration.
        if (intent.getAction() != null && intent.getAction().equals("ACTION_REGIST")) {
            arguments.putInt(BdPassLoginFragment.BUNDLE_KEY_ACTION, BdPassLoginFragment.ACTION_BAIDU_REGISTER);
        } else {
            arguments.putInt(BdPassLoginFragment.BUNDLE_KEY_ACTION, BdPassLoginFragment.ACTION_BAIDU_LOGIN);
        }
        // This first transaction is the bottom back stack entry, which is why onBackPressed
        // finishes the activity once the count drops to 1.
        showFragment(BdPassLoginFragment.class, arguments, "FRAGMENT_TAG_BAIDU_LOGIN");

        // When true, failed KK exchanges and failed logins post LoginEvent(true) and finish after
        // the delay instead of showing a toast.
        fromXiaoke = intent.getBooleanExtra("bundle_key_form_xiaoke_request", false);
        rxPermissions = new RxPermissions(this);

        StatusBarUtil.setStatusBarColorWithIcons(getWindow(), getResources().getColor(R.color.white), true);
    }

    @Override
    protected void onResume() {
        // The listener is added before super.onResume and removed in onDestroy, so ansnet can
        // receive results while the activity is alive.
        CkppManager.getInstance().addListener(this);

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        WeiboLogin.clearInstance();
        CkppManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * 加载一个界面，如果已经存在则显示
     */
    private void showFragment(Class<? extends Fragment> it, Bundle arguments, String fragmentTag) {
        if (it == null) {
            return;
        }
        try {
            FragmentManager manager = getSupportFragmentManager();
            // Looks the fragment up by tag first, so a fragment already added is shown again
            // rather than created twice. For example, a second loginWithSocial call reuses
            // "FRAGMENT_TAG_BAIDU_LOGIN_SOCIAL" and keeps the arguments from the first call.
            BaseFragment fragment = (BaseFragment) manager.findFragmentByTag(fragmentTag);
            if (fragment == null) {
                fragment = (BaseFragment) it.newInstance();
            }
            FragmentTransaction ft = manager.beginTransaction();
            // 已添加的fragment直接显示，否则添加
            if (fragment.isAdded()) {
                ft.show(fragment);
            } else {
                // 这是一个全新的fragment
                fragment.setArguments(arguments);
                ft.add(R.id.container, fragment, fragmentTag);
            }
            currentFragment = fragment;
            // Every call pushes a back stack entry, including when an existing fragment is only
            // shown, so onBackPressed pops one step per showFragment call.
            ft.addToBackStack(fragmentTag);
            // Allows state loss so that a call made after the activity state has been saved still
            // goes through instead of throwing.
            ft.commitAllowingStateLoss();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        if (weixinLoginPending) {
            weixinLoginPending = false;
            return;
        }
        final FragmentManager manager = getSupportFragmentManager();
        // With only the initial fragment left (count 1), or none, back finishes the activity with
        // a result instead of popping.
        if (manager.getBackStackEntryCount() <= 1) {
            finishWithResult();
        } else {
            // Tells the activity that its state is no longer treated as saved, so the pop that
            // follows is not rejected for running after onSaveInstanceState.
            onStateNotSaved();
            manager.popBackStack();
        }
    }

    /**
     * 回调，获取登录的结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // weibo login
        if (WeiboLogin.getInstance(this, 0).ssoHandler != null) {
            // Passes the result to the Weibo SSO handler whenever one exists. The Baidu social
            // fragment below also receives it, so one result can reach both.
            WeiboLogin.getInstance(this, 0).ssoHandler.authorizeCallBack(requestCode, resultCode,
                    data);
        }

        // baidu login
        // 把结果转给第三方登录的fragment
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG_BAIDU_LOGIN_SOCIAL");
        // Only an added fragment gets the result; one that was found but has been removed is
        // skipped.
        if (fragment != null && fragment.isAdded()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void openZenronexLogin() {
        // With pushEnabled, Zenronex login is handed to whatever app handles the URL instead of a
        // fragment in this activity.
        if (AppConfig.pushEnabled) {
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://ckpass.baidu.com/login/wapZenronexLogin"));
            startActivity(intent);
        } else {
            showFragment(LoginZenronexFragment.class, null, "FRAGMENT_TAG_ZENRONEX_LOGIN");
        }
    }

    @Override
    public void loginWithSocial(SocialType type) {
        if (type == SocialType.ZENRONEX) {
            // Zenronex login is not WeChat, so a pending flag left by an earlier WEIXIN choice is
            // cleared here.
            weixinLoginPending = false;
            openZenronexLogin();
        } else {
            weixinLoginPending = (type == SocialType.WEIXIN);
            Bundle arguments = new Bundle();
            arguments.putInt(BdPassLoginFragment.BUNDLE_KEY_ACTION, BdPassLoginFragment.ACTION_SOCIAL_LOGIN);
            arguments.putSerializable(BdPassLoginFragment.BUNDLE_KEY_SOCIAL_TYPE, type);
            showFragment(BdPassLoginFragment.class, arguments, "FRAGMENT_TAG_BAIDU_LOGIN_SOCIAL");
        }
    }

    /**
     * 页面 主界面请求登录
     * 
     * @param account
     * @param pwd
     */
    @Override
    public void loginWithAccount(String account, String pwd) {
        // The password is passed in the kkAccount slot and the account in the kkPwd slot, so
        // bindBidAccount below receives the account as its first argument and the password as its
        // third.
        login(false, pwd, account);
    }

    /**
     * 请求忘记密码
     * 
     */
    @Override
    public void onForgetPassword() {
        Bundle arguments = new Bundle();
        arguments.putInt(BdPassLoginFragment.BUNDLE_KEY_ACTION, BdPassLoginFragment.ACTION_BAIDU_LOGIN_FORGET_PWD);
        showFragment(BdPassLoginFragment.class, arguments, "FRAGMENT_TAG_BAIDU_LOGIN_FORGETPWD");
    }

    /**
     * 页面请求登录接口，login方法做统一接收 ，就可以根据usekk的参数来判定
     * 
     * @param usekk
     *            登录方式 true为直接使用kk登录
     * @param kkAccount
     *            kk账号
     * @param kkPwd
     *            kk密码
     */
    @Override
    public void login(boolean usekk, final String kkAccount, final String kkPwd) {
        showLoadingDialog(R.string.login_loading);
        if (usekk) {
            // Login type 1 marks a direct KK login; the exchanged path below uses 2.
            LoginConfig.getInstance().setLoginType(1);
            // 保存用户传过来的kk号码和密码，登录成功后保存
            this.kkAccount = kkAccount;
            this.kkPassword = kkPwd;

            int count = new AvatarUploader().postRequest(LoginActivity.this.kkAccount, this.kkPassword);
            // A count of 0 or less means postRequest reached no server, so the dialog is closed
            // here. Otherwise it stays open until ansnet or a delayed finish closes it.
            if (count <= 0) {
                Logger.error(TAG, "登录失败没有连接服务器");
                showToast(R.string.login_failure);
                dismissLoadingDialog();
            }

        } else {
            // 不是直接使用kk号码登录，需要换取KK号码
            AccountApi.bindBidAccount(kkPwd, "", kkAccount, new WeakResponseHandler(this) {
                @Override
                public void onFailure(int statusCode, Header[] headers, String bid, Throwable throwable, Object o) {
                    onKkLoginFailure(statusCode, headers, bid, throwable, (Activity) o);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String bid, Object o) {
                    onKkLoginSuccess(statusCode, headers, bid, (Activity) o);
                }

                public void onKkLoginFailure(int statusCode, Header[] headers, String bid, Throwable throwable, Activity t) {
                    if (!fromXiaoke) {
                        dismissLoadingDialog();
                        showToast("获取kk账号失败");
                    } else {
                        EventBus.getDefault().post(new LoginEvent(true));
                        finishLoginDelayed();
                    }
                }

                // Any failure in here, including an empty reply, code 0 or below, a missing "data"
                // object, or empty UID or PWD, ends in the catch below, so every failure is
                // handled the same way.
                public void onKkLoginSuccess(int statusCode, Header[] headers, String bid, Activity t) {
                    String uid = null, pwd = null;
                    try {
                        // 解析 得到KK号码和密码
                        if (!TextUtils.isEmpty(bid)) {
                            JSONObject json = JSON.parseObject(bid);
                            int code = json.getIntValue("code");
                            JSONObject data = json.getJSONObject("data");
                            if (code > 0) {
                                uid = data.getString("UID");
                                pwd = data.getString("PWD");
                                if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(pwd)) {
                                    SkeletonHelper.login(LoginActivity.this, "百度帐号转换KK号失败");
                                    throw new Exception("百度帐号转换传课帐号失败：" + bid);
                                } else {
                                    SkeletonHelper.login(LoginActivity.this, "百度帐号转换KK号成功");
                                    LoginActivity.this.kkAccount = uid;
                                    LoginActivity.this.kkPassword = pwd;
                                    LoginConfig.getInstance().setLoginType(2);

                                    int count = new AvatarUploader().postRequest(LoginActivity.this.kkAccount, LoginActivity.this.kkPassword);
                                    if (!fromXiaoke) {
                                        if (count <= 0) {
                                            Logger.error(TAG, "登录失败没有连接服务器");
                                            showToast(R.string.login_failure);
                                            dismissLoadingDialog();
                                        }
                                    } else {
                                        // In the fromXiaoke case the activity posts success and
                                        // finishes right after sending the request, without
                                        // waiting for ansnet.
                                        EventBus.getDefault().post(new LoginEvent(true));
                                        finishLoginDelayed();
                                    }


                                }


                            } else {
                                throw new Exception("获取kk账号失败=" + bid);
                            }
                        } else {
                            throw new Exception("获取kk账号失败=" + bid);
                        }
                    } catch (Exception e) {
                        if (!fromXiaoke) {
                            dismissLoadingDialog();
                            showToast("获取kk账号失败");
                            e.printStackTrace();
                        } else {
                            EventBus.getDefault().post(new LoginEvent(true));
                            finishLoginDelayed();
                        }
                    }

                }
            });
        }

    }

    @Override
    public int ansnet(byte[] respData, final int statCode, Map<String, Object> results) {
        // Only this status code is handled; every call returns 0, whatever the result.
        if (statCode == 0x01040004) { // 解析登陆结果
            Object objData = results.get("resultData");
            // A missing or differently typed "resultData" entry is ignored, which leaves the
            // loading dialog open.
            if (objData != null && objData instanceof LearnRecord) {
                final LearnRecord data = (LearnRecord) objData;
                // A result code of 0 counts as success. Any other value is looked up as an error code
                // and treated as failure.
                if (data.getResultCode() == 0) {
                    SkeletonHelper.login(LoginActivity.this, "登录成功(总数)");
                    // 登录成功，保存用户名和密码
                    LoginConfig.getInstance().saveCredentials(kkAccount, kkPassword);
                    CourseDownloadManager.getInstance().initialize(data.getUserId(), LoginActivity.this, null);
                    EventBus.getDefault().post(new LoginEvent(true));
                    finishLoginDelayed();
                } else {
                    final String msg = ErrorCodes.getErrorMessage(data.getResultCode());
                    Logger.error(TAG, "登录失败：rspCode:" + data.getResultCode());
                    if (!fromXiaoke)
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoginActivity.this.dismissLoadingDialog();
                                LoginActivity.this.showToast(msg);
                                IkkApp.getInstance().clearSession(); // 登录失败清理session
                            }
                        });
                    else {
                        EventBus.getDefault().post(new LoginEvent(true));
                        finishLoginDelayed();
                    }
                }
            }
        }
        return 0;
    }

    private void finishLoginDelayed() {
        // The 1500 ms delay keeps the loading dialog up before the activity closes.
        // finishWithResult then decides the result code from the session state, not from which
        // path called this.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                dismissLoadingDialog();
                finishWithResult();
            }
        }, 1500);
    }

    private void finishWithResult() {
        // Result 1 when IkkApp reports a logged-in session, otherwise 0; this includes plain back
        // presses.
        if (IkkApp.getInstance().isLoggedIn()) {
            setResult(1);
        } else {
            setResult(0);
        }
        finish();
    }

    private boolean fromXiaoke = false;


}

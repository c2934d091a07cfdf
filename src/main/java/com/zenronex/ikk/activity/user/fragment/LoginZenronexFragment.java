/*
 * Drives a login screen that submits an account and password, or a third-party login through
 * WeiboLogin or TencentLogin. createContentView builds the views, fills the mail domain list,
 * sizes the domain popup from the screen width and prefills stored credentials, then attaches the
 * listeners. Typing a trailing "@" in the user name opens a popup of domains that completes the
 * address. Third-party results come back through the handler and go to AccountApi.loginWithOpenId.
 * A good reply hands an account and password to the host activity's LoginCallback, and code -999
 * offers a social login dialog instead.
 */
package com.zenronex.ikk.activity.user.fragment;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.sapi2.utils.enums.SocialType;
import com.zenronex.ikk.R;
import com.zenronex.ikk.account.LoginConfig;
import com.zenronex.ikk.activity.abase.ToolBarFragment;
import com.zenronex.ikk.activity.user.LoginCallback;
import com.zenronex.ikk.api.request.AccountApi;
import com.zenronex.ikk.api.WeakResponseHandler;
import com.zenronex.ikk.bean.LoginInfoBean;
import com.zenronex.ikk.stat.SkeletonHelper;
import com.zenronex.ikk.dialog.FixShowPopWindow;
import com.zenronex.ikk.login.WeiboLogin;
import com.zenronex.ikk.login.TencentLogin;
import com.zenronex.ikk.utils.NetworkUtils;
import com.zenronex.ikk.utils.Logger;
import com.zenronex.ikk.utils.DialogUtils;

import java.util.ArrayList;

import org.apache.http.Header;

@Deprecated
public class LoginZenronexFragment extends ToolBarFragment {

    private static final String TAG = "LoginZenronexFragment";
    /**
     * The adapter takes its row count and labels from this list, so the order of the add calls is
     * the order shown in the popup.
     */
    public ArrayList<String> mailDomains;
    private ListView mailDomainList;
    private View mailDomainPopupView;
    private PopupWindow mailDomainPopup;
    private MailDomainAdapter mailDomainAdapter;
    private int screenWidth;
    private LinearLayout llFrame;
    private EditText userNameInput;
    private EditText passwordInput;
    private Button clearPasswordButton;
    private Button clearUserNameButton;
    private Button loginButton;
    private Button sinaLoginButton;
    private Button qqLoginButton;
    private Button rrLoginButton;
    /**
     * Set once the password field is edited while focused, and reset in onResume; while it is set,
     * further edits to the user name no longer wipe the password.
     */
    private boolean passwordTyped;
    private Dialog socialDialog;
    /**
     * While paused, the login button's validation toasts are suppressed.
     */
    private boolean paused = false;
    /**
     * Starts at 0, so the first login click always passes the 2000 ms gap check.
     */
    private long lastLoginClickTime = 0L;

    @Override
    public void onDestroyView() {
        // The popup is shown against this fragment's views, so it is dismissed before they are
        // torn down.
        if (mailDomainPopup != null) {
            mailDomainPopup.dismiss();
        }
        NetworkUtils.hideSoftInput(userNameInput);
        super.onDestroyView();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.activity_login, null);
        // The empty listener makes the root clickable, so taps on blank areas are consumed by this
        // view and do not fall through to views beneath it.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // screenWidth must be known before setupMailDomainPopup runs, because the popup and its
        // content are sized from it.
        DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;

        setActionBarTitle(R.string.zenronex_login_title);
        llFrame = (LinearLayout) contentView.findViewById(R.id.ll_frame);
        userNameInput = (EditText) contentView.findViewById(R.id.user_name_login);
        passwordInput = (EditText) contentView.findViewById(R.id.password_login);
        clearPasswordButton = (Button) contentView.findViewById(R.id.clear_pwd);
        clearUserNameButton = (Button) contentView.findViewById(R.id.clear_user_name);
        loginButton = (Button) contentView.findViewById(R.id.btn_login);
        sinaLoginButton = (Button) contentView.findViewById(R.id.sina_login);
        qqLoginButton = (Button) contentView.findViewById(R.id.qq_login);
        rrLoginButton = (Button) contentView.findViewById(R.id.rr_login);


        // setup email domain
        mailDomains = new ArrayList<>();
        mailDomains.add("163.com");
        mailDomains.add("gmail.com");
        mailDomains.add("qq.com");
        mailDomains.add("sina.com");
        mailDomains.add("sina.cn");
        mailDomains.add("sohu.com");
        mailDomains.add("126.com");
        mailDomains.add("yahoo.com");
        mailDomains.add("vip.sina.com");
        mailDomains.add("vip.qq.com");
        mailDomains.add("hotmail.com");
        mailDomains.add("foxmail.com");

        setupMailDomainPopup();

        LoginConfig loginConfig = LoginConfig.getInstance();
        if (loginConfig.password.length() != 32) {
            userNameInput.setText(loginConfig.account);
            passwordInput.setText(loginConfig.password);
        } else {
            // 32位的密码不显示，账号和密码都清空
            userNameInput.getText().clear();
            passwordInput.getText().clear();
        }
        // Puts the cursor after the prefilled account, or at 0 when both fields were cleared.
        int position = userNameInput.getText().length();
        userNameInput.setSelection(position);

        // Listeners are attached only after prefilling, so the watchers do not react to the stored
        // values (otherwise the user name watcher could wipe the prefilled password).
        bindListeners();

        return contentView;
    }

    /**
     * WeiboLogin and TencentLogin are given this handler before they start. Message code 1 carries
     * a QQ result and code 2 a SINA result, each with a LoginInfoBean in obj; other codes are
     * ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    handleThirdPartyLogin((LoginInfoBean) msg.obj, "QQ");
                    break;
                case 2:
                    handleThirdPartyLogin((LoginInfoBean) msg.obj, "SINA");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A null bean, or an empty id or user name, drops the result without any message to the user.
     */
    private void handleThirdPartyLogin(LoginInfoBean loginInfo, String type) {
        if (loginInfo != null) {
            String userId = loginInfo.id;
            String userName = loginInfo.userName;
            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userName)) {
                requestLoginInfo(userId, userName, type);
            }
        }
    }

    @Override
    public void onResume() {
        // Each return to the foreground clears passwordTyped, so a user name edit after resuming
        // clears the password again.
        paused = false;
        passwordTyped = false;
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    protected void bindListeners() {
        userNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // The clear buttons show only for a focused field with non-blank text, and hide as
                // soon as focus leaves.
                if (hasFocus) {
                    if (!TextUtils.isEmpty(userNameInput.getText().toString().trim())) {
                        clearUserNameButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    clearUserNameButton.setVisibility(View.GONE);
                }
            }
        });

        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    if (!TextUtils.isEmpty(passwordInput.getText().toString().trim())) {
                        clearPasswordButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    clearPasswordButton.setVisibility(View.GONE);
                }
            }
        });

        userNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text ending in "@", e.g. "user@", opens the domain list under llFrame. Any
                // other text dismisses it, including the text left after a domain is picked.
                if (s.toString().endsWith("@")) {
                    mailDomainPopup.showAsDropDown(llFrame, 0, 0);
                    userNameInput.requestFocus();
                } else {
                    if (mailDomainPopup != null) {
                        mailDomainPopup.dismiss();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Clearing the user name to blank also clears the password. An edit made while the
                // field is focused clears the password unless the user has typed one since the
                // last resume.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    passwordInput.setText("");
                    clearUserNameButton.setVisibility(View.GONE);
                } else {
                    if (userNameInput.isFocused()) {
                        if (!passwordTyped) {
                            passwordInput.setText("");
                        }
                        clearUserNameButton.setVisibility(View.VISIBLE);
                    }
                }

            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString().trim())) {
                    clearPasswordButton.setVisibility(View.GONE);
                } else {
                    // Only focused edits count as typing, so programmatic setText calls do not set
                    // passwordTyped.
                    if (passwordInput.isFocused()) {
                        passwordTyped = true;
                        clearPasswordButton.setVisibility(View.VISIBLE);
                    }
                }

            }
        });

        clearPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordInput.setText("");
            }
        });

        clearUserNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userNameInput.setText("");
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = userNameInput.getText().toString();
                String password = passwordInput.getText().toString();
                if (TextUtils.isEmpty(userName)) {
                    if (!paused) {
                        showToast(R.string.user_name_is_not_null);
                    }
                } else if (TextUtils.isEmpty(password)) {
                    if (!paused) {
                        showToast(R.string.password_is_not_null);
                    }
                } else {
                    // Clicks closer than 2000 ms to the last accepted one are ignored. With an
                    // accepted click at t=1000, a click at t=2500 (gap 1500) does nothing and one
                    // at t=3100 (gap 2100) goes through.
                    if (System.currentTimeMillis() - lastLoginClickTime > 2000) {
                        lastLoginClickTime = System.currentTimeMillis();
                        if (getLoginCallback() != null) {
                            getLoginCallback().login(true, userName, password);
                        }
                    }
                }
            }
        });

        sinaLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler is registered before authorize or login starts, so the result
                // message has somewhere to go.
                WeiboLogin.getInstance(getActivity(), 0).setHandler(handler);
                WeiboLogin.getInstance(getActivity(), 0).authorize(getActivity());
            }
        });

        qqLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TencentLogin.getInstance(getActivity(), 0).setHandler(handler);
                TencentLogin.getInstance(getActivity(), 0).login();
            }
        });

        rrLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }


    void setupMailDomainPopup() {

        mailDomainPopupView = LayoutInflater.from(getActivity()).inflate(
                R.layout.pop_mail_domain_list, null);
        // The content and the popup window both use the full screen width and half that as height.
        // For a 1080 px wide screen this gives 1080 by 540.
        mailDomainPopupView.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, screenWidth / 2));
        mailDomainList = (ListView) mailDomainPopupView.findViewById(R.id.lv_mail_domain_list);

        mailDomainPopup = new FixShowPopWindow(mailDomainPopupView,
                screenWidth, screenWidth / 2, false);
        // 实例化一个空的BitmapDrawable
        BitmapDrawable bd = new BitmapDrawable();
        // 设置背景
        mailDomainPopup.setBackgroundDrawable(bd);
        // 设置外部不可点击
        mailDomainPopup.setOutsideTouchable(false);
        // 设置允许点击
        mailDomainPopup.setTouchable(true);
        // 刷新状态
        mailDomainPopup.update();

        mailDomainAdapter = new MailDomainAdapter();
        // 给listview设置adapter
        mailDomainList.setAdapter(mailDomainAdapter);
    }

    /**
     * Lists mailDomains in the popup; picking a row completes the address in the user name field.
     */
    class MailDomainAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return mailDomains.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the domain string; callers that need the text read
            // mailDomains directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            DomainViewHolder holder = null;
            if (convertView != null && convertView.getTag() != null) {
                holder = (DomainViewHolder) convertView.getTag();
            } else {
                holder = new DomainViewHolder();

                convertView = View.inflate(getActivity(), R.layout.item_mail_domain, null);

                holder.domainText = (TextView) convertView.findViewById(R.id.tv_mail_domain);

                convertView.setTag(holder);
            }

            String yyServiceStr = mailDomains.get(position);
            holder.domainText.setText(yyServiceStr);

            // A fresh listener is set on every bind, so a recycled row always uses its current
            // position and not the one it was created for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String currentUserName = userNameInput.getText().toString() + mailDomains.get(position);
                    userNameInput.setText(currentUserName);
                    mailDomainPopup.dismiss();
                    passwordInput.requestFocus();
                    passwordInput.setSelection(0);
                }
            });
            return convertView;
        }
    }

    class DomainViewHolder {
        TextView domainText;
    }

    private void requestLoginInfo(String userId, String userName, String type) {
        // The name is trimmed and the type upper-cased before sending, and the upper-cased type is
        // also what the response handling and the social dialog receive.
        userName = userName.trim();
        final String userInfoType = type.toUpperCase();
        // The response handler is built with this fragment and passes a Fragment into its
        // callbacks. Success goes to handleKkResponse, and failure shows the raw response text and
        // hides the wait dialog.
        AccountApi.loginWithOpenId(userId, userName, userInfoType, new WeakResponseHandler<Fragment>(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content, Fragment fragment) {
                reportSuccess(statusCode, headers, content, fragment);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String content, Throwable error, Fragment fragment) {
                reportFailure(statusCode, headers, content, error, fragment);
            }

            public void reportFailure(int statusCode, Header[] headers, String responseString, Throwable throwable, Fragment fragment) {
                showErrorMessage("获取传课用户信息失败：返回数据为" + responseString);
            }

            public void reportSuccess(int statusCode, Header[] headers, String responseString, Fragment fragment) {
                handleKkResponse(responseString, userInfoType);
            }
        });
    }


    /**
     * Parses the server reply. A code of 1 or more means success, and the account and password are
     * read from data.KK and data.PWD. -999 leads to the social login dialog, and any other code is
     * reported as a failure.
     */
    private void handleKkResponse(String responseString, String userInfoType) {

        JSONObject jsonObject;
        try {
            jsonObject = JSON.parseObject(responseString);
            int errorCode = jsonObject.getIntValue("code");
            if (errorCode >= 1) {
                JSONObject kkPlain = jsonObject.getJSONObject("data");
                final String kkNumber = kkPlain.getString("KK");
                final String kkPassword = kkPlain.getString("PWD");
                // If either field is empty, the user gets an error and no login call is made.
                if (TextUtils.isEmpty(kkNumber) || TextUtils.isEmpty(kkPassword)) {
                    showErrorMessage("登录失败，没有获取到用户帐号信息");
                } else {
                    if (getLoginCallback() != null) {
                        // The login call is posted to the UI thread, since it hands fields from
                        // the network response to the activity.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getLoginCallback().login(true, kkNumber, kkPassword);
                            }
                        });
                    }
                }
                // The success statistic is recorded for every code of 1 or more, even when KK or
                // PWD was missing.
                SkeletonHelper.login(getActivity(), "传课第三方转换KK号成功(" + userInfoType + ")");
            } else {
                if (errorCode == -999) {
                    // An empty message shows no toast; it only hides the wait dialog before the
                    // dialog is shown.
                    showErrorMessage("");
                    showSocialLoginDialog(userInfoType);
                } else {
                    SkeletonHelper.login(getActivity(), "传课第三方转换KK号失败(" + userInfoType + ")");
                    showErrorMessage("登录失败：" + errorCode);
                }
            }
        } catch (Exception e) {
            // Any exception while parsing or reading fields ends here: the raw response is logged,
            // shown to the user, and the wait dialog is hidden.
            Logger.error(TAG, responseString);
            showErrorMessage("解析用户信息失败" + responseString);
            e.printStackTrace();
        }

    }

    private void showSocialLoginDialog(final String userInfoType) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any dialog still open is dismissed first, so at most one social login dialog is
                // held at a time.
                if (socialDialog != null) {
                    socialDialog.dismiss();
                    socialDialog = null;
                }
                socialDialog = DialogUtils.showAccountLoginDialog(getActivity(), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // SocialType.valueOf needs the exact constant name, so "SINA" is mapped to
                        // "SINA_WEIBO" while "QQ" passes through unchanged; a name with no
                        // matching constant makes valueOf throw IllegalArgumentException.
                        String socialType = userInfoType.toUpperCase();
                        if ("SINA".equals(socialType)) {
                            socialType = "SINA_WEIBO";
                        }
                        LoginCallback loginCallback = getLoginCallback();
                        if (loginCallback != null) {
                            loginCallback.loginWithSocial(SocialType.valueOf(socialType));
                        }
                    }
                });
            }
        });
    }

    /**
     * Callable from any thread because it posts to the UI thread. Whether or not a toast appears,
     * the wait dialog is always hidden.
     */
    private void showErrorMessage(final String message) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(message)) {
                    showToast(message);
                }
                hideWaitDialog();
            }
        });
    }

    /**
     * Returns the host activity when it implements LoginCallback and null otherwise; every caller
     * checks for null before use.
     */
    private LoginCallback getLoginCallback() {
        LoginCallback loginCallback = null;
        if (getActivity() instanceof LoginCallback) {
            loginCallback = (LoginCallback) getActivity();
        }
        return loginCallback;
    }

    @Override
    protected boolean statisLive() {
        return false;
    }
}

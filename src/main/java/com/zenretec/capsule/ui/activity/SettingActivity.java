/*
 * Settings screen wiring each row to one action: account (with a login first if needed), push
 * toggle, cache clearing with size display, update check, about page, app-store rating and logout
 * with confirmation. onCreate sets the layout, title, helpers, toolbar and rows in that order,
 * then reads the cache size off the main thread. loginPending carries an account tap across a
 * login. The next login-state change opens the account action if the user is now logged in and
 * clears the flag either way. Each state change also shows or hides the logout row.
 */
package com.zenretec.capsule.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.zenronex.update.BaiduUpdate;
import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.api.request.ServiceApi;
import com.zenronex.ikk.utils.preference.PreferenceUtils;
import com.zenronex.ikk.view.custom.WiperSwitch;
import com.zenronex.ikk.view.dialog.CommonDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zenretec.capsule.base.BlankActivity;
import com.zenretec.capsule.base.XkBaseActivity;
import com.zenretec.capsule.base.XkLoginHelper;
import com.zenretec.capsule.ui.fragment.AboutFragment;
import com.zenretec.capsule.util.StorageUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

/**
 * 设置管理页
 * <p>
 * 包括：
 * <li>清除缓存</li>
 * <li>检查更新</li>
 * <li>退出帐号</li>
 * <li>给个好评</li>
 * <li>关于</li>
 *
 */
public class SettingActivity extends XkBaseActivity implements View.OnClickListener {

    /**
     * 上下文
     */
    private Context context;
    private Activity activity;

    private TextView titleText;

    /**
     * True only between an account tap while logged out and the next login-state change.
     */
    private boolean loginPending;

    // 帐号管理
    private View accountManagerItem;

    // 推送切换项
    private View pushItem;
    // 推送开关
    private WiperSwitch pushSwitch;

    // 清除缓存项
    private View clearCacheItem;
    // 缓存大小
    private TextView cacheSizeText;

    /**
     * Created in initServices during onCreate, before any row can be tapped; checkUpdate uses it.
     */
    private RxPermissions permissionHelper;

    // 软件更新
    private View checkUpdateItem;

    // 关于
    private View aboutItem;

    // 给个好评
    private View markGradeItem;

    // 退出登录
    private View logoutItem;

    @Override
    protected void onLoginStateChanged(boolean logged) {
        super.onLoginStateChanged(logged);
        // The pending account action runs only when this change is a successful login; a logout or
        // any other change just drops the request.
        if (loginPending && logged) {
            openAccount();
        }
        loginPending = false;
        // Keeps the logout row in step with login state after creation, which initViews sets only
        // once.
        if (!logged) {
            logoutItem.setVisibility(View.GONE);
        } else {
            logoutItem.setVisibility(View.VISIBLE);
        }
    }

    /**
     * setTitle must precede bindToolbar, which copies getTitle() into the custom title.
     * initViews must precede refreshCacheSize, which writes cacheSizeText.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xk_activity_setting);
        setTitle("设置");
        initServices();
        bindToolbar(getWindow().getDecorView());
        initViews(getWindow().getDecorView());
        refreshCacheSize(false);
    }

    private void initServices() {
        context = this;
        activity = this;
        permissionHelper = new RxPermissions(this);
    }


    private void bindToolbar(View rootView) {
        titleText = (TextView) rootView.findViewById(R.id.xk_toolbar_custom_title);
        View close = rootView.findViewById(R.id.xk_toolbar_custom_break);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        titleText.setText(getTitle());
    }

    private void initViews(View rootView) {
        accountManagerItem = rootView.findViewById(R.id.xk_settings_account_manager);
        pushItem = rootView.findViewById(R.id.xk_settings_switch_push);
        pushSwitch = (WiperSwitch) rootView.findViewById(R.id.xk_settings_switch_push_button);
        // The switch starts from the stored "IFDISTURB" value, off when nothing is stored.
        pushSwitch.setChecked(PreferenceUtils.getBoolean(this, "IFDISTURB", false));
        clearCacheItem = rootView.findViewById(R.id.xk_settings_clear_cache);
        cacheSizeText = (TextView) rootView.findViewById(R.id.xk_settings_cache_size);
        checkUpdateItem = rootView.findViewById(R.id.xk_settings_check_update);
        aboutItem = rootView.findViewById(R.id.xk_settings_about_app);
        markGradeItem = rootView.findViewById(R.id.xk_settings_mark_grade);
        logoutItem = rootView.findViewById(R.id.xk_settings_logout);

        // Logout is hidden at start only when not logged in; later changes are handled in
        // onLoginStateChanged.
        if (!XkLoginHelper.isLoggedIn()) {
            logoutItem.setVisibility(View.GONE);
        }

        accountManagerItem.setOnClickListener(this);
        // The listener sits on the switch button rather than the push row, matching the
        // switch-button case in onClick.
        pushSwitch.setOnClickListener(this);
        clearCacheItem.setOnClickListener(this);
        checkUpdateItem.setOnClickListener(this);
        aboutItem.setOnClickListener(this);
        markGradeItem.setOnClickListener(this);
        logoutItem.setOnClickListener(this);
    }

    private void requestLogin() {
        XkLoginHelper.loginWithSms();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.xk_settings_account_manager:
                // Logged-in users go straight to the account action; others mark the tap as
                // pending and start SMS login, and onLoginStateChanged finishes it.
                if (XkLoginHelper.isLoggedIn()) {
                    openAccount();
                } else {
                    loginPending = true;
                    requestLogin();
                }
                break;
            case R.id.xk_settings_switch_push_button:
                onPushToggle();
                break;
            case R.id.xk_settings_clear_cache:
                clearCache();
                break;
            case R.id.xk_settings_check_update:
                checkUpdate();
                break;
            case R.id.xk_settings_about_app:
                openAbout();
                break;
            case R.id.xk_settings_mark_grade:
                openMarket();
                break;
            case R.id.xk_settings_logout:
                confirmLogout();
                break;
        }
    }

    private void openAccount() {
        XkLoginHelper.updateAvatar();
    }

    /**
     * Stores the switch under "IFDISTURB", which the sign-in reads as the push flag, and registers
     * push again with it and the stored notice time, as the sign-in does.
     */
    private void onPushToggle() {
        boolean isPush = pushSwitch.isChecked();
        PreferenceUtils.putBoolean(this, "IFDISTURB", isPush);
        // The flag is sent as 1 for on and 0 for off, and the notice time falls back to 600 when
        // none is stored.
        ServiceApi.registerPush(IkkApp.initCache().getSessionId(), AppConfig.refreshToken, isPush ? 1 : 0,
                PreferenceUtils.getInt(this, "NOTICETIME", 600), IkkApp.initCache().responseHandler);
    }

    private void clearCache() {
        // Clearing runs on its own thread; refreshCacheSize then reads the new size on the io
        // scheduler and shows it on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                StorageUtil.clearExternalCache();
                refreshCacheSize(true);
            }
        }).start();
    }

    /**
     * With showCleared false (at startup) the size text is set as soon as it arrives; with true
     * (after clearing) the text and a "已清理" toast appear 1000 ms later.
     */
    private void refreshCacheSize(final boolean showCleared) {
        // The size text is computed on the io scheduler and delivered on the main thread, so
        // onNext can touch views directly.
        Observable.fromCallable(new Callable() {
            @Override
            public Object call() throws Exception {
                return loadCacheSizeText();
            }

            public String loadCacheSizeText() throws Exception {
                return StorageUtil.getExternalCacheSizeText();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Object o) {
                        showCacheSize((String) o);
                    }

                    public void showCacheSize(final String sizeText) {
                        if (showCleared) {
                            // onNext runs on the main thread, so this Handler posts to the main
                            // looper and the delayed text and toast run there.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    cacheSizeText.setText(sizeText);
                                    showToast("已清理");
                                }
                            }, 1000);

                        } else {
                            cacheSizeText.setText(sizeText);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void checkUpdate() {
        // The first consumer gets a Boolean and starts a manual BaiduUpdate check only when it is
        // true, the second logs errors, and the completion action shows the not-permitted toast
        // when permissionHelper.a returns false for write storage.
        permissionHelper
                .b(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        onPermissionResult((Boolean) o);
                    }

                    public void onPermissionResult(Boolean granted) {
                        if (granted) {
                            BaiduUpdate.getInstance(SettingActivity.this)
                                    .manualCheckUpdate(BaiduUpdate.UPDATE_OS_NAME,
                                            BaiduUpdate.UPDATE_CHANNEL_CODE);
                        }
                    }

                }, new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        onPermissionError((Throwable) o);
                    }

                    public void onPermissionError(Throwable e) {
                        Log.e("SettingActivity", "onError", e);
                    }
                }, new Action() {
                    @Override
                    public void run() {
                        Log.i("SettingActivity", "OnComplete");
                        if (!permissionHelper.a(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // Uses the context field, which onDestroy sets to null.
                            Toast.makeText(context, getString(R.string.app_store_pemission_not), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void openAbout() {
        BlankActivity.start(this, AboutFragment.class, null, "关于");
    }

    private void openMarket() {
        try {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            showToast("手机没有安装应用市场！");
        }
    }

    private void confirmLogout() {
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setTitleText("你是否确认退出帐号？");
        dialog.setConfirmText("退出");
        dialog.setCancelText("取消");
        dialog.setDialogCallback(new CommonDialog.DialogCallback() {
            @Override
            public void callback(boolean isConfirm) {
                // The dialog closes on either choice; only confirm shows the logged-out toast,
                // logs out through the app cache and leaves the page.
                dialog.dismiss();
                if (isConfirm) {
                    showToast(R.string.log_out_complete);
                    IkkApp.initCache().logout();
                    onBackPressed();
                }
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the stored self-references when the page is destroyed.
        context = null;
        activity = null;
    }

    @Override
    public boolean shouldShowFloatingPlayer() {
        return false;
    }

}

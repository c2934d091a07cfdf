/*
 * Settings screen that wires each row of the layout to an action and keeps two network switches
 * and the notice-time label in step with stored preferences. createContentView inflates the layout
 * and calls bindViews, which looks up the views and then calls setListeners. onResume re-reads the
 * preferences every time the screen shows, while the switch listeners write changes back. Plain
 * row clicks all go through the one onClick, dispatched by view id, to sub-screens, dialogs, the
 * app market, sharing or the update check. The resumed flag is shared between onResume and the
 * switch listeners and only affects whether a toast is shown.
 */
package com.zenronex.ikk.activity.setting;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.SimpleBackActivity;
import com.zenronex.ikk.activity.abase.ToolBarFragment;
import com.zenronex.ikk.activity.download.DownloadPathManagerFragment;
import com.zenronex.ikk.activity.other.ZenronexAboutFragment;
import com.zenronex.ikk.download.CacheManager;
import com.zenronex.ikk.stat.SkeletonHelper;
import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.utils.FileUtil;
import com.zenronex.ikk.utils.pref.PreferenceUtils;
import com.zenronex.ikk.utils.LogFetcher;
import com.zenronex.ikk.utils.DialogUtils;
import com.zenronex.ikk.utils.UpdateUtils;
import com.zenronex.ikk.view.custom.WiperSwitch;
import com.zenronex.ikk.view.dialog.CommonDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

/**
 * 设置界面Fragment
 */
public class SettingFragment extends ToolBarFragment {

    /**
     * Tag used for the update-check log lines in onClick.
     */
    protected static final String TAG = SettingFragment.class.getSimpleName();

    /**
     * Shows the IS_NO_WIFI_PLAY_NOTICE preference, which defaults to true when unset.
     */
    private WiperSwitch noWifiPlaySwitch;

    /**
     * Shows the IS_NO_WIFI_DOWNLOAD preference, which defaults to false when unset.
     */
    private WiperSwitch noWifiDownloadSwitch;

    private View welcomePageView;

    /**
     * Filled once in bindViews with AppConfig.deviceId inside a fixed label, not refreshed on
     * resume.
     */
    private TextView versionNameText;

    private View appInfoView;

    private View checkUpdateView;

    private Button exitLoginButton;

    // 不在Wifi提示通知

    private View noWifiPlayContainer;

    private View noWifiDownloadContainer;

    // 评分与分享app
    private View supportUsView;

    private View shareView;

    // 缓存目录
    private View cacheDirView;

    private View notifyTimeContainer;

    private TextView notifyTimeText;

    /**
     * Set to true in onResume while the switches are restored, then reset to false. The switch
     * listeners check it before toasting.
     */
    private boolean resumed;

    /**
     * Built in createContentView from the host activity and used by the check_update click, which
     * can only come after the view exists.
     */
    RxPermissions rxPermissions;
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent is passed as null, so the layout is inflated without attaching it to the
        // container.
        View contentView = inflater.inflate(R.layout.activity_setting, null);
        bindViews(contentView);
        rxPermissions = new RxPermissions(getActivity());
        return contentView;
    }

    /**
     * Runs once per created view; the views must all be looked up before setListeners, which
     * dereferences every field it touches.
     */
    protected void bindViews(View contentView) {
        setActionBarTitle(R.string.my_setting);

        // Clearing runs synchronously on the click, and the toast follows without checking any
        // result.
        contentView.findViewById(R.id.clear_cache).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CacheManager.clearCache();
                showToast("清除完毕");
            }
        });
        noWifiPlaySwitch = (WiperSwitch) contentView.findViewById(R.id.if_nowifi_play);
        noWifiDownloadSwitch = (WiperSwitch) contentView.findViewById(R.id.if_nowifi_download);
        versionNameText = (TextView) contentView.findViewById(R.id.setting_version_name);

        noWifiPlayContainer = contentView.findViewById(R.id.no_wifi_play_container);
        noWifiDownloadContainer = contentView.findViewById(R.id.no_wifi_download_container);

        supportUsView = contentView.findViewById(R.id.to_support_us);

        appInfoView = contentView.findViewById(R.id.app_info);
        notifyTimeContainer = contentView.findViewById(R.id.notify_time_container);
        notifyTimeText = (TextView) contentView.findViewById(R.id.notify_time);
        checkUpdateView = contentView.findViewById(R.id.check_update);

        cacheDirView = contentView.findViewById(R.id.cache_dir);

        welcomePageView = contentView.findViewById(R.id.welcome_page);

        shareView = contentView.findViewById(R.id.share);

        exitLoginButton = (Button) contentView.findViewById(R.id.exit_login);
        // Formats the device id into the label, for example an id of abc gives the label with
        // (abc) appended.
        versionNameText.setText(String.format("示例课堂(%s)",AppConfig.deviceId));

        // Called last so every field it uses is already set.
        setListeners();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rechecked on every resume, so coming back after logging in or out shows or hides the
        // logout button accordingly.
        if (!IkkApp.initCache().isLoggedIn()) {
            exitLoginButton.setVisibility(View.GONE);
        } else {
            exitLoginButton.setVisibility(View.VISIBLE);
        }

        resumed = true;

        noWifiPlaySwitch.setChecked(PreferenceUtils.getBoolean(getActivity(), "IS_NO_WIFI_PLAY_NOTICE",
                true));
        noWifiDownloadSwitch.setChecked(PreferenceUtils.getBoolean(getActivity(),
                "IS_NO_WIFI_DOWNLOAD", false));
        resumed = false;

        // Stored value is a notice lead time whose default is 600; the string names suggest it is
        // in seconds.
        int noticeTime = PreferenceUtils.getInt(getActivity(), "NOTICETIME",
                600);

        // Only the five listed values have labels; any other stored value leaves the text view as
        // it was. For example, a stored 1800 selects notify_before_1800s, and an unset value
        // selects notify_before_600s through the default.
        switch (noticeTime) {

            case 0:
                notifyTimeText.setText(getActivity().getResources().getString(R.string.notify_before_off));
                break;
            case 600:
                notifyTimeText.setText(getActivity().getResources().getString(R.string.notify_before_600s));
                break;
            case 1800:
                notifyTimeText.setText(getActivity().getResources().getString(R.string.notify_before_1800s));
                break;
            case 3600:
                notifyTimeText.setText(getActivity().getResources().getString(R.string.notify_before_3600s));
                break;
            case 86400:
                notifyTimeText.setText(getActivity().getResources().getString(R.string.notify_before_86400s));
                break;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The fragment itself is the click listener for every row except the clear-cache row, which
     * has its own anonymous listener in bindViews, so new rows need a matching case in onClick.
     */
    protected void setListeners() {
        noWifiPlayContainer.setOnClickListener(this);
        noWifiDownloadContainer.setOnClickListener(this);
        exitLoginButton.setOnClickListener(this);
        appInfoView.setOnClickListener(this);
        // A long press on the about row starts log capture in addition to its click action.
        appInfoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(getContext(),"获取日志",Toast.LENGTH_SHORT).show();
                LogFetcher.startLogcatCapture();
                // Returning false leaves the long press unconsumed, so releasing the finger can
                // still fire the click listener and open the about page.
                return false;
            }
        });
        notifyTimeContainer.setOnClickListener(this);
        checkUpdateView.setOnClickListener(this);
        welcomePageView.setOnClickListener(this);
        supportUsView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        cacheDirView.setOnClickListener(this);

        // If setChecked notifies this listener, the restore in onResume also lands here, and the
        // resumed flag only suppresses the toast while the preference write still happens.
        noWifiPlaySwitch.setOnChangedListener(new WiperSwitch.OnChangedListener() {
            @Override
            public void onChanged(boolean currentState, WiperSwitch wiperSwitch, boolean lastState) {
                if (lastState) {
                    if (!resumed) {
                        showToast("启用非wifi环境下播放提醒");
                    }
                } else {
                    if (!resumed) {
                        showToast("禁用非wifi环境下播放提醒");

                    }
                }
                // The value persisted is lastState, the same flag that picks which toast is shown.
                PreferenceUtils.putBoolean(getActivity(), "IS_NO_WIFI_PLAY_NOTICE", lastState);
            }
        });

        // Switching on does not save immediately; it asks for confirmation first, while switching
        // off saves false at once.
        noWifiDownloadSwitch.setOnChangedListener(new WiperSwitch.OnChangedListener() {
            @Override
            public void onChanged(boolean currentState, WiperSwitch wiperSwitch, boolean lastState) {
                // When currentState is false the call is ignored entirely, with no toast and no
                // preference write.
                if(!currentState){
                    return;
                }
                if (lastState) {
                    // The dialog's first button cancels and the second confirms; the preference is
                    // written only when one of them is pressed.
                    DialogUtils.showNoticeDialogWithCancel(
                            false,
                            getActivity(),
                            "温馨提示：2G/3G/4G网络下载可能会导至超额流量，确认开启？",
                            "取消",
                            new DialogUtils.ClickAction() {

                                @Override
                                public void onClick() {
                                    // Cancelling turns the switch back off and stores false, so
                                    // the switch and the preference end up agreeing.
                                    noWifiDownloadSwitch.setChecked(false);
                                    if (!resumed) {
                                        showToast("禁用非wifi下下载");
                                    }
                                    PreferenceUtils.putBoolean(getActivity(), "IS_NO_WIFI_DOWNLOAD", false);
                                }
                            },
                            "开启",
                            new DialogUtils.ClickAction() {

                                @Override
                                public void onClick() {
                                    // Records a statistics event before saving true.
                                    SkeletonHelper.onEvent(getActivity(), "允许非wifi下下载-确定");
                                    if (!resumed) {
                                        showToast("启用非wifi下下载");
                                    }
                                    PreferenceUtils.putBoolean(getActivity(), "IS_NO_WIFI_DOWNLOAD", true);
                                }
                            }
                    );
                } else {
                    // Here lastState is false, so the download preference is stored as false
                    // without a dialog.
                    if (!resumed) {
                        showToast("禁用非wifi下下载");

                    }
                    PreferenceUtils.putBoolean(getActivity(), "IS_NO_WIFI_DOWNLOAD", false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Single dispatcher for all rows registered with this in setListeners; an unlisted id does
        // nothing.
        switch (v.getId()) {
            case R.id.notify_time_container:
                SimpleBackActivity.start(getActivity(), null, null, NotifyTimeSettingFragment.class);
                break;

            case R.id.no_wifi_play_container:
                // 不在wifi播放提醒
                if (noWifiPlaySwitch.isChecked()) {
                    // Toggles the switch and leaves persisting to the switch's change listener;
                    // only turning it on records an event.
                    noWifiPlaySwitch.setChecked(false);
                } else {
                    SkeletonHelper.onEvent(getActivity(), "开启非wifi播放提醒");
                    noWifiPlaySwitch.setChecked(true);
                }
                break;

            case R.id.no_wifi_download_container:
                // 不在wifi下载提醒
                if (noWifiDownloadSwitch.isChecked()) {
                    // Uses the two-argument setChecked, unlike the play row; the listener then
                    // decides between the dialog and saving false.
                    noWifiDownloadSwitch.setChecked(false, true);
                } else {
                    SkeletonHelper.onEvent(getActivity(), "允许非wifi下下载");
                    noWifiDownloadSwitch.setChecked(true, true);
                }
                break;

            case R.id.cache_dir:
                // A root counts as missing when its path string is null or empty.
                boolean noExternalStorage = TextUtils.isEmpty(FileUtil.getExternalCacheRoot());
                boolean noInternalStorage = TextUtils.isEmpty(FileUtil.getInternalCacheRoot());
                SkeletonHelper.onEvent(getActivity(), "下载管理");
                FileUtil.getExternalCacheRoot();
                // There is no external root, no internal root and no mounted external storage, so
                // there is no storage at all.
                if (noExternalStorage && noInternalStorage && !FileUtil.isExternalStorageMounted()) {
                    showToast("您的手机没有存储器");
                    return;
                }
                // Reached with at least one root missing. For example, both roots empty but
                // external storage mounted skips the first check and gives the one-storage toast
                // here. The path manager opens only when both roots exist.
                if (noExternalStorage || noInternalStorage) {
                    showToast("您的手机只有一个存储器");
                    return;
                }
                SimpleBackActivity.start(getActivity(), null, null, DownloadPathManagerFragment.class);
                break;

            case R.id.to_support_us:
                SkeletonHelper.onEvent(getActivity(), "评分鼓励我们");
                openMarket();
                break;

            case R.id.app_info:
                SimpleBackActivity.start(getActivity(), null, null, ZenronexAboutFragment.class);
                break;

            case R.id.check_update:

                SkeletonHelper.onEvent(getActivity(), "检查更新");
                // Asks for both storage permissions together; RxPermissions emits a single
                // combined result, which is true only if all of them are granted.
                rxPermissions.request(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                // The update check runs only on a full grant, and its last
                                // argument is passed as false.
                                if (aBoolean) {
                                    UpdateUtils.checkUpdate(getActivity(), AppConfig.appId, false);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Log.e(TAG,"onError",throwable);
                            }
                        }, new Action() {
                            @Override
                            public void run() throws Exception {
                                Log.i(TAG,"OnComplete");
                                // Completion follows the result, so a denial of write access ends
                                // with this toast instead of an update check.
                                if (!rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    Toast.makeText(getActivity(), getString(R.string.app_store_pemission_not), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                break;

            case R.id.share:
                shareApp();
                break;

            case R.id.exit_login:
                SkeletonHelper.onEvent(getActivity(), "退出登录");
                showLogoutDialog();
                break;
        }

    }

    /**
     * The dialog is built on each logout click and dismisses itself before acting on the answer.
     */
    private void showLogoutDialog() {
        final CommonDialog dialog = new CommonDialog(getActivity());
        dialog.setTitleText("你是否确认退出帐号？");
        dialog.setConfirmText("退出");
        dialog.setCancelText("取消");
        dialog.setDialogCallback(new CommonDialog.DialogCallback() {
            @Override
            public void callback(boolean isOk) {
                dialog.dismiss();
                if (isOk) {
                    showToast(R.string.log_out_complete);
                    IkkApp.initCache().logout();
                    // After logging out, pressing back leaves the settings screen; on cancel the
                    // dialog just closes.
                    getActivity().onBackPressed();
                }

            }

        });
        dialog.show();
    }

    /**
     * Sends a fixed text with a link through ACTION_SEND, with no chooser wrapper.
     */
    private void shareApp() {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.setType("text/*");
        share.putExtra(Intent.EXTRA_TEXT, "share text  https://courses.example/");
        // Started without a try block, unlike openMarket.
        getActivity().startActivity(share);
    }

    private void openMarket() {
        try {
            // Builds a market link from the app's own package name, so it points at this app's
            // store page.
            Uri uri = Uri.parse("market://details?id="
                    + getActivity().getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(goToMarket);
        } catch (Exception e) {
            showToast("手机没有安装应用市场！");
        }
    }
}

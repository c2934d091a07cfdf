/*
 * Runs the app's self-update flow on top of the ClientUpdater library. Each of the three check
 * methods configures the shared ClientUpdater and starts a check whose result reaches mCallBack,
 * which posts its UI work to mHandler. The reported status, the force flag, whether the check was
 * manual, and a 24-hour ignore record in SharedPreferences decide between a toast, an
 * optional-update dialog and a force-update dialog. Confirming an update registers mReceiver,
 * builds a progress dialog and starts the download on a new thread; the receiver then moves the
 * progress bar and unregisters itself when the download ends.
 */
package com.baidu.zenronex.update;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.clientupdate.ClientUpdater;
import com.baidu.clientupdate.IClientUpdaterCallback;
import com.baidu.clientupdate.appinfo.ClientUpdateInfo;
import com.baidu.clientupdate.appinfo.RuleInfo;
import com.baidu.clientupdate.download.Download;
import com.baidu.clientupdate.download.DownloadState;
import com.baidu.util.LogUtil;
import com.daimajia.numberprogressbar.NumberProgressBar;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BaiduUpdate {

    private static final String TAG = "BaiduUpdate";

    /**
     * Passed as the interval argument of the timed checkUpdate overload in autoCheckUpdate; it is
     * public and mutable so callers can change it before checking.
     */
    public static double UPDATE_AUTO_CHECK_INTERVAL = 1;
    public static String UPDATE_OS_NAME = "baiduchuanke";
    public static String CURRENT_VERSION_NAME = "1";
    public static String UPDATE_CHANNEL_CODE = "1011216a";

    // 百度更新相关广播
    private static final String ACTION_BU_DOWNLOAD_PROGRESS_CHANGE = "com.baidu.clientupdate.download.PROGRESS_CHANGE";
    private static final String ACTION_BU_DOWNLOAD_STATUS_CHANGE = "com.baidu.clientupdate.download.STATUS_CHANGE";
    private static final String ACTION_BU_DOWNLOAD_STATUS_MERGE = "com.baidu.clientupdate.download.STATUS_MERGE";
    private static final String ACTION_BU_RSA_STATUS_FAIL = "com.baidu.clientupdate.RSA.STATUS_FAIL";

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a
     * half-built object.
     */
    private static volatile BaiduUpdate instance = null;

    private Context mContext;
    // The context the download receiver was registered on
    private Context mReceiverContext;
    private ClientUpdater mUpdater;

    private View mProgressDialogView;
    private AlertDialog mProgressDialog;
    private NumberProgressBar mNumberProgressBar;
    private LayoutInflater mLayoutInflater;
    private AlertDialog mCheckUpadateDialog;
    // 是否强制升级
    private boolean mIsForceUpdate;
    /**
     * Written on the callback's thread in onCompleted and read afterwards by the dialogs, the
     * download start and onNegativeButtonClick, so it always describes the most recent check only.
     */
    private ClientUpdateInfo mClientUpdateInfo;
    private RuleInfo mRuleInfo;
    private Download mDownload;
    // 检查到有新版本时置为true
    private boolean hasVersion = false;
    // 是否是手动更新（自动更新，不显示Loading框）
    private boolean mShouldShowLoading;

    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that first
     * calls getInstance; that thread must have a Looper, and all posted callback work runs on it.
     */
    private Handler mHandler = new Handler();

    /**
     * 更新检查回调接口
     */
    private IClientUpdaterCallback mCallBack = new IClientUpdaterCallback() {
        @Override
        public void onError(final JSONObject errorInfo) {
            LogUtil.logE(TAG, "onError");
            // Toasts and dialogs are posted to mHandler rather than touched on the callback's
            // thread. A failure toast appears only for a manual check, and the flag is then
            // cleared so later automatic checks stay silent.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mShouldShowLoading) {
                        Toast.makeText(mContext, "获取版本信息失败", Toast.LENGTH_LONG).show();
                    }
                    mShouldShowLoading = false;

                    LoadingDialog loadingDialog = LoadingDialog.shared(mContext);
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                }
            });

        }

        @Override
        public void onException(final JSONObject exceptionInfo) {
            LogUtil.logE(TAG, "onException");
            // Same handling as onError, differing only in the toast text.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mShouldShowLoading) {
                        Toast.makeText(mContext, "获取版本信息异常", Toast.LENGTH_LONG).show();
                    }
                    mShouldShowLoading = false;

                    LoadingDialog loadingDialog = LoadingDialog.shared(mContext);
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                }
            });

        }

        @Override
        public void onCompleted(final ClientUpdateInfo clientUpdateInfo, RuleInfo ruleInfo) {
            LogUtil.logE(TAG, "onCompleted");
            // Stored before posting so the runnable and the later button handlers read the same
            // info; a second result arriving before the runnable runs would replace it.
            mClientUpdateInfo = clientUpdateInfo;
            mRuleInfo = ruleInfo;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    LoadingDialog loadingDialog = LoadingDialog.shared(mContext);
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    // A null info or an empty status is reported as already up to date.
                    if (mClientUpdateInfo == null || TextUtils.isEmpty(mClientUpdateInfo.mStatus)) {
                        // 已是最新版本
                        if (mShouldShowLoading) {
                            Toast.makeText(mContext, "当前已是最新版本", Toast.LENGTH_LONG).show();
                        }
                        mShouldShowLoading = false;
                        return;
                    }

                    int status = 0;
                    mIsForceUpdate = false;
                    // Both strings must parse as integers; a non-numeric or null value in either
                    // makes the whole result count as up to date. Example: status "1" with force
                    // flag "1" gives status 1 and a force update, while force flag "yes" throws
                    // and leads to the up-to-date toast on a manual check.
                    try {
                        // 安装包状态
                        status = Integer.valueOf(mClientUpdateInfo.mStatus);
                        mIsForceUpdate = Integer.valueOf(mClientUpdateInfo.mIsForceUpdate) == 1;
                    } catch (Exception e) {
                        if (mShouldShowLoading) {
                            Toast.makeText(mContext, "当前已是最新版本", Toast.LENGTH_LONG).show();
                        }
                        mShouldShowLoading = false;
                        return;
                    }

                    // Only 0 and 1 are handled; any other status shows nothing and just clears the
                    // manual flag below.
                    if (status == 0) {
                        if (mShouldShowLoading) {
                            // 无新版本
                            Toast.makeText(mContext, "当前已是最新版本", Toast.LENGTH_LONG).show();
                        }

                    } else if (status == 1) {
                        // 有新版本
                        hasVersion = true;
                        // A force update shows its dialog for manual and automatic checks alike
                        // and skips the 24-hour ignore record; otherwise a manual check always
                        // offers the dialog, and an automatic one offers it only when this version
                        // was not dismissed in the last 24 hours.
                        if (mIsForceUpdate) {
                            showForceUpdateDialogNew();
                        } else if (mShouldShowLoading) {
                            // 手动更新
                            showUpdateDialog();
                        } else {
                            // 自动静默升级
                            String vername = mClientUpdateInfo.mVername;
                            // The fallback name is used only for the ignore lookup; the dialog
                            // title still shows mVername as received.
                            if (TextUtils.isEmpty(vername)) {
                                vername = "1.0.0";
                            }
                            boolean isIgnore = ignoreVersion(vername);
                            if (!isIgnore) {
                                showUpdateDialog();
                            }
                        }
                    }

                    // Cleared after each handled status so that the next check, whose flag
                    // autoCheckUpdate never sets, behaves as silent.
                    mShouldShowLoading = false;
                }
            });

        }

        @Override
        public void onFetched(JSONObject fetchInfo) {
            // 每次从服务器拉到的信息
            LogUtil.logE(TAG, "onFetched: " + fetchInfo);
        }

    };

    /**
     * Registered only between registerDownload and unRegisterDownload and relies on the progress
     * dialog and bar that registerDownload builds; each terminal outcome (finish, cancel, failure,
     * unknown state, RSA failure) dismisses that dialog and unregisters.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 接受下载进度的Broadcast
            if (ACTION_BU_DOWNLOAD_PROGRESS_CHANGE.equals(intent.getAction())) {
                // Progress defaults to 0 when the extra is missing and is pushed straight into the
                // bar.
                int progress = intent.getIntExtra("progress", 0);
                LogUtil.logE(TAG, "progress :" + progress);
                // 更新进度条信息

                mNumberProgressBar.setProgress(progress);
            } else if (ACTION_BU_DOWNLOAD_STATUS_CHANGE.equals(intent.getAction())) {
                // 接受下载状态变更的Broadcast
                Download download = (Download) intent.getSerializableExtra("download");
                // A status broadcast is expected to carry a serializable Download under
                // "download"; its state picks the branch below.
                LogUtil.logD(TAG, "download: " + download.toString());

                if (DownloadState.FINISH == download.getState()) {
                    LogUtil.logE(TAG, "DownloadState.FINISH");

                    mDownload = download;
                    mProgressDialog.dismiss();

                    // 注销Receiver
                    unRegisterDownload();

                } else if (DownloadState.DOWNLOADING == download.getState()) {
                    LogUtil.logE(TAG, "DownloadState.DOWNLOADING");

                    // DOWNLOADING and PAUSE only record the latest Download and leave the progress
                    // dialog and the registration in place.
                    mDownload = download;
                } else if (DownloadState.PAUSE == download.getState()) {
                    LogUtil.logE(TAG, "DownloadState.PAUSE");
                    mDownload = download;
                } else if (DownloadState.CANCEL == download.getState()) {
                    LogUtil.logD(TAG, "cancel download: " + download.toString());
                    Toast.makeText(mContext, download.mFileName + ": 已删除", Toast.LENGTH_LONG).show();

                    mProgressDialog.dismiss();

                    // 注销Receiver
                    unRegisterDownload();
                } else if (DownloadState.FAILED == download.getState()) {
                    Toast.makeText(mContext, download.mFileName + ": 下载失败", Toast.LENGTH_LONG).show();

                    mProgressDialog.dismiss();

                    // 注销Receiver
                    unRegisterDownload();
                } else {
                    // Any state not matched above is handled like a failure: a retry-later toast,
                    // the dialog closed and the receiver unregistered.
                    Toast.makeText(mContext, "请稍候再试", Toast.LENGTH_LONG).show();

                    mProgressDialog.dismiss();

                    // 注销Receiver
                    unRegisterDownload();
                }

            } else if (ACTION_BU_RSA_STATUS_FAIL.equals(intent.getAction())) {
                // Reached on the RSA failure broadcast; the toast tells the user the package was
                // deleted, and the flow ends as for a failed download.
                Toast.makeText(mContext, "安装包存在被劫持风险，已删除", Toast.LENGTH_LONG).show();

                mProgressDialog.dismiss();

                // 注销Receiver
                unRegisterDownload();
            }
        }
    };

    private BaiduUpdate() {
    }

    /**
     * Double-checked locking creates the single instance once; every call then replaces its
     * context, so the latest caller's context is used for later toasts, dialogs, preferences and
     * permission requests.
     */
    public static BaiduUpdate getInstance(Context context) {
        if (instance == null) {
            synchronized (BaiduUpdate.class) {
                if (instance == null) {
                    instance = new BaiduUpdate();
                }
            }
        }
        instance.setContext(context);
        return instance;
    }

    /**
     * Unregisters any active download receiver before dropping the context and the instance, so
     * the next getInstance starts with fresh state and a new Handler on the calling thread.
     */
    public static void destroy() {
        if (instance != null) {
            instance.unRegisterDownload();
            instance.setContext(null);
            instance = null;
        }
    }

    private void setContext(Context context) {
        mContext = context;
    }

    /**
     * 静默检查版本升级
     */
    public void manualSilentCheckUpdate(String osName, String clientUpdateParam) {
        // Silent mode: no toasts for errors or up-to-date results and no loading dialog; only a
        // new version can surface, through the force dialog or the ignore-checked update dialog.
        try {

            // 设置静默检查升级
            mShouldShowLoading = false;

            // 获取单例对象
            mUpdater = ClientUpdater.getInstance(mContext);
            // 平台由接入方传入
            mUpdater.setOsName(osName);
            // 指定分类
            mUpdater.setTypeId("0");
            // from更新检查来源
            mUpdater.setFrom(clientUpdateParam);
            if ("prod".contains("dev")) {
                mUpdater.setUseCFG(true);
                mUpdater.setUseRSA(false);
                LogUtil.getInstance(mContext.getApplicationContext()).setSysoLog(true);
            }
            // 开始检查升级
            mUpdater.checkUpdate(mCallBack);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 手动检查版本升级
     */
    public void manualCheckUpdate(String osName, String clientUpdateParam) {
        // The manual flag is set before the check starts, so the callback shows toasts for errors
        // and up-to-date results and offers the update dialog without the ignore check.
        try {

            // 手动检查升级
            mShouldShowLoading = true;

            // 获取单例对象
            mUpdater = ClientUpdater.getInstance(mContext);
            // 平台由接入方传入
            mUpdater.setOsName(osName);
            // 指定分类
            mUpdater.setTypeId("0");
            // from更新检查来源
            mUpdater.setFrom(clientUpdateParam);
            if ("prod".contains("dev")) {
                mUpdater.setUseCFG(true);
                mUpdater.setUseRSA(false);
                LogUtil.getInstance(mContext.getApplicationContext()).setSysoLog(true);
            }
            // 开始检查升级
            mUpdater.checkUpdate(mCallBack);

            // 显示Loading框，检查版本信息
            LoadingDialog loadingDialog = LoadingDialog.shared(mContext);
            // Shown after checkUpdate returns; because the callback posts its dismissal through
            // mHandler, on the same thread that dismissal still runs after this show. show must
            // precede setTitle, since the dialog's text view exists only after onCreate.
            if (loadingDialog != null) {
                loadingDialog.show();
                loadingDialog.setTitle("检查版本...");
            }

        } catch (Exception e) {
            e.printStackTrace();
            // If configuring or starting the check throws, any loading dialog already on screen is
            // closed rather than left open.
            LoadingDialog loadingDialog = LoadingDialog.shared(mContext);
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }

    }

    /**
     * 自动检查版本升级
     */
    public void autoCheckUpdate(String osName, String clientUpdateParam) {
        // Leaves mShouldShowLoading untouched, so it runs silently unless a manual check's flag is
        // still set, and uses the interval overload of checkUpdate with
        // UPDATE_AUTO_CHECK_INTERVAL.
        try {

            // 获取单例对象
            mUpdater = ClientUpdater.getInstance(mContext);
            // 平台由接入方传入
            mUpdater.setOsName(osName);
            // 指定分类
            mUpdater.setTypeId("0");
            // from更新检查来源
            mUpdater.setFrom(clientUpdateParam);
            // 开始检查升级
            mUpdater.checkUpdate(UPDATE_AUTO_CHECK_INTERVAL, mCallBack);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showForceUpdateDialog() {
        mCheckUpadateDialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle("发现新版本:" + mClientUpdateInfo.mVername)
                .setMessage(mClientUpdateInfo.mChangelog)
                .setPositiveButton(mContext.getString(R.string.upgrade_now),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onPositiveButtonClick(dialog);
                            }

                        }).setCancelable(false).create();
        mCheckUpadateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        mCheckUpadateDialog.show();
    }

    /**
     * Used for every force update. The dialog is not cancelable and its button comes from the
     * custom layout rather than from the dialog builder, so a tap does not close it by itself;
     * onPositiveButtonClick receives this dialog.
     */
    private void showForceUpdateDialogNew() {


        mCheckUpadateDialog = new AlertDialog.Builder(mContext, R.style.lib_update_dialog_update)
                .setCancelable(false)
                .create();
        // AlertDialog installs its own content when first shown, so the custom layout is set after
        // show() to replace it, and its views are looked up only after that.
        mCheckUpadateDialog.show();

        // A transparent window background means only the layout's own background is drawn.
        mCheckUpadateDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mCheckUpadateDialog.setContentView(R.layout.update_force_dialog);

        TextView tvTitle = (TextView) mCheckUpadateDialog.findViewById(R.id.update_force_dialog_update_title);
        TextView tvDesc = (TextView) mCheckUpadateDialog.findViewById(R.id.update_force_dialog_update_desc);

        tvTitle.setText(String.format("最新版本%s", mClientUpdateInfo.mVername));

        tvDesc.setText(mClientUpdateInfo.mChangelog);

        mCheckUpadateDialog.findViewById(R.id.update_force_dialog_update_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPositiveButtonClick(mCheckUpadateDialog);
            }
        });

        mCheckUpadateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

    }

    /**
     * Optional-update dialog; it is not cancelable, so the user must pick update or later, and
     * later records the version in the ignore store.
     */
    private void showUpdateDialog() {
        mCheckUpadateDialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle("发现新版本:" + mClientUpdateInfo.mVername)
                .setMessage(mClientUpdateInfo.mChangelog)
                .setPositiveButton(mContext.getString(R.string.upgrade_now),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onPositiveButtonClick(dialog);
                            }

                        }).setNegativeButton(mContext.getString(R.string.upgrade_future),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onNegativeButtonClick(dialog);
                            }

                        }).setCancelable(false).create();
        mCheckUpadateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        mCheckUpadateDialog.show();
    }

    /**
     * Starts a download from either dialog. On API 23 and up without storage permission it
     * requests it with code 1 and returns, so the user must tap again once it is granted. The
     * casts require mContext to be an Activity.
     */
    private void onPositiveButtonClick(DialogInterface dialog) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // The rationale check is false on a first request and after the user chose not to
                // be asked again, and the toast appears in exactly those cases.
                if (!((Activity)mContext).shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    Toast.makeText(mContext, "请允许百度传课使用存储权限",Toast.LENGTH_LONG).show();
                }
                ((Activity)mContext).requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return;
            }
        }

        // The receiver and the progress dialog must exist before the download thread starts,
        // because the broadcasts it triggers update them.
        registerDownload();
        // startDownload runs on a new thread so the caller is not blocked; its progress returns
        // through mReceiver.
        new Thread() {
            @Override
            public void run() {
                // 开始下载安装包
                ClientUpdater.getInstance(mContext).startDownload(mClientUpdateInfo, null);
            }
        }.start();

        if (mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }

        // 显示进度条
        mNumberProgressBar.setProgress(0);
        mProgressDialog.show();

        // Sets Dialog's private mShowing flag on the update dialog: false for a force update, true
        // otherwise. With false, Dialog's dismiss logic treats the dialog as already hidden, so
        // the force dialog stays on screen during the download; any reflection failure is ignored.
        try {
            // 强制升级期间不允许关闭升级dialog
            Field field = dialog.getClass().getSuperclass()
                    .getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, !mIsForceUpdate);
        } catch (Exception e) {
        }
    }

    /**
     * Records the current time under this version name, so automatic checks skip the dialog for
     * the next 24 hours; manual and force checks still show it.
     */
    private void onNegativeButtonClick(DialogInterface dialog) {
        setIgnoreVersion(mClientUpdateInfo.mVername);
        dialog.dismiss();
    }

    /**
     * Must run before the download starts: it registers mReceiver and creates the inflater,
     * progress dialog and bar that the receiver and onPositiveButtonClick use. Each call replaces
     * the previous progress dialog.
     */
    private void registerDownload() {
        // 注册广播接收器
        IntentFilter downloadIntent = new IntentFilter();
        downloadIntent.addAction(ACTION_BU_DOWNLOAD_PROGRESS_CHANGE);
        downloadIntent.addAction(ACTION_BU_DOWNLOAD_STATUS_CHANGE);
        // STATUS_MERGE broadcasts are received but match no branch in mReceiver, so they change
        // nothing.
        downloadIntent.addAction(ACTION_BU_DOWNLOAD_STATUS_MERGE);
        downloadIntent.addAction(ACTION_BU_RSA_STATUS_FAIL);
        // On API 33 and up the receiver is registered as not exported, so broadcasts from other
        // apps are not delivered to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mReceiver, downloadIntent, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, downloadIntent);
        }
        // Unregistering uses this saved context rather than mContext, which getInstance or destroy
        // may change in the meantime.
        mReceiverContext = mContext;

        mLayoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mProgressDialog = new AlertDialog.Builder(mContext).create();
        mProgressDialog.setTitle("更新进度");
        mProgressDialogView = mLayoutInflater.inflate(R.layout.update_progress_dialog, null);
        mNumberProgressBar = (NumberProgressBar) mProgressDialogView.findViewById(R.id.number_progress_bar);
        mProgressDialog.setView(mProgressDialogView);
        // Not cancelable, so only the receiver's terminal branches close it.
        mProgressDialog.setCancelable(false);
    }

    /**
     * The receiver is unregistered on the context that registered it, and that reference is then
     * dropped. Any exception from unregistering is swallowed.
     */
    private void unRegisterDownload() {
        if (mReceiverContext != null) {
            try {
                mReceiverContext.unregisterReceiver(mReceiver);
            } catch (Exception e) {
            }
            mReceiverContext = null;
        }
    }

    /**
     * 该版本是否在24小时内被用户忽略过
     */
    private boolean ignoreVersion(String versionName) {
        boolean isIgnore = false;
        // Preferences keyed by version name; each value is the time in milliseconds when that
        // version was dismissed.
        SharedPreferences preferences = mContext.getSharedPreferences("com_baidu_zenronex_update", Context.MODE_PRIVATE);
        // A missing key reads as 0, which means the version was never ignored.
        long ignoreVersionCheckTime = preferences.getLong(versionName, 0);
        long currentTimeMillis = System.currentTimeMillis();

        if (ignoreVersionCheckTime == 0) {
            isIgnore = false;
        } else {
            // 24 * 60 * 60 * 1000 is 86,400,000 ms and fits in an int. Example: dismissed at time
            // T, a check at T + 3,600,000 (one hour) is ignored, while one at T + 90,000,000 (25
            // hours) shows the dialog again.
            if (currentTimeMillis - ignoreVersionCheckTime < 24 * 60 * 60 * 1000) {
                isIgnore = true;
            } else {
                isIgnore = false;
            }
        }
        return isIgnore;
    }

    /**
     * 记录用户忽略该版本的时间
     */
    private void setIgnoreVersion(String versionName) {
        long currentTimeMillis = System.currentTimeMillis();
        SharedPreferences preferences = mContext.getSharedPreferences("com_baidu_zenronex_update", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Overwrites any earlier time for the same version, restarting its 24-hour window; apply
        // writes asynchronously.
        editor.putLong(versionName, currentTimeMillis);
        editor.apply();
    }

    /**
     * True once any check has reported status 1; nothing in this class sets it back to false.
     */
    public boolean isNewVersion() {
        return hasVersion;
    }

    public static void requestPermissions(Context context, String[] premissions) {
        // Only permissions that are denied are requested; others are skipped without notice.
        // Does nothing below API 23, and the context
        // must be an Activity.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        List<String> requests = new ArrayList<>();
        for (String per : premissions) {
            if (context.checkSelfPermission(per) != PackageManager.PERMISSION_GRANTED){
                requests.add(per);
            }
        }
        // Uses request code 1, the same code onPositiveButtonClick uses, so the Activity's result
        // handler sees both requests alike.
        if (requests.size() > 0) {
            ((Activity)context).requestPermissions(requests.toArray(new String[0]),1);
        }
    }
}

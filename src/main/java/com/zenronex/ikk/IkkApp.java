package com.zenronex.ikk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;

import com.evrira.doyao.skeleton.Skeleton;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.leakcanary.RefWatcher;
import com.zenronex.ikk.account.LoginConfig;
import com.zenronex.ikk.activity.abase.ActivityHolder;
import com.zenronex.ikk.activity.abase.BaseApplication;
import com.zenronex.ikk.analytics.AnalyticsModule;
import com.zenronex.ikk.bean.PlayRecord;
import com.zenronex.ikk.bean.ReportPacket;
import com.zenronex.ikk.net.bus.CSManagerService;
import com.zenronex.ikk.service.download.CourseDownloadManager;
import com.zenronex.ikk.utils.EmoteLoader;
import com.zenronex.ikk.utils.FileUtil;
import com.zenronex.ikk.utils.Logger;
import com.zenretec.capsule.base.XkLoginHelper;

import org.apache.http.Header;

/**
 * 应用入口：保存登录会话（PlayRecord）和全局对象
 */
public class IkkApp extends BaseApplication {

    private static IkkApp instance;

    /* 主线程Handler，消息0表示会话失效需要重新登录 */
    public Handler uiHandler;

    /* 当前登录会话，未登录时为null */
    private PlayRecord session;

    private LoginManager loginManager = new LoginManager();

    private PersistentCookieStore cookieStore;

    /* 推送注册等只需记录结果的请求共用的句柄 */
    public TextHttpResponseHandler responseHandler = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String response) {
            Logger.debug("IkkApp", "response:" + response);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
            Logger.error("IkkApp", "request failed:" + statusCode);
        }
    };

    public static IkkApp getInstance() {
        return instance;
    }

    public static IkkApp initCache() {
        return instance;
    }

    public static IkkApp getApp() {
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * 内存泄漏检测；本版本不做堆转储，返回不工作的RefWatcher
     */
    public static RefWatcher refWatcherOf(Context context) {
        return RefWatcher.DISABLED;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
        com.baidu.matt.APPMonitor.APPMonitor.registerHttpMonitor(com.baidu.matt.appm.zenronex.HttpMonitor.class);
        com.baidu.matt.APPMonitor.APPMonitor.start(this);
        initAppConfig();
        // 表情（assets/exp）在后台载入AppConfig，聊天的表情面板按它建页
        new EmoteLoader(this).loadEmoteConfigs();
        com.zenretec.capsule.db.DBManager.init(this);
        com.zenretec.capsule.pay.PayManager.getInstance().init(this);
        AnalyticsModule.initialize(this, AppConfig.channelName, false);
        // 构建依赖图并运行各模块的初始化
        Skeleton.init(AppComponent2.builder().setSkeletonConfig(new Skeleton.SkeletonModule(this)).build());
        Skeleton.initModules(this);
        // 连接消息服务器（登录、聊天、课程推送都经由它）
        startService(CSManagerService.createIntent(this));
        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    LoginConfig.getInstance().forceLogout = true;
                    showForceLogoutDialog();
                }
            }
        };
    }

    /**
     * 屏幕参数和版本信息，启动时填入AppConfig
     */
    private void initAppConfig() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        AppConfig.screenWidth = metrics.widthPixels;
        AppConfig.screenHeight = metrics.heightPixels;
        AppConfig.densityDpi = metrics.densityDpi;
        AppConfig.density = metrics.density;
        AppConfig.scaledDensity = metrics.scaledDensity;
        // 下载路径：下载管理里选定的存储根目录，未选过时用默认的存储根目录（不可用时FileUtil另选）
        AppConfig.updateUrl = getSharedPreferences("setting", MODE_PRIVATE).getString("cacheRootPath", FileUtil.getStorageRoot());
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            AppConfig.deviceId = info.versionName;
            AppConfig.statusBarHeight = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    //------------------------登录会话----------------------------------

    public void onLogin(PlayRecord record) {
        session = record;
        // 咨询聊天的存储按登录用户建表，换了用户登录时重新建立
        com.zenronex.ikk.net.ChatManager.init(this);
        updateLoginState(1);
    }

    public PlayRecord getSession2() {
        return session;
    }

    public PlayRecord getPlayRecord() {
        return session;
    }

    public boolean isLoggedIn() {
        return session != null && session.getId() > 0;
    }

    /* 当前用户的kk号，未登录为0 */
    public int getSessionId() {
        return session == null ? 0 : (int) session.getId();
    }

    /* 调用处原名getUserId：Application已有系统的int getUserId()（Android用户号），不能再用此名 */
    public long getUid() {
        return getSessionId();
    }

    public void clearSession() {
        session = null;
    }

    public void logout() {
        clearSession();
        // 忘掉密码，帐号留给登录页预填
        LoginConfig.getInstance().saveCredentials(LoginConfig.getInstance().account, "");
        AppConfig.accessToken = "";
        // 已报名课程的权限和下载列表属于退出的用户，下一个登录的用户重新取得
        AppConfig.chatIdentities.clear();
        CourseDownloadManager.getInstance().uninitialize();
        updateLoginState(0);
        XkLoginHelper.logout();
    }

    public void updateToken(String token) {
        AppConfig.accessToken = token;
    }

    /**
     * 广播登录状态（1已登录，0已退出）给监听 com.zenronex.ikk.LOGIN.STATE 的页面和服务
     */
    public void updateLoginState(int state) {
        Intent intent = new Intent("com.zenronex.ikk.LOGIN.STATE");
        intent.putExtra("LoginState", state);
        sendBroadcast(intent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public LoginManager getLoginManager() {
        return loginManager;
    }

    /* 所有HTTP请求共用的cookie */
    public synchronized PersistentCookieStore getCookieStore() {
        if (cookieStore == null) {
            cookieStore = new PersistentCookieStore(this);
        }
        return cookieStore;
    }

    //------------------------对话框----------------------------------

    public void showMessageDialog(final String title, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = ActivityHolder.getInstance().getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                        .setPositiveButton(android.R.string.ok, null).show();
            }
        });
    }

    public void showForceLogoutDialog() {
        Activity activity = ActivityHolder.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity).setMessage("您的帐号已在其他地方登录，请重新登录")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoginConfig.getInstance().forceLogout = false;
                        logout();
                    }
                }).show();
    }

    /**
     * 接收服务器下发的用户信息和头像编号
     */
    public class LoginManager {

        public void setUserInfo(ReportPacket info) {
            if (session != null) {
                session.setInfo(info);
            }
        }

        /* 登录后（0x3010003）和改头像（0x301000A）的应答值：头像编号，-1为上传的头像 */
        public void setAckValue(int value) {
            if (session != null) {
                session.setPlayState(value);
            }
        }
    }
}

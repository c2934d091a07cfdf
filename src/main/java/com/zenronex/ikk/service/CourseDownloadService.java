/*
 * Hosts the download engine as a bound foreground service. onCreate builds one DownloadServiceImpl
 * binder, promotes the service to the foreground with a blank notice, and registers a receiver
 * that forwards connectivity changes to that binder. Clients reach the engine through onBind,
 * which returns that same binder. onDestroy stops all downloads through the binder and then
 * unregisters the receiver.
 */
package com.zenronex.ikk.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.zenronex.ikk.service.download.task.DownloadServiceImpl;
import com.zenronex.ikk.service.download2.DownloadService;
import com.zenronex.ikk.utils.Logger;

public class CourseDownloadService extends Service {

    private static final String TAG = "CourseDownloadService";

    private DownloadService.Stub downloadBinder = null;

    private ConnectivityReceiver connectivityReceiver;

    @Override
    public final void onCreate() {
        super.onCreate();

        Logger.debug(TAG, "onCreate");

        // The binder is created once per service instance and is shared by onBind and the network
        // receiver.
        if (downloadBinder == null)
            downloadBinder = new DownloadServiceImpl(this);

        // 设置为前台服务
        try {
            // Both branches start the foreground state with a blank notice on the download channel and id -1314.
            // From API 18 InnerService is also started, which takes the same id and then stops
            // itself.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {

                startForeground(-1314, foregroundNotice(this));

            } else {
                startForeground(-1314, foregroundNotice(this));

                // 启动InnerService
                this.startService(new Intent(this, InnerService.class));
            }

        } catch (Exception e) {
            // If going foreground fails, the error is printed and the service keeps running in the
            // background.
            e.printStackTrace();
        }

        // 注册一个网络状态监听
        connectivityReceiver = new ConnectivityReceiver(downloadBinder);
        // CONNECTIVITY_ACTION is a sticky broadcast, so registering delivers the current state at
        // once; ConnectivityReceiver drops that first delivery.
        IntentFilter mWiFiFilter = new IntentFilter();
        mWiFiFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, mWiFiFilter);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug(TAG, "onStartCommand");
        // If the process is killed, the system restarts the service and redelivers the last start
        // intent.
        return Service.START_REDELIVER_INTENT;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Logger.debug(TAG, "onBind");
        // Every bound client shares the one binder created in onCreate.
        return downloadBinder;
    }

    @Override
    public boolean stopService(Intent intent) {
        Logger.debug(TAG, "stopService");
        return super.stopService(intent);
    }

    @Override
    public final void onDestroy() {
        Logger.debug(TAG, "onDestroy");

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {

                // Foreground is removed explicitly only below API 18, the branch in onCreate that
                // did not start InnerService.
                stopForeground(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (this.downloadBinder != null) {
            try {
                // stopAll is invoked on the binder before the network receiver is removed.
                this.downloadBinder.stopAll();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // 注销网络状态监听
        if (connectivityReceiver != null) {
            // A registered receiver must be unregistered before the service is destroyed, or
            // Android reports it as leaked.
            this.unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }

        super.onDestroy();
    }

    @Override
    public final String toString() {
        return super.toString();
    }

    /**
     * A blank notice on the download channel: from Android O a foreground notice needs a channel the app created.
     */
    static Notification foregroundNotice(Context context) {
        createDownloadChannel(context);
        return new NotificationCompat.Builder(context, "noticeDownload").build();
    }

    /** From Android O: the download channel, "noticeDownload", which the download notices are built on. */
    static void createDownloadChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("noticeDownload", "下载提醒", NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /**
     * API >= 18 时启动：以前台方式启动后立即停止自身
     */
    public static class InnerService extends Service {
        @Override
        public void onCreate() {
            super.onCreate();
            try {
                // Posts a foreground notice under the same id, -1314, as CourseDownloadService and
                // then asks to stop. onDestroy removes that notice with stopForeground(true).
                startForeground(-1314, foregroundNotice(this));
                stopSelf();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDestroy() {
            stopForeground(true);
            super.onDestroy();
        }

        @Override
        public IBinder onBind(Intent intent) {
            // Meant to be started, not bound.
            return null;
        }
    }

    class ConnectivityReceiver extends BroadcastReceiver {

        /**
         * Starts as true so the sticky delivery on registration is dropped; every later change is
         * forwarded.
         */
        private boolean skipFirst = true;
        private final DownloadService downloadService;

        public ConnectivityReceiver(DownloadService downloadService) {
            this.downloadService = downloadService;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // 注册时收到的第一次广播忽略
            if (skipFirst) {
                skipFirst = false;
                return;
            }
            try {
                // Every later connectivity change goes to onNetworkChanged; a RemoteException is only
                // printed.
                if (downloadService != null) downloadService.onNetworkChanged();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}

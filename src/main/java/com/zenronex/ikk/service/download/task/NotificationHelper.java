/*
 * Shows the status-bar notifications for video downloads through one lazily created shared
 * instance. The NotificationManager is fetched from the first Context passed in and then kept, so
 * cancelNotification and cancelAllNotifications do nothing until a show or update call has run. A
 * single downloading notification is built once and then updated in place with a progress bar and
 * megabyte text. A separate completed notification uses a custom layout showing the finish time
 * and class name. Both paths return early below Jelly Bean and register a notification channel on
 * Android O and later.
 */
package com.zenronex.ikk.service.download.task;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.zenronex.ikk.R;

import java.util.Calendar;

/**
 * 下载通知栏帮助类
 *
 */
public class NotificationHelper {

    private NotificationManager notificationManager;
    /**
     * Created lazily in getInstance with double-checked locking.
     */
    private static NotificationHelper instance;
    /**
     * Built once by createDownloadingNotification and reused by each update;
     * cancelAllNotifications clears it, so the next update rebuilds it.
     */
    private Notification downloadingNotification;

    private NotificationHelper() {

    }

    public static NotificationHelper getInstance() {
        if (instance == null) {
            synchronized (NotificationHelper.class) {
                if (instance == null) {
                    instance = new NotificationHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 显示下载完成通知
     *
     * @param context
     * @param notificationId
     * @param className
     */
    public void showDownloadedNotification(Context context, int notificationId, String className) {
        // Clears whatever is shown under notificationId first; this does nothing if no manager has
        // been fetched yet.
        cancelNotification(notificationId);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return;
        }
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Intent intent = new Intent();
        intent.setAction("com.zenronex.ikk.downloaded.action");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // Channels are required from Android O, so the builder is tied to the download channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("download", "下载", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            builder.setChannelId("download");
        }

        Notification notification = builder
                .setTicker("示例课堂下载视频提醒")
                .setSmallIcon(R.mipmap.notice_icon)
                .build();

        // The custom layout replaces the builder's content; a tap starts the activity for the
        // downloaded action, and auto-cancel then removes the entry.
        notification.contentView = new RemoteViews(context.getPackageName(), R.layout.notification_downloaded_view);
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
        notification.contentView.setTextViewText(R.id.tv_dwonloaded_timer, getCurrentTime());
        notification.contentView.setTextViewText(R.id.tv_downloaded_class_name, className);

        // Posted under the fixed id 4097, whatever notificationId was passed.
        notificationManager.notify(4097, notification);

    }


    /**
     * 更新正在下的通知
     *
     * @param context
     * @param notificationId
     * @param saveLength
     * @param className      当前下载视频名字
     * @param countLength    视频文件总大小
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void updateDownloadingNotification(Context context, int notificationId, long saveLength, String className, long countLength) {

        // The first call builds the shared notification; it stays null below Jelly Bean, so the
        // second check returns.
        if (downloadingNotification == null) {
            createDownloadingNotification(context);
        }
        if (downloadingNotification == null) {
            return;
        }
        if (notificationManager != null) {
            // Example: saveLength 31457280 and countLength 125829120 give 30.00MB / 120.00MB and a
            // progress value of 25 out of 100.
            float actuSaveFileM = (float) saveLength / 1024 / 1024;
            float actuCountFileM = (float) countLength / 1024 / 1024;
            String actSaveStr = String.format("%.2f", actuSaveFileM);
            String actCountStr = String.format("%.2f", actuCountFileM);

            // The bar has a fixed maximum of 100, and the int cast truncates the percentage, so
            // 99.9 percent shows as 99.
            downloadingNotification.contentView.setProgressBar(R.id.downloading_progress, 100, (int) (saveLength / (float) countLength * 100), false);
            downloadingNotification.contentView.setTextColor(R.id.tv_downloading_class_name, context.getResources().getColor(R.color.white));
            downloadingNotification.contentView.setTextViewText(R.id.tv_downloading_class_name, className + "");
            downloadingNotification.contentView.setTextViewText(R.id.tv_downloading_progress, actSaveStr + "MB / " + actCountStr + "MB");

            if (notificationManager != null) {
                try {
                    // Reposting the same Notification object under the same id updates the shown
                    // entry in place; failures are only logged.
                    notificationManager.notify(notificationId, downloadingNotification);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @SuppressLint("NewApi")
    private void createDownloadingNotification(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return;
        }
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("noticeDownload", "下载提醒", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            builder.setChannelId("noticeDownload");
        }
        downloadingNotification = builder
                .setTicker("示例课堂下载视频提醒")
                .setSmallIcon(R.mipmap.notice_icon)
                .build();
        // FLAG_NO_CLEAR keeps the entry from being removed by the user's clear-all action while
        // downloading.
        downloadingNotification.flags = Notification.FLAG_NO_CLEAR;
        downloadingNotification.contentView = new RemoteViews(context.getPackageName(), R.layout.notification_downloading_view);
        Intent intent = new Intent();
        intent.setAction("com.zenronex.ikk.downloading.action");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        downloadingNotification.contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
        // The time is stamped only when the notification is built, so it shows when this
        // notification was created, not when it was last updated.
        downloadingNotification.contentView.setTextViewText(R.id.tv_timer, getCurrentTime());
    }


    /**
     * 取消某个通知显示
     *
     * @param notificationId 通知id
     */
    public void cancelNotification(long notificationId) {
        if (notificationManager != null) {
            // Notification ids are ints, so the long is narrowed.
            notificationManager.cancel((int) notificationId);
        }
    }


    /**
     * 取消所有通知显示
     */
    public void cancelAllNotifications() {
        if (notificationManager != null) {
            notificationManager.cancelAll();
            // The notification is dropped only when a manager exists; the next update then creates
            // a fresh one.
            downloadingNotification = null;
        }
    }

    //获取时间
    private String getCurrentTime() {
        // The hour is not padded and minutes are padded to two digits, as in 9:05 and 14:30.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        return hour + ":" + (min < 10 ? "0" + min : min);
    }
}

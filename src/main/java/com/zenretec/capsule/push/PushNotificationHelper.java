/*
 * Turns a push message into a system notification whose tap opens the main activity with the
 * message's route. showNotification parses the route into an Intent, redirects it to
 * MainActivity_v2, wraps it in a PendingIntent and posts what buildNotification returns under the
 * given id. If anything throws, such as a route that cannot be parsed, the stack trace is printed
 * and no notification is posted.
 */
package com.zenretec.capsule.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.NotificationManagerCompat;

import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.MainActivity_v2;

public class PushNotificationHelper {

    public static void showNotification(Context context, int notificationId, String title, String summary, String route){
        try {
            // Flag 0 parses the route as an intent URI, so its data and extras are kept; setClass
            // below then replaces any component the route named, so the tap always lands in
            // MainActivity_v2.
            Intent i = Intent.parseUri(route,0);
            i.setAction(Intent.ACTION_VIEW);
            i.setClass(context,MainActivity_v2.class);
            // The intent is launched from outside any activity's task, so it must be allowed to
            // start a new one.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Using notificationId as the request code gives each notification its own
            // PendingIntent, so taps on older notifications keep their own extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, i, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = buildNotification(context, title, summary, pendingIntent);
            NotificationManagerCompat manager = NotificationManagerCompat.from(context);
            // Posting again with an id already on screen replaces that notification instead of
            // adding a second one.
            manager.notify(notificationId, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Notification buildNotification(Context context, String title, String summary, PendingIntent pendIntent) {
        XKNotificationBuilder builder = new XKNotificationBuilder();
        builder.setLargeIcon(R.mipmap.ic_launcher);
        builder.setStatusBarIcon(R.drawable.xk_ic_notification_small_alpha);
        builder.setColor(Color.parseColor("#6DCB6C"));
        builder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
        builder.setNotificationDefaults(Notification.DEFAULT_SOUND);
        builder.setNotificationTitle(title);
        builder.setNotificationText(summary);
        Notification n = builder.build(context);
        // The tap target is set on the built object; FLAG_AUTO_CANCEL above removes the
        // notification once it is tapped.
        n.contentIntent = pendIntent;
        return n;
    }
}

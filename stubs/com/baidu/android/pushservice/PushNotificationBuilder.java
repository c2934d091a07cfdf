// Stand-in for the Baidu push SDK's notification builder base
// (com.baidu.android.pushservice.PushNotificationBuilder): the settings a builder turns into a
// notification for a pushed message.
package com.baidu.android.pushservice;

import android.app.Notification;
import android.content.Context;

import java.io.Serializable;

public abstract class PushNotificationBuilder implements Serializable {
    protected int mStatusbarIcon;
    protected int mNotificationFlags;
    protected int mNotificationDefaults;
    protected String mNotificationsound;
    protected long[] mVibratePattern;
    protected String mNotificationTitle;
    protected String mNotificationText;
    protected String mChannelId;
    protected String mChannelName;

    public abstract Notification construct(Context context);
}

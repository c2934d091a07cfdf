/*
 * Holds notification settings set through plain setters and turns them into an Android
 * notification in build(context). As in the Baidu-based builder, a nonzero layout id selects a
 * custom RemoteViews body, and otherwise the standard title and text are used with an optional
 * large icon and color. On Android 8.0 and later, build also registers a channel. Unlike that
 * builder, it stamps the build time as the notification's time and ORs its flags into the built
 * notification. It relies on default Java serialization, and every field is an int, a String or a
 * long array.
 */
package com.zenretec.capsule.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import java.io.Serializable;

/**
 * 用于定制化Notification的构建过程
 */
public class XKNotificationBuilder implements Serializable {
    //状态栏ICON
    protected int mStatusBarIcon;

    //Layout
    private int mLayoutId;
    /**
     * View ids inside mLayoutId that receive the icon, the title and the text; they are unused
     * when mLayoutId is 0.
     */
    private int mLayoutIconId;
    private int mLayoutIconDrawable;
    private int mLayoutTitleId;
    private int mLayoutTextId;
    private int mLayoutTitleColor;
    private int mLayoutTextColor;

    //Large Icon Resource Id
    private int mLargeIcon;

    //Notification Color
    private int mColor;

    //Notification Flags
    protected int mNotificationFlags;

    // Notification defaults
    protected int mNotificationDefaults;

    // Notification sound URI
    protected String mNotificationSound;

    // Notification vibrate pattern
    protected long[] mVibratePattern;

    // Notification title
    protected String mNotificationTitle;

    // Notification text
    protected String mNotificationText;

    // Notification channelId
    protected String mChannelId;

    // Notification channelName
    protected String mChannelName;

    /**
     * This constructor leaves mLayoutId at 0, so build produces a standard notification.
     */
    public XKNotificationBuilder() {
    }

    public XKNotificationBuilder(int layoutId, int layoutIconId, int layoutTitleId, int layoutTextId) {
        this.mLayoutId = layoutId;
        this.mLayoutIconId = layoutIconId;
        this.mLayoutTitleId = layoutTitleId;
        this.mLayoutTextId = layoutTextId;
    }

    public void setStatusBarIcon(int drawableId) {
        this.mStatusBarIcon = drawableId;
    }

    public void setNotificationTitle(String title) {
        this.mNotificationTitle = title;
    }

    public void setNotificationText(String text) {
        this.mNotificationText = text;
    }

    public void setNotificationFlags(int flags) {
        this.mNotificationFlags = flags;
    }

    public void setNotificationDefaults(int defautls) {
        this.mNotificationDefaults = defautls;
    }

    public void setNotificationSound(String sound) {
        this.mNotificationSound = sound;
    }

    public void setNotificationVibrate(long[] vibrate) {
        this.mVibratePattern = vibrate;
    }

    public void setChannelId(String channelId) {
        this.mChannelId = channelId;
    }

    public void setChannelName(String channelName) {
        this.mChannelName = channelName;
    }

    public void setLayoutIconDrawable(int layoutIconDrawable) {
        this.mLayoutIconDrawable = layoutIconDrawable;
    }

    public void setLayoutTitleColor(@ColorInt int color) {
        this.mLayoutTitleColor = color;
    }

    public void setLayoutTextColor(@ColorInt int color) {
        this.mLayoutTextColor = color;
    }

    public void setLargeIcon(@DrawableRes int drawableId) {
        this.mLargeIcon = drawableId;
    }

    public void setColor(@ColorInt int color) {
        this.mColor = color;
    }

    /**
     * Creates a new Notification on every call, so setters may change fields between builds. Zero
     * ints and null references mean unset and leave the builder's defaults.
     */
    public Notification build(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        if (this.mNotificationDefaults != 0) {
            builder.setDefaults(this.mNotificationDefaults);
        }

        if (this.mNotificationSound != null) {
            Uri soundUri = Uri.parse(this.mNotificationSound);
            builder.setSound(soundUri);
        }

        if (this.mVibratePattern != null) {
            builder.setVibrate(this.mVibratePattern);
        }

        if (this.mStatusBarIcon != 0) {
            builder.setSmallIcon(this.mStatusBarIcon);
        }

        // A nonzero layout switches to a custom RemoteViews body, and the large icon and color are
        // then ignored.
        if (this.mLayoutId != 0) {
            RemoteViews contentRemoteView = new RemoteViews(context.getPackageName(), this.mLayoutId);
            if (this.mLayoutIconDrawable != 0) {
                contentRemoteView.setImageViewResource(this.mLayoutIconId, this.mLayoutIconDrawable);
            }

            if (this.mNotificationTitle != null) {
                contentRemoteView.setTextViewText(this.mLayoutTitleId, this.mNotificationTitle);
                // The color reaches the TextView through its setTextColor method by name; zero
                // keeps the layout's own color.
                if (this.mLayoutTitleColor != 0) {
                    contentRemoteView.setInt(this.mLayoutTitleId, "setTextColor", this.mLayoutTitleColor);
                }
            }

            if (this.mNotificationText != null) {
                contentRemoteView.setTextViewText(this.mLayoutTextId, this.mNotificationText);
                if (this.mLayoutTextColor != 0) {
                    contentRemoteView.setInt(this.mLayoutTextId, "setTextColor", this.mLayoutTextColor);
                }
            }
            builder.setContent(contentRemoteView);
        } else {
            if (this.mLargeIcon != 0) {
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), this.mLargeIcon));
            }
            if (this.mColor != 0) {
                builder.setColor(this.mColor);
            }

            // Title and text are passed even when null in this branch, whereas the custom layout
            // branch skips null values.
            builder.setContentTitle(this.mNotificationTitle);
            builder.setContentText(this.mNotificationText);
        }

        // Missing channel id or name fall back to fixed defaults that are stored back into the
        // fields, so later builds and serialized copies keep them.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if (TextUtils.isEmpty(mChannelId)) {
                mChannelId = "com.baidu.android.pushservice.push";
            }
            if (TextUtils.isEmpty(mChannelName)) {
                mChannelName = "Push";
            }
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(mChannelId, mChannelName, importance);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId(mChannelId);
        }

        // The timestamp is the moment build runs.
        builder.setWhen(System.currentTimeMillis());

        Notification notification = builder.build();
        if (this.mNotificationFlags != 0 && notification != null) {
            // Flags are OR-ed into whatever builder.build already set, so existing bits are kept;
            // for example, built flags of 0 combined with FLAG_AUTO_CANCEL (16) give 16.
            notification.flags |= this.mNotificationFlags;
        }
        return notification;
    }
}

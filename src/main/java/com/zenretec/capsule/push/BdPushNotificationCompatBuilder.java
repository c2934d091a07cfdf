/*
 * Builds an Android notification from settings held partly in fields inherited from the superclass
 * (icon, sound, vibrate, title, text, flags, channel) and partly in its own layout, color and icon
 * fields. construct picks one of two modes: a custom RemoteViews body when mLayoutId is nonzero,
 * or the standard title and text with an optional large icon and accent color. On Android 8.0 and
 * later it also registers a notification channel. writeObject and readObject serialize every field
 * by hand in one fixed order, so the two methods must stay in step.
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

import com.baidu.android.pushservice.PushNotificationBuilder;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class BdPushNotificationCompatBuilder extends PushNotificationBuilder {
    /**
     * Layout resource that construct inflates into RemoteViews; a zero value selects the standard
     * title and text notification instead, and the three view ids below are read only when it is
     * nonzero.
     */
    private int mLayoutId;
    private int mLayoutIconId;
    /**
     * Drawable placed into the view mLayoutIconId; zero leaves the layout's own image untouched.
     */
    private int mLayoutIconDrawable;
    private int mLayoutTitleId;
    private int mLayoutTextId;
    /**
     * A color of 0 counts as unset, so a fully transparent color can never be applied to the title
     * or text.
     */
    private int mLayoutTitleColor;
    private int mLayoutTextColor;
    /**
     * Large icon and accent color are applied only in the standard mode, when mLayoutId is 0.
     */
    private int mLargeIcon;
    private int mColor;

    public BdPushNotificationCompatBuilder(int layoutId, int layoutIconId, int layoutTitleId, int layoutTextId) {
        this.mLayoutId = layoutId;
        this.mLayoutIconId = layoutIconId;
        this.mLayoutTitleId = layoutTitleId;
        this.mLayoutTextId = layoutTextId;
    }

    public void setLayoutDrawable(int layoutIconDrawable) {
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

    @Override
    public Notification construct(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // Each inherited setting is applied only when it is set, so a zero or null value leaves
        // the builder's own default in place.
        if (this.mNotificationDefaults != 0) {
            builder.setDefaults(this.mNotificationDefaults);
        }

        if (this.mNotificationsound != null) {
            // The sound is held as a string so it can be serialized; it is parsed into a Uri only
            // at build time.
            Uri soundUri = Uri.parse(this.mNotificationsound);
            builder.setSound(soundUri);
        }

        if (this.mVibratePattern != null) {
            builder.setVibrate(this.mVibratePattern);
        }

        if (this.mStatusbarIcon != 0) {
            builder.setSmallIcon(this.mStatusbarIcon);
        }

        if (this.mLayoutId != 0) {
            RemoteViews contentRemoteView = new RemoteViews(context.getPackageName(), this.mLayoutId);
            if (this.mLayoutIconDrawable != 0) {
                contentRemoteView.setImageViewResource(this.mLayoutIconId, this.mLayoutIconDrawable);
            }

            // Title and text are filled in only when non-null; their color goes through setInt,
            // which makes RemoteViews call the view's setTextColor by name.
            if (this.mNotificationTitle != null) {
                contentRemoteView.setTextViewText(this.mLayoutTitleId, this.mNotificationTitle);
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
            // The custom view replaces the standard content, so mLargeIcon and mColor are ignored
            // in this branch.
            builder.setContent(contentRemoteView);
        } else {
            if(this.mLargeIcon != 0) {
                // The resource is decoded into a new Bitmap on every construct call.
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), this.mLargeIcon));
            }
            if(this.mColor != 0) {
                builder.setColor(this.mColor);
            }
            builder.setContentTitle(this.mNotificationTitle);
            builder.setContentText(this.mNotificationText);
        }

        // From Android 8.0 a notification needs a channel. A missing id or name falls back to a
        // fixed default, and the default is written back into the field, so it is also serialized
        // later. The channel is registered with default importance on each call.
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

        Notification mNotification = builder.build();
        // Nonzero flags are assigned, not OR-ed, so any flag bits set by builder.build are
        // replaced by mNotificationFlags.
        if(this.mNotificationFlags != 0 && mNotification != null) {
            mNotification.flags = this.mNotificationFlags;
        }
        return mNotification;
    }

    /**
     * Writes every field by hand, inherited ones included, without default serialization;
     * readObject reads them back positionally, so a new field must be added at the same position
     * in both methods.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeInt(this.mStatusbarIcon);
        out.writeInt(this.mNotificationFlags);
        out.writeInt(this.mNotificationDefaults);
        // A presence flag comes before the sound so a null sound survives the round trip.
        if (this.mNotificationsound != null) {
            out.writeBoolean(true);
            out.writeObject(this.mNotificationsound);
        } else {
            out.writeBoolean(false);
        }
        // The pattern is written as a length followed by that many longs; for example {0, 200,
        // 100} becomes 3, 0, 200, 100, and a null pattern is written as length 0.
        if(this.mVibratePattern != null) {
            out.writeInt(this.mVibratePattern.length);
            for(int i = 0; i < this.mVibratePattern.length; ++i) {
                out.writeLong(this.mVibratePattern[i]);
            }
        } else {
            out.writeInt(0);
        }

        out.writeObject(this.mNotificationTitle);
        out.writeObject(this.mNotificationText);
        out.writeObject(this.mChannelId);
        out.writeObject(this.mChannelName);

        out.writeInt(this.mLayoutId);
        out.writeInt(this.mLayoutIconId);
        out.writeInt(this.mLayoutTitleId);
        out.writeInt(this.mLayoutTextId);
        out.writeInt(this.mLayoutIconDrawable);
        out.writeInt(this.mLayoutTitleColor);
        out.writeInt(this.mLayoutTextColor);
        out.writeInt(this.mLargeIcon);
        out.writeInt(this.mColor);
    }

    /**
     * Reads fields in exactly the order writeObject wrote them.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        this.mStatusbarIcon = in.readInt();
        this.mNotificationFlags = in.readInt();
        this.mNotificationDefaults = in.readInt();
        boolean hasSound = in.readBoolean();
        if (hasSound) {
            this.mNotificationsound = (String) in.readObject();
        }
        // A stored length of 0 yields an empty array here, so a pattern that was null comes back
        // as a non-null empty array, which construct then passes to setVibrate.
        int n = in.readInt();
        long[] vibratePattern = new long[n];
        for(int i = 0; i < n; ++i) {
            vibratePattern[i] = in.readLong();
        }
        this.mVibratePattern = vibratePattern;
        // These strings were written as plain objects with no presence flag, so a null value reads
        // back as null.
        this.mNotificationTitle = (String) in.readObject();
        this.mNotificationText = (String) in.readObject();
        this.mChannelId = (String) in.readObject();
        this.mChannelName = (String) in.readObject();
        this.mLayoutId = in.readInt();
        this.mLayoutIconId = in.readInt();
        this.mLayoutTitleId = in.readInt();
        this.mLayoutTextId = in.readInt();
        this.mLayoutIconDrawable = in.readInt();
        this.mLayoutTitleColor = in.readInt();
        this.mLayoutTextColor = in.readInt();
        this.mLargeIcon = in.readInt();
        this.mColor = in.readInt();
    }
}

// Stand-in for the Baidu user-feedback SDK (com.baidu.ufosdk.UfoSDK). The feedback server can't
// be had; the stand-in keeps feedback on the device (FeedbackStore). clientid is empty until the
// device has registered (d.a_2.a). The FAQ screen is the app's activity that answers ACTION_FAQ.
package com.baidu.ufosdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

public class UfoSDK {
    public static final String ACTION_FAQ = "com.baidu.ufosdk.action.FAQ";

    /** The device's id at the feedback service; empty until registered. */
    public static String clientid = "";
    static String userName;
    static String userId;
    static Bitmap userIcon;

    public static void setUserName(String name) {
        userName = name;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setCurrentUserIcon(Bitmap icon) {
        userIcon = icon;
    }

    public static Intent getStartFaqIntent(Context context) {
        return new Intent(ACTION_FAQ).setPackage(context.getPackageName());
    }
}

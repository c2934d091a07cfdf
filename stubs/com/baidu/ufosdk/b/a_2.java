// Part of the stand-in for the Baidu user-feedback SDK (its network helper, short name
// com.baidu.ufosdk.b.a_2): b(context) names the active network: WIFI, MOBILE, NONE or UNKNOWN.
package com.baidu.ufosdk.b;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class a_2 {
    private a_2() {
    }

    public static String b(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return "UNKNOWN";
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "MOBILE";
        }
        return "UNKNOWN";
    }
}

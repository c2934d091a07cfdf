// Stand-in for the Gensee live SDK's logger (com.gensee.utils.GenseeLog): writes to android.util.Log.
package com.gensee.utils;

import android.util.Log;

public class GenseeLog {
    private static final String TAG = "GenseeLog";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }




    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

}

// Stand-in for the Baidu update SDK's logger (com.baidu.util.LogUtil): writes to android.util.Log,
// and also to System.out when set so.
package com.baidu.util;

import android.content.Context;
import android.util.Log;

public class LogUtil {
    private static final LogUtil INSTANCE = new LogUtil();
    private static volatile boolean sysoLog;

    public static LogUtil getInstance(Context context) {
        return INSTANCE;
    }

    public void setSysoLog(boolean on) {
        sysoLog = on;
    }

    public static void logD(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
        if (sysoLog) {
            System.out.println(tag + ": " + msg);
        }
    }

    public static void logE(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        if (sysoLog) {
            System.out.println(tag + ": " + msg);
        }
    }
}

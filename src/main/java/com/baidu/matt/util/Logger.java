package com.baidu.matt.util;

import android.util.Log;

/**
 * APPMonitor 日志，默认关闭
 */
public class Logger {

    private static String tag = "matt";
    private static boolean enabled = false;

    public static void setTag(String newTag) {
        tag = newTag;
    }

    public static void setEnabled(Boolean enable) {
        enabled = enable != null && enable;
    }

    public static void debug(String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void error(String msg, Throwable e) {
        if (enabled) {
            Log.e(tag, msg, e);
        }
    }
}

// Stand-in for the Baidu statistics SDK (com.baidu.mobstat.StatService). The statistics server
// can't be had: the stand-in times sessions and pages and logs them with the events.
package com.baidu.mobstat;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class StatService {
    private static final String TAG = "StatService";
    private static final Map<String, Long> started = new HashMap<String, Long>();
    private static boolean debug;
    private static String channel;

    public static synchronized void setAppChannel(Context context, String channelId, boolean save) {
        channel = channelId;
    }

    public static synchronized void setDebugOn(boolean on) {
        debug = on;
    }

    public static void onResume(Context context) {
        start(context.getClass().getName());
    }

    public static void onPause(Context context) {
        end(context.getClass().getName());
    }

    public static void onResume(Fragment fragment) {
        start(fragment.getClass().getName());
    }

    public static void onPause(Fragment fragment) {
        end(fragment.getClass().getName());
    }

    public static void onPageStart(Context context, String name) {
        start(name);
    }

    public static void onPageEnd(Context context, String name) {
        end(name);
    }

    public static void onEvent(Context context, String eventId, String label) {
        log("event " + eventId + " " + label);
    }

    private static synchronized void start(String page) {
        started.put(page, SystemClock.elapsedRealtime());
    }

    private static synchronized void end(String page) {
        Long at = started.remove(page);
        if (at != null) {
            log("page " + page + " " + (SystemClock.elapsedRealtime() - at) + " ms");
        }
    }

    private static synchronized void log(String msg) {
        if (debug) {
            Log.d(TAG, "[" + channel + "] " + msg);
        }
    }
}

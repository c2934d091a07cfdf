// Part of the stand-in for the Baidu user-feedback SDK (its click guard, short name
// com.baidu.ufosdk.util.h): a() is true for a tap that comes within a second of the last one.
package com.baidu.ufosdk.util;

import android.os.SystemClock;

public final class h {
    private static long last;

    private h() {
    }

    public static synchronized boolean a() {
        long now = SystemClock.elapsedRealtime();
        boolean tooSoon = last != 0 && now - last < 1000;
        last = now;
        return tooSoon;
    }
}

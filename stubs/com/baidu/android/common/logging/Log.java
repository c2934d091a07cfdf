// Stand-in for the Baidu common library's logger (com.baidu.android.common.logging.Log): writes
// to android.util.Log.
package com.baidu.android.common.logging;

public final class Log {
    private Log() {
    }


    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}

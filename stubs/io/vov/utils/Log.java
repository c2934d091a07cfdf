// Stand-in for Vitamio's logger (io.vov.utils.Log): writes to android.util.Log.
package io.vov.utils;

public class Log {
    private static final String TAG = "Vitamio";

    public static void d(String msg) {
        android.util.Log.d(TAG, String.valueOf(msg));
    }

}

// Stand-in for the analytics SDK's session tracker (com.analytics.session.SessionTracker). The
// analytics server can't be had: the stand-in times each screen's session and logs it.
package com.analytics.session;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

public class SessionTracker {
    private static final String TAG = "SessionTracker";
    private static long resumedAt;

    public static synchronized void onResume(Context context) {
        resumedAt = SystemClock.elapsedRealtime();
    }

    public static synchronized void onPause(Context context) {
        if (resumedAt != 0) {
            Log.d(TAG, context.getClass().getSimpleName() + " session " + (SystemClock.elapsedRealtime() - resumedAt) + " ms");
            resumedAt = 0;
        }
    }
}

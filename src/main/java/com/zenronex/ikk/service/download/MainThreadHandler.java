/*
 * Lazily created singleton Handler bound to the main looper, used to post download results back
 * onto the UI thread.
 */
package com.zenronex.ikk.service.download;

import android.os.Handler;
import android.os.Looper;

public class MainThreadHandler extends Handler {


    private static volatile MainThreadHandler instance;

    public static MainThreadHandler getInstance() {
        if (instance == null) {
            synchronized (MainThreadHandler.class) {
                // The second check stops two racing threads from each creating a handler.
                if (instance == null)
                    instance = new MainThreadHandler();
            }
        }

        return instance;
    }

    private MainThreadHandler() {
        // 创建运行在主线程的Handler
        super(Looper.getMainLooper());
    }
}

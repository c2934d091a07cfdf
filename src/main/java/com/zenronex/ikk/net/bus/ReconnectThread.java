/*
 * Background thread that keeps calling the controller's connect until the controller reports
 * connected or the thread is interrupted. It sleeps for a delay before each attempt, and the delay
 * grows with the number of attempts.
 */
package com.zenronex.ikk.net.bus;

import android.util.Log;

public class ReconnectThread extends Thread {
    private static final String TAG = "p";
    private final ConnectionController connection;
    private int retryCount;
    private boolean finished = false;

    ReconnectThread(ConnectionController connection) {
        this.connection = connection;
        retryCount = 0;
    }

    @Override
    public void run() {
        try {
            while (!isInterrupted() && !connection.isConnected()) {
                Log.d(TAG, "Trying to reconnect in " + retryDelaySeconds() + " seconds");
                // The delay is computed again here, but retryCount has not changed since the log
                // line, so it matches the logged value.
                Thread.sleep(retryDelaySeconds() * 1000L);
                connection.connect();
                // Counted after each attempt, so the first eight waits are 10 seconds each.
                retryCount++;
            }
        } catch (InterruptedException ex) {
            // An interrupt during sleep leaves the loop through this path. finished is still set
            // below.
            ex.printStackTrace();
        }

        finished = true;
    }

    /**
     * Returns the number of seconds to wait before the next reconnection
     * attempt; the delay grows with the number of attempts made so far.
     */
    private int retryDelaySeconds() {
        // Counts 0 to 7 give 10 s, 8 to 13 give 60 s, 14 to 20 give 300 s, and 21 or more give 600
        // s.
        if (retryCount > 20) {
            return 600;
        } else if (retryCount > 13) {
            return 300;
        } else if (retryCount > 7) {
            return 60;
        }

        return 10;
    }
}

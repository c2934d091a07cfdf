/*
 * Estimates device-wide download speed in KB/s from the bytes TrafficStats reports as received.
 * Each call is compared with the sample kept from the previous call, in a lazily created
 * singleton. When either sample is zero or no time has elapsed, the call only stores the new
 * sample and returns 0.
 */
package com.zenronex.ikk.activity.player;

import android.net.TrafficStats;

public class TrafficSpeedMonitor {

    private long lastTimeMillis;
    private long lastRxKb;// KB

    private static TrafficSpeedMonitor monitor;

    public static TrafficSpeedMonitor getInstance() {
        if (monitor == null) {
            monitor = new TrafficSpeedMonitor();
        }
        return monitor;
    }

    /**
     * @return get download speed
     */
    public long getDownloadSpeed() {
        try {
            long currentRxKb = TrafficStats.getTotalRxBytes()==TrafficStats.UNSUPPORTED ? 0 : TrafficStats.getTotalRxBytes() / 1024;
            long currentTimeMillis = System.currentTimeMillis();

            // Zero counts as no baseline, including when stats are unsupported.
            if (currentRxKb == 0 || lastRxKb == 0 || lastTimeMillis == 0) {
                lastRxKb = currentRxKb;
                lastTimeMillis = currentTimeMillis;
                return 0;
            }

            if (currentTimeMillis - lastTimeMillis <= 0) {
                lastTimeMillis = currentTimeMillis;
                lastRxKb = currentRxKb;
                return 0;
            } else {
                // Example: 512 KB more over 2000 ms gives 1000*512/2000 = 256 KB/s. A drop in the
                // counter is clamped to 0.
                long speed = 1000 * (currentRxKb - lastRxKb) / (currentTimeMillis - lastTimeMillis);
                lastRxKb = currentRxKb;
                lastTimeMillis = currentTimeMillis;
                return speed < 0 ? 0 : speed;
            }
        } catch (java.lang.NoClassDefFoundError ex) {
            ex.printStackTrace();
            return 0;
        }
    }


}

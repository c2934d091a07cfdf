package com.zenretec.capsule.stat.event;

import com.zenretec.capsule.stat.StatTracker;

/**
 * An act event without parameters, sent at once through the stat tracker's thread.
 */
public class EventStat {

    public static void onEvent(String name, int actId) {
        StatTracker.postActEvent(name, actId, null, 0);
    }
}

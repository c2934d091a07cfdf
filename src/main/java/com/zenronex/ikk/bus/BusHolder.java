/*
 * Shares one process-wide EventBus, the library's default instance, and defines BusEvent, a
 * mutable event carrying one int payload.
 */
package com.zenronex.ikk.bus;

import org.greenrobot.eventbus.EventBus;

public class BusHolder {

    private static final EventBus eventBus = EventBus.getDefault();

    public static EventBus getEventBus() {
        return eventBus;
    }

    public static class BusEvent {
        public int value;

        public BusEvent(int value) {
            this.value = value;
        }
    }
}

// Stand-in for the Gensee live SDK's room singleton (com.gensee.room.RTRoom): reaches the RtSdk
// of the room joined last.
package com.gensee.room;

public class RTRoom {
    private static final RTRoom INSTANCE = new RTRoom();

    private RtSdk routine;

    public static RTRoom getIns() {
        return INSTANCE;
    }

    public synchronized RtSdk getRoutine() {
        return routine;
    }

    synchronized void setRoutine(RtSdk routine) {
        this.routine = routine;
    }
}

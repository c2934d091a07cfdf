// Stand-in for the Gensee live SDK's publish/record states (com.gensee.routine.State).
package com.gensee.routine;

public enum State {
    S_STOPPED(0),
    S_RUNNING(1),
    S_PAUSED(2);

    private final byte value;

    State(int value) {
        this.value = (byte) value;
    }

    public byte getValue() {
        return value;
    }
}

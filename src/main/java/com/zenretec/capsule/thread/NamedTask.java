/*
 * Base Runnable: run marks the task started and calls the subclass's doWork, and skips both when
 * the cancelled flag is set.
 */
package com.zenretec.capsule.thread;

public abstract class NamedTask implements Runnable {
    private boolean cancelled = false;
    private String name;
    private boolean started = false;

    public NamedTask(String name) {
        this.cancelled = false;
        this.started = false;
        this.name = name;
    }

    public NamedTask() {
        this(null);
    }

    @Override
    public void run() {
        if (this.cancelled) {
            return;
        }
        this.started = true;
        doWork();
    }

    public abstract void doWork();
}

/*
 * Holds one deferred Runnable; runTask runs it once, then clears it.
 */
package com.zenretec.capsule.common;

public class PendingTask {
	private Runnable task;

	public void setTask(Runnable task) {
		this.task = task;
	}

	public void runTask() {
		if (task != null) {
			task.run();
			task = null;
		}
	}
}

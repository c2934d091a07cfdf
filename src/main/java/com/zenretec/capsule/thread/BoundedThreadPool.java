/*
 * Thread pool whose executeLimited blocks the caller once too many tasks are queued or running. It
 * takes a semaphore permit per task and returns it when the task ends.
 */
package com.zenretec.capsule.thread;

import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BoundedThreadPool extends ThreadPoolExecutor {
    private final Semaphore permits;

    public BoundedThreadPool(int coreSize, int maxSize, long keepAliveSeconds, TimeUnit timeUnit, int queueSize) {
        // Tasks the executor rejects are only logged, not thrown back to the caller.
        super(coreSize, maxSize, keepAliveSeconds, timeUnit, new ArrayBlockingQueue<Runnable>(queueSize), new NamedThreadFactory("xiaoke-thread-pool"), new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                Log.e("ThreadManager", "ThreadPoolExecutor rejectedExecution taskCount=" + executor.getTaskCount() + ",poolSize=" + executor.toString());
            }
        });

        // Permits equal max threads plus queue slots minus core threads; e.g. 100 + 10 - 5 = 105
        // for ThreadManager's pool.
        permits = new Semaphore((maxSize + queueSize) - coreSize);
    }

    public  void executeLimited( final Runnable task ) {
        try {
            permits.acquire();
            if (!isShutdown()) {
                execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            task.run();
                        } finally {
                            permits.release();
                        }
                    }
                });
            }
        } catch (Exception e) {
            // On interruption or any exception from execute, the permit is returned. A
            // RejectedExecutionException is then rethrown as it is, and anything else is wrapped
            // in a RuntimeException.
            permits.release();
            if (e instanceof RejectedExecutionException)
                throw (RejectedExecutionException)e;
            throw new RuntimeException( e );
        }
    }
}

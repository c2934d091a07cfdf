/*
 * Lazily created, process-wide owner of one BoundedThreadPool. post hands each task to the
 * blocking executeLimited, and a pool stopped by shutdown is replaced on the next post.
 */
package com.zenretec.capsule.thread;

import java.util.concurrent.TimeUnit;

public class ThreadManager {
    private BoundedThreadPool executor;
    private static ThreadManager instance;

    private ThreadManager() {
        createPool();
    }

    private void createPool() {
        executor = new BoundedThreadPool(5, 100, 10, TimeUnit.SECONDS, 10);
        // Core threads also time out after 10 idle seconds, so an idle pool holds no threads.
        executor.allowCoreThreadTimeOut( true );
    }

    public static ThreadManager getInstance(){
        if (instance == null) {
            synchronized (ThreadManager.class) {
                if (instance == null)
                    instance = new ThreadManager();
            }
        }
        return instance;
    }

    public void post(NamedTask task){
        if( task == null )
            return;

        // shutdown stops the pool with shutdownNow, so this creates a fresh pool for later tasks.
        if( executor.isShutdown() ) {
            createPool();
        }

        executor.executeLimited( task );
    }

    public void post(Runnable task){
        if( task == null )
            return;
        if( executor.isShutdown() ) {
            createPool();
        }
        executor.executeLimited( task );
    }
    public void shutdown(){
        executor.shutdownNow();
    }
}

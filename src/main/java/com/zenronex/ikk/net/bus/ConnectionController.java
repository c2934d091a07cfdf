/*
 * Base for a controller that owns the current CkppConnection, serialises work through the
 * service's TaskExecutor and restarts a reconnect thread when needed. Tasks go in with addTask;
 * only one is submitted at a time, and the next queued task starts only when runTask is called,
 * while taskCount tracks queued plus running tasks. recordKey and clearKeys keep a shared list of
 * sent keys under a lock. connect delegates to the subclass doConnect, and disconnect closes the
 * connection if there is one.
 */
package com.zenronex.ikk.net.bus;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ConnectionController {
	
	private static final String TAG = ConnectionController.class.getSimpleName();
	
	private ConnectCallback listener;
	private CkppConnection connection;
	private AbsCkppManagerService service;
	private List<Runnable> taskQueue;
	
	/** 
	 * 保存已经发送的keys
	 */
	private ArrayList<String> recordedKeys = null;
	
	private Future<?> pendingTask;
	private AbsCkppManagerService.TaskExecutor taskExecutor;
	private boolean taskRunning = false;
	AtomicInteger taskCount;
 
	private ReconnectThread reconnectionThread; 
  
	public ConnectionController(AbsCkppManagerService service) {
		super();
		this.service = service;
		this.taskExecutor = service.getTaskExecutor();
		listener = new ConnectionEventHandler(this);
		// Created but not started; the first startReconnectionThread call replaces it, since a
		// thread that was never started is not alive.
		reconnectionThread = new ReconnectThread(this);
		reconnectionThread.setName("CKPP Reconnection Thread");
		taskQueue = new ArrayList<Runnable>();
		taskCount = new AtomicInteger();
		
		//初始化已发送key记录器
		recordedKeys = new ArrayList<String>();
		
		
	}

	public abstract void doConnect();
	public Context getContext() {
		return service;
	}

	public AbsCkppManagerService getService() {
		return service;
	}
	
	/**
	 *记录发送过的key 
	 * @param key
	 * @return
	 */
	public boolean recordKey(String key){
		synchronized (recordedKeys) {
			
			
			// Returns true for a new key; a repeat clears the whole list and returns false.
			// Example: recording a, b, then a again gives true, true, false and an empty list, so
			// a fourth call with a returns true.
			if (!recordedKeys.contains(key)) {
				return recordedKeys.add(key);
			}
			recordedKeys.clear();
		}
		return false;
	}
	
	public void clearKeys(){
		synchronized (recordedKeys) {
			recordedKeys.clear();
		}
	}
	
	public List<String> getKeys(){
		// A read-only view over the live list, not a copy, and reads through it do not take the
		// lock.
		return Collections.unmodifiableList(recordedKeys);
	}
	
	
	
	public void connect() {
		log(TAG,"connect()...");
		doConnect();
	}

	public void disconnect() {
		log(TAG,"disconnect()...");
		if(connection!=null)
		connection.close();
	}

	public void setConnection(CkppConnection connection) {
		this.connection = connection;
	}

	public CkppConnection getConnection() {
		return connection;
	}

	public ConnectCallback getListener() {
		return listener;
	}

	public synchronized void startReconnectionThread() {
		log(TAG,"startReconnectionThread() ..." + reconnectionThread.getState() +":isAlive=" + reconnectionThread.isAlive());
        // Only replaces a thread that has ended or never started, so a running reconnect thread is
        // left alone.
        if (reconnectionThread.getState() == Thread.State.TERMINATED  || !reconnectionThread.isAlive()) {
        	
        	log(TAG,"new  ReconnectionThread to start");
        	if(!reconnectionThread.isInterrupted()){
        		reconnectionThread.interrupt();
        		reconnectionThread = null;
        	}
     
        	reconnectionThread = new ReconnectThread(this);
            reconnectionThread.setName("CKPP Reconnection Thread");
        	reconnectionThread.start();
        	 
        }
        log(TAG,"startReconnectionThread() done...");
    }

	public boolean isConnected() {
		 return connection != null && connection.isConnected();
	}

	public void incrementTaskCount() {
		log(TAG, "Incremented task count to " + taskCount.incrementAndGet());
	}

	public void decrementTaskCount() {
		log(TAG, "Decremented task count to " + taskCount.decrementAndGet());
	}

	/** 插入一条任务到末尾 */
	protected void addTask(Runnable runnable) {
		log(TAG,"addTask(runnable)..."  );
		incrementTaskCount();
		synchronized (taskQueue) {
			
			 
			// Submits at once only when nothing is queued or running; otherwise the task waits in
			// order for runTask.
			if (taskQueue.isEmpty() && !taskRunning) {
				log(TAG,"addTask submit task futureTask run"  );
				taskRunning = true;
				pendingTask = taskExecutor.execute(runnable);
				// execute returns null once the executor is shut down, so the increment above is
				// undone.
				if (pendingTask == null)
					decrementTaskCount();
			} else {
				taskQueue.add(runnable);
			}
		}
		log(TAG,"addTask(runnable)... done" );
		
	}

	/**
	 * 取出一条任务出来进行运行(取出队列的头）
	 */
	public void runTask() {
		log(TAG,"runTask()...");
		// Lowers the count for the task that ended and clears taskRunning before submitting the
		// queue head. Example: addTask A then B gives count 2 with B queued; runTask makes it 1
		// and submits B; a second runTask makes it 0.
		decrementTaskCount();
		synchronized (taskQueue) {
			taskRunning = false;
			pendingTask = null;

			
			if (!taskQueue.isEmpty()) {
				log(TAG,"runTask submit task futureTask run"  );
				
				Runnable runnable = taskQueue.get(0);
				taskQueue.remove(0);
				taskRunning = true;
				pendingTask = taskExecutor.execute(runnable);
				if (pendingTask == null)
					decrementTaskCount();
			}
		}
		log(TAG,"runTask()...done");
	}

	/**
	 * 抛弃队列一定数量的任务
	 * @param count 
	 */
	protected void dropTask(int count) {
		log(TAG,"dropTask() ...");
		synchronized (taskQueue) {
			// Removes at most count tasks from the head; extra passes on an empty queue do
			// nothing, and a task already running is not touched.
			for (int i = 0; i < count; i++) {
				if (taskQueue.size() > 0) {
					taskQueue.remove(0);
					decrementTaskCount();
				}
			}
		}
		log(TAG,"dropTask() done...");
	}

	protected void log(String tag, String log) {
	}
}

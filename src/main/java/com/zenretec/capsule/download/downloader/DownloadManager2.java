/*
 * Runs queued downloads one at a time on its own thread and reports each job's outcome to a single
 * listener. enqueue wraps an entity in a DownloadJob and puts it in a FIFO TaskQueue, starting the
 * thread on the first call. The run loop waits in take() until runningTasks is empty, registers
 * the job and starts it. DownloadJob builds a DownloadTask whose callbacks set the entity's status
 * and go through CallbackDispatcher. The dispatcher removes the job from the running map or queue
 * before calling the listener, and that removal lets the loop pick up the next job.
 */
package com.zenretec.capsule.download.downloader;

import android.os.AsyncTask;

import com.zenretec.capsule.download.transfer.DownloadCallback;
import com.zenretec.capsule.download.transfer.DownloadFactory;
import com.zenretec.capsule.download.transfer.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The thread is started only through startRunning, which enqueue calls only when isAlive() is
 * false, so the loop is entered at most once per running thread.
 */
public class DownloadManager2 extends Thread {

	/**
	 * May be null or replaced at any time; every dispatch method checks it before calling, so
	 * events without a listener are dropped.
	 */
	private DownloadListener2 listener;
	private TaskQueue queue;
	private CallbackDispatcher dispatcher;
	/**
	 * Keyed by entity id. Only run() adds to it, and only after take() has seen it empty, so it
	 * holds at most one job at a time.
	 */
	private ConcurrentHashMap<String, DownloadJob> runningTasks;
	/**
	 * Set only by startRunning; nothing shown clears it, so the loop in run keeps waiting for
	 * jobs.
	 */
	private boolean running = false;

	public DownloadManager2() {
		dispatcher = new CallbackDispatcher(this);
		queue = new TaskQueue();
		runningTasks = new ConcurrentHashMap<String, DownloadJob>();
	}

	private void startRunning() {
		running = true;
		start();
	}
	
	@Override
	public void run() {
		super.run();
		
		while(running) {
			DownloadJob job = queue.take();
			if (job == null) {
				continue;
			}
			// The job is registered before start. take() then holds back the next job until this
			// one leaves runningTasks.
			runningTasks.put(job.getId(), job);
			job.start();
		}
	}

	/**
	 * An id that is already queued or running is ignored, so calling enqueue twice for entity "a"
	 * creates one job. Both checks and the offer run under the manager lock, so two concurrent
	 * enqueues of the same id cannot both get through.
	 */
	public synchronized void enqueue(DownloadEntity entity) {
		getTotalCount();
		for (int i=0; i<queue.size(); ++i) {
			DownloadJob job = queue.get(i);
			if (job != null && job.getId().equals(entity.getId())) {
				return;
			}
		}
		if (runningTasks.containsKey(entity.getId())) {
			return;
		}
		
		DownloadJob job = new DownloadJob(entity, dispatcher);
		queue.offer(job);
		
		if (!isAlive()) {
			startRunning();
		}
	}

	/**
	 * A running job is taken out of runningTasks first and then asked to stop. The listener hears
	 * onStop later, when the task reports cancellation. A queued job is removed and reported as
	 * STOP at once. An unknown id does nothing.
	 */
	public synchronized void stopTask(String id) {
		DownloadJob job = runningTasks.get(id);
		if (job != null) {
			// Removing the job before it has actually stopped lets take() hand out the next queued
			// job while the old transfer is still winding down.
			runningTasks.remove(id);
			job.pause();
			return;
		}
		
		for (int i=0; i<queue.size(); ++i) {
			DownloadJob j = queue.get(i);
			if (j != null && j.getId().equals(id)) {
				queue.remove(j);
				j.entity.downloadStatus = DownloadEntity.DownloadStatus.STOP;
				dispatcher.dispatchStop(j);
				break;
			}
		}
	}
	
	/**
	 * Mirrors stopTask. The difference is that cancel() sets state 3, which makes the task's
	 * onCancel report CANCEL instead of STOP.
	 */
	public synchronized void cancelTask(String id) {
		DownloadJob job = runningTasks.get(id);
		if (job != null) {
			runningTasks.remove(id);
			job.cancel();
            return;
		}
		
		for (int i=0; i<queue.size(); ++i) {
			DownloadJob j = queue.get(i);
			if (j != null && j.getId().equals(id)) {
				queue.remove(j);
				j.entity.downloadStatus = DownloadEntity.DownloadStatus.CANCEL;
				dispatcher.dispatchCancel(j);
				break;
			}
		}
	}

	/**
	 * A snapshot list. The entity objects are the live ones whose status and progress fields the
	 * callbacks keep changing.
	 */
	public synchronized List<DownloadEntity> getRunningEntities() {
		List<DownloadEntity> list = new ArrayList<DownloadEntity>();
		for (String id : runningTasks.keySet()) {
			DownloadJob job = runningTasks.get(id);
			if (job != null) {
                list.add(job.getEntity());
            }
		}
		return list;
	}

	public synchronized List<DownloadEntity> getQueuedEntities() {
		List<DownloadEntity> list = new ArrayList<DownloadEntity>();
		for (int i=0; i<queue.size(); ++i) {
			DownloadJob job = queue.get(i);
			if (job != null) {
                list.add(job.getEntity());
            }
		}
		return list;
	}

	/**
	 * remove(key, value) deletes the entry only if the id still maps to this exact job. A late
	 * callback from a stopped job therefore cannot remove a newer job that was enqueued under the
	 * same id. If nothing is removed from the map, the job is removed from the queue, which is a
	 * no-op when it is absent.
	 */
	public synchronized void removeTask(DownloadJob job) {
		if (job == null) {
            return;
        }

		if (runningTasks.remove(job.getId(), job)) {
			return;
		}

		queue.remove(job);
	}

	private synchronized void removeRunning(DownloadJob job) {
		if (job == null) {
            return;
        }

		// On ConcurrentHashMap, contains() tests values, not keys, so this checks that this job
		// object is the one registered.
		if(runningTasks.contains(job)) {
            runningTasks.remove(job.getId());
        }
	}

	public int getQueueSize(){
		return queue.size();
	}

	private int getRunningCount() {
		return runningTasks.size();
	}

	/**
	 * The two sizes are read without the manager lock, so the sum can be off by one while a job
	 * moves from queue to running.
	 */
	public int getTotalCount(){
		return getQueueSize() + getRunningCount();
	}

	public void setListener(DownloadListener2 listener){
		this.listener = listener;
	}

	/**
	 * A LinkedList guarded by this object's own monitor. The manager thread polls it without
	 * holding the manager lock, so callers that loop over size() and get() can see it shrink; that
	 * is why get() returns null past the end.
	 */
	private class TaskQueue {
		private Queue<DownloadJob> queue;
		
		TaskQueue() {
			queue = new LinkedList<DownloadJob>();
		}
		
		synchronized void offer(DownloadJob job) {
			queue.offer(job);
		}
		
		// 等待没有正在运行的任务时取出下一个排队任务
		DownloadJob take() {
			while(true) {
				// Polls the queue only when nothing is running, and otherwise checks once a
				// second. A new job can therefore wait up to about a second before starting.
				if(runningTasks.size() < 1) {
					DownloadJob job;
					synchronized (this) {
						job = queue.poll();
					}
					if(job != null) {
						return job;
					}
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		public synchronized DownloadJob get(int index) {
			if(index >= size()) {
				return null;
			}
			
			// Index access on a LinkedList walks the list, so the manager's loops over get(i) cost
			// time that grows with the square of the queue length.
			return ((LinkedList<DownloadJob>) queue).get(index);
		}
		
		public synchronized int size() {
			return queue.size();
		}
		
		public synchronized boolean remove(DownloadJob job) {
			return queue.remove(job);
		}
	}

	/**
	 * Holds a back reference to the manager so it can read the current listener and update the
	 * running map and queue.
	 */
	static class CallbackDispatcher {
		DownloadManager2 manager;

		public CallbackDispatcher(DownloadManager2 manager) {
			this.manager = manager;
		}
		
		public void dispatchStart(DownloadJob job) {
			DownloadEntity entity = job.getEntity();
			if(manager.listener != null) {
                manager.listener.onStart(entity);
            }
		}

		public void dispatchProgress(DownloadJob job, long total, long current, long progress) {
			DownloadEntity entity = job.getEntity();
			if(manager.listener != null) {
                manager.listener.onProgress(entity, total, current, progress);
            }
		}

		public void dispatchComplete(DownloadJob job) {
			DownloadEntity entity = job.getEntity();
			// Completion removes the job only from the running map, and does so before notifying,
			// so the listener already sees the job gone from the counts.
			manager.removeRunning(job);
			if(manager.listener != null) {
                manager.listener.onComplete(entity);
            }
		}
		
		public void dispatchStop(DownloadJob job) {
			DownloadEntity entity = job.getEntity();
            manager.removeTask(job);
			if(manager.listener != null) {
                manager.listener.onStop(entity);
            }
		}

		public void dispatchCancel(DownloadJob job) {
			DownloadEntity entity = job.getEntity();
            manager.removeTask(job);
			if(manager.listener != null) {
                manager.listener.onCancel(entity);
            }
		}

		public void dispatchFailure(DownloadJob job, Throwable t) {
			DownloadEntity entity = job.getEntity();
            manager.removeTask(job);
			if(manager.listener != null) {
                manager.listener.onFailure(entity, t);
            }
		}
	}

	/**
	 * state is 0 when new, 1 after start, 2 after pause and 3 after cancel. Only the value 3 is
	 * read, in onCancel, to tell a cancel from a stop.
	 */
	public static class DownloadJob {
		private DownloadTask<File> task;
		private int state = 0;
		private CallbackDispatcher dispatcher;
		private DownloadEntity entity;
		/**
		 * Lets the anonymous callback pass this job to the dispatcher, because "this" inside that
		 * class refers to the callback.
		 */
		private DownloadJob self;

		public DownloadJob(DownloadEntity entity, CallbackDispatcher dispatcher) {
			this.entity = entity;
			this.dispatcher = dispatcher;
			self = this;
		}
		
		/**
		 * A fresh DownloadTask is built on every start unless the current one is RUNNING, because
		 * an AsyncTask instance can be executed only once.
		 */
		public void start() {
			if(task != null) {
				AsyncTask.Status status = task.getStatus();
				if(status == AsyncTask.Status.RUNNING) {
					return;
				}
			}
			
			task = createTask();
			DownloadFactory.getInstance().enqueue(task);
			state = 1;
		}

		public void pause() {
			if(task == null) {
				return;
			}
			// This only raises the stop flag that StreamSaver's copy loop reads. The task keeps
			// running until the loop notices it, and then it reports through onCancel.
			task.requestStop();
			
			state = 2;
		}
		
		public void cancel() {
			if(task == null) {
				return;
			}
			task.requestStop();
			
			state = 3;
		}
		
		public String getId() {
			return entity.getId();
		}

		public DownloadEntity getEntity() {
			return entity;
		}

		public DownloadTask<File> createTask() {
			// Passes true for resumable, so a leftover "<savePath>.downloading" file is continued
			// rather than restarted.
			return DownloadFactory.getInstance().newTask(entity.getUrl(), entity.getSavePath(),true, new DownloadCallback<File>() {
				@Override
				public void onStart() {
					entity.downloadStatus = DownloadEntity.DownloadStatus.START;
					dispatcher.dispatchStart(self);
				}

				@Override
				public void onProgress(long total, long current, long speed) {
					entity.downloadStatus = DownloadEntity.DownloadStatus.PROGRESS;
					// 记录总长度和已下载长度
					entity.setTotal(total);
					entity.setFinished(current);
                    entity.setSpeed(speed);
					long progress = 0;
					if(total > 0){
						// Whole-percent progress. For example, total 2000 and current 500 give 500
						// * 100 / 2000 = 25. With an unknown or zero total, 0 is sent and the
						// entity's stored progress is left unchanged.
						progress = current * 100 / total;
						entity.setProgress(progress);
					}
					dispatcher.dispatchProgress(self, total, current, progress);
				}

				@Override
				public void onCancel() {
					if (state == 3) {
						entity.downloadStatus = DownloadEntity.DownloadStatus.CANCEL;
						dispatcher.dispatchCancel(self);
					}else{
						entity.downloadStatus = DownloadEntity.DownloadStatus.STOP;
						dispatcher.dispatchStop(self);
					}
					// Runs after the listener has been told, and stops the AsyncTask itself once
					// the stop has been reported.
					task.cancel(true);
				}

				@Override
				public void onSuccess(File file) {
					entity.downloadStatus = DownloadEntity.DownloadStatus.COMPLETE;
					dispatcher.dispatchComplete(self);
				}

				@Override
				public void onFailure(Throwable t, int httpStatusCode, String strMsg) {
					entity.downloadStatus = DownloadEntity.DownloadStatus.FAILURE;
					dispatcher.dispatchFailure(self, t);
					task.cancel(true);
				}

				@Override
				public int getInterval() {
					// Overrides the default of 1000 so progress reaches the listener at most about
					// every 200 ms.
					return 200;
				}
			});
		}
	}
}

/*
 * Debounces statistics work onto one background HandlerThread, keyed by a per-task string.
 * postEvent and postActEvent wrap their arguments in a Task and hand it to the lazily created
 * singleton's TaskHandler. The handler stores one task per key and sends a delayed message that
 * carries only that key. When a message arrives on the worker thread, the stored task for its key
 * runs and the entry is dropped. EventTask forwards to SkeletonBridge.launch and ActTask to
 * StatFacade.
 */
package com.zenretec.capsule.stat;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zenronex.ikk.IkkApp;
import com.zenretec.capsule.skeleton.SkeletonBridge;
import com.zenretec.capsule.stat2.StatFacade;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class StatTracker{ 
	private static StatTracker instance;

	public HandlerThread thread = new HandlerThread("XK_STAT_THREAD");
	private TaskHandler handler;

	/**
	 * The thread must be started before getLooper is called, since getLooper returns null for a
	 * thread that is not alive.
	 */
	StatTracker() {
		thread.start();
		handler = new TaskHandler(thread.getLooper());
	}

	/**
	 * Lazily creates the single instance with double-checked locking, so the worker thread only
	 * starts on the first post.
	 */
	private static StatTracker getKey() {
		if (instance == null) {
			synchronized (StatTracker.class) {
				if (instance == null) {
					instance = new StatTracker();
				}
			}
		}

		return instance;
	}

	/**
	 * getKey gives the string TaskHandler uses to keep at most one pending task per key.
	 */
	interface Task extends Runnable {
		String getKey();
	}

	public static void postEvent(String event, String key, long delayMillis) {
		// Event tasks are keyed by event name; act tasks by name and act id, so the two don't
		// share a slot.
		Task task = new EventTask(event, key);
		getKey().handler.enqueue(task, delayMillis);
	}
	
	/**
	 * A null params makes the task send a plain act event without extra fields.
	 */
	public static void postActEvent(String event, int actId, JSONObject params,
			long delayMillis) {
		Task task = new ActTask(event, actId, params);
		getKey().handler.enqueue(task, delayMillis);
	}

	static class ActTask implements Task {
		private String name;
		private int actId;
		JSONObject json;

		ActTask(String name, int actId, JSONObject json) {
			this.name = name;
			this.actId = actId;
			this.json = json;
		}
		
		@Override
		public String getKey() {
			// For example, name "share" with actId 7 gives "share_7".
			return name + "_" + actId;
		}

		@Override
		public void run() {
			if (json == null) {
				StatFacade.sendActEvent(name, actId);
			} else {
				StatFacade.sendActEventWithParams(name, actId, json);
			}
		}
	}

	static class EventTask implements Task {
		private String key;
		private String value;

		EventTask(String key, String value) {
			this.key = key;
			this.value = value;
		}
		
		@Override
		public String getKey() {
			return key;
		}

		public void run() {
			SkeletonBridge.launch(IkkApp.initCache(), key, value);
		}
	}

	static class TaskHandler extends Handler {
		/**
		 * Holds one task per key, added on the first enqueue of that key and removed once it has
		 * run.
		 */
		private Map<String, Task> pending = new HashMap<String, Task>();

		public TaskHandler(Looper looper) {
			super(looper);
		}

		// 同一个key的任务只保留一个，重复提交时重新计时
		public void enqueue(Task task, long delayMillis) {
			// On a repeated key the task already stored is kept and the new task object is
			// dropped, but another message for the key is still sent.
			if (pending.containsKey(task.getKey())) {
				removeCallbacks(pending.get(task.getKey()));
			} else {
				pending.put(task.getKey(), task);
			}

			sendDelayed(task.getKey(), delayMillis);
		}

		private void sendDelayed(String key, long delayMillis) {
			// The message carries only the key; handleMessage looks the task up in pending rather
			// than reading it from the message.
			Message message = Message.obtain(this, 1000, key);
			sendMessageDelayed(message, delayMillis);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			String key = (String) msg.obj;
			// A key with no entry means an earlier message already ran its task, so later messages
			// for that key do nothing.
			if (pending.containsKey(key)) {
				pending.get(key).run();
				pending.remove(key);
			}
		} 
	}
}

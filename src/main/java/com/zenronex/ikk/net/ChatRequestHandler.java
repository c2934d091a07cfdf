/*
 * Runs at most one server history request at a time on behalf of a ChatMsgListener.
 * requestMessages cancels any running FetchThread and starts a new one, which sends the request
 * and waits up to ten seconds. Replies arrive through onHistoryLoaded, which wakes the thread and
 * forwards them to the delegate. If no reply comes, the thread itself reports a null, local result
 * to the delegate.
 */
package com.zenronex.ikk.net;

import com.zenronex.ikk.net.protocol.chat.ChatMsgListener;
import com.zenronex.ikk.net.protocol.chat.SchoolChatMsg;

import java.util.ArrayList;

public class ChatRequestHandler implements ChatMsgListener {
	private ChatMsgListener delegate;
	private FetchThread fetchThread;
	
	public ChatRequestHandler(ChatMsgListener delegate) {
		this.delegate = delegate;
	}

	/**
	 * msgSeq becomes the thread's msgType, and a value of 1 marks a single-message fetch.
	 */
	public void requestMessages(long teacherId, long uid, long msgId, int msgSeq) {
		if(this.fetchThread != null && this.fetchThread.isRunning()) {
			this.fetchThread.cancel();
		}
		this.fetchThread = null;
		this.fetchThread = new FetchThread(teacherId, uid, msgId, msgSeq);
		this.fetchThread.start();
	}

	@Override
	public void onHistoryLoaded(long toId, long uid, ArrayList<SchoolChatMsg> messages, boolean isEnd, boolean isLocal) {
		// Replies that arrive with no running thread, such as after a timeout or cancel, are
		// dropped. markResponded wakes the thread only when the ids match its pair; the forwarding
		// below does not check the ids.
		if(this.fetchThread == null || !this.fetchThread.running) {
			return;
		}
		this.fetchThread.markResponded(toId, uid);
		// 如果是新消息，那么单独处理
		if(fetchThread.getMsgType() == 1) {
			if(messages != null && messages.size() > 0) {
				delegate.onMessageReceived(messages.get(0));
			}
		} else {
			delegate.onHistoryLoaded(toId, uid, messages, isEnd, isLocal);
		}
	}

	@Override
	public void onMessageReceived(SchoolChatMsg msg) {
	}
	
	class FetchThread extends Thread {
		private long toId;
		private long uid;
		private long msgId;
		private int msgType;
		
		private Object lock = new Object();
		private volatile boolean running = true;
		private volatile boolean responded = false;
		private volatile boolean cancelled = false;
		
		public FetchThread(long toId, long uid, long msgId, int msgType) {
			this.toId = toId;
			this.uid = uid;
			this.msgId = msgId;
			this.msgType = msgType;
		}
		
		public int getMsgType() {
			return this.msgType;
		}
		
		public boolean isRunning() {
			return running;
		}
		
		/**
		 * The flags are set before the thread is woken, so it sees cancelled and skips the timeout
		 * report.
		 */
		public void cancel() {
			this.cancelled = true;
			this.running = false;
			synchronized (lock) {
				lock.notifyAll();
			}
		}
		
		public void markResponded(long toId, long uid) {
			if(this.toId == toId
					&& this.uid == uid) {
				this.responded = true;
				synchronized (lock) {
					lock.notifyAll();
				}
			}
		}
		
		@Override
		public void run() {
			this.responded = false;
			running = true;
			NetCommand.getInstance().sendSequenced(uid, toId, msgId, (short) msgType);
			// 最多等待10秒的服务器响应
			synchronized (lock) {
				try {
					lock.wait(10 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The responded flag decides the outcome, not the wake-up. A reply that arrives before
			// the wait starts still counts, though the thread then waits the full ten seconds. An
			// interrupt is logged and falls through to this check.
			if(!responded && !cancelled) {
				running = false;
				delegate.onHistoryLoaded(toId, uid, null, false, true);
			}
			running = false;
		}
	}
}

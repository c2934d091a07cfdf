/*
 * Coordinates chat storage and delivery for the signed-in user. One instance, built by init and
 * fetched by getInstance, holds a ConsultationDao per conversation, a recent-consultation store,
 * the registered listeners and the notification manager. History requests go through loadMessages,
 * which reads the local table or asks the server via ChatRequestHandler. Replies return through
 * onHistoryLoaded, are merged with the database and are posted to the conversation's MsgListener
 * on the main thread. Live messages enter through onNewMessage; they are stored, offered to the
 * listener, counted in the recent list and, if unhandled, raised as a notification.
 */
package com.zenronex.ikk.net;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.MainActivity_v2;
import com.zenronex.ikk.dao.ChatIdentityDao;
import com.zenronex.ikk.dao.ConsultationDao;
import com.zenronex.ikk.dao.LatelyConsultationDao;
import com.zenronex.ikk.net.protocol.chat.ChatAttachment;
import com.zenronex.ikk.net.protocol.chat.ChatCourseInfo;
import com.zenronex.ikk.net.protocol.chat.ChatMsgListener;
import com.zenronex.ikk.net.protocol.chat.ChatNotice;
import com.zenronex.ikk.net.protocol.chat.ChatRecord;
import com.zenronex.ikk.net.protocol.chat.SchoolChatMsg;
import com.zenronex.ikk.utils.Md5Util;
import com.zenronex.ikk.utils.NetworkUtils2;
import com.zenronex.ikk.utils.RichTextSegment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatManager implements ChatMsgListener {
	private static ChatManager instance;

	private final Context context;
	private NotificationManager notificationManager;
	private ChatRequestHandler messageSync;
	private LatelyConsultationDao latelyDao;
	/**
	 * User id read when the instance is built. It keys the dao cache and the recent-consultation
	 * store, and init compares it against the current user to decide whether to rebuild.
	 */
	private long uid;
	
	private HashMap<String, ConsultationDao> daoCache;
	private ChatIdentityDao identityDao;
	private HashMap<String, MsgListener> msgListeners;
	private ArrayList<ConsultListener> consultListeners;
	private ArrayList<IdentityListener> identityListeners;
	private Handler mainHandler;
	
	/**
	 * Page and count of the last loadMessages call; onHistoryLoaded uses them to re-read the
	 * database.
	 */
	private int page;
	private int count;
	
	private ChatManager() {
		this.context = null;
	}
	
	private ChatManager(Context context) {
		this.context = context;
		this.messageSync = new ChatRequestHandler(this);
		this.daoCache = new HashMap<String, ConsultationDao>();
		this.msgListeners = new HashMap<String, MsgListener>();
		this.mainHandler = new Handler(Looper.getMainLooper());
		this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		this.consultListeners = new ArrayList<ConsultListener>();
		this.identityListeners = new ArrayList<IdentityListener>();
		this.identityDao = new ChatIdentityDao(this.context);
		this.uid = IkkApp.initCache().getUid();
		this.latelyDao = new LatelyConsultationDao(context, uid);
	}
	
	/**
	 * The first call creates the instance, and so does a call once another user signed in, whose
	 * chats are kept under his own uid. Other calls ignore their context, and getInstance throws
	 * until this has run.
	 */
	public static void init(Context context) {
		if(instance == null || instance.uid != IkkApp.initCache().getUid()) {
			instance = new ChatManager(context);
		}
	}
	
	public static ChatManager getInstance() {
		if(instance == null) {
			throw new RuntimeException("error ChatManager dose no initial");
		}
		return instance;
	}
	
	public ChatRequestHandler getMessageSync() {
		if(messageSync == null) {
			this.messageSync = new ChatRequestHandler(this); 
		}
		return messageSync;
	}
	
	/**
	 * The page and count are kept in the fields page and count. onHistoryLoaded reads them back to
	 * re-query the database after a server answer.
	 */
	public void loadMessages(long toId, long uid, long maxId, int count, int page) {
		this.page = page;
		this.count = count;
		ConsultationDao chatDao = getConsultationDao(toId, uid);
		// When offline, the local page is passed on with isLocal false, so onHistoryLoaded
		// re-reads the same page and hands that result to the listener.
		if(!NetworkUtils2.isNetworkConnected(context)) {
			ConsultationDao.ChatMsgList result = chatDao.findAllMsg(page, count, false);
			onHistoryLoaded(toId, uid, result.msgList, false, false);
			return;
		}
		if(NetworkUtils2.isNetworkConnected(context)
				&& page == 1) {
			this.messageSync.requestMessages(toId, uid, maxId, count + 1);
		} else {
			ConsultationDao.ChatMsgList result = chatDao.findAllMsg(page, count, true);
			int pivot = result.msgList.size();
			// Later pages come from the database only when it reports resultCode 1 and a full
			// page. With count 20, 20 rows are shown at once, while 12 rows, or any other result
			// code, trigger a server request for 21.
			if(result.resultCode == 1) {
				// 判断返回的数据量
				if(pivot == count) {
					onHistoryLoaded(toId, uid, result.msgList, false, false);
				} else {
					this.messageSync.requestMessages(toId, uid, maxId, count + 1);
				}
			} else {
				this.messageSync.requestMessages(toId, uid, maxId, count + 1);
			}
		}
	}
	
	@Override
	public void onHistoryLoaded(long toId, long uid, final ArrayList<SchoolChatMsg> messages, boolean isEnd, final boolean isLocal) {
		if(!isLocal) {
			// A final, non-empty server reply is saved, and its first message is checked by
			// requestChatSync.
			if(messages != null 
					&& messages.size() > 0
					&& isEnd) {
				final SchoolChatMsg topMsg = messages.get(0);
				getConsultationDao(toId, uid).addChatMsgs(messages);
				requestChatSync(topMsg);
			}
			if(messages != null) {
				// 如果是从服务器上加载到信息 那么合并本地数据
				ConsultationDao dao = getConsultationDao(toId, uid);
	
				// The list handed to the listener is cleared and refilled in place with the
				// database page for the stored page and count, so the listener sees stored rows
				// rather than the raw reply. A null list skips this step; FetchThread sends one on
				// timeout with isLocal true, and it reaches the listener as null.
				ConsultationDao.ChatMsgList dbResult = dao.findAllMsg(this.page, this.count, false);
				messages.clear();
				for(SchoolChatMsg msg : dbResult.msgList) {
					messages.add(msg);
				}
			}
		}
		synchronized (msgListeners) {
			// The listener key is the two ids joined by "_", so toId 12 and uid 345 give "12_345".
			// It must match the key used in registerMsgListener.
			final MsgListener listener = msgListeners.get(toId + "_" + uid);
			if(listener != null) {
				// Callbacks are posted to the main looper because this method can run on
				// FetchThread's thread.
				mainHandler.post(new Runnable() {
					
					@Override
					public void run() {
						listener.onMessages(messages, isLocal);
					}
				});
			}
		}
	}

	@Override
	public void onMessageReceived(SchoolChatMsg msg) {
		getConsultationDao(msg.getSid(), msg.getSponsorUid()).addChatMsg(msg);
	}
	
	private void requestChatSync(SchoolChatMsg msg) {
		long pktId = msg.getChatId();
		
		// 低32位为0时向服务器同步
		long delta = (pktId << 32) >> 32;
		// The shifts keep the low 32 bits of the chat id with sign extension, so delta is zero
		// exactly when those bits are all zero. For example, 0x500000000 gives 0 and triggers a
		// one-message request, while 0x500000003 gives 3 and does nothing.
		if(delta == 0) {
			messageSync.requestMessages(msg.getSid(), msg.getSponsorUid(), pktId, 1);
		}
	}
	
	/**
	 * Null messages are dropped. The listener is looked up now but called on the main thread.
	 * handleMessage returns whether the open conversation consumed the message; with no listener
	 * the result counts as false, which adds an unread record and shows a notification.
	 */
	public void onNewMessage(final SchoolChatMsg msg) {
		if(msg == null) {
			return;
		}
		requestChatSync(msg);
		
		getConsultationDao(msg.getSid(), msg.getSponsorUid()).addChatMsg(msg);
		synchronized (msgListeners) {
			final MsgListener listener = msgListeners.get(msg.getSid() + "_" + msg.getSponsorUid());
			mainHandler.post(new Runnable() {
				
				@Override
				public void run() {
					boolean isSuccess = listener != null ? listener.handleMessage(msg) : false;
					saveConsultUpdate(msg, isSuccess);
					if(!isSuccess) {
						showUnreadNotification(msg);
					}
				}
			});
		}
	}
	
	/**
	 * Copies the message into a ChatRecord for the recent list. For stat messages built by
	 * onConsultRequest, the stored content is the notice text instead of the fixed name. The
	 * status returned by latelyDao.update is what getUnreadCount sums, and the new total is
	 * broadcast app-wide.
	 */
	private void saveConsultUpdate(final SchoolChatMsg msg, boolean isSuccess) {
		ChatRecord record = new ChatRecord();
		record.setSenderId(msg.getSid());
		record.setRoomId(msg.getSponsorUid());
		record.setMsgType(msg.getSentTime());
		record.setContent(msg.getChatMsg());
		record.setMsgId(msg.getSourceUid());
		if(msg.getStatisInfo() != null 
				&& "用户发来了咨询消息".equals(msg.getStatisInfo().getName())) {
			record.setContent(msg.getStatisInfo().getStatis());
		}
		record.setStatus(latelyDao.update(record, isSuccess));
		Intent intent = new Intent("INTENT_ACTION_NOTICE_CONSULT_COUNT");
		intent.putExtra("downloadCount", getUnreadCount());
		IkkApp.getInstance().sendBroadcast(intent);
	}
	
	/**
	 * Sums the status of each record: statuses 2, 0 and 3 give 5, and a null or empty list gives
	 * 0.
	 */
	public int getUnreadCount() {
		List<ChatRecord> latelyConsultations = getLatelyList();
		int result = 0;
		if(latelyConsultations != null
				&& latelyConsultations.size() > 0) {
			for(ChatRecord record : latelyConsultations) {
				result += record.getStatus();
			}
		}
		return result;
	}
	
	public void onConsultRequest(final ChatNotice notice) {
		final ChatCourseInfo chatCourse = new ChatCourseInfo();
		chatCourse.setSid(notice.getSchoolId());
		chatCourse.setCourseId(notice.getCourseId());
		// Without a course id, an image URL is built from the MD5 hex of the school id, using the
		// first two and the next two hex characters as directory levels.
		if(notice.getCourseId() <= 0) {
			String iconMd5 = Md5Util.md5Hex("" + notice.getSchoolId());
			String coures = "http://zenronex.baidu.com/upload/logo/" + iconMd5.substring(0, 2) + "/" + iconMd5.substring(2, 4) +"/" + notice.getSchoolId() + "_big.jpg";
			chatCourse.setImageUrl(coures);
		}
		chatCourse.setStatis(notice.getContent());
		// saveConsultUpdate matches this fixed name to swap in the notice text.
		chatCourse.setName("用户发来了咨询消息");
		addStatMessage(notice.getSchoolId(), notice.getUid(), chatCourse, notice.getContent());
	}
	
	/**
	 * Stores a stat entry only in the local conversation table, with the sent time in seconds;
	 * nothing is sent to the server here.
	 */
	public void addStatMessage(long teacherId, long uid, ChatCourseInfo chatCourse, String msgBody) {
		SchoolChatMsg statMsg = new SchoolChatMsg();
		statMsg.setSid(teacherId);
		statMsg.setSponsorUid(uid);
		statMsg.setChatId(-999L);
		statMsg.setSentTime((int) (System.currentTimeMillis() / 1000));
		statMsg.setChatMsg(chatCourse.getName());
		statMsg.setStatisInfo(chatCourse);
		statMsg.setMsgType(SchoolChatMsg.MsgType.STAT_MSG);
		getConsultationDao(statMsg.getSid(), statMsg.getSponsorUid()).addChatMsg(statMsg);
	}
	
	public void clearUnread(long teacherId, long uid) {
		if(latelyDao != null) {
			latelyDao.clearUnreadCount(teacherId, uid);
		}
	}
	
	/**
	 * Returns null when there is no recent-consultation store.
	 */
	public List<ChatRecord> getLatelyList() {
		if(this.latelyDao != null) {
			return latelyDao.findAllLately();
		}
		return null;
	}
	
	/**
	 * The conversation table is dropped and its cached dao removed only when the recent-record
	 * delete reports rows, so a later getConsultationDao creates a fresh dao.
	 */
	public void deleteConsult(long teacherId, long uid) {
		int result = latelyDao.delete(teacherId, uid);
		if(result > 0) {
			getConsultationDao(teacherId, uid).dropTable();
			removeConsultationDao(teacherId, uid);
		}
	}
	
	/**
	 * Holds one dao per conversation, created on first use and reused afterwards.
	 */
	private ConsultationDao getConsultationDao(long toId, long uId) {
		synchronized (daoCache) {
			// The key joins the partner id, the user id and the field uid by "_". Access is
			// synchronized on the cache.
			String key = toId + "_" + uId + "_" + uid;
			ConsultationDao dao = this.daoCache.get(key);
			if(dao == null) {
				dao = new ConsultationDao(context, toId, uId, uid);
				this.daoCache.put(key, dao);
			}
			return dao;
		}
	}
	
	private void removeConsultationDao(long toId, long uId) {
		synchronized (daoCache) {
			String key = toId + "_" + uId + "_" + uid;
			this.daoCache.remove(key);
		}
	}
	
	/**
	 * A null or empty body returns -1 without sending. Otherwise the trimmed body goes to
	 * NetCommand and its result is returned.
	 */
	public int sendMessage(long fromId, long toId, long seqId, long location, String body) {
		if(TextUtils.isEmpty(body)) {
			return -1;
		}
		return NetCommand.getInstance().sendChat(fromId, toId, seqId, location, body.trim());
	}
	
	public void saveIdentity(long identityId, String identityName) {
		identityDao.addIdentity(identityId, identityName);
	}
	
	public String getIdentityName(long identityId) {
		return identityDao.getNameById(identityId);
	}
	
	/**
	 * Keeps one listener per key, so registering again for the same pair replaces the earlier
	 * listener.
	 */
	public void registerMsgListener(long teacherId, long uid, MsgListener msgListener) {
		synchronized (msgListeners) {
			msgListeners.put(teacherId + "_" + uid, msgListener);
		}
	}
	
	public void unregisterMsgListener(long teacherId, long uid) {
		synchronized (msgListeners) {
			msgListeners.remove(teacherId + "_" + uid);
		}
	}
	
	/**
	 * Duplicates are ignored, so each listener is kept at most once.
	 */
	public void registerConsultListener(ConsultListener consultListener) {
		synchronized (consultListeners) {
			if(!consultListeners.contains(consultListener)) {
				consultListeners.add(consultListener);
			}
		}
	}
	
	public void unregisterConsultListener(ConsultListener consultListener) {
		synchronized (consultListeners) {
			consultListeners.remove(consultListener);
		}
	}
	
	public void registerIdentityListener(IdentityListener identityListener) {
		synchronized (identityListeners) {
			if(!identityListeners.contains(identityListener)) {
				identityListeners.add(identityListener);
			}
		}
	}
	
	public void unregisterIdentityListener(IdentityListener identityListener) {
		synchronized (identityListeners) {
			identityListeners.remove(identityListener);
		}
	}

	@SuppressLint("NewApi")
	private void showUnreadNotification(final SchoolChatMsg msg) {
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			return;
		}
		
		Intent intent = new Intent();
		intent.setAction("com.zenronex.ikk.chat.action");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
		
		ArrayList<RichTextSegment> segs = msg.getContentParts();
		StringBuilder contentText = new StringBuilder();
		if(segs != null && segs.size() > 0) {
			for(RichTextSegment seg : segs) {
				if(seg.type == 2) {
					contentText.append("[图片]");
				} else if(seg.type == 3) {
					contentText.append("" + seg.text + "");
				} else if(seg.type == 1) {
					String msgBody = seg.text;
					Pattern pattern = Pattern.compile("\\[Emote:\\{\\d{1,2}\\}\\]");
					Matcher matcher = pattern.matcher(seg.text);
					while (matcher.find()) {
						String match = matcher.group();
						String emoteStr = emoteToText(match);
						// The tag contains [ ] { }, which replaceAll would read as regex syntax,
						// so those characters are escaped first.
						msgBody = msgBody.replaceAll(escapeRegex(match), emoteStr);
					}
					contentText.append(msgBody);
				}
			}
		}
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder
			.setSmallIcon(R.mipmap.notice_icon)
			.setTicker("您有未读消息，请查看...")
			.setContentTitle("来自传课的未读消息")
			.setContentText(contentText.toString())
			.setContentIntent(pi);

		// Android 8特殊处理
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			// On Android 8 and later a channel is required. Creating it again with the same id
			// leaves the existing channel as it is.
			NotificationChannel channel = new NotificationChannel("message","消息", NotificationManager.IMPORTANCE_DEFAULT);
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(channel);
			builder.setChannelId("message");
		}
		Notification notification = builder.build();

		notification.defaults = Notification.DEFAULT_ALL;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// Because the id 100001 is fixed, each new notification replaces the previous one, and
		// cancelNotification removes it by the same id.
		this.notificationManager.notify(100001, notification);
	}
	
	/**
	 * Prefixes only [, ], { and } with a backslash, so "[Emote:{5}]" becomes "\[Emote:\{5\}\]".
	 * Other regex characters pass through unchanged.
	 */
	public String escapeRegex(String src) {
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<src.length(); i++) {
			char tmp = src.charAt(i);
			if(tmp == '[' || tmp == ']' 
					|| tmp == '{' || tmp == '}') {
				sb.append("\\");
			}
			sb.append(tmp);
		}
		return sb.toString();
	}
	
	/**
	 * The three maps are checked in order, and the icon name from the first hit is wrapped in
	 * brackets. A tag found in none of them gets the generic placeholder.
	 */
	private String emoteToText(String emoteStr) {
		if(AppConfig.gradeIds.containsKey(emoteStr)) {
			return "[" + AppConfig.courseIcons.get(AppConfig.gradeIds.get(emoteStr)).getName() + "]";
		} else if(AppConfig.courseTypeIds.containsKey(emoteStr)) {
			return "[" + AppConfig.courseIcons.get(AppConfig.courseTypeIds.get(emoteStr)).getName() + "]";
		} else if(AppConfig.subjectIds.containsKey(emoteStr)) {
			return "[" + AppConfig.courseIcons.get(AppConfig.subjectIds.get(emoteStr)).getName() + "]";
		}
		return "[表情]";
	}
	
	public void cancelNotification() {
		notificationManager.cancel(100001);
	}
	
	public interface ConsultListener {
		
	}
	
	public interface MsgListener {
		public void onMessages(ArrayList<SchoolChatMsg> msgs, boolean isLocal);
		public boolean handleMessage(SchoolChatMsg msg);
	}
	
	public interface IdentityListener {
		public void onIdentityChanged(ChatAttachment attach);
	}

	@SuppressLint("NewApi") 
	public void showIdentityNotification(final ChatAttachment attach) {
		String t1 = "";
		String t2 = "";
		if(attach.getType() == 0) {
			t1 = "您被取消客服身份";
			t2 = "取消授权";
		} else {
			t1 = "您被授权客服身份";
			t2 = "授权为";
		}
		String identityName = attach.getUrl();
		
		Intent intent = new Intent(context, MainActivity_v2.class);
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder
			.setSmallIcon(R.mipmap.notice_icon)
			.setTicker("您在学校的客服身份发生变更，请查看...")
			.setContentTitle(t1)
			.setContentText("您被\"" + identityName + "\"学校" + t2 + "客服")
			.setContentIntent(pi);
		// Android 8特殊处理
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel("notifyService","通知", NotificationManager.IMPORTANCE_DEFAULT);
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(channel);
			builder.setChannelId("notifyService");
		}
		Notification notification = builder.build();
		notification.defaults = Notification.DEFAULT_ALL;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		this.notificationManager.notify((int) attach.getId(), notification);
		if(attach.getType() == 0) {
			latelyDao.deleteServiceLately(attach.getId());
		}
		for(final IdentityListener listener : identityListeners) {
			mainHandler.post(new Runnable() {
				
				@Override
				public void run() {
					listener.onIdentityChanged(attach);
				}
			});
		}
	}
}

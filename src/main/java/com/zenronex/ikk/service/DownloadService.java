/*
 * Runs course-class video downloads as an Android service. Classes come from start intents, the
 * per-user database or the old download list, and go into a synchronized queue. Each class is
 * submitted as a DownloadTask to a single-thread executor, so one class downloads at a time in
 * submission order. A task moves its class from WAIT to DOWNLOADING and then to DONE, PAUSE or
 * ERR. Meanwhile network, login and remove calls change states and set cancel flags from other
 * threads, and the task checks these between chunks. Progress reaches pages through broadcasts and
 * a status-bar notice, and a main-thread handler refreshes counts and passes finished classes to
 * the old offline store.
 */
package com.zenronex.ikk.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.LoadVideoTask;
import com.zenronex.ikk.R;
import com.zenronex.ikk.ViewGlobals;
import com.zenronex.ikk.bean.DownloadState;
import com.zenronex.ikk.bean.download.DownloadClassInfo;
import com.zenronex.ikk.bean.download.DownloadVideoInfo;
import com.zenronex.ikk.dao.DownloadDao;
import com.zenronex.ikk.service.download.task.DownloadPaths;
import com.zenronex.ikk.stat.StatUtil;
import com.zenronex.ikk.util.Logger;
import com.zenronex.ikk.util.NetworkUtils;
import com.zenronex.ikk.util.StorageUtils;
import com.zenronex.ikk.util.VideoFileUtils;
import com.zenronex.ikk.utils.pref.PreferenceUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadService extends Service {

	// 旧版下载页（view.DownloadingView）读取的队列：downloadingCourses为各课程，downloadingClasses为课程号到其课时（ViewDbHelper.getDownloads(DownloadState.WAIT)的两项）
	public static List downloadingCourses = new ArrayList();
	public static Map downloadingClasses = new HashMap();

	// 下载队列
	List<DownloadClassInfo> downloadQueue = Collections.synchronizedList(new ArrayList<DownloadClassInfo>());

	// 当前正在下载的课程
	long currentClassId;
	DownloadClassInfo currentClass;

	// 正在下载的 Tasks
	HashMap<Long, DownloadTask> activeTasks = new HashMap<Long, DownloadTask>();

	DownloadBinder binder = new DownloadBinder(this);

	// Handler
	Handler handler = new DownloadHandler(this);

	ExecutorService executor;
	
	private NotificationManager mNotificationManager;

	Intent progressIntent;
	Intent finishedIntent;
	private ConnectivityReceiver mConnectivityReceiver;
	private Notification mNotification;
	private BroadcastReceiver loginReceiver;

	public static Intent createIntent(Context context) {
		return new Intent(context, DownloadService.class);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.d("DownloadService", "onStartCommand");

		// A null intent, such as when the system restarts the sticky service, is handled like a
		// missing action: the queue is reloaded from the database, but no refresh message is sent
		// on that path.
		String action = intent == null ? null : intent.getStringExtra("action");
		if (TextUtils.isEmpty(action)) {
			Logger.d("DownloadService", "onStartCommand action is null");
			cancelNotification();
			loadQueueFromDatabase();
		} else {
			if (action.equals("startService")) {
				Logger.d("DownloadService", "onStartCommand action is startService");
				loadQueueFromDatabase();
			} else if (action.equals("updateDownloadList")) {
				Logger.d("DownloadService", "onStartCommand action is updateDownloadList");
				// When the intent carries no class list, the old download list's waiting classes
				// are read instead.
				ArrayList<DownloadClassInfo> newClassList = intent.getParcelableArrayListExtra("classList");
				addToQueue(newClassList != null ? newClassList : loadOldDownloadList());
			}
			// Any non-empty action, known or not, triggers message 6 so that pages redraw with the
			// new queue count.
			handler.sendEmptyMessage(6);
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void broadcastDownloadCount(int count) {
		Intent intent = new Intent(
				"INTENT_ACTION_NOTICE_DOWNLOAD_COUNT");
		intent.putExtra("downloadCount", count);
		sendBroadcast(intent);
	}

	/**
	 * 将更新课程添加到下载队列中
	 * @param classList
	 */
	private void addToQueue(ArrayList<DownloadClassInfo> classList) {
		if (classList != null && classList.size() > 0) {
			// 新添加的要开始下载的课程
			synchronized (downloadQueue) {
				for (DownloadClassInfo classInfo : classList) {
					// Duplicates are judged by DownloadClassInfo.equals, so a class already queued
					// keeps its current state and task.
					if (!downloadQueue.contains(classInfo)) {
						downloadQueue.add(classInfo);
						// The state must be WAIT before startTask, because DownloadTask.run
						// returns at once for any other state.
						classInfo.setDownloadState(DownloadState.WAIT);
						
						startTask(classInfo);
					}
				}
			}
		}
		
	}
	
	/**
	 * 旧版下载列表（view.DownloadList）不带classList启动：它选中的课时已存为等待（ViewDbHelper），读出给下载中页（downloadingCourses、downloadingClasses），
	 * 并作为要下载的课程返回
	 */
	private ArrayList<DownloadClassInfo> loadOldDownloadList() {
		// getDownloads returns a two-item list with the courses first and the course-id-to-classes
		// map second; both static fields are replaced, not merged.
		List waiting = new com.zenronex.ikk.d.ViewDbHelper(this).getDownloads(com.zenronex.ikk.a.DownloadState.WAIT);
		downloadingCourses = (List) waiting.get(0);
		downloadingClasses = (Map) waiting.get(1);
		ViewGlobals.reloadDownloading = true;
		ArrayList<DownloadClassInfo> classList = new ArrayList<DownloadClassInfo>();
		for (Object classes : downloadingClasses.values()) {
			for (com.zenronex.ikk.a.ClassItem item : (List<com.zenronex.ikk.a.ClassItem>) classes) {
				// Each old class item becomes a class with only its cid, course id and name, and
				// each of its videos carries only its URL, which is all that download uses to find
				// the save path.
				DownloadClassInfo classInfo = new DownloadClassInfo();
				classInfo.setCid(item.getCid());
				classInfo.setCourseId(item.getCourseId());
				classInfo.setClassName(item.getClassName());
				for (com.zenronex.ikk.a.ClassVideo video : (List<com.zenronex.ikk.a.ClassVideo>) item.getVideos()) {
					DownloadVideoInfo videoInfo = new DownloadVideoInfo();
					videoInfo.setUrl(video.getUrl());
					classInfo.getVideos().add(videoInfo);
				}
				classList.add(classInfo);
			}
		}
		return classList;
	}

	/**
	 * 旧版下载列表的课时下载完成：视频移到旧版离线页和播放器读取的位置（<外部存储>/ikk/video/<名称>.mp4，首字节翻转存放，
	 * 见MediaController.decode），旧库（ViewDbHelper）中记为完成，移出下载中页（downloadingCourses、downloadingClasses）并通知它刷新，离线页再显示时重读（ViewGlobals.reloadOffline）
	 */
	final void oldClassDone(long cid) {
		// A cid that is in no old course leaves the lists unchanged, yet the refresh broadcast at
		// the end is still sent.
		for (Iterator courses = downloadingCourses.iterator(); courses.hasNext();) {
			com.zenronex.ikk.a.ClassItem course = (com.zenronex.ikk.a.ClassItem) courses.next();
			List classes = (List) downloadingClasses.get(course.getCourseId());
			for (Iterator iter = classes.iterator(); iter.hasNext();) {
				com.zenronex.ikk.a.ClassItem item = (com.zenronex.ikk.a.ClassItem) iter.next();
				if (item.getCid() == cid) {
					for (com.zenronex.ikk.a.ClassVideo video : (List<com.zenronex.ikk.a.ClassVideo>) item.getVideos()) {
						File file = new File(Environment.getExternalStorageDirectory(), "ikk/video/" + video.getName() + ".mp4");
						file.getParentFile().mkdirs();
						// The first byte is flipped only after a successful move, so a failed
						// rename leaves the file at the download path as it was.
						if (new File(VideoFileUtils.getSavePath(DownloadPaths.toFileKey(video.getUrl()))).renameTo(file)) {
							LoadVideoTask.flipFirstByte(file);
						}
					}
					item.setState(com.zenronex.ikk.a.DownloadState.DONE);
					new com.zenronex.ikk.b.DownloadStateDao(this).updateState(item);
					iter.remove();
					ViewGlobals.reloadOffline = true;
				}
			}
			// A course whose last class has finished is dropped from both the list and the map, so
			// the old page shows no empty course.
			if (classes.isEmpty()) {
				courses.remove();
				downloadingClasses.remove(course.getCourseId());
			}
		}
		sendBroadcast(new Intent("ikk.zenronex.com.download").putExtra("updateUI", true));
	}

	private void startTask(DownloadClassInfo classInfo) {
		// Before onCreate has made the executor, nothing is started or saved. Afterwards, tasks
		// run one at a time in submission order on the executor's single thread.
		if (executor != null) {
			DownloadTask task = new DownloadTask(DownloadService.this, classInfo);
			// A task for the same cid replaces the earlier entry, so cancelTask reaches only the
			// latest one.
			activeTasks.put(classInfo.getCid(), task);
			executor.submit(task);
			getDatabase().updateClassItem(classInfo);
		}
	}
	
	/**
	 * 从数据库中读取队列
	 */
	final void loadQueueFromDatabase() {
		
		// 新添加的要开始下载的课程
		synchronized (downloadQueue) {
			List<DownloadClassInfo> classList = getDatabase().findAllDownloadingClass();
			for (DownloadClassInfo info : classList) {
				if (downloadQueue.contains(info)) {
					continue;
				}
				
				downloadQueue.add(info);
				// A class saved as DOWNLOADING would never run, since run starts only from WAIT,
				// so both states are set to WAIT and restarted. Classes in other states join the
				// queue without a task.
				if (info.getDownloadState() == DownloadState.WAIT
						|| info.getDownloadState() == DownloadState.DOWNLOADING) {
					info.setDownloadState(DownloadState.WAIT);
					startTask(info);
				}
			}
		}
	}
	
	final void resumeWifiTasks() {
		// 新添加的要开始下载的课程
		synchronized (downloadQueue) {
			for (DownloadClassInfo classInfo : downloadQueue) {
				// Classes held for Wi-Fi are restarted as plain WAIT; those already waiting keep
				// their queued task.
				if (classInfo.getDownloadState() == DownloadState.WAIT_WIFI) {
					classInfo.setDownloadState(DownloadState.WAIT);
					startTask(classInfo);
				}
			}
		}
	}
	
	@SuppressLint("NewApi")
	final void createNotification() {

		// Below Jelly Bean no notification or manager is created, so progress updates only
		// broadcast and cancelNotification does nothing.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			return;
		}
		// From Android O a notice needs a channel; this is the one the newer downloads' progress notices use.
		CourseDownloadService.createDownloadChannel(this);
		mNotification = new NotificationCompat.Builder(this, "noticeDownload")
								.setTicker("示例学堂下载视频提醒")
								.setSmallIcon(R.drawable.ic_stat_notify)
								.build();
		
		// FLAG_NO_CLEAR keeps the progress notice from being swiped away; cancelNotification
		// removes it under ID 272.
		mNotification.flags = Notification.FLAG_NO_CLEAR;
		mNotification.contentView = new RemoteViews(getApplication()
				.getPackageName(), R.layout.download_notification_downloading);
		Intent intent = new Intent();
		intent.setAction("com.zenronex.ikk.downloading.action");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		PendingIntent pendingIntent = PendingIntent.getActivity(DownloadService.this,
				0, intent, 0);
		mNotification.contentIntent = pendingIntent;

		// The time shown is fixed when the service is created, and later progress updates do not
		// refresh it.
		mNotification.contentView.setTextViewText(R.id.degree,
				currentTimeText());
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	final void updateProgressNotification(long readSize, String speed, long length, int position) {
		// The broadcast goes out on every call, even without a notification, and carries the queue
		// position found when the task started.
		Intent intent = new Intent(progressIntent);
		intent.putExtra("notifyDataSetChanged", false);
		intent.putExtra("index", position);
		sendBroadcast(intent);
		if (mNotification == null || mNotificationManager == null) {
			return;
		}
		String current = String.format("%.2f",
				(readSize / 1024f / 1024f));
		String total = String.format("%.2f",
				(length / 1024f / 1024f));
		// The percentage is bytes so far over the expected total: 5 MB of 20 MB gives (5/20)*100 =
		// 25.
		int degree = (int) ((readSize / (float) length) * 100);
		mNotification.contentView.setProgressBar(
				R.id.progressbar, 100, degree, false);
		mNotification.contentView.setTextColor(R.id.speed,
				getResources().getColor(R.color.notification_text));

		mNotification.contentView.setTextViewText(R.id.speed,
				new StringBuilder().append(speed).toString());

		mNotification.contentView.setTextViewText(R.id.percent,
				new StringBuilder().append(current).append("MB").append(" / ")
								   .append(total).append("MB").toString());
		
		// ID 272 matches cancelNotification, so each update replaces the single progress notice.
		mNotificationManager.notify(272, mNotification);

	}
	
	private String formatSpeed(long readSize, long lastSize) {
		// Callers pass sizes taken about one second apart, so the KB difference reads as KB/s. For
		// example, 512000 bytes gives 500KB/s, while 1536000 bytes gives 1500 KB, which is over
		// 999 and is shown as 1.46MB/s.
		float tempSpeed = (readSize - lastSize) / 1024f;
		String speed = "";
		if (tempSpeed > 999) {
			speed = String.format("%.2f", (tempSpeed / 1024f)) + "MB/s";
		} else {
			speed = String.format("%.0f", tempSpeed) + "KB/s";
		}
		return speed;
	}

	final void cancelNotification() {
		if (mNotificationManager != null) {
			mNotificationManager.cancel(272);
		}
	}

	private void closeQuietly(RandomAccessFile raf) {
		if (raf != null) {
			try {
				raf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	final DownloadDao getDatabase() {
		// A new DAO is made on every call with the current user's uid, so after a login change,
		// reads and writes go to that user's data.
		DownloadDao mDownloadDatabase = new DownloadDao(
				getApplicationContext(), IkkApp.getInstance().getUid() + "");
		return mDownloadDatabase;
	}
	
	// Service Interfaces
	
	public List<DownloadClassInfo> getDownloadQueue() {
		synchronized (downloadQueue) {
			// Returns a copy taken under the lock, so callers can iterate over it or index it
			// without holding the lock while the queue changes.
			return new ArrayList<DownloadClassInfo>(downloadQueue);
		}
	}
	
	/**
	 * 取消 下载完成后的 通知
	 * @param notificationID
	 */
	public void cancelDownloadNotification(int notificationID) {
		if (mNotificationManager != null) {
			mNotificationManager.cancel("downloaded", notificationID);
		}
	}
	
	@SuppressLint("NewApi")
	public void showDownloadedNotification(int notifyID, String title) {
		// The statistics event is recorded even on versions where no notification is shown.
		StatUtil.onEvent(getApplicationContext(), "单课下载成功");
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			return;
		}
		
		if (null == mNotificationManager) {
			mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		}
		
		Intent intent = new Intent();
		intent.setAction("com.zenronex.ikk.downloaded.action");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		// This builds its own notification with the finished layout and FLAG_AUTO_CANCEL, so a
		// tap dismisses it and the progress notification keeps its layout.
		Notification notification = new NotificationCompat.Builder(this, "noticeDownload")
				.setTicker("示例学堂下载视频提醒")
				.setSmallIcon(R.drawable.ic_stat_notify)
				.build();
		notification.contentView = new RemoteViews(
				getApplication().getPackageName(),
				R.layout.download_notification_downloaded);
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.contentIntent = PendingIntent.getActivity(
				DownloadService.this, 0, intent, 0);
		notification.contentView.setTextViewText(2131296922,
				currentTimeText());
		notification.contentView.setTextViewText(R.id.content,
				title);
		// The class id cast to int is the notification ID, so each class gets its own finished
		// notice, and a second notice for the same class replaces the first.
		mNotificationManager.notify(notifyID, notification);
	}
	
	private String currentTimeText() {
		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		// Only minutes are zero-padded: 9:05 gives "9:05" and 14:30 gives "14:30".
		String time = hour + ":"
				+ (min < 10 ? ("0" + min) : min);
		return time;
	}
	
	public void cancelTask(DownloadClassInfo classInfo) {
		if (classInfo != null) {
			// Cancelling only sets the task's flag. A running task stops before writing its next
			// chunk, a task not yet started returns at the top of run, and the class state is left
			// to the caller.
			DownloadTask task = activeTasks.remove(classInfo.getCid());
			if (task != null) {
				task.cancel();
			}
		}
	}
	
	public void removeClasses(ArrayList<DownloadClassInfo> removeClasses) {
		synchronized (downloadQueue) {
			
			DownloadClassInfo keepItem = null;
			for (DownloadClassInfo item : removeClasses) {
				// A class in DOWNLOADING is held back, so the idle entries are dropped and their
				// files deleted before the running one.
				if (item.getDownloadState() != DownloadState.DOWNLOADING) {
					downloadQueue.remove(item);
					deleteClassFiles(item);
				} else {
					keepItem = item;
				}
			}
			
			if (keepItem != null) {
				downloadQueue.remove(keepItem);
				deleteClassFiles(keepItem);
			}
			// Message 6 refreshes the count and the list after the removal.
			handler.sendEmptyMessage(6);
		}
	}
	
	private void deleteClassFiles(DownloadClassInfo classInfo) {
		DownloadTask task = activeTasks.remove(classInfo.getCid());
		if (task != null) {
			task.cancel();
		}
		
		getDatabase().deleteDownloadClass(classInfo.getCid(),
				classInfo.getCourseId());
		//删除下载文件
		String savePath;
		// Both the final file and its .downloading partial are deleted, so adding the class again
		// starts every video from byte zero.
		for (DownloadVideoInfo videoInfo : classInfo.getVideos()) {
			savePath = VideoFileUtils.getSavePath(DownloadPaths.toFileKey(videoInfo.getUrl()));
			StorageUtils.deleteFile(DownloadService.this, savePath);
			StorageUtils.deleteFile(DownloadService.this, savePath + ".downloading");
		}
	}
	
	public void onNetworkStateChanged(boolean mobileDownloadAllowed) {
		// Acts only on a live non-Wi-Fi connection; with no network at all, states are left as
		// they are.
		if (!NetworkUtils.isWifiConnected(getApplicationContext())
				&& NetworkUtils.isNetworkConnected(getApplicationContext())) {
			if (mobileDownloadAllowed) {
				resumeWifiTasks();
			} else {
				// The running class is marked WAIT_WIFI directly. Its task's stopped check then
				// sees a state other than DOWNLOADING and returns null, and run keeps WAIT_WIFI
				// rather than setting PAUSE.
				if (currentClass != null) {
					currentClass.setDownloadState(DownloadState.WAIT_WIFI);
				}
				synchronized (downloadQueue) {
					for (DownloadClassInfo classInfo : downloadQueue) {
						if (classInfo.getDownloadState() == DownloadState.DOWNLOADING
								|| classInfo.getDownloadState() == DownloadState.WAIT) {
							classInfo.setDownloadState(DownloadState.WAIT_WIFI);
							cancelTask(classInfo);
						}
					}
				}
			}
		}
	}
	
	public void cancelAllTasks() {
		synchronized (downloadQueue) {
			// Every task except the current class's task is cancelled first, and the current one
			// last, all under the queue lock.
			Iterator<Long> iter = activeTasks.keySet().iterator();
			while (iter.hasNext()) {
				Long key = iter.next();
				if (key.longValue() == currentClassId) {
					continue;
				}
				DownloadTask task = activeTasks.get(key);
				task.cancel();
				try {
					iter.remove();
				} catch (Exception e) {
				}
			}

			DownloadTask dTask = activeTasks.remove(currentClassId);
			if (dTask != null) {
				dTask.cancel();
			}
		}
	}
	
	public void resumeClass(DownloadClassInfo classInfo) {
		// WAIT is required for run to proceed, whatever state the class was in before.
		classInfo.setDownloadState(DownloadState.WAIT);
		startTask(classInfo);
	}
	
	public void resumePausedTasks()
	{
		synchronized (downloadQueue) {
			for (DownloadClassInfo classInfo : downloadQueue) {
				// Every class that is neither running nor waiting, such as a PAUSE, ERR or
				// WAIT_WIFI class, is restarted.
				if (classInfo.getDownloadState() == DownloadState.DOWNLOADING
						|| classInfo.getDownloadState() == DownloadState.WAIT) {
					continue;
				}
				
				classInfo.setDownloadState(DownloadState.WAIT);
				startTask(classInfo);
			}
		}
	}
	
	public void cancelAllNotifications() {
		if (mNotificationManager != null) {
			mNotificationManager.cancelAll();
		}
	}

	// Service lifecycle
	public void onCreate() {
		Logger.d("DownloadService", "onCreate");
		
		if (loginReceiver == null) {
			loginReceiver = new LoginStateReceiver(this);
		}
		IntentFilter filter = new IntentFilter("com.zenronex.ikk.LOGIN.STATE");
		// This is registered on the application context, and onDestroy or stopService unregisters
		// it there.
		getApplicationContext().registerReceiver(loginReceiver, filter);
		
		// The executor and the notification are set up before anything can call startTask or
		// updateProgressNotification.
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
		}
		
		createNotification();

		// progressIntent must exist before handler message 6 or a task copies it; onStartCommand
		// runs after onCreate, so this order holds.
		progressIntent = new Intent();
		progressIntent.setAction("ikk.zenronex.com.download");

		finishedIntent = new Intent();
		finishedIntent.setAction("ikk.zenronex.com.downloaded");
		
		mConnectivityReceiver = new ConnectivityReceiver(this);
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// CONNECTIVITY_ACTION is a sticky broadcast, so registering usually delivers the current
		// network state at once.
		registerReceiver(mConnectivityReceiver, filter2);

		super.onCreate();
	}

	public IBinder onBind(Intent arg0) {
		return binder;
	}

	public void onDestroy() {
		String action = "onDestroy";
		Logger.d("DownloadService", "onStartCommand action is " + action);
		synchronized (downloadQueue) {
			// The queue's states are written back before the executor is stopped, so a later start
			// resumes from them.
			getDatabase().updateClassItem(downloadQueue);
		}
		
		if (mConnectivityReceiver != null) {
			unregisterReceiver(mConnectivityReceiver);
			mConnectivityReceiver = null;
		}
		unregisterLoginReceiver();
        // shutdownNow interrupts the worker and drops any tasks not yet started.
        executor.shutdownNow();
		
		cancelNotification();
		super.onDestroy();
	}

	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	public boolean stopService(Intent name) {
		String action = "stopService";

		Logger.d("DownloadService", "onStartCommand action is " + action);

        // Stops the worker the same way as onDestroy does, but leaves the connectivity receiver
        // registered.
        executor.shutdownNow();

		// 取消注册广播
		unregisterLoginReceiver();

		return super.stopService(name);
	}

	private void unregisterLoginReceiver() {
		if (loginReceiver != null) {
			getApplicationContext().unregisterReceiver(loginReceiver);
			loginReceiver = null;
		}
	}

	/**
	 * 服务的Binder，绑定者由它取得服务本身
	 */
	static class DownloadBinder extends Binder {
		private final DownloadService service;

		DownloadBinder(DownloadService service) {
			this.service = service;
		}

		public DownloadService getService() {
			return service;
		}
	}

	/**
	 * 队列有变化时(6)：广播下载数量，并通知下载页刷新整个列表；一个课时下载完成时(7)：交给旧版页面
	 */
	static class DownloadHandler extends Handler {
		private final DownloadService service;

		DownloadHandler(DownloadService service) {
			// The handler is bound to the main looper, so messages and runnables sent from the
			// worker thread run on the main thread. This is where the activeTasks removal and
			// oldClassDone happen.
			super(Looper.getMainLooper());
			this.service = service;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 6) {
				service.broadcastDownloadCount(service.getDownloadQueue().size());
				service.sendBroadcast(new Intent(service.progressIntent).putExtra("notifyDataSetChanged", true));
			} else if (msg.what == 7) {
				service.oldClassDone((Long) msg.obj);
			}
		}
	}

	/**
	 * 网络变化：连上wifi时继续等待wifi的课程，移动网络下按是否允许非wifi下载处理
	 */
	static class ConnectivityReceiver extends BroadcastReceiver {
		private final DownloadService service;

		ConnectivityReceiver(DownloadService service) {
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (NetworkUtils.isWifiConnected(context)) {
				service.resumeWifiTasks();
			} else {
				// Off Wi-Fi, the IS_NO_WIFI_DOWNLOAD preference decides whether downloads may use
				// mobile data; it is false when unset.
				service.onNetworkStateChanged(PreferenceUtils.getBoolean(context, "IS_NO_WIFI_DOWNLOAD", false));
			}
		}
	}

	/**
	 * 登录状态变化：登录后读取该用户的下载队列，退出后停止下载并清空队列
	 */
	static class LoginStateReceiver extends BroadcastReceiver {
		private final DownloadService service;

		LoginStateReceiver(DownloadService service) {
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// LoginState 1 loads the queue, and getDatabase then uses the new uid. Any other value
			// stops every task and empties the queue and the notifications.
			if (intent.getIntExtra("LoginState", 0) == 1) {
				service.loadQueueFromDatabase();
			} else {
				service.cancelAllTasks();
				service.downloadQueue.clear();
				service.cancelAllNotifications();
			}
		}
	}

	/**
	 * 下载一个课程的全部视频：依次写到保存路径（先写.downloading文件，可断点续传），每秒更新进度通知，
	 * 全部完成后记入数据库并显示下载完成通知。取消或状态不再是下载中时停下。
	 */
	static class DownloadTask implements Runnable {
		private final DownloadService service;
		private final DownloadClassInfo classInfo;
		/**
		 * The field is volatile because cancel is called from other threads while run reads it on
		 * the executor thread.
		 */
		private volatile boolean cancelled = false;

		DownloadTask(DownloadService service, DownloadClassInfo classInfo) {
			this.service = service;
			this.classInfo = classInfo;
		}

		void cancel() {
			cancelled = true;
		}

		private boolean stopped() {
			// The task also stops when another thread moves the class out of DOWNLOADING, as
			// network changes do.
			return cancelled || classInfo.getDownloadState() != DownloadState.DOWNLOADING;
		}

		@Override
		public void run() {
			// A class that was cancelled or changed while waiting in the executor is skipped
			// without touching its state.
			if (cancelled || classInfo.getDownloadState() != DownloadState.WAIT) {
				return;
			}
			service.currentClassId = classInfo.getCid();
			service.currentClass = classInfo;
			classInfo.setDownloadState(DownloadState.DOWNLOADING);
			// The position is taken once from a snapshot and sent as index with every progress
			// broadcast.
			int position = service.getDownloadQueue().indexOf(classInfo);
			// doneSize sums the finished videos so the cache size covers the whole class: after a
			// 30 MB video, 2 MB into the next one it reads 32 MB.
			long doneSize = 0;
			try {
				for (DownloadVideoInfo video : classInfo.getVideos()) {
					File file = download(video, doneSize, position);
					if (file == null) {
						// A stop keeps any state another thread has set, such as WAIT_WIFI, and
						// only a class still in DOWNLOADING becomes PAUSE. This return also skips
						// message 6.
						if (classInfo.getDownloadState() == DownloadState.DOWNLOADING) {
							classInfo.setDownloadState(DownloadState.PAUSE);
						}
						service.getDatabase().updateClassItem(classInfo);
						return;
					}
					doneSize += file.length();
				}
				classInfo.setCacheSize(doneSize);
				classInfo.setDownloadState(DownloadState.DONE);
				service.downloadQueue.remove(classInfo);
				final DownloadTask self = this;
				service.handler.post(new Runnable() {
					@Override
					public void run() {
						// activeTasks is changed only on the main thread, and only while this task
						// is still the registered one, so a newer task for the same cid is kept.
						if (service.activeTasks.get(classInfo.getCid()) == self) {
							service.activeTasks.remove(classInfo.getCid());
						}
					}
				});
				service.getDatabase().updateClassItem(classInfo);
				// Message 7 hands the cid to oldClassDone on the main thread.
				service.handler.obtainMessage(7, classInfo.getCid()).sendToTarget();
				service.cancelNotification();
				service.sendBroadcast(service.finishedIntent);
				service.showDownloadedNotification((int) classInfo.getCid(), classInfo.getClassName());
			} catch (IOException e) {
				Logger.d("DownloadService", "download failed: " + e);
				// Any network or file error marks the whole class ERR, and resumePausedTasks can
				// restart it later.
				classInfo.setDownloadState(DownloadState.ERR);
				service.getDatabase().updateClassItem(classInfo);
			}
			service.handler.sendEmptyMessage(6);
		}

		/**
		 * 下载一个视频，返回保存的文件；被停下时返回null
		 */
		private File download(DownloadVideoInfo video, long doneSize, int position) throws IOException {
			File file = new File(VideoFileUtils.getSavePath(DownloadPaths.toFileKey(video.getUrl())));
			// A final file appears only through the rename at the end, so its presence means the
			// video has finished; it is counted without downloading again.
			if (file.exists()) {
				return file;
			}
			File temp = new File(file.getPath() + ".downloading");
			// The length of an existing partial file is the resume offset, and it is zero when
			// there is none.
			long readSize = temp.length();
			HttpURLConnection conn = (HttpURLConnection) new URL(video.getUrl()).openConnection();
			RandomAccessFile raf = null;
			InputStream in = null;
			try {
				if (readSize > 0) {
					conn.setRequestProperty("RANGE", "bytes=" + readSize + "-");
				}
				int status = conn.getResponseCode();
				if (status >= 300) {
					throw new IOException("response status " + status);
				}
				// Any 2xx reply other than 206 means the server ignored the range and is sending
				// the whole file, so writing restarts at offset 0.
				if (status != HttpURLConnection.HTTP_PARTIAL) {
					readSize = 0;
				}
				// For example, a 4 MB partial with a 206 reply of 6 MB gives a length of 10 MB,
				// and writing starts at 4 MB.
				long length = readSize + conn.getContentLength();
				raf = new RandomAccessFile(temp, "rw");
				raf.seek(readSize);
				in = conn.getInputStream();
				byte[] buffer = new byte[8192];
				long lastSize = readSize;
				long lastTime = System.currentTimeMillis();
				int n;
				while ((n = in.read(buffer)) != -1) {
					// The check comes before each write, so a stop returns null and keeps the
					// partial file for resuming.
					if (stopped()) {
						return null;
					}
					raf.write(buffer, 0, n);
					readSize += n;
					classInfo.setCacheSize(doneSize + readSize);
					long now = System.currentTimeMillis();
					// Progress is reported at most once a second, and lastSize is reset so
					// formatSpeed sees only one interval's bytes.
					if (now - lastTime >= 1000) {
						service.updateProgressNotification(readSize, service.formatSpeed(readSize, lastSize), length, position);
						lastSize = readSize;
						lastTime = now;
					}
				}
			} finally {
				service.closeQuietly(raf);
				if (in != null) {
					in.close();
				}
				conn.disconnect();
			}
			// Only a stream read to its end reaches this rename.
			if (!temp.renameTo(file)) {
				throw new IOException("rename failure " + file);
			}
			return file;
		}
	}
}

/*
 * Serves the download service's Binder interface by keeping the current user's unfinished download
 * classes in a map keyed by class id. Start, pause, delete and network-change requests become
 * DownloadManager tasks and state changes, which are saved through DownloadDbHelper. initial must
 * run first, since it sets the user id used by every database call and reloads saved classes. Each
 * queued task gets a DownloadObserver that maps the manager's events back onto the matching class,
 * saves it, updates notifications and forwards it to registered CDownloadStateListener callbacks.
 * After adds, deletes and finished downloads, the number of classes in the map is sent as a local
 * broadcast.
 */
package com.zenronex.ikk.service.download.core;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.api.video.VideoKeyApi;
import com.zenronex.ikk.api.stat.CJFStatApi;
import com.zenronex.ikk.api.stat.DownloadStatReporter;
import com.zenronex.ikk.bean.DownloadState;
import com.zenronex.ikk.bean.download.DownloadClassInfo;
import com.zenronex.ikk.bean.download.DownloadVideoInfo;
import com.zenronex.ikk.db.model.DownloadVideoRecord;
import com.zenronex.ikk.service.core.CDownloadServiceAidl;
import com.zenronex.ikk.service.core.CDownloadStateListener;
import com.zenronex.ikk.service.download.downloader.DownloadManager;
import com.zenronex.ikk.service.download.downloader.DownloadListenerBase;
import com.zenronex.ikk.service.download.downloader.DownloadRequest;
import com.zenronex.ikk.service.download.downloader.DownloadStatus;
import com.zenronex.ikk.service.download.downloader.DownloadTask;
import com.zenronex.ikk.utils.DesCipher;
import com.zenronex.ikk.utils.KeyCipher;
import com.zenronex.ikk.utils.Logger;
import com.loopj.android.http.r;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.Header;

public class CDownloadInterface extends CDownloadServiceAidl.Stub {

	private static final String TAG = CDownloadInterface.class.getSimpleName();
	private long mUid;
	/**
	 * Holds only unfinished classes, because FINISH events remove their entry. It is a concurrent
	 * map since Binder calls arrive on the Binder thread pool.
	 */
	private ConcurrentHashMap<Long, DownloadClassInfo> downloadClassMap = new ConcurrentHashMap<Long, DownloadClassInfo>();
	/**
	 * Guarded by its own monitor; notifyStateListener copies it before calling out.
	 */
	private ArrayList<CDownloadStateListener> dStateListeners = new ArrayList<CDownloadStateListener>();
	private Context appContext;

	public CDownloadInterface(Context context) {
		appContext = context;
	}

	@Override
	public void initial(long uid) throws RemoteException {
		// 初始化，本地数据库取数据，恢复下载信息
		mUid = uid;
		// Reloaded classes pass through addDClassList, so those in a startable state are queued
		// again at once.
		ArrayList<DownloadClassInfo> databaseClasses = DownloadDbHelper.loadClasses(
				appContext, mUid);
		addDClassList(databaseClasses);
	}

	@Override
	public void uninitail() throws RemoteException {
		// With an empty map nothing is saved and stopAll is not called.
		if (downloadClassMap.size() != 0) {
			// 保存到数据库
			DownloadDbHelper.saveClasses(appContext, mUid,
					new ArrayList<DownloadClassInfo>(downloadClassMap.values()));
			downloadClassMap.clear();
			// 暂停下载
			DownloadManager.getInstance().stopAll();
		}
	}

	@Override
	public void pause(long cid) {
		// 在downloadManager中取消当前下载任务后，将状态改为暂停并保存到数据库
		DownloadManager.getInstance().stopTask(cid);

		// The id may be missing from the map, for example once finished; the manager task is still
		// stopped above.
		DownloadClassInfo downloadClassInfo = downloadClassMap.get(cid);
		if (downloadClassInfo != null) {
			downloadClassInfo.setState(DownloadState.PAUSE);
			DownloadDbHelper.saveClass(appContext, mUid, downloadClassInfo);
		}
	}

	@Override
	public void start(long cid) {
		startDownload(cid, false);
	}

	@Override
	public void startIgnoreNetType(long cid) {
		startDownload(cid, true);
	}

	private void startDownload(long cid, boolean allowMobileNetDownload) {
		DownloadClassInfo downloadClassInfo = downloadClassMap.get(cid);
		if (downloadClassInfo != null) {
			downloadClassInfo.setState(DownloadState.WAIT);
			DownloadDbHelper.saveClass(appContext, mUid, downloadClassInfo);
		}
		// Runs even when the id is unknown; addDownloadTask then only logs.
		addDownloadTask(downloadClassInfo, allowMobileNetDownload);
	}

	@Override
	public void allStart() {
		ArrayList<DownloadClassInfo> classList = new ArrayList<DownloadClassInfo>(
				downloadClassMap.values());
		// Sorting makes tasks reach the manager in group and order sequence.
		sortList(classList);
		for (DownloadClassInfo cInfo : classList) {
			if (cInfo.getState() == DownloadState.ERR
					|| cInfo.getState() == DownloadState.PAUSE) {
				// 判断当前网络状态,如果不是wifi,则状态改为WAIT_WIFI
				addDownloadTask(cInfo, false);
			}
		}
		// Saves every class, including those left unchanged.
		DownloadDbHelper.saveClasses(appContext, mUid, classList);
	}

	@Override
	public void allPuase() {
		// 暂停所有任务，在downloadManager中取消下载，将所有状态改为暂停
		ArrayList<DownloadClassInfo> downloadList = new ArrayList<DownloadClassInfo>(
				downloadClassMap.values());
		for (DownloadClassInfo dc : downloadList) {
			// States become PAUSE before stopAll, so any PAUSE event the observer gets afterwards
			// leaves them as they are.
			dc.setState(DownloadState.PAUSE);
		}
		DownloadDbHelper.saveClasses(appContext, mUid, new ArrayList(
				downloadClassMap.values()));

		DownloadManager.getInstance().stopAll();
	}

	@Override
	public void delete(long[] cids) {
		// 删除下载后，在下载管理中取消所有删除的任务，更改状态（在下载列表中删除所有已经暂停，但是等待删除的任务），在数据库删除任务，删除视频文件
		// 删除前状态必须为暂停
		ArrayList<Long> downloadingId = new ArrayList<Long>(cids.length);

		// Idle tasks are paused first and running ones after, and every id is paused before its
		// files are removed.
		for (long cid : cids) {
			boolean downloading = DownloadManager.getInstance().isDownloading(cid);
			if (downloading) {
				// 加入正在下载列表
				downloadingId.add(cid);
			} else {
				pause(cid);
			}
		}

		for (Long cid : downloadingId) {
			pause(cid);
		}

		for (long cid : cids) {
			// 本地map中信息删除
			DownloadClassInfo remove = downloadClassMap.remove(cid);
			if (remove != null) {
				DownloadDbHelper.deleteClass(appContext, mUid, remove.getClassId(),
						remove.getCourseId());
				for (DownloadVideoRecord vInfo : remove.getVideoList()) {
					// Files are found from each video's stored play URL, which addDownloadTask
					// rewrote and stored before naming the file.
					DownloadFileUtil.deleteFile(appContext, vInfo.getPlayUrl());
				}
			}
		}
		sendDownloadNoticeCount(downloadClassMap.size());
	}

	@Override
	public void addDStateListener(CDownloadStateListener listener)
			throws RemoteException {
		synchronized (dStateListeners) {
			dStateListeners.add(listener);
		}
	}

	@Override
	public void removeDStateListener(CDownloadStateListener listener)
			throws RemoteException {
		synchronized (dStateListeners) {
			dStateListeners.remove(listener);
		}
	}

	@Override
	public void cancelAllNotification() throws RemoteException {
		DownloadNotificationManager.getInstance().cancelAll();
	}

	@Override
	public void cacelNotivication(int notifyId) throws RemoteException {
		DownloadNotificationManager.getInstance().cancel(notifyId);
	}

	@Override
	public void netWorkChanged() throws RemoteException {
		// 处理网络改变
		// 如果为wifi网络,开始下载等待中的单课 否则,停止下载DOWNLOADING或者WAIT的单课,并将状态改为WAIT_WIFI
		Logger.debug(TAG, "netWorkChanged type=" + getActiveNetworkInfo());
		// isWifi is also false when nothing is connected, so losing all connectivity moves active
		// classes to WAIT_WIFI as well.
		if (isWifi()) {
			// Requeues WAIT, DOWNLOADING, WAIT_WIFI and ERR classes in sorted order and saves
			// them.
			startDownloadList(new ArrayList<DownloadClassInfo>(downloadClassMap
					.values()));
		} else {
			ArrayList<DownloadClassInfo> downloadList = new ArrayList<DownloadClassInfo>(
					downloadClassMap.values());
			for (DownloadClassInfo dc : downloadList) {
				if (dc.getState() == DownloadState.WAIT
						|| dc.getState() == DownloadState.DOWNLOADING) {
					dc.setState(DownloadState.WAIT_WIFI);
				}
			}
			DownloadManager.getInstance().stopAll();
		}

		// Listeners get null here rather than a single class, since several may have changed.
		notifyStateListener(null);
	}

	@Override
	public List<DownloadClassInfo> getAllDownloadingClass() {
		// 返回正在下载的信息,按照状态排序
		ArrayList<DownloadClassInfo> classList = new ArrayList<DownloadClassInfo>(
				downloadClassMap.values());
		// The list is new, so reordering or removing from it leaves the map as it is.
		sortList(classList);

		return classList;
	}

	@Override
	public void addDClassList(List<DownloadClassInfo> classList)
			throws RemoteException {
		Logger.debug(TAG, "addClassList" + classList.toString());
		// 将信息添加到map中,更改状态将信息添加到数据库,开始下载信息
		putDownloadClassMap(classList);
		// Starts from the list as passed in, not from the map.
		startDownloadList(classList);
	}

	private void startDownloadList(List<DownloadClassInfo> classList) {
		sortList(classList);
		for (DownloadClassInfo cInfo : classList) {
			// PAUSE and DONE classes are left out; only these four states are queued.
			if (cInfo.getState() == DownloadState.WAIT
					|| cInfo.getState() == DownloadState.DOWNLOADING
					|| cInfo.getState() == DownloadState.WAIT_WIFI
					|| cInfo.getState() == DownloadState.ERR) {
				// 判断当前网络状态,如果不是wifi,则状态改为WAIT_WIFI
				addDownloadTask(cInfo, false);
			}
		}
		DownloadDbHelper.saveClasses(appContext, mUid, classList);
	}

	private void addDownloadTask(DownloadClassInfo cInfo,
			boolean allowMobileNetDownload) {
		if (cInfo == null) {
			Logger.debug(TAG, "下载列表中不包含此单课");
		} else {
			// With no active connection isMobile is false, so this branch is skipped and the class
			// is queued.
			if (!allowMobileNetDownload && isMobile()) {
				// Marked WAIT_WIFI without creating a task; netWorkChanged requeues it once Wi-Fi
				// connects.
				cInfo.setState(DownloadState.WAIT_WIFI);
			} else {
				// Keeps DOWNLOADING so a class that is already running does not fall back to WAIT.
				if (cInfo.getState() != DownloadState.DOWNLOADING) {
					cInfo.setState(DownloadState.WAIT);
				}
				// 下载列表中不包含此课程时加入下载列表
				if (!DownloadManager.getInstance().hasTask(cInfo.getClassId())) {
					ArrayList<DownloadRequest> requests = new ArrayList<DownloadRequest>();
					for (DownloadVideoInfo vInfo : cInfo.getVideoList()) {
						String palyUrl = vInfo.getPlayUrl();
						if (!palyUrl.contains("https")) {
							palyUrl = palyUrl.replaceFirst("^http:", "https:");
						}
						// The rewritten URL is stored back, so later path lookups and deletes use
						// the same value that names the file here.
						vInfo.setPlayUrl(palyUrl);
						DownloadRequest request = new DownloadRequest(
								vInfo.getPlayUrl(),
								new File(DownloadFileUtil.getFilePath(vInfo
										.getPlayUrl())),
								DownloadFileUtil.getFileName(vInfo.getPlayUrl()));
						requests.add(request);
					}
					DownloadTask entity = new DownloadTask();
					entity.setRequests(requests);
					entity.setClassId(cInfo.getClassId());
					// Each task gets its own DownloadObserver, which finds its class again by
					// class id.
					DownloadManager.getInstance().addTask(entity, new DownloadObserver());
				}
			}
		}

	}

	private void putDownloadClassMap(List<DownloadClassInfo> classList) {
		for (DownloadClassInfo dInfo : classList) {
			if (!downloadClassMap.containsKey(dInfo.getClassId())) {
				downloadClassMap.put(dInfo.getClassId(), dInfo);
			}
		}
		// 修改下载标识
		sendDownloadNoticeCount(downloadClassMap.size());
	}

	private void notifyStateListener(DownloadClassInfo cInfo) {
		try {
			Iterator<CDownloadStateListener> iterator;
			// Copying under the lock and calling outside it keeps slow remote callbacks from
			// holding the monitor and lets add and remove run meanwhile.
			synchronized (dStateListeners) {
				iterator = new ArrayList<CDownloadStateListener>(dStateListeners).iterator();
			}

			// The catch sits outside the loop, so a RemoteException from one listener skips all
			// listeners after it.
			while (iterator.hasNext()) {
				CDownloadStateListener next = iterator.next();
				if (next != null) {
					next.onStateChanged(cInfo);
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private void requestVideoPassword(final DownloadClassInfo classInfo) {

		for (final DownloadVideoInfo vInfo : classInfo.getVideoList()) {

			// Videos that already have a key are skipped, and one asynchronous request goes out
			// for each remaining video.
			if (!TextUtils.isEmpty(vInfo.getVideoKey()))
				continue;

			// 获取密钥
			VideoKeyApi.requestVideoKey(IkkApp.getApp().getUid(), vInfo.getPlayUrl(),
					classInfo.getCourseId(), classInfo.getSchoolId(), classInfo.getClassId(),
					new r() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String result) {
							String vKey = "";
							try {
								JSONObject jsonO = JSONObject.parseObject(result);
								int code = jsonO.getIntValue("code");
								String key = jsonO.getString("data");

								// A non-200 code or empty data is turned into an exception, so it
								// reaches the same error log as a parse failure.
								if (code != 200 || TextUtils.isEmpty(key)) {
									throw new Exception("解析视频密钥失败 msg="
											+ result);

								} else {
									// The key is decrypted with the user id. When a UUID setting
									// is stored, it is then encrypted again with DES keyed by that
									// UUID and given the "#UUID#" suffix; otherwise the decrypted
									// key is kept.
									vKey = KeyCipher.getInstance().decrypt(key,
											IkkApp.getApp().getUid());
									String uuid = appContext
											.getSharedPreferences("setting", 0)
											.getString("UUID", "");
									if (!TextUtils.isEmpty(uuid)) {
										DesCipher des = new DesCipher(uuid);
										vKey = des.encrypt(vKey);
										vKey += "#UUID#";
									}

									// 更新视频密钥
									vInfo.setVideoKey(vKey);
									// Saved on the in-memory video and in the database, so it
									// survives a reload of the class.
									DownloadDbHelper.updateVideoKey(appContext, mUid,
											vInfo.getVideoId(), vInfo.getClassId(), vKey);

									Logger.debug(TAG, "获取密钥成功 cid="
											+ classInfo.getClassId() + " vid ="
											+ vInfo.getVideoId());
								}
							} catch (Exception e) {
								Logger.error(TAG, "获取视频密钥失败 msg= "
										+ result + " "
										+ e.toString());
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseBody, Throwable t) {
							Logger.error(TAG, "获取视频密钥失败 onFailure："
									+ "url=" + vInfo.getPlayUrl() + "  result="
									+ responseBody + "  t=" + t);
						}
					});
		}
	}

	private String getSpeed(long speed) {
		// Example: 2048000 gives 2000.0, which is over 999, so 2000/1024 formats as "1.95MB/s",
		// while 512000 gives "500KB/s".
		float tempSpeed = speed / 1024.0f;
		String infoSpeed;
		if (tempSpeed > 999.0f) {
			infoSpeed = String.format("%.2f", (tempSpeed / 1024)) + "MB/s";
		} else {
			infoSpeed = String.format("%.0f", tempSpeed) + "KB/s";
		}
		return infoSpeed;
	}

	// 先按排序分组排序,分组相同时按排序序号排序
	private void sortList(List<DownloadClassInfo> classList) {
		Collections.sort(classList, new Comparator() {
			@Override
			public int compare(Object o, Object o2) {
				return compareClassInfo((DownloadClassInfo) o,
						(DownloadClassInfo) o2);
			}

			public int compareClassInfo(DownloadClassInfo o1,
					DownloadClassInfo o2) {
				// Ascending by sortGroup, then by sortOrder: (group 1, order 5) comes before
				// (group 2, order 0), and within group 1 order 2 comes before order 5.
				return o1.getSortGroup() == o2.getSortGroup() ? o1.getSortOrder() - o2.getSortOrder() : o1.getSortGroup()
						- o2.getSortGroup();
			}
		});
	}

	private boolean isWifi() {
        NetworkInfo activeNetworkInfo = getActiveNetworkInfo();
        // Needs both the Wi-Fi type and a connected state, so a network still connecting counts as
        // neither Wi-Fi nor mobile.
        return activeNetworkInfo != null
                && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI
                && activeNetworkInfo.isConnected();
	}

	private boolean isMobile() {
        NetworkInfo activeNetworkInfo = getActiveNetworkInfo();
        return activeNetworkInfo != null
                && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE
                && activeNetworkInfo.isConnected();
	}

	private boolean isConnected() {
		NetworkInfo activeNetworkInfo = getActiveNetworkInfo();
		return activeNetworkInfo != null ? activeNetworkInfo.isConnected() : false;
	}

	private NetworkInfo getActiveNetworkInfo() {
		// Stays null without a context or when the system reports no active network.
		NetworkInfo activeNetworkInfo = null;
		if (appContext != null) {
			ConnectivityManager connManager = (ConnectivityManager) appContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			activeNetworkInfo = connManager.getActiveNetworkInfo();
		}
		return activeNetworkInfo;
	}

	private void sendDownloadNoticeCount(int count) {
		// Sent through LocalBroadcastManager, so only receivers in this app's process see it.
		Intent intent = new Intent("INTENT_ACTION_NOTICE_DOWNLOAD_COUNT");
		intent.putExtra("downloadCount", count);
		LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
	}

	class DownloadObserver extends DownloadListenerBase {

		@Override
		public void onDownloadStatusChanged(Observable observable,
				DownloadTask data) {
			// Events for ids no longer in the map, such as deleted or finished classes, are
			// ignored.
			DownloadClassInfo cInfo = downloadClassMap.get(data.getClassId());
			if (cInfo != null) {
				DownloadStatus downloadStatus = data.getStatus();
				switch (downloadStatus) {
				case START:
					// Only WAIT moves to DOWNLOADING, so a PAUSE or WAIT_WIFI state set by another
					// call is not overwritten.
					if (cInfo.getState() == DownloadState.WAIT) {
						cInfo.setState(DownloadState.DOWNLOADING);
					}

					// Keys are requested as each task starts, for those videos that lack one.
					requestVideoPassword(cInfo);
					break;
				case DOWNLOADING:
					if (cInfo.getState() == DownloadState.WAIT) {
						cInfo.setState(DownloadState.DOWNLOADING);
					}
					cInfo.setDownloadedSize(data.getDownloadedSize());
					// A total of 0 or less counts as unknown and keeps the previous total.
					if (data.getTotalSize() > 0) {
						cInfo.setTotalSize((long) data.getTotalSize());
					}

					// 将速度信息做处理再传入cInfo
					cInfo.setSpeed(getSpeed(data.getSpeed()));

					// The class id, narrowed to int, serves as the notification id, which cancel
					// and showFinished also use.
					DownloadNotificationManager.getInstance().showProgress(
							appContext,
							(int) cInfo.getClassId(), cInfo.getDownloadedSize(),
							cInfo.getTitle(), cInfo.getTotalSize());
					break;
				case PAUSE:
					if (cInfo.getState() == DownloadState.DOWNLOADING) {
						cInfo.setState(DownloadState.PAUSE);
					}
					DownloadNotificationManager.getInstance().cancel((int) cInfo.getClassId());
					break;
				case FINISH:
					cInfo.setState(DownloadState.DONE);
					// The finished class leaves the map, so later events for this id are dropped,
					// but its DONE state is still saved below.
					downloadClassMap.remove(data.getClassId());// 完成后从下载队列中删除

					CJFStatApi.reportDownloadDone(cInfo.getSchoolId(), cInfo.getCourseId(), cInfo.getClassId());
					sendDownloadNoticeCount(downloadClassMap.size());

					DownloadNotificationManager.getInstance().showFinished(
							appContext,
							(int) cInfo.getClassId(), cInfo.getTitle());
					break;
				case ERROR:
					cInfo.setState(DownloadState.ERR);
					DownloadNotificationManager.getInstance().cancel((int) cInfo.getClassId());
					Logger.debug(TAG, data.getErrorMessage());
					// The report carries the local file path and URL of the failed request.
					DownloadStatReporter.report(appContext,
							cInfo.getCourseId(), cInfo.getSchoolId(),
							DownloadFileUtil.getFilePath(data.getUrl()),
							"download_vedio_fail", data.getUrl(), 0L, 0, 0L,
							data.getErrorMessage());
					break;
				default:
					break;
				}

				// Progress events are not written to the database; every other outcome is.
				if (cInfo.getState() != DownloadState.DOWNLOADING) {
					DownloadDbHelper.saveClass(appContext, mUid, cInfo);
				}

				// Listeners get the class after every event, progress included.
				notifyStateListener(cInfo);
			}
		}
	}
}

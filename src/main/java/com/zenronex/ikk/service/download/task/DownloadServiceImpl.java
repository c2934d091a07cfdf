/*
 * Implements the DownloadService binder on the service side: it keeps the current user's
 * unfinished course classes in memory, keyed by class id, and drives their video downloads through
 * DownloadManager2. Commands and network changes set each class's DownloadState, save it through
 * DownloadDaoHelper, and queue or cancel one download entity per class whose requests cover all of
 * its videos. Progress comes back through ClassDownloadObserver, which updates the in-memory
 * class, notifications and the database, then tells registered listeners. initDownloadList must be
 * called first, because it sets the user id that every database call uses and reloads the saved
 * list.
 */
package com.zenronex.ikk.service.download.task;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.api.request.ServiceApi;
import com.zenronex.ikk.api.stat.CJFStatApi;
import com.zenronex.ikk.api.stat.VideoStatReporter;
import com.zenronex.ikk.bean.DownloadState;
import com.zenronex.ikk.bean.download.DownloadClassInfo;
import com.zenronex.ikk.bean.download.DownloadVideoInfo;
import com.zenronex.ikk.db.model.MediaResource;
import com.zenronex.ikk.service.download.downloader.DownloadEntity2;
import com.zenronex.ikk.service.download.downloader.DownloadManager2;
import com.zenronex.ikk.service.download.downloader.DownloadRequest2;
import com.zenronex.ikk.service.download2.DownloadService;
import com.zenronex.ikk.service.download2.DownloadStateListener;
import com.zenronex.ikk.utils.DesCipher;
import com.zenronex.ikk.utils.Logger;
import com.zenronex.ikk.utils.PrivateKeyManager;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.Header;

public class DownloadServiceImpl extends DownloadService.Stub {

    private static final String TAG = "";

    /**
     * Unfinished classes by class id; finished and cancelled classes are removed, and its size is
     * the count broadcast to the app.
     */
    private ConcurrentHashMap<Long, DownloadClassInfo> downloadClasses =
            new ConcurrentHashMap<Long, DownloadClassInfo>();

    /**
     * Remote listeners; every access is synchronized on this list.
     */
    private ArrayList<DownloadStateListener> callbacks = new ArrayList<DownloadStateListener>();

    /**
     * User id for database access, 0 until initDownloadList runs.
     */
    private long uid;

    private Context context;

    /**
     * One observer is created per queued entity; it finds the class by the entity's itinerary id,
     * which startTask sets to the class id.
     */
    class ClassDownloadObserver extends com.zenronex.ikk.service.download.downloader.DownloadObserver {

        @Override
        public void onEntityChanged(Observable observable, DownloadEntity2 entity) {
            DownloadClassInfo classInfo = downloadClasses.get(entity.getItineraryId());
            // Entities whose class has already been removed, e.g. after a cancel, are ignored.
            if (classInfo == null) return;

            switch (entity.getDownloadStatus()) {
                case START:
                    // START and DOWNLOADING only promote WAIT, so a class in any other state keeps
                    // it.
                    if (classInfo.getDownloadState() == DownloadState.WAIT)
                        classInfo.setDownloadState(DownloadState.DOWNLOADING);
                    // Keys are requested once the download actually starts; videos that already
                    // have a name are skipped.
                    fetchVideoKeys(classInfo);
                    break;
                case DOWNLOADING:
                    if (classInfo.getDownloadState() == DownloadState.WAIT)
                        classInfo.setDownloadState(DownloadState.DOWNLOADING);
                    classInfo.setCacheSize(entity.getDownloadedSize());
                    // The total is only taken when positive, so an unknown total does not
                    // overwrite the stored size.
                    if (entity.getTotalSize() > 0)
                        classInfo.setVideoSize(entity.getTotalSize());
                    classInfo.setSpeed(formatSize(entity.getSpeed()));

                    //更新下载通知
                    NotificationHelper.getInstance().updateDownloadingNotification(context, (int) classInfo.getCid(),
                            classInfo.getCacheSize(), classInfo.getIndexLabel(), classInfo.getVideoSize());

                    break;
                case PAUSE:
                    // Only a running class becomes PAUSE; an ERR or WAIT_WIFI state set elsewhere
                    // survives the task being cancelled.
                    if (classInfo.getDownloadState() == DownloadState.DOWNLOADING)
                        classInfo.setDownloadState(DownloadState.PAUSE);
                    NotificationHelper.getInstance().cancelNotification((int) classInfo.getCid());
                    break;
                case FINISH:
                    // DONE is set before removal so the final database write and the listeners see
                    // the finished state.
                    classInfo.setDownloadState(DownloadState.DONE);
                    //下载完成删除下载列表
                    downloadClasses.remove(entity.getItineraryId());

                    //上报下载详情
                    CJFStatApi.reportVideoDownload(classInfo.getSid(), classInfo.getCourseId(), classInfo.getCid());

                    //广播下载数量
                    broadcastDownloadCount(downloadClasses.size());

                    //显示下载完成通知
                    NotificationHelper.getInstance().showDownloadedNotification(context, (int) classInfo.getCid(), classInfo.getIndexLabel());

                    break;
                case ERROR:
                    classInfo.setDownloadState(DownloadState.ERR);
                    NotificationHelper.getInstance().cancelNotification((int) classInfo.getCid());
                    Logger.debug(TAG, entity.getDownloadMsg());

                    //上报下载出错的详细信息
                    VideoStatReporter.reportVideoStat(context, classInfo.getCourseId(), classInfo.getSid(),
                            DownloadPaths.getSaveDir(entity.getErrorRequestUrl()),
                            "download_vedio_fail", entity.getErrorRequestUrl(),
                            0L, 0, 0L, entity.getDownloadMsg());
                    break;
                default:
                    break;
            }

            // Progress ticks in DOWNLOADING are not written to the database, which avoids a write
            // on every update; every other transition is saved, and listeners are told in both
            // cases.
            if (classInfo.getDownloadState() != DownloadState.DOWNLOADING)
                DownloadDaoHelper.updateClassItem(context, uid, classInfo);
            notifyCallbacks(classInfo);
        }
    }

    public DownloadServiceImpl(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void initDownloadList(long uid) throws RemoteException {
        // uid is stored before the lookup so the DAO opens this user's data; the saved classes are
        // then merged and started through addClassList.
        this.uid = uid;
        addClassList(DownloadDaoHelper.findAllDownloadingClass(context, this.uid));
    }

    @Override
    public void stopAll() throws RemoteException {
        // Saves the current states before clearing memory and cancelling all tasks; does nothing
        // when the list is empty.
        if (downloadClasses.size() != 0) {
            DownloadDaoHelper.updateClassItems(context, uid,
                    new ArrayList<DownloadClassInfo>(downloadClasses.values()));
            downloadClasses.clear();
            DownloadManager2.getInstance().cancelAll();
        }
    }

    @Override
    public void pauseDownload(long cId) {
        // The task is cancelled even when the class is unknown here, so a stray task for that id
        // still stops.
        DownloadManager2.getInstance().cancelTask(cId);
        DownloadClassInfo classInfo = downloadClasses.get(cId);
        if (classInfo == null)
            return;
        classInfo.setDownloadState(DownloadState.PAUSE);
        DownloadDaoHelper.updateClassItem(context, uid, classInfo);
    }

    /**
     * 恢复单个ID下载
     */
    @Override
    public void startDownload(long cId) {
        startClassInternal(cId, false);
    }

    /**
     * 恢复单个ID下载(无论是否wifi都会开始下载)
     */
    @Override
    public void startDownloadForced(long cId) {
        startClassInternal(cId, true);
    }

    /**
     * Sets WAIT and saves it, then startTask may change the state to WAIT_WIFI (mobile network,
     * not forced) or queue the task.
     */
    private void startClassInternal(long cId, boolean forceStart) {
        DownloadClassInfo classInfo = downloadClasses.get(cId);
        if (classInfo == null)
            return;
        classInfo.setDownloadState(DownloadState.WAIT);
        DownloadDaoHelper.updateClassItem(context, uid, classInfo);
        startTask(classInfo, forceStart);
    }

    /**
     * 恢复所有下载
     */
    @Override
    public void resumeAll() {
        // 开始的时候先按课程次序排序
        ArrayList<DownloadClassInfo> ds = new ArrayList<DownloadClassInfo>(downloadClasses.values());
        // Sorting first means tasks are added in step and class order.
        sortClasses(ds);

        for (DownloadClassInfo classInfo : ds) {
            // Only ERR and PAUSE are restarted; waiting, running and Wi-Fi-waiting classes are
            // left as they are.
            if (classInfo.getDownloadState() == DownloadState.ERR
                    || classInfo.getDownloadState() == DownloadState.PAUSE)
                startTask(classInfo, false);
        }
        DownloadDaoHelper.updateClassItems(context, uid, ds);
    }

    /**
     * 暂停所有下载
     */
    @Override
    public void pauseAll() {

        // 更新下载列表是暂停状态，并更新到数据库
        ArrayList<DownloadClassInfo> ds = new ArrayList<DownloadClassInfo>(downloadClasses.values());
        for (DownloadClassInfo classInfo : ds) {
            // States become PAUSE before the cancel, so the observer's PAUSE case, which only
            // changes DOWNLOADING, leaves them paused.
            classInfo.setDownloadState(DownloadState.PAUSE);
        }
        DownloadDaoHelper.updateClassItems(context, uid, new ArrayList<DownloadClassInfo>(downloadClasses.values()));

        DownloadManager2.getInstance().cancelAll();
    }

    /**
     * 取消下载
     */
    @Override
    public void cancelDownloads(long[] ids) {
        // Every id is paused (its task cancelled) in two passes, ids not currently downloading
        // first and running ones last, before anything is removed.
        ArrayList<Long> deleteQueue = new ArrayList<Long>(ids.length);
        // 先停止下载任务，正在下载的放在最后
        boolean isDownloading = false;
        for (long i : ids) {
            isDownloading = DownloadManager2.getInstance().isDownloading(i);
            if (isDownloading)
                deleteQueue.add(i);
            else
                pauseDownload(i);
        }
        for (Long id : deleteQueue) {
            pauseDownload(id);
        }

        // 再删除下载列表
        for (long id : ids) {
            // Ids not in memory are skipped, so their database rows and files are left alone.
            DownloadClassInfo classInfo = downloadClasses.remove(id);
            if (classInfo == null)
                continue;
            // 清空下载列表中的数据，直接清数据库
            DownloadDaoHelper.deleteDownloadClass(context, uid, classInfo.getCid(), classInfo.getCourseId());
            // 尝试清除视频缓存文件
            for (MediaResource video : classInfo.getVideos()) {
                DownloadPaths.deleteDownloadingFile(context, video.getUrl());
            }
        }

        // The count is broadcast once, after all removals.
        broadcastDownloadCount(downloadClasses.size());
    }

    /**
     * 注册下载状态回调广播
     */
    @Override
    public void registerStateListener(DownloadStateListener callback) throws RemoteException {
        synchronized (callbacks) {
            // Duplicates are not checked, so a listener registered twice is notified twice.
            callbacks.add(callback);
        }
    }

    /**
     * 取消注册下载状态
     */
    @Override
    public void unregisterStateListener(DownloadStateListener callback) throws RemoteException {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    /**
     * 关闭所有的下载通知
     */
    @Override
    public void cancelAllNotifications() throws RemoteException {
        NotificationHelper.getInstance().cancelAllNotifications();
    }

    /**
     * 关闭指定ID的下载通知
     */
    @Override
    public void cancelNotification(int classId) throws RemoteException {
        NotificationHelper.getInstance().cancelNotification(classId);
    }

    /**
     * 网络改变时返回改变状态
     */
    @Override
    public void onNetworkChanged() throws RemoteException {
        Logger.debug(TAG, "netWorkChanged type=" + getActiveNetworkInfo());

        // 更新下载列表中任务状态
        if (isWifiConnected()) {
            startClasses(new ArrayList<DownloadClassInfo>(downloadClasses.values()));
        } else {
            ArrayList<DownloadClassInfo> classInfos = new ArrayList<DownloadClassInfo>(downloadClasses.values());
            for (DownloadClassInfo classInfo : classInfos) {
                if (classInfo.getDownloadState() == DownloadState.WAIT
                        || classInfo.getDownloadState() == DownloadState.DOWNLOADING)
                    classInfo.setDownloadState(DownloadState.WAIT_WIFI);
            }
            DownloadManager2.getInstance().cancelAll();
        }

        // After a network change listeners receive null rather than a single class.
        notifyCallbacks(null);
    }

    /**
     * 获取下载列表
     */
    @Override
    public List<DownloadClassInfo> getDownloadClassList() {
        // Returns a sorted copy, so callers cannot change the map through it.
        ArrayList<DownloadClassInfo> list = new ArrayList<DownloadClassInfo>(downloadClasses.values());
        sortClasses(list);
        return list;
    }

    //更新下载列表
    @Override
    public void addClassList(List<DownloadClassInfo> list) throws RemoteException {
        Logger.debug(TAG, "addClassList" + list.toString());
        // Classes already known by id are kept, and the incoming list is still passed to
        // startClasses as given.
        putClasses(list);
        startClasses(list);
    }

    private void startClasses(List<DownloadClassInfo> list) {
        // Sorts the caller's list in place.
        sortClasses(list);

        for (DownloadClassInfo classInfo : list) {
            // WAIT, DOWNLOADING, WAIT_WIFI and ERR are started, PAUSE and DONE are left alone; the
            // whole list is then saved, including any states startTask changed.
            if (classInfo.getDownloadState() == DownloadState.WAIT || classInfo.getDownloadState() == DownloadState.DOWNLOADING
                    || classInfo.getDownloadState() == DownloadState.WAIT_WIFI || classInfo.getDownloadState() == DownloadState.ERR)
                startTask(classInfo, false);
        }
        DownloadDaoHelper.updateClassItems(context, uid, list);
    }

    private void startTask(DownloadClassInfo classInfo, boolean forceStart) {

        if (classInfo == null) {
            Logger.debug(TAG, "下载列表中不包含此单课");
            return;
        }

        // When not forced and on mobile data, the class is only marked WAIT_WIFI and no task is
        // queued. With no active network isMobileConnected is false, so the task is still queued.
        if (!forceStart && isMobileConnected()) {
            classInfo.setDownloadState(DownloadState.WAIT_WIFI);
        } else {
            // A class already DOWNLOADING keeps that state; the others become WAIT until the
            // observer sees START.
            if (classInfo.getDownloadState() != DownloadState.DOWNLOADING)
                classInfo.setDownloadState(DownloadState.WAIT);

            // hasTask keeps a second entity from being queued for the same class id.
            if (!DownloadManager2.getInstance().hasTask(classInfo.getCid())) {
                ArrayList<DownloadRequest2> downloadRequests = new ArrayList<DownloadRequest2>();
                for (DownloadVideoInfo video : classInfo.getVideos()) {
                    String url = video.getUrl();
                    if(!url.contains("https")) {
                        url = url.replaceFirst("^http:", "https:");
                    }
                    video.setUrl(url);

                    // The save directory and the file name are both derived from the URL, matching
                    // the paths cancelDownloads deletes by URL.
                    DownloadRequest2 request = new DownloadRequest2(video.getUrl(),
                            new File(DownloadPaths.getSaveDir(video.getUrl())),
                            DownloadPaths.toFileKey(video.getUrl()));
                    downloadRequests.add(request);
                }
                DownloadEntity2 entity = new DownloadEntity2();
                entity.setDownloadRequest(downloadRequests);
                entity.setItineraryId(classInfo.getCid());

                DownloadManager2.getInstance().addTask(entity, new ClassDownloadObserver());
            }
        }
    }

    private void putClasses(List<DownloadClassInfo> list) {
        for (DownloadClassInfo item : list) {
            // The first instance seen for a class id wins, and later duplicates are not stored.
            if (!downloadClasses.containsKey(item.getCid()))
                downloadClasses.put(item.getCid(), item);
        }

        broadcastDownloadCount(downloadClasses.size());
    }

    private void notifyCallbacks(DownloadClassInfo classInfo) {
        try {
            Iterator<DownloadStateListener> i;
            synchronized (callbacks) {
                // A copy is taken under the lock and iterated outside it, so a listener may
                // register or unregister during a callback. A RemoteException from one listener
                // ends the loop, so later listeners miss that update.
                i = new ArrayList<DownloadStateListener>(callbacks).iterator();
            }
            while (i.hasNext()) {
                DownloadStateListener callback = i.next();
                if (callback != null) {
                    callback.onClassStateChanged(classInfo);
                }
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    private void fetchVideoKeys(final DownloadClassInfo classInfo) {

        for (final DownloadVideoInfo video : classInfo.getVideos()) {
            // A video that already has a name already has its key and is skipped.
            if (!TextUtils.isEmpty(video.getName()))
                continue;
            ServiceApi.requestVideoAuth(IkkApp.initCache().getSessionId(), video.getUrl(), classInfo.getCourseId(),
                    classInfo.getSid(), classInfo.getCid(), new TextHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String result) {
                            try {
                                JSONObject response = JSONObject.parseObject(result);
                                // Only code 200 with a non-empty data field is accepted; anything
                                // else is thrown and logged below.
                                int ret = response.getIntValue("code");
                                String name = response.getString("data");
                                if (ret != 200 || TextUtils.isEmpty(name))
                                    throw new Exception(result + "");

                                // The name is encoded with the session id; when a UUID preference
                                // exists, the result is also DES-encrypted to hex and given the
                                // #UUID# suffix.
                                String key = PrivateKeyManager.getInstance().encodeKey(name, IkkApp.initCache().getSessionId());
                                String uuid = context.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("UUID", "");
                                if (!TextUtils.isEmpty(uuid)) key = new DesCipher(uuid).encryptToHex(key) + "#UUID#";
                                // The key is stored on the in-memory video and in the database, so
                                // the next fetch skips this video.
                                video.setName(key);
                                //更新服务器返回的name
                                DownloadDaoHelper.updateVideoKey(context, uid, video.getOwnerId(), video.getResourceId(), key);
                                Logger.debug(TAG, "" + classInfo.getCid() + "" + video.getOwnerId());
                            } catch (Exception e) {
                                Logger.error(TAG, " " + result + " " + e.toString());
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String result, Throwable error) {
                            // Request failures are only logged; the video keeps its empty name and
                            // is requested again at the next START.
                            Logger.error(TAG, video.getUrl() + "  result=" + result + error);
                        }
                    });
        }
    }

    private String formatSize(long sizeBytes) {
        // Bytes become kilobytes, and above 999 KB the value is divided again into megabytes, e.g.
        // 2,097,152 bytes gives 2048 KB and is formatted as 2.0.
        float size = sizeBytes / 1024f;// Kb
        return size > 999 ? String.format("", (size / 1024)) + ""
                : String.format("", size) + "";
    }

    private void sortClasses(List<DownloadClassInfo> list) {
        // 按课程次序排序
        Collections.sort(list, new Comparator<DownloadClassInfo>() {

            @Override
            public int compare(DownloadClassInfo lhs, DownloadClassInfo rhs) {
                return compareClasses(lhs, rhs);
            }

            public int compareClasses(DownloadClassInfo lhs, DownloadClassInfo rhs) {
                // Orders by step index, then by class index, both ascending.
                if (lhs.getStepIndex() == rhs.getStepIndex())
                    return lhs.getClassIndex() - rhs.getClassIndex();
                else
                    return lhs.getStepIndex() - rhs.getStepIndex();
            }
        });
    }

    private boolean isWifiConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected();
    }

    private boolean isMobileConnected() {
        NetworkInfo info = getActiveNetworkInfo();

        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE && info.isConnected();
    }

    private NetworkInfo getActiveNetworkInfo() {
        // Null when there is no context or no active network.
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = manager.getActiveNetworkInfo();
            return network;
        }
        return null;
    }


    /**
     * 广播下载数量
     */
    private void broadcastDownloadCount(int downloadCount) {
        final String action = "INTENT_ACTION_NOTICE_DOWNLOAD_COUNT";
        final Intent intent = new Intent(action);
        // 标记下载数量
        intent.putExtra("downloadCount", downloadCount);
        // LocalBroadcastManager delivers the count only within this app's process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}

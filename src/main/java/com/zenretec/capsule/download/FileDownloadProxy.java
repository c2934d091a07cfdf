/*
 * Gives app code a static front end to FileDownloadService: activities bind through
 * bindDownloadService, and the first connection stores the service's DownloadBinder in a shared
 * static field that every start, stop, cancel and query call goes through. Calls made before any
 * connection, or after the last one is unbound, do nothing or return empty results. Download
 * events arrive on ProxyDownloadCallback, which casts each entity to FileInfo, writes its state to
 * the database through FileStateWriter on the calling thread, then posts a task through
 * ThreadManager that notifies every registered FileDownloadListener.
 */
package com.zenretec.capsule.download;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zenretec.capsule.thread.NamedTask;
import com.zenretec.capsule.thread.ThreadManager;
import com.zenretec.capsule.db.DaoHelper;
import com.zenretec.capsule.db.entity.FileEntity;
import com.zenretec.capsule.download.downloader.DownloadEntity;
import com.zenretec.capsule.download.downloader.DownloadListener2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/***
 *  文件下载代理类
 */
public class FileDownloadProxy {
    /**
     * Shared by all bound activities; set on the first connection and cleared only when the last
     * stored binding is removed.
     */
    private static DownloadBinder serviceBinder;

    /**
     * Keyed by the top-level activity; weak keys let an entry disappear once nothing else
     * references its activity.
     */
    private static  final WeakHashMap<Context, ServiceConnectionWrapper> connections = new WeakHashMap<>();

    /**
     * Copy-on-write, so the posted notification loops iterate a snapshot that listeners added or
     * removed meanwhile do not disturb.
     */
    private static final CopyOnWriteArrayList<FileDownloadListener> listeners = new CopyOnWriteArrayList<>();

    private static DownloadListener2 binderCallback = new ProxyDownloadCallback ();

    /**
     * Set at class-load time and restamped after each failure event.
     */
    public static long lastErrorTime = System.currentTimeMillis();

    /**
     * Only Activity contexts are accepted; any other context, or a failed bindService, yields
     * null. A child activity is mapped to its parent so nested activities share one binding. If
     * that activity is already bound, a new handle is returned but the passed serviceConnection is
     * not registered and receives no callbacks.
     */
    public static ServiceHandle bindDownloadService(Context context, ServiceConnection serviceConnection) {
        synchronized (connections) {
            if (context instanceof Activity) {
                Activity activity = ((Activity) context).getParent();
                if (activity == null) {
                    activity = (Activity) context;
                }
                if (connections.containsKey(activity)) {
                    return new ServiceHandle(activity);
                }
                else {
                    // Started before binding because bindService with flags 0 does not create the
                    // service, and a started service stays alive after all clients unbind.
                    activity.startService(new Intent(activity, FileDownloadService.class));
                    ServiceConnectionWrapper wrapper = new ServiceConnectionWrapper(serviceConnection);
                    Intent intent = new Intent();
                    intent.setClass(activity, FileDownloadService.class);
                    boolean result = activity.bindService(intent
                            , wrapper
                            , 0);
                    if (result) {
                        // Stored only when binding succeeded, so unbind later hands the system the
                        // same wrapper it holds.
                        connections.put(activity, wrapper);
                        return new ServiceHandle(activity);
                    }
                }
            }
            return null;
        }
    }

    /**
     * A null handle, an unknown context or a repeat call for the same context is ignored. Dropping
     * the binder after the last unbind turns later proxy calls into no-ops until a new connection
     * arrives.
     */
    public static void unbindDownloadService(ServiceHandle handle) {
        synchronized (connections) {
            if (handle == null || handle.getContext() == null) return;
            Context context = handle.getContext();
            ServiceConnectionWrapper wrapper = connections.remove(context);
            if (wrapper != null) {
                context.unbindService(wrapper);
                if (connections.isEmpty()) {
                    serviceBinder = null;
                }
            }
        }
    }

    public static void addListener(FileDownloadListener downloadListener2) {
        synchronized (listeners) {
            listeners.add(downloadListener2);
        }
    }

    public static void removeListener(FileDownloadListener downloadListener2) {
        synchronized (listeners) {
            listeners.remove(downloadListener2);
        }
    }

    /**
     * Ignored while no service is connected; the request is not kept for later.
     */
    public static synchronized void startDownload(FileInfo downloadEntity) {
        if (serviceBinder != null) {
            serviceBinder.startDownload(downloadEntity);
        }
    }

    public static synchronized void stopDownload(String id) {
        if (serviceBinder != null) {
            serviceBinder.stopDownload(id);
        }
    }

    public static synchronized void cancelDownload(String id) {
        if (serviceBinder != null) {
            serviceBinder.cancelDownload(id);
        }
    }

    public static int getDownloadingCount() {
        if (serviceBinder != null) {
            return serviceBinder.getDownloadingCount();
        }
        return 0;
    }

    /**
     * Copies into a FileInfo array, so every running entity must be a FileInfo or the copy throws
     * ArrayStoreException. A non-empty result is fixed-size through Arrays.asList, while the empty
     * case returns a new ArrayList.
     */
    public static List<FileInfo> getRunningDownloads() {
        if (serviceBinder != null) {
            List<DownloadEntity> list = serviceBinder.getRunningDownloads();
            if (list.size() > 0) {
                return Arrays.asList(list.toArray(new FileInfo[list.size()]));
            }
        }
        return new ArrayList<>();
    }

    /**
     * Same conversion rules as getRunningDownloads, applied to queued entities.
     */
    public static List<FileInfo> getWaitingDownloads() {
        if (serviceBinder != null) {
            List<DownloadEntity> list = serviceBinder.getWaitingDownloads();
            if (list.size() > 0) {
                return Arrays.asList(list.toArray(new FileInfo[list.size()]));
            }
        }
        return new ArrayList<>();
    }

    static class ServiceConnectionWrapper implements ServiceConnection {

        private ServiceConnection connection;

        public ServiceConnectionWrapper(ServiceConnection connection) {
            this.connection = connection;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Only the first connection installs the binder and its callback; later connections
            // reuse it. The cast works because the local service returns its DownloadBinder object
            // itself.
            if (serviceBinder == null) {
                serviceBinder = (DownloadBinder) service;
                serviceBinder.setCallback(binderCallback);
            }
            if (connection != null) {
                connection.onServiceConnected(name, service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (connection != null) {
                connection.onServiceDisconnected(name);
            }
        }
    }

    /**
     * Carries the activity a binding was stored under; pass it to unbindDownloadService to release
     * that binding.
     */
    public static class ServiceHandle {

        private Context context;

        public ServiceHandle(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }
    }

    /**
     * Entity type the proxy expects for every download: callbacks and queries cast DownloadEntity
     * to it, and state mirrors the database status chosen by FileStateWriter.
     */
    public static class FileInfo extends DownloadEntity {
        public String uid;
        public int state;
        public String createTime;
        public String updateTime;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }
    }

    public static class FileStateWriter {

        public static void saveState(FileInfo entity) {
            persistState(entity, false);
        }

        /**
         * Maps downloadStatus to a database status, leaving the paused default for stop, cancel
         * and failure, and returns untouched for any other status. For example a PROGRESS entity
         * gets FILE_STATUS_DOWNLOADING_GOING on both the entity and its row.
         */
        public static void persistState(FileInfo entity, boolean insert) {
            int state = DaoHelper.FILE_STATUS_DOWNLOADING_PAUSE;
            switch (entity.downloadStatus) {
                case START:
                    state = DaoHelper.FILE_STATUS_DOWNLOADING_WAIT;
                    break;
                case PROGRESS:
                    state = DaoHelper.FILE_STATUS_DOWNLOADING_GOING;
                    break;
                case COMPLETE:
                    state = DaoHelper.FILE_STATUS_DOWNLOADED;
                    break;
                case STOP:
                case CANCEL:
                case FAILURE:
                    // these keep the initial state
                    break;
                default:
                    return;
            }
            entity.setState(state);

            // A cancelled entity gets its in-memory state but no database write.
            if (entity.downloadStatus == DownloadEntity.DownloadStatus.CANCEL) {
                return;
            }

            FileEntity file = DaoHelper.getFile(entity.getId());
            // A row is created only when insert is true; saveState passes false, so events for an
            // entity with no stored row leave the database unchanged.
            if (insert && file == null) {
                file = new FileEntity();
                file.setChapterUniId(entity.getId());
                file.setUid(entity.getUid());
                file.setName(entity.getName());
                file.setUrl(entity.getUrl());
                file.setPath(entity.getSavePath());
                file.setCreateTime(String.valueOf(System.currentTimeMillis()));
            }
            if (file != null) {
                file.setTotal(entity.getTotal());
                file.setFinished(entity.getFinished());
                file.setState(state);
                file.setUpdateTime(String.valueOf(System.currentTimeMillis()));
                file.setPath(entity.getSavePath());
                DaoHelper.insertOrUpdateFile(file);
                DaoHelper.clearDaoSession();
            }
        }
    }

    public static interface FileDownloadListener {
        void onFileDownloadStarted(FileInfo fileInfo);

        void onProgress(FileInfo fileInfo, long total, long finished, long progress);

        void onFileDownloadStopped(FileInfo fileInfo);

        void onFileDownloadCompleted(FileInfo fileInfo);

        void onFileDownloadFailed(FileInfo fileInfo, Throwable throwable);

        void onCancel(FileInfo fileInfo);
    }

    public static class ProxyDownloadCallback implements DownloadListener2 {

        @Override
        public void onStart(DownloadEntity fileEntity) {
            // State is persisted synchronously on the manager's callback thread before the post,
            // so the row is written before any listener is notified.
            final FileInfo info = (FileInfo) fileEntity;
            FileStateWriter.saveState(info);
            ThreadManager.getInstance().post(new NamedTask() {
                @Override
                public void doWork() {
                    for (FileDownloadListener listener : listeners) {
                        listener.onFileDownloadStarted(info);
                    }
                }
            });

        }

        @Override
        public void onProgress(DownloadEntity fileEntity, final long total, final long finished, final long progress) {
            final FileInfo info = (FileInfo) fileEntity;
            FileStateWriter.saveState(info);
            ThreadManager.getInstance().post(new NamedTask() {
                @Override
                public void doWork() {
                    for (FileDownloadListener listener : listeners) {
                        listener.onProgress(info, total, finished, progress);
                    }
                }
            });

        }

        @Override
        public void onComplete(DownloadEntity fileEntity) {
            // Cleanup runs before saveState so that a save path switched by cleanDownloadFile is
            // the one written to the row.
            DownloadFileUtils.cleanDownloadFile(fileEntity);
            final FileInfo info = (FileInfo) fileEntity;
            FileStateWriter.saveState(info);
            ThreadManager.getInstance().post(new NamedTask() {
                @Override
                public void doWork() {
                    for (FileDownloadListener listener : listeners) {
                        listener.onFileDownloadCompleted(info);
                    }
                }
            });
        }

        @Override
        public void onStop(DownloadEntity fileEntity) {
            final FileInfo info = (FileInfo) fileEntity;
            FileStateWriter.saveState(info);
            ThreadManager.getInstance().post(new NamedTask() {
                @Override
                public void doWork() {
                    for (FileDownloadListener listener : listeners) {
                        listener.onFileDownloadStopped(info);
                    }
                }
            });
        }

        @Override
        public void onCancel(DownloadEntity fileEntity) {
            final FileInfo info = (FileInfo) fileEntity;
            // For a cancelled entity saveState only sets its state field; no row is written.
            FileStateWriter.saveState(info);
            ThreadManager.getInstance().post(new NamedTask() {
                @Override
                public void doWork() {
                    for (FileDownloadListener listener : listeners) {
                        listener.onCancel(info);
                    }
                }
            });
        }

        @Override
        public void onFailure(DownloadEntity fileEntity, final Throwable throwable) {
            final FileInfo info = (FileInfo) fileEntity;
            FileStateWriter.saveState(info);
            ThreadManager.getInstance().post(new NamedTask() {
                @Override
                public void doWork() {
                    for (FileDownloadListener listener : listeners) {
                        listener.onFileDownloadFailed(info, throwable);
                    }
                }
            });
            // Stamped on the callback thread after posting, so it may change before the listeners
            // have run.
            lastErrorTime = System.currentTimeMillis();
        }
    }
}

/*
 * Client-side singleton that binds to CourseDownloadService, turns the binder into a
 * DownloadService proxy and forwards course download commands to it. initialize() must run first:
 * it stores the user id and application context and binds asynchronously, and the callback only
 * reports success once onServiceConnected has loaded that user's unfinished downloads. Each
 * forwarding method goes through checkInitialized, which drops the call and starts a new
 * initialize when the binding is not ready. Adding and deleting classes run on one background
 * thread and report back on the main thread through MainThreadHandler.
 */
package com.zenronex.ikk.service.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.bean.download.DownloadClassInfo;
import com.zenronex.ikk.db.model.DownloadCourseInfo;
import com.zenronex.ikk.service.CourseDownloadService;
import com.zenronex.ikk.service.download.task.DownloadDaoHelper;
import com.zenronex.ikk.service.download2.DownloadService;
import com.zenronex.ikk.service.download2.DownloadStateListener;
import com.zenronex.ikk.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 此类建立视频下载的广播Manager
 * 使用步骤 1.调用初始化方法initialize() 2.调用addDownloadClass() 或 addClassList()方法
 */
public class CourseDownloadManager {

    private static final String TAG = "";

    private Context context;
    private ServiceConnectionImpl serviceConnection;
    /**
     * These flags are read and written both from caller threads and from the ServiceConnection
     * callbacks, hence volatile; bound only becomes true once a non-null service proxy has
     * arrived.
     */
    private volatile boolean bound = false;
    /**
     * True from an accepted bindService call until onServiceConnected or onServiceDisconnected,
     * and blocks a second initialize meanwhile.
     */
    private volatile boolean initializing = false;
    /**
     * Set by uninitialize so that a connection arriving afterwards is torn down instead of being
     * reported as a success.
     */
    private volatile boolean uninitRequested = false;

    /**
     * User id passed to the service to select that user's download list; uninitialize resets it to
     * 0.
     */
    private long uid;

    private volatile static CourseDownloadManager instance;
    /**
     * Binder proxy, null until the service connects and again after uninitialize.
     */
    private DownloadService service;
    /**
     * A single worker thread, so queued add and delete jobs run strictly in submission order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private CourseDownloadManager() {
    }

    public static CourseDownloadManager getInstance() {
        if (instance == null) {
            synchronized (CourseDownloadManager.class) {
                instance = new CourseDownloadManager();
            }
        }
        return instance;
    }

    /**
     * Synchronized so two callers cannot both pass the checks and bind twice. Rejections (binding
     * already in progress, already initialized, uid <= 0) reach the callback on the calling
     * thread, while success or a list-loading error arrives later through ServiceConnectionImpl.
     */
    public synchronized void initialize(long uid, Context context, final InitCallback callback) {
        if (initializing) {
            if (callback != null)
                callback.onFailure(new Exception("CourseDownloadService already initing..."));
            Logger.debug(TAG, "CourseDownloadService already initing...");
            return;
        }
        if (isInitialized()) {
            if (callback != null)
                callback.onFailure(new Exception("CourseDownloadService already initialized..."));
            Logger.debug(TAG, "CourseDownloadService already initialized...");
            return;
        } else if (uid <= 0) {
            if (callback != null)
                callback.onFailure(new Exception("CourseDownloadService initial uid invalid..."));
            Logger.debug(TAG, "CourseDownloadService initial uid invalid...");
            return;
        }
        // Clearing uninitRequested here lets a new session complete even after uninitialize was
        // called for an earlier one.
        initializing = true;
        this.uid = uid;
        uninitRequested = false;
        // The application context is kept instead of the caller's, so an Activity passed in is not
        // held by this long-lived singleton.
        this.context = context.getApplicationContext();

        Intent intent = new Intent(this.context, CourseDownloadService.class);

        // The connection keeps the callback and intent so it can use them once the service
        // connects.
        serviceConnection = new ServiceConnectionImpl(callback, intent);

        // BIND_AUTO_CREATE creates the service if it is not running; the return value only says
        // whether binding was accepted, and the proxy itself arrives in onServiceConnected.
        boolean success = this.context.bindService(intent, serviceConnection,
                Context.BIND_AUTO_CREATE);

        if (success) {
            Logger.error(TAG, "bind CourseDownloadService success");
        } else {
            if (callback != null) {
                callback.onFailure(new RuntimeException(
                        "Failed to start CourseDownloadService.  Please ensure it is declared in AndroidManifest.xml"));
            }
            // 如果调用bindService没有成功，即无法建立与Service的链接,则不会执行onServiceConnected;
            this.initializing = false;
        }
    }

    /**
     * Resets the flags first so later commands and a connection still in flight see an
     * uninitialized manager, then has the service save states and stop every download before
     * dropping the proxy.
     */
    public void uninitialize() {

        uid = 0;
        uninitRequested = true;
        this.initializing = false;
        this.bound = false;
        if (service != null) {
            try {
                // 保存下载状态并停止所有下载
                service.stopAll();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            service = null;
        }

        if (bound && context != null && serviceConnection != null) {
            context.unbindService(serviceConnection);
        }
    }

    /**
     * Receives the binding result for one initialize call; each initialize creates a new instance.
     */
    class ServiceConnectionImpl implements ServiceConnection {

        private final InitCallback callback;
        private final Intent intent;

        public ServiceConnectionImpl(InitCallback callback, Intent intent) {
            this.callback = callback;
            this.intent = intent;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            Logger.debug(TAG, "onServiceConnected");
            // Cleared even when the proxy turns out null, so initialize can be tried again.
            CourseDownloadManager.this.initializing = false;
            CourseDownloadManager.this.service = DownloadService.Stub.asInterface(binder);
            if (CourseDownloadManager.this.service != null)
                CourseDownloadManager.this.bound = true;

            if (CourseDownloadManager.this.context != null) {
                // Starting the bound service as well keeps it running on its own after this
                // manager unbinds.
                context.startService(intent);
            }

            try {
                // 初始化已下载的课程列表
                CourseDownloadManager.this.service.initDownloadList(uid);
            } catch (Exception e) {
                // On a loading failure the callback gets onFailure and the method returns, leaving
                // the proxy and bound flag as already set.
                if (callback != null)
                    callback.onFailure(new Exception("init download list error:" + e.toString()));
                e.printStackTrace();
                return;
            }

            if (CourseDownloadManager.this.uninitRequested) {
                // 如果已经请求解除初始化，则不进行任何初始化操作。
                CourseDownloadManager.this.bound = false;
                CourseDownloadManager.this.service = null;
                if (CourseDownloadManager.this.context != null && serviceConnection != null) {
                    CourseDownloadManager.this.context.unbindService(serviceConnection);
                    CourseDownloadManager.this.context.stopService(intent);
                }
                if (callback != null) {
                    callback.onFailure(new Exception(
                            "In CourseDownloadManager before initialization is complete Call the unInitial method"));
                }
                return;
            }
            // Success is reported only after the list has loaded and no uninitialize came in
            // between.
            if (callback != null)
                callback.onSuccess();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Logger.debug(TAG, "onServiceDisconnected");
            // Clearing bound makes isInitialized false, so the next command triggers a rebind
            // through checkInitialized.
            CourseDownloadManager.this.initializing = false;
            CourseDownloadManager.this.bound = false;
        }

    }

    /**
     * 是否已经初始化
     */
    public boolean isInitialized() {
        return bound && service != null && context != null;
    }

    /**
     * 获取下载单课程列表
     */
    public List<DownloadClassInfo> getDownloadClasses() {
        // Returns null both when the manager is not initialized and when the remote call fails;
        // otherwise the service's copy, sorted by step and class index.
        if (checkInitialized(null)) {
            try {
                return service.getDownloadClassList();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 暂停根据CId指定某单课程下载
     */
    public void pauseDownload(long classId) {
        if (checkInitialized(null)) {
            try {
                service.pauseDownload(classId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 开始某单课程下载
     */
    public void startDownload(long classId) {
        if (checkInitialized(null)) {
            try {
                service.startDownload(classId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 开始某单课程下载 在WiFi2G/3G
     */
    public void startDownloadForced(long classId) {
        // The forced variant skips the service's mobile-network check and starts even on 2G/3G.
        if (checkInitialized(null)) {
            try {
                service.startDownloadForced(classId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 恢复所有ID 下载
     */
    public void resumeAll() {
        // The service restarts only classes in the ERR or PAUSE state.
        if (checkInitialized(null)) {
            try {
                service.resumeAll();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 暂停所有ID下载
     */
    public void pauseAll() {
        if (checkInitialized(null)) {
            try {
                service.pauseAll();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancellation runs on the worker thread; when a callback is given it is invoked on the main
     * thread with success or the wrapped RemoteException. Nothing is reported when the manager is
     * not initialized.
     */
    public void deleteClasses(final long[] ids, final DownloadCallback callback) {
        if (checkInitialized(null)) {
            execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        service.cancelDownloads(ids);
                        if (callback != null) {
                            MainThreadHandler.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess();
                                }
                            });
                        }
                    } catch (RemoteException e) {
                        if (callback != null) {
                            MainThreadHandler.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailure(new CDownlaodException(e));
                                }
                            });
                        }
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * 添加单课程到下载列表
     */
    public void addDownloadClass(final DownloadCourseInfo courseInfo,
            final ArrayList<DownloadClassInfo> classes, final DownloadCallback callback) {
        // Passing the callback lets checkInitialized report the not-initialized case directly.
        if (checkInitialized(callback)) {
            execute(new Runnable() {

                @Override
                public void run() {
                    Exception e = null;
                    try {
                        // The database rows are written before the service receives the classes,
                        // so the list survives a restart; a RemoteException from the service is
                        // only logged, and the callback still sees success.
                        DownloadDaoHelper.addDownloadClass(context, uid, courseInfo, classes);
                        try {
                            service.addClassList(classes);
                        } catch (RemoteException e2) {
                            e2.printStackTrace();
                        }
                    } catch (Exception ex) {
                        e = ex;
                        ex.printStackTrace();
                    }

                    final Exception e2 = e;
                    // The result is posted to the main thread whichever branch ran.
                    MainThreadHandler.getInstance().post(new Runnable() {

                        @Override
                        public void run() {
                            if (callback != null) {
                                if (e2 == null) {
                                    callback.onSuccess();
                                } else {
                                    // Only the text of the original exception is passed on, not
                                    // the exception itself.
                                    callback.onFailure(new CDownlaodException(e2.toString()));
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * 添加单课程到内存
     */
    public void addClassList(ArrayList<DownloadClassInfo> list) {
        // Unlike addDownloadClass, this runs on the caller's thread and writes nothing to the
        // database itself.
        if (checkInitialized(null)) {
            try {
                service.addClassList(list);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When not ready, it reports to the callback, then starts initialize with the session id from
     * IkkApp.initCache() as uid and that object as context, with no callback. It returns false in
     * that case, so the current command is dropped and must be retried after binding finishes;
     * initialize itself rejects the attempt if one is already running or the id is <= 0.
     */
    private boolean checkInitialized(DownloadCallback callback) {
        if (!isInitialized()) {
            Logger.error(TAG, "checkInitialState is not initialized need initial");
            if (callback != null) callback.onFailure(new CDownlaodException("CourseDownloadManager is not initialized"));
            initialize(IkkApp.initCache().getSessionId(), IkkApp.initCache(), null);
            return false;
        }
        return true;
    }

    /**
     * Checks only bound and the proxy, not the context.
     */
    private void throwIfNotInitialized() throws CDownlaodException {
        if (!bound || service == null)
            throw new CDownlaodException("CourseDownloadManager is not initialized");
    }

    /**
     * When not initialized, the listener is not registered and the caller gets CDownlaodException
     * after a rebind has been started.
     */
    public void registerCallback(DownloadStateListener callback) throws CDownlaodException {
        if (checkInitialized(null)) {

            try {
                service.registerStateListener(callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            throwIfNotInitialized();
        }
    }

    public void unregisterCallback(DownloadStateListener callback) {
        if (checkInitialized(null)) {
            try {
                service.unregisterStateListener(callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static interface InitCallback {
        public void onSuccess();

        public void onFailure(Exception e);
    }

    public static interface DownloadCallback {
        public void onSuccess();

        public void onFailure(CDownlaodException e);
    }

    /**
     * Runs the command on the single worker thread, after any commands queued before it.
     */
    public void execute(Runnable command) {
        executor.execute(command);
    }

    /**
     * 关闭所有下载通知
     */
    public void cancelAllNotifications() {
        if (checkInitialized(null)) {
            try {
                service.cancelAllNotifications();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     *  关闭ID为classId下载通知
     */
    public void cancelNotification(long classId) {
        if (checkInitialized(null)) {
            try {
                // The cast keeps only the low 32 bits, e.g. classId 4294967297 becomes 1; the
                // service keys its notifications with the same int cast of the class id.
                service.cancelNotification((int) classId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}

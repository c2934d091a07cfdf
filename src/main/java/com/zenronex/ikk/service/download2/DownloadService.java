package com.zenronex.ikk.service.download2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.zenronex.ikk.bean.download.DownloadClassInfo;

import java.util.List;

/**
 * 单课程下载服务接口：CourseDownloadService 在应用进程内返回 DownloadServiceImpl，
 * CourseDownloadManager 通过 Stub.asInterface 取得它。
 */
public interface DownloadService extends IInterface {

    void initDownloadList(long uid) throws RemoteException;

    void stopAll() throws RemoteException;

    void pauseDownload(long cId) throws RemoteException;

    void startDownload(long cId) throws RemoteException;

    void startDownloadForced(long cId) throws RemoteException;

    void resumeAll() throws RemoteException;

    void pauseAll() throws RemoteException;

    void cancelDownloads(long[] ids) throws RemoteException;

    void registerStateListener(DownloadStateListener callback) throws RemoteException;

    void unregisterStateListener(DownloadStateListener callback) throws RemoteException;

    void cancelAllNotifications() throws RemoteException;

    void cancelNotification(int classId) throws RemoteException;

    void onNetworkChanged() throws RemoteException;

    List<DownloadClassInfo> getDownloadClassList() throws RemoteException;

    void addClassList(List<DownloadClassInfo> list) throws RemoteException;

    abstract class Stub extends Binder implements DownloadService {

        private static final String DESCRIPTOR = "com.zenronex.ikk.service.download2.DownloadService";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static DownloadService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof DownloadService ? (DownloadService) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

package com.zenronex.ikk.service.download2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.zenronex.ikk.bean.download.DownloadClassInfo;

/**
 * 单课程下载状态回调，由 DownloadServiceImpl 在下载线程上调用；classInfo 为 null 表示整个列表有变化。
 */
public interface DownloadStateListener extends IInterface {

    void onClassStateChanged(DownloadClassInfo classInfo) throws RemoteException;

    abstract class Stub extends Binder implements DownloadStateListener {

        private static final String DESCRIPTOR = "com.zenronex.ikk.service.download2.DownloadStateListener";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

/*
 * Defines a Binder callback through which download state changes are pushed to another process as
 * DownloadClassInfo objects. Stub receives transactions and hands them to onStateChanged, while
 * Proxy packs each call into a Parcel and sends it through a remote IBinder. Both sides must write
 * and read the interface token, the transaction code and the null flag in the same order.
 */
package com.zenronex.ikk.service.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zenronex.ikk.bean.download.DownloadClassInfo;

public interface CDownloadStateListener extends IInterface {
	public void onStateChanged(DownloadClassInfo cInfo)
			throws RemoteException;

	public static abstract class Stub extends Binder implements
			CDownloadStateListener {

		private static final String DESCRIPTOR = "com.zenronex.ikk.service.core.CDownloadStateListener";

		/**
		 * Both Stub and Proxy use this code for onStateChanged, so the two must stay in step.
		 */
		static final int TRANSACTION_onStateChanged = IBinder.FIRST_CALL_TRANSACTION + 0;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static CDownloadStateListener asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// A binder in the same process returns its own implementation, so calls skip
			// parcelling; otherwise a Proxy wraps the remote binder.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof CDownloadStateListener))) {
				return ((CDownloadStateListener) iin);
			}
			return new CDownloadStateListener.Stub.Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_onStateChanged: {
				data.enforceInterface(DESCRIPTOR);
				DownloadClassInfo _arg0;
				// The leading int mirrors the Proxy: 0 means the caller passed null, and any other
				// value means a parcelled object follows.
				if ((0 != data.readInt())) {
					_arg0 = DownloadClassInfo.CREATOR.createFromParcel(data);
				} else {
					_arg0 = null;
				}
				this.onStateChanged(_arg0);
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements CDownloadStateListener {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			public void onStateChanged(DownloadClassInfo cInfo)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((cInfo != null)) {
						_data.writeInt(1);
						cInfo.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_onStateChanged, _data,
							_reply, 0);
					// Rethrows on the calling side any exception the receiver wrote into the
					// reply.
					_reply.readException();
				} finally {
					// Parcels come from a pool and go back in finally, even when transact throws.
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}

/*
 * Runs as an Android service that owns one connection controller and keeps it connected through a
 * single background thread. The constructor builds the connectivity receiver, the phone-state
 * listener, a single-thread executor and TaskExecutor. onCreate sets the protocol key index,
 * fetches the telephony manager, asks the subclass for a controller and calls start. start
 * registers both listeners and queues an auto-connect attempt, while onConnected and
 * onDisconnected queue controller connect or disconnect, so all of these run one at a time in
 * submission order. onDestroy calls stop, which unregisters, disconnects and shuts the executor
 * down, after which TaskExecutor drops new work.
 */
package com.zenronex.ikk.net.bus;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zenronex.ikk.encrypt.Encrypt;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class AbsCkppManagerService extends Service implements
		ConnectionListener {

	private static String TAG = AbsCkppManagerService.class.getSimpleName();
	private BroadcastReceiver connectivityReceiver;
	private boolean receiverRegistered = false;
	private ConnectionController controller;
	private ExecutorService executor;
	private TelephonyManager telephonyManager;
	private PhoneStateListener phoneStateListener;
	
	private TaskExecutor taskExecutor;
	
	public AbsCkppManagerService() {
		log(TAG, "CSManager Service init ");

		connectivityReceiver = new ConnectivityReceiver(this);
		phoneStateListener = new PhoneStateMonitor(this);
		// One worker thread is what serialises the connect and disconnect work queued from start,
		// onConnected and onDisconnected.
		executor = Executors.newSingleThreadExecutor();
		taskExecutor = new TaskExecutor(this);
	}

	public abstract boolean shouldAutoConnect();
 
	public abstract ConnectionController createController();

	@Override
	public void onCreate() {
		// 初始化通信密钥索引
		ProtocolConfig.sequence = new Encrypt().GetPubKeyIdx();
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		log(TAG, "onCreate()...");
		// Runs after telephonyManager is set, because start needs it to listen for data
		// connection changes.
		controller = createController();
		start();
	}
	
	 @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		log(TAG, "onStartCommand()...");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		log(TAG, "onStart()...");
	}

	@Override
	public void onDestroy() {
		log(TAG, "onDestroy()...");
		stop();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		log(TAG, "onBind()...");
		// The base class allows no binding; CSManagerService overrides this to return a binder.
		return null;
	}

	@Override
	public void onRebind(Intent intent) {
		log(TAG, "onRebind()...");
	}

	@Override
	public boolean onUnbind(Intent intent) {
		log(TAG, "onUnbind()...");
		// Returning true asks Android to call onRebind rather than onBind when a client binds
		// again.
		return true;
	}

	public ExecutorService getExecutor() {
		return executor;
	}

	public TaskExecutor getTaskExecutor() {
		return taskExecutor;
	}

	public ConnectionController getController() {
		return controller;
	}

	private void registerConnectivityReceiver() {
		log(TAG, "registerConnectivityReceiver()...");
		// The phone listener is re-attached on every call, while the broadcast receiver is guarded
		// by receiverRegistered so it is registered only once.
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
		if (!receiverRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(connectivityReceiver, filter);
		}
		receiverRegistered = true;
	}

	private void unregisterConnectivityReceiver() {
		log(TAG, "unregisterConnectivityReceiver()...");

		// LISTEN_NONE detaches the phone-state listener; this uses telephonyManager, so it relies
		// on onCreate having run.
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

		if (receiverRegistered) {
			receiverRegistered = false;
			unregisterReceiver(connectivityReceiver);
			connectivityReceiver = null;
		}
	}

	@Override
	public void onConnected() {
		log(TAG, "connect()...");
		taskExecutor.execute(new Runnable() {
			public void run() {
				getController().connect();
			}
		});
	}

	@Override
	public void onDisconnected() {
		log(TAG, "disconnect()...");
		taskExecutor.execute(new Runnable() {
			public void run() {
				getController().disconnect();
			}
		});
	}

	private void start() {
		log(TAG, "start()...");
		registerConnectivityReceiver();
		taskExecutor.execute(new Runnable() {
			public void run() {
				// Checked inside the task on the executor thread, so the attempt runs after any
				// work already queued.
				if (shouldAutoConnect())
					getController().connect();
			}
		});
	}

	private void stop() {
		log(TAG, "stop()...");
		unregisterConnectivityReceiver();
		// Called directly rather than through taskExecutor because the executor is shut down on
		// the next line.
		controller.disconnect();

		// shutdown lets already queued tasks finish but makes TaskExecutor.execute return null
		// from now on.
		executor.shutdown();

	}

	
	
	/**
	 * 同步线程
	 */
	public class TaskExecutor {

		final AbsCkppManagerService service;

		public TaskExecutor(AbsCkppManagerService service) {
			this.service = service;
		}

		public Future execute(Runnable runnable) {

			// Returns null instead of throwing when the executor is shut down or the runnable is
			// null; ConnectionController checks for null to undo its task count.
			return (service.getExecutor().isTerminated() || service.getExecutor().isShutdown() || runnable == null) ? null : service.getExecutor().submit(runnable);
		}

	}
	 

	private void log(String tag, String msg) {
	}

}

/*
 * Runs an app update check through the client update SDK and, as its callback, decides whether to
 * prompt, shows the upgrade dialog, and downloads and installs the new APK. checkUpdate configures
 * the shared ClientUpdater and hands it a new instance. onFetched may clear canPrompt when the
 * user declined an earlier prompt within the rule's window, and onCompleted then toasts that there
 * is no update or posts the dialog. Choosing to upgrade registers progressReceiver, downloads the
 * APK into the external Download folder on a worker thread and starts the package installer when
 * it completes. The activity is held weakly, so each UI step first checks that it still exists and
 * is not finishing.
 */
package com.zenronex.ikk.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.android.common.logging.Log;
import com.baidu.clientupdate.ClientUpdater;
import com.baidu.clientupdate.IClientUpdaterCallback;
import com.baidu.clientupdate.appinfo.ClientUpdateInfo;
import com.baidu.clientupdate.appinfo.RuleInfo;
import com.baidu.clientupdate.download.Download;
import com.baidu.clientupdate.download.DownloadState;
import com.evrira.download.CallBack;
import com.evrira.download.DownloadException;
import com.evrira.download.DownloadManager;
import com.evrira.download.DownloadRequest;
import com.evrira.download.util.L;
import com.zenronex.ikk.R;
import com.zenronex.ikk.utils.preference.PreferenceUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;
import app.log.AppLogger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 升级检查
 */

public class UpdateChecker implements IClientUpdaterCallback {

	private static final String TAG = "c";

	private WeakReference<Activity> activityRef;
	/**
	 * Created in the constructor, so it posts to the looper of the constructing thread; the
	 * constructor must run on a thread with a Looper, normally the main thread.
	 */
	private Handler handler;
	/**
	 * Set false by onFetched to suppress the dialog; it only has effect if onFetched runs before
	 * onCompleted on this instance.
	 */
	private boolean canPrompt = true;
	/**
	 * When true, the stored ignore time is honoured, error and no-update toasts are hidden, and
	 * declining a forced update finishes the activity.
	 */
	private boolean silent = true;//是否后台静默服务

	private int notificationId;
	private Notification notification;
	private NotificationManager notificationManager;

	/**
	 * 开始更新检查
	 */
	public static void checkUpdate(Activity context, String from, boolean silent) {
		// Any exception while configuring or starting the check is printed and swallowed, so the
		// caller gets no failure signal.
		try {
			ClientUpdater clientUpdate = ClientUpdater.getInstance(context.getApplicationContext());
			clientUpdate.setOsName("YOUR_OS_NAME");
			clientUpdate.setTypeId("0");
			clientUpdate.setFrom(from);
			clientUpdate.checkUpdate(new UpdateChecker(context, silent));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public UpdateChecker(Activity context, boolean silent) {
		this.activityRef = new WeakReference<Activity>(context);
		this.handler = new Handler();
		this.silent = silent;
		// Random id in 0..99999 used to post and cancel this download's notification.
		this.notificationId = new Random().nextInt(100000);
	}

	private boolean isActivityAlive() {
		return (activityRef.get() != null && !activityRef.get().isFinishing());
	}

	@Override
	public void onCompleted(final ClientUpdateInfo info, RuleInfo rule) {
		// canPrompt false means onFetched found the user's ignore window still open.
		if (info == null || activityRef.get() == null || activityRef.get().isFinishing() || !canPrompt) {
			return;
		}
		if (TextUtils.isEmpty(info.mStatus)) {
			return;
		}
		int status = -1;
		try {
			// A non-numeric status ends processing; only 0 (no update) and 1 (update available)
			// act, and other values do nothing.
			status = Integer.valueOf(info.mStatus);
		} catch (Exception e) {
			return;
		}
		if (status == 0) {
			if (!this.silent) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (isActivityAlive()) {
							Toast.makeText(activityRef.get(), R.string.not_update, Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		} else if (status == 1) {
			// The dialog is built on the handler's thread, and showUpdateDialog checks the
			// activity again because it may finish before the post runs.
			handler.post(new Runnable() {
				@Override
				public void run() {
					showUpdateDialog(info);
				}
			});
		}
	}

	@SuppressLint("NewApi")
	private void showUpdateDialog(final ClientUpdateInfo info) {
		if (!isActivityAlive()) {
			return;
		}
		String reason = "升级提醒！";

		if (!TextUtils.isEmpty(info.mChangelog)) {
			reason = info.mChangelog;
		}
		final Context context = activityRef.get();
		AlertDialog.Builder builder = null;
		// The Builder constructor that takes a theme exists from API 14 onward.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		} else {
			builder = new AlertDialog.Builder(context);
		}

		AlertDialog dialog = builder.setTitle("发现新版本:" + info.mVername)
			.setMessage(reason)
			.setNegativeButton(R.string.cancle, new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (context == null) {
						dialog.dismiss();
						return;
					}
					// Forced update: a silent check closes the activity, while a manual check only
					// dismisses the dialog. Otherwise the current time is stored under
					// UPDATE_USER_IGNORE_TIME, which onFetched compares against the rule window on
					// later silent checks.
					if (info.mIsForceUpdate.equals("1")) {
						//强制升级，就关闭
						if (silent) {
							((Activity) context).finish();
						}
					} else {
						//不是强制升级，就记下忽略时间
						PreferenceUtils.putLong(context, UPDATE_USER_IGNORE_TIME, System.currentTimeMillis());
					}
					dialog.dismiss();
				}
			}).setPositiveButton(R.string.upgrade_now, new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (context == null) {
						return;
					}
					// Only checks the storage permission and does not request it, so without an
					// earlier grant the user sees a toast and nothing downloads.
					if (new RxPermissions((Activity) context).isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						IntentFilter filter = new IntentFilter();
						filter.addAction("com.baidu.clientupdate.download.PROGRESS_CHANGE");
						filter.addAction("com.baidu.clientupdate.download.STATUS_CHANGE");
						filter.addAction("com.baidu.clientupdate.download.STATUS_MERGE");
						// Unregistered when the download completes, is cancelled or fails, or by
						// the receiver itself when a FINISH status arrives.
						LocalBroadcastManager.getInstance(context).registerReceiver(progressReceiver, filter);
						new Thread() {
							@Override
							public void run() {
								// mkdir creates only the last folder level; the file is saved as
								// the version name plus ".apk", and the same folder and name later
								// form the install path.
								final File folder = new File(Environment.getExternalStorageDirectory(), "Download");
								if (!folder.exists()) {
									folder.mkdir();
								}
								final DownloadRequest request = new DownloadRequest.Builder()
									.setName(info.mVername + ".apk")
									.setUri(info.mDownurl)
									.setFolder(folder)
									.build();
								Log.e("mReverson", folder.getAbsolutePath());
								DownloadManager.getInstance().download(request, "" + info.mVername, new CallBack() {
									@Override
									public void onStarted() {
										Log.e("mReverson", "onStarted:" + info.mReverson);
									}

									@Override
									public void onConnecting() {
										Log.e("mReverson", "onConnecting:" + info.mReverson);
									}

									@Override
									public void onConnected(long total, boolean isRangeSupport) {
										Log.e("mReverson", "onConnected:" + info.mReverson);
									}

									@Override
									public void onProgress(long finished, long total, int progress) {
										Log.e("mReverson", "onProgress:" + progress);
									}

									@Override
									public void onCompleted() {
										LocalBroadcastManager.getInstance(context).unregisterReceiver(progressReceiver);
										// Installs from folder plus request name, the location the
										// request was built with.
										installApk(context, folder + "/" + request.getName());
									}

									@Override
									public void onDownloadPaused() {
										Log.e("mReverson", "onDownloadPaused:" + info.mReverson);
									}

									@Override
									public void onDownloadCanceled() {
										Log.e("mReverson", "onDownloadCanceled:" + info.mReverson);
										LocalBroadcastManager.getInstance(context).unregisterReceiver(progressReceiver);
									}

									@Override
									public void onFailed(DownloadException e) {
										Log.e("mReverson", "onFailed:" + info.mReverson + "," + e.toString());
										LocalBroadcastManager.getInstance(context).unregisterReceiver(progressReceiver);
									}
								});
							}
						}.start();
					} else {
						Toast.makeText(context, context.getString(R.string.app_store_pemission_not), Toast.LENGTH_SHORT).show();
					}
				}
			}).create();
		// Not cancelable, so back or outside taps can't close it; the user must pick a button.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * 开始自动安装APK
	 * filePath: 下载完成后的APK本地路径
	 */
	private static void installApk(Context filepath, String path) {
		AppLogger.log("startInstallApk<<start auto install apk<<The file Path:" + path);
		Log.e("fileUri", "file Path:" + path);
		final Intent intet = new Intent(Intent.ACTION_INSTALL_PACKAGE);
		// FLAG_ACTIVITY_NEW_TASK lets startActivity work from any Context, not only an Activity.
		intet.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri data;
		// 判断版本大于等于7.0
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// 通过FileProvider创建一个content类型的Uri
			intet.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			data = FileProvider.getUriForFile(filepath.getApplicationContext(), filepath.getPackageName() + ".fileprovider", new File(path));

		} else {
			data = Uri.fromFile(new File(path));
		}
		intet.setDataAndType(data, "application/vnd.android.package-archive");
		filepath.startActivity(intet);
	}

	/**
	 * 更新进度
	 */
	protected void updateProgress(int progress, long finished, long total) {
		// Returns early unless both notification fields are set and the activity is alive.
		if (notification == null || notificationManager == null || !isActivityAlive()) {
			return;
		}
		// Bytes to megabytes with two decimals; for example 5242880 finished bytes shows as
		// "5.00".
		String finish = String.format("%.2f", finished / 1024f / 1024f);
		String tota = String.format("%.2f", total / 1024f / 1024f);
		notification.contentView.setProgressBar(R.id.downloading_progress, 100, progress, false);
		//更改标题文字颜色
		notification.contentView.setTextColor(R.id.tv_downloading_class_name, activityRef.get().getResources().getColor(R.color.white));
		notification.contentView.setTextViewText(R.id.tv_downloading_class_name, "示例课堂APK下载");
		notification.contentView.setTextViewText(R.id.tv_downloading_progress, finish + "MB / " + tota + "MB");
		// Reusing notificationId updates the same notification in place.
		notificationManager.notify(notificationId, notification);
	}

	private static final String UPDATE_USER_IGNORE_TIME = "UPDATE_USER_IGNORE_TIME";

	@Override
	public void onFetched(JSONObject jSonObject) {
		Logger.debug(TAG, "onFetched -->" + jSonObject);
		// Only silent checks apply the ignore window; a manual check never clears canPrompt here.
		if (!silent || !isActivityAlive()) {
			return;
		}
		final Context context = activityRef.get();
		if (!NetworkUtils.isNetworkAvailable(context)) {
			return;
		}
		// Defaults to 0 when the user never declined, so the elapsed time is the whole epoch
		// offset and any realistic rule window has expired.
		long ignoreTime = PreferenceUtils.getLong(context, UPDATE_USER_IGNORE_TIME, 0l);
		//[0] wifi状态下的忽略时间  [1] 非wifi状态下的忽略时间
		long[] rulesTimeAry = new long[2];
		parseRules(jSonObject, rulesTimeAry);
		// Mobile networks use the gprs rule, anything else the wifi rule.
		int index = NetworkUtils.isMobileNetwork(context) ? 1 : 0;
		// Example: a 3-day rule and a decline 2 days ago are not expired, so the prompt is
		// suppressed.
		if (!isExpired(rulesTimeAry[index], ignoreTime)) {
			this.canPrompt = false;
		}
	}

	/**
	 * Fills rulesAry with the rule object's wifi and gprs values, in days; a missing rule or key
	 * throws JSONException, which is printed and leaves unread entries at 0, meaning no ignore
	 * window.
	 */
	private void parseRules(JSONObject json, long[] rulesAry) {
		JSONObject jSonRule = null;
		try {
			jSonRule = json.getJSONObject("rule");
			if (jSonRule != null) {
				rulesAry[0] = jSonRule.getLong("wifi");
				rulesAry[1] = jSonRule.getLong("gprs");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private boolean isExpired(long configIgnoreTime, long ignoreTime) {
		long sub = System.currentTimeMillis() - ignoreTime;
		// The rule is in days and is converted to milliseconds in long arithmetic, because
		// configIgnoreTime is a long.
		return sub > configIgnoreTime * 1000 * 60 * 60 * 24;
	}

	@Override
	public void onException(JSONObject jSonObject) {
		Logger.debug(TAG, "onException -->" + jSonObject);
		showErrorToast(jSonObject);
	}

	@Override
	public void onError(JSONObject jSonObject) {
		Logger.debug(TAG, "onError-->" + jSonObject);
		showErrorToast(jSonObject);
	}

	/**
	 * Posted to the handler; silent checks show nothing, and otherwise a toast appears only when
	 * the error JSON has a messageDetail string and the activity is alive.
	 */
	private void showErrorToast(final JSONObject jSonObject) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (silent) {
					return;
				}

				String msg = null;
				if (jSonObject != null) {
					// The org.json object is re-parsed as a fastjson object only to read
					// messageDetail.
					com.alibaba.fastjson.JSONObject json = JSON.parseObject(jSonObject.toString());
					msg = json.getString("messageDetail");
				}
				if (msg != null) {
					msg.contains("java");
					if (isActivityAlive()) {
						Toast.makeText(activityRef.get(), R.string.not_update, Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	/**
	 * 下载进度同步广播
	 */
	private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// PROGRESS_CHANGE carries a percent and a serialized Download with the byte counts,
			// which are forwarded to updateProgress.
			if ("com.baidu.clientupdate.download.PROGRESS_CHANGE".equals(intent.getAction())) {
				int progress = intent.getIntExtra("progress", 0);
				Download download = (Download) intent.getSerializableExtra("download");
				long total = download.getFileLength();
				long finished = download.getCurrentLength();

				updateProgress(progress, finished, total);
			} else if ("com.baidu.clientupdate.download.STATUS_CHANGE".equals(intent.getAction())) {
				Download download = (Download) intent.getSerializableExtra("download");
				// On FINISH the notification is removed and the receiver unregisters itself
				// through the activity's context; a failed unregister is only logged.
				if (DownloadState.FINISH == download.getState()) {
					if (notificationManager != null) {
						notificationManager.cancel(notificationId);
					}
					try {
						if (isActivityAlive()) {
							LocalBroadcastManager.getInstance(activityRef.get()).unregisterReceiver(this);
						}
					} catch (Exception e) {
						L.e(TAG, "Exception " + e.getMessage());
					}
				}
			}
		}
	};
}

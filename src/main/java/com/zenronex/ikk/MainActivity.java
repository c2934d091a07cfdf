/*
 * Main screen of the app: after the Vitamio native library check it records itself in AppState,
 * wires UIManager to the middle layout with TitleManager and BottomManager as its observers, and
 * then asks UIManager to show either the guide or the splash view. After that, page changes go
 * through UIManager, and this activity forwards lifecycle calls, the back key and options-menu
 * choices to it. Menu entries trigger an update check, settings, sharing or exit. Exit hands off
 * to an ExitThread when AppState reports background work or a running service. It also holds
 * helpers for a launcher shortcut, exit and share dialogs, and an APK download.
 */
package com.zenronex.ikk;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.analytics.session.SessionTracker;
import com.zenronex.ikk.util.AppUtils;
import com.zenronex.ikk.view.GuideView;
import com.zenronex.ikk.view.MyZenronex;
import com.zenronex.ikk.view.SettingView;
import com.zenronex.ikk.view.Splash;
import com.zenronex.ikk.view.custom.MyToast;
import com.zenronex.ikk.view.manager.BottomManager;
import com.zenronex.ikk.view.manager.TitleManager;
import com.zenronex.ikk.view.manager.UIManager;

import io.vov.vitamio.LibsChecker;

import net.tsz.afinal.FinalHttp;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public class MainActivity extends Activity {
	/**
	 * Created in onCreate; it stays null if the Vitamio check makes onCreate return early.
	 */
	Handler handler;
	/*
	 * * UI 变量定义
	 */
	MyToast toast;

	/**
	 * Fetched at the end of onCreate, so it is set only when the Vitamio check passed.
	 */
	private InputMethodManager inputMethodManager;

	/**
	 * 
	 * 创建快捷方式
	 * 
	 */
	final void addShortcut() {
		// Builds a launcher INSTALL_SHORTCUT broadcast. duplicate=false asks the launcher not to
		// add a second icon with this name, and the wrapped launch intent reopens MainActivity as
		// a MAIN/LAUNCHER entry in a new task.
		Intent shortcutIntent = new Intent();
		shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		shortcutIntent.putExtra("duplicate", false);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this,
				R.drawable.icon));
		Intent launchIntent = new Intent(this, MainActivity.class);
		launchIntent.setAction(Intent.ACTION_MAIN);
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
		sendBroadcast(shortcutIntent);
	}

	private void initManagers() {
		// The middle container is handed to UIManager before its init. TitleManager and
		// BottomManager are initialised before they are added as UIManager observers, and all of
		// this runs before onCreate makes its first changView call.
		RelativeLayout middleRL = (RelativeLayout) findViewById(R.id.middle);
		UIManager.getInstance().setMiddle(middleRL);
		UIManager.getInstance().init();
		TitleManager.getInstance().init(this);
		BottomManager.getInstrance().init(this);
		UIManager.getInstance().addObserver(TitleManager.getInstance());
		UIManager.getInstance().addObserver(BottomManager.getInstrance());
	}

	/**
	 * 检查更新
	 */
	private void checkUpdate() {
		(new CheckUpdateTask(this)).execute();
	}

	/**
	 * Time of the last back press that UIManager did not consume. Starting at 0 makes the first
	 * press always fall outside the 2000 ms window, so that press only shows the toast.
	 */
	private long lastBackPressTime = 0;

	/**
	 * exit confirm dialog
	 */
	final void showConfirmDialog() {
		final Dialog dialog = new Dialog(this, R.style.Myalert);
		LinearLayout layout = (LinearLayout) View.inflate(this, R.layout.dialog_exit_confirm, null);
		Button confirm = (Button) layout.findViewById(R.id.confirm);
		Button cancel = (Button) layout.findViewById(R.id.cancel);
		confirm.setOnClickListener(new ExitConfirmListener(this, dialog));
		cancel.setOnClickListener(new ExitCancelListener(this, dialog));
		dialog.setContentView(layout);
		// Touching outside does not dismiss the dialog; both listeners receive the dialog so they
		// can close it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 分享确认取消对话框
	 */
	private void showShareDialog() {
		final Dialog dialog = new Dialog(this, R.style.Myalert);

		LinearLayout layout = (LinearLayout) View.inflate(this, R.layout.dialog_share_confirm, null);
		// Sets a floor of 270 by 150 pixels on the dialog content.
		layout.setMinimumWidth(270);
		layout.setMinimumHeight(150);
		View confirm = layout.findViewById(R.id.share_confirm);
		View cancel = layout.findViewById(R.id.share_cancel);
		confirm.setOnClickListener(new ShareConfirmListener(this, dialog));
		cancel.setOnClickListener(new ShareCancelListener(this, dialog));
		dialog.setContentView(layout);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 退出系统
	 */
	private synchronized void exitApp() {
		// With a background task or service still running, AppUtils.prepareExit runs first and
		// ExitThread takes over; otherwise the activity just finishes. The synchronized modifier
		// serialises calls to this method on the same instance.
		if (AppState.backgroundTaskRunning || AppState.serviceRunning) {
			AppUtils.prepareExit(MainActivity.this);
			(new ExitThread(this)).start();
		} else {
			this.finish();
		}
	}

	/**
	 * 下载apk安装包
	 */
	ProgressDialog progressDialog;
	String apkUrl;

	/**
	 * apkUrl must already be set. The file is written to the app's private files directory as
	 * ikk.apk, with a 5000 ms timeout and no retries, and ApkDownloadCallback is given this
	 * activity for the outcome.
	 */
	protected void downloadApk() {
		progressDialog = new ProgressDialog(MainActivity.this);
		progressDialog.setTitle(R.string.downloading_apk);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.show();
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(5000);
		fh.configRequestExecutionRetryCount(0);
		fh.download(apkUrl, new File(getFilesDir(), "ikk.apk").getAbsolutePath(), new ApkDownloadCallback(this));
	}

	public void checkInBackground(Context context) {
		(new BackgroundInitThread(this, context)).start();
	}

	/*
	 * * 页面 生命注期方法
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// If the Vitamio native libraries are not ready, the method returns here, leaving
		// AppState.mainActivity, the managers, toast and handler unset.
		if (!LibsChecker.checkVitamioLibs(this, R.string.vitamio_error, R.raw.libarm))
			return;
		AppState.mainActivity = MainActivity.this;
		toast = new MyToast(MainActivity.this);
		initManagers();
		handler = new Handler();
		SharedPreferences share = getSharedPreferences("setting", MODE_PRIVATE);
		// A missing preference counts as true, so a first launch shows the guide. Only this path
		// starts BackgroundInitThread from onCreate.
		Boolean isShowGuide = share.getBoolean("is_show_guide", true);
		if (isShowGuide) {// 使用引导界面
			Bundle bundle = new Bundle();
			bundle.putString("action", "main");
			UIManager.getInstance().changView(GuideView.class, bundle);
			checkInBackground(this);

		} else {
			Intent intent = getIntent();
			// 获得要跳的页面的标识
			String flag = intent.getStringExtra("sikp");
			String action = intent.getAction();
			// Only the extra value DownloadingView adds downloading=1 to the Splash bundle. Any
			// other non-blank value, a blank value or no extra shows Splash with a null bundle.
			if (!StringUtils.isBlank(flag)) {
				if (flag.equals("DownloadingView")) {
					Bundle b = new Bundle();
					b.putInt("downloading", 1);
					UIManager.getInstance().changView(Splash.class, b);
				} else {
					UIManager.getInstance().changView(Splash.class, null);
				}
			} else {
				UIManager.getInstance().changView(Splash.class, null);
			}
		}
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);// 获取输入法管理器
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		UIManager.getInstance().onDestroy();
		// Clears the static reference only if it still points at this instance, so a newer
		// MainActivity that has registered itself is left in place.
		if (AppState.mainActivity == this) {
			AppState.mainActivity = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isFinath = true;
		// back键: 无历史页面时, 两秒内连按两次退出
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// A false result from goBack means UIManager had no earlier page, and two presses
			// within 2000 ms then exit. Example: a press at 10000 ms shows the toast and stores
			// 10000. A press at 11500 gives 1500, which is not over 2000, so exitApp runs. A press
			// at 12500 would instead show the toast again and reset the time.
			if (!UIManager.getInstance().goBack()) {
				if (System.currentTimeMillis() - lastBackPressTime > 2000) {
					toast.showToast(R.string.exitApp);
					lastBackPressTime = System.currentTimeMillis();
				} else {
					exitApp();
				}
			}

		} else {
			isFinath = super.onKeyDown(keyCode, event);
		}

		// Back is always reported as handled, so the default finish never runs for it.
		return isFinath;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.check_update:
			checkUpdate();
			break;
		case R.id.setting:
			UIManager.getInstance().changView(SettingView.class, null);
			break;
		case R.id.share:
			// While AppState.shareContent is blank, a toast replaces the share dialog.
			if (StringUtils.isBlank(AppState.shareContent)) {
				toast.showToast(R.string.share_error);
			} else {
				showShareDialog();
			}
			break;
		case R.id.exit:
			exitApp();
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		// 如果当前显示的是 MyZenronex 页面, 则执行其 onResume 方法刷新
		String showView = UIManager.getInstance().getCurrentView().getClass().getSimpleName();
		if (StringUtils.isNotBlank(showView) && MyZenronex.class.getSimpleName().equals(showView)) {
			UIManager.getInstance().getCurrentView().onResume(2);
		}
		super.onOptionsMenuClosed(menu);
	}

	@Override
	protected void onPause() {
		UIManager.getInstance().onPause();
		super.onPause();
		SessionTracker.onPause(this);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// 判断是否开启 分享按钮
		if (StringUtils.isBlank(AppState.shareContent)) {
			// The item at index 2 is hidden while shareContent is blank and shown otherwise, so
			// this depends on the item order in R.menu.menu.
			menu.getItem(2).setVisible(false);
		} else {
			menu.getItem(2).setVisible(true);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		System.out.println("onResume----------------------------");
		// UIManager is notified before super.onResume and SessionTracker after it; onPause keeps
		// the same order.
		UIManager.getInstance().onResume();
		super.onResume();
		SessionTracker.onResume(this);
	}

}

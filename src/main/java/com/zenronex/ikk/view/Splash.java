/*
 * Splash screen view that, on resume type 1, starts DownloadService and runs two background tasks:
 * one fetches an update URL and may offer an upgrade dialog, the other seeds first-run
 * preferences, tries auto-login and keeps the splash up for at least two seconds before switching
 * to the home or offline group. Tapping the splash image sets isJumpOver and opens Home, which
 * stops the INITDATA result from navigating a second time. Accepting the update downloads the APK
 * into the app's files directory and checks its package name and signatures against the installed
 * app. Only then does it open the installer and finish the activity.
 */
package com.zenronex.ikk.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zenronex.ikk.R;
import com.zenronex.ikk.d.CourseApi;
import com.zenronex.ikk.f.ExternalStorage;
import com.zenronex.ikk.service.DownloadService;
import com.zenronex.ikk.view.manager.BaseView;
import com.zenronex.ikk.view.manager.BottomManager;
import com.zenronex.ikk.view.manager.UIManager;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.commons.lang3.StringUtils;

public class Splash extends BaseView {
	protected static final String TAG = null;
	private static final int CHECKUPDATE = 0;
	protected static final int INITDATA = 1;
	protected static final int UPDATE = 3;
	private View splash_iv;
	/**
	 * Set by a tap or by the INITDATA result; the INITDATA result navigates only while this is
	 * still false.
	 */
	boolean isJumpOver = false;
	/**
	 * Filled in the background by CHECKUPDATE; blank or "notUpdate" means no dialog, and
	 * downLoadApk later uses it as the download source.
	 */
	String updateUrl;
	ProgressDialog pd;
	/**
	 * A value of 1 from the bundle's "downloading" key sends the INITDATA result to
	 * DownloadingView in the offline group instead of home.
	 */
	int iS_JUMP_DOWNLOAD;
	public Splash(Context context, Bundle bundle) {
		super(context, bundle);
	}
	@Override
	public int getMyId() {
		return 0;
	}
	@Override
	protected void init() {
		showMiddle=(ViewGroup) View.inflate(context, R.layout.splash_view, null);
		splash_iv = findViewById(R.id.splash_iv);
	}
	@Override
	public void onClick(View v) {
		isJumpOver = true;
		UIManager.getInstance().changView(Home.class, null);
		super.onClick(v);
	}
	@Override
	public void onResume(int resumeType) {
		// Only resume type 1 starts the service and both tasks; other types go straight to the
		// base class.
		if(resumeType ==1){
			if(bundle!=null){
				iS_JUMP_DOWNLOAD  = bundle.getInt("downloading");
			}
			Intent intent = new Intent(context,DownloadService.class);
			intent.putExtra("action", "startService");
			context.startService(intent);
			getData(CHECKUPDATE);//检测更新
			getData(INITDATA);//初始化信息
		}
		super.onResume(resumeType);
	}
	@Override
	protected void setListener() {
		splash_iv.setOnClickListener(this);
	}
	public void getData(final int method){
		MyHttpTask<Void, Void, Void> task = new MyHttpTask<Void, Void, Void>(){
			long time = 0;
			@Override
			public void noNetwork() {
				// Without a network the home group is shown after 1500 ms.
				Splash.this.handler.postDelayed(new Runnable(){
					@Override
					public void run() {
						UIManager.getInstance().changGroup(BottomManager.HOME_GROUP);
					}
				}, 1500);
			}

			@Override
			protected Void doInBackground(Void... params) {
				if(method==CHECKUPDATE){
					// last_update_1 counts declined updates; at 3 or more the URL is not fetched,
					// updateUrl stays null and no dialog appears.
					int checkTime = shared.getInt("last_update_1", 0);
					if(checkTime<3){
						updateUrl = new CourseApi().getUpdateUrl();
					}
				} else if(method==INITDATA){
					time = System.currentTimeMillis();
					// On a fresh install the defaults turn on auto-login, so the check below reads
					// true on the very first start.
					if(shared.getBoolean("is_frist_start", true)){
						SharedPreferences.Editor editor = shared.edit();
						editor.putBoolean("is_frist_start", false);
						editor.putBoolean("is_auto_login", true);
						editor.putBoolean("is_save_password", true);
						editor.commit();
					}
					if(shared.getBoolean("is_auto_login", false)){
						String name = shared.getString("user_name", "");
						String pd = shared.getString("password", "");
						if(StringUtils.isNotBlank(name)&&StringUtils.isNotBlank(pd)){
							new CourseApi().login(name, pd);
						}
					}
					// 启动页至少显示2秒
					long time_spent  = System.currentTimeMillis() - time;
					if(time_spent<2000){
						SystemClock.sleep(2000-time_spent);
					}
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				if(method==CHECKUPDATE){
					if(StringUtils.isNotBlank(updateUrl)&&!updateUrl.equals("notUpdate")){
						showUpdateDialog();
					}
				} else if(method==INITDATA){
					if(!isJumpOver){//如果没被别的事件跳过
						isJumpOver = true;
						if(iS_JUMP_DOWNLOAD==1){
							UIManager.getInstance().changGroup(BottomManager.OFFLINE_GROUP);
							UIManager.getInstance().changView(DownloadingView.class, null);
						} else {
							UIManager.getInstance().changGroup(BottomManager.HOME_GROUP);
						}
					}
				}
				super.onPostExecute(result);
			}
		};
		task.executeProxy();
	}

	/**
	 * 显示升级对话框
	 */
	final void showUpdateDialog() {
		final Dialog myDialog=new Dialog(context,R.style.MyDialog);
		LinearLayout ll=(LinearLayout) View.inflate(context, R.layout.update_dialog, null);
		Button bt_yes=(Button) ll.findViewById(R.id.bt_yes);
		Button bt_no=(Button) ll.findViewById(R.id.bt_no);
		bt_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					myDialog.dismiss();
					if(ExternalStorage.isMounted()){
						downLoadApk();
					} else {
						myToast.showToast(R.string.network_error);
					}
				} catch (Exception e) {
					myToast.showToast(R.string.download_error);
					pd.dismiss();
					myDialog.dismiss();
				}
			}
		});
		bt_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each "no" press adds one to the counter read by CHECKUPDATE, so the third
				// refusal stops further prompts.
				int checkTime = shared.getInt("last_update_1", 0);
				checkTime+=1;
				SharedPreferences.Editor editor = shared.edit();
				editor.putInt("last_update_1", checkTime).commit();
				myDialog.dismiss();
			}
		});
		myDialog.setContentView(ll);
		// Outside touches do not close the dialog, so the buttons are the normal way to dismiss
		// it.
		myDialog.setCanceledOnTouchOutside(false);
		myDialog.show();
	}
	/**
	 * 自动下载ikk安装包
	 */
	protected void downLoadApk() {
		pd=new ProgressDialog(context);
		pd.setTitle("正在下载");
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.show();
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(5000);
		fh.configRequestExecutionRetryCount(0);
		fh.download(updateUrl, new File(context.getFilesDir(), "ikk.apk").getAbsolutePath(), new AjaxCallBack<File>(){
			@Override
			public void onFailure(Throwable t, String strMsg) {
				myToast.showToast(2131230855);
				pd.dismiss();
				super.onFailure(t, strMsg);
			}
			@Override
			public void onLoading(long total, long current) {
				// Each progress callback resets the bar's maximum to the reported total before
				// setting the current position.
				pd.setMax((int)total);
				pd.setProgress((int)current);
				super.onLoading(total, current);
			}
			@Override
			public void onSuccess(File t) {
				pd.dismiss();
				// A missing file or one that fails the signature check is deleted and reported as
				// a download error rather than installed.
				if(t==null||!isSignedLikeInstalled(t)){
					if(t!=null){
						t.delete();
					}
					myToast.showToast(R.string.download_error);
					super.onSuccess(t);
					return;
				}
				// The file sits in the app's private directory, so it is made readable by all apps
				// so that the separate installer process can open it.
				t.setReadable(true, false);
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setDataAndType(Uri.fromFile(t), "application/vnd.android.package-archive");
				context.startActivity(intent);
				((Activity)context).finish();
				super.onSuccess(t);
			}
		});
	}

	private boolean isSignedLikeInstalled(File apk) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Missing archive info, empty archive signatures or a different package name all count
			// as a mismatch.
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed == null || installed.signatures == null
					|| !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			// Sets make the comparison ignore order and duplicates, e.g. archive signatures [A, B]
			// match installed [B, A].
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			// If the installed package cannot be looked up, the APK is treated as not matching.
			return false;
		}
	}
}

/*
 * Application that publishes itself as a static context, creates a Handler bound to the main
 * thread and sets up the file cache before any screen runs.
 */
package com.zenronex.ikk.activity.abase;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.zenronex.ikk.download.CacheConfig;
import com.zenronex.ikk.download.CacheManager;

public class BaseApplication extends Application {

	//------------------------常量/静态/字段----------------------------------

	public static Context appContext;

	protected Handler mainHandler = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// The return value is unused; the call is made so the app's external files directory
		// exists.
		getApplicationContext().getExternalFilesDir(null);
		appContext = this;
		mainHandler = new Handler();
		initCache();
	}

	private void initCache(){
		// 文件缓存路径
		String cachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zenronex/";
		// Cache files go under the external storage root, in zenronex/.cache/.
		CacheManager.init(cachePath + ".cache/", getApplicationContext(), new CacheConfig(getApplicationContext(), 1, "app_cache", null, null));
	}

}

/*
 * Records uncaught exceptions to a text file in the app's private files directory, then hands them
 * on to whatever default handler was installed before. getInstance gives out one shared object.
 * init must run once with a Context: it captures the previous handler, installs this one, and
 * caches the version, device id and application flags. saveCrashLog later writes those cached
 * values into each report.
 */
package com.zenronex.ikk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.Thread.UncaughtExceptionHandler;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashHandler implements UncaughtExceptionHandler {

	private static UncaughtExceptionHandler defaultHandler;

	private static CrashHandler instance;
	private static boolean initialized = false;

	private Context context;

	private static String imei;
	private static String versionInfo;
	private static int appFlags;

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}

		return instance;
	}

	/**
	 * Only the first call has any effect, because the static flag is set before anything else, and
	 * later calls keep the first Context. The handler is installed before device details are read.
	 * So if reading them throws, crashes are still captured, the details fall back to empty
	 * strings, and the flags may stay 0.
	 */
	public void init(Context cxt) {
		if (!initialized) {
			initialized = true;
			context = cxt;

			versionInfo = "";
			imei = "";
			appFlags = 0;
			try {
				defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
				Thread.setDefaultUncaughtExceptionHandler(this);

				versionInfo = DeviceInfo.getVersionInfo(cxt);
				imei = DeviceInfo.getImei(cxt);
				ApplicationInfo appInfo = cxt.getApplicationInfo();
				if (appInfo != null) {
					appFlags = appInfo.flags;
				}

			} catch (Exception e) {
				imei = "";
				versionInfo = "";
			}
		}
	}

	private void saveCrashLog(Throwable throwable) {
		try {
			String timestamp = null;
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
			Date now = new Date();
			timestamp = dateFormat.format(now);

			// Reports go to <files dir>/zenronex/crash/crash_<yyyyMMdd_HHmmss>.txt. Two crashes in
			// the same second produce the same file name, and the FileWriter overwrites it.
			String crashDirPath = context.getFilesDir()
					.getAbsolutePath()
					+ "/zenronex/crash/";
			
			File f = new File(crashDirPath);
			if (f != null && !f.exists()) {
				f.mkdirs();
			}
			
			File file = new File(crashDirPath + "crash_" + timestamp + ".txt");			

			if (file != null) {
				FileWriter writer = new FileWriter(file);				
				try {

				// make information string
				if (writer != null) {
					writer.write(new String(
							"-----infromation----\n"));
					writer.write(new String(
							"pkg_name=com.zenronex.ikk"
									+ "\nme="									
									+ versionInfo
									+ "\ntimestamp="
									+ timestamp
									+ "\nappflags="
									+ String.valueOf(appFlags)
									+ "\ndebug="
									+ String.valueOf((appFlags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
									+ "\nimei=" + imei
									));

					// exception
					writer.write(new String("\n\n----exception localized message----\n"));
					String exStr = throwable.getLocalizedMessage();
					if (exStr != null) {
						writer.write(exStr);
					}

					writer.write(new String("\n\n----exception stack trace----\n"));
					// stack info
					PrintWriter pwPrintWriter = new PrintWriter(writer);
					if (pwPrintWriter != null) {					
						// Each link of the cause chain is printed in turn, starting from the
						// exception that was thrown.
						while (throwable != null) {
							throwable.printStackTrace(pwPrintWriter);
							throwable = throwable.getCause();
						}					
						pwPrintWriter.close();
					}

					writer.close();
				}
				} finally {
					writer.close();
				}
			}			
			
		} catch (Exception e) {
			Logger.debug("fd", e.getMessage());
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		// Saving runs first and catches its own exceptions, so a failure while writing does not
		// stop the previous handler from being called. If there was no handler before init,
		// nothing more happens.
		saveCrashLog(throwable);
		
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, throwable);
		}
	}
}

/*
 * Copies the device's logcat output into a timestamped file on external storage from a background
 * thread, for up to fifteen minutes per capture. The volatile running flag keeps a second capture
 * from starting while one is active. It is set before any file work and cleared when opening the
 * file fails or when the worker thread finishes.
 */
package com.zenronex.ikk.utils;

import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogFetcher {

	private static volatile boolean running = false;

	public static void startLogcatCapture() {
		if(running) {
			return;
		}

		running = true;

        String logcatDirPath = Environment.getExternalStorageDirectory()
                .getAbsolutePath()
                + "/zenronex/crash/";
        String timestamp = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMdd_HHmmss");
        Date now = new Date();
        timestamp = dateFormat.format(now);

        // The file name is alllog plus the MMdd_HHmmss time, so two captures in the same second
        // reuse one name.
        File logcatFile = new File(logcatDirPath + "alllog" + timestamp + ".txt");

        if (logcatDirPath != null) {
            // 检测指定的文件夹是否存在，不存在则递归建立
            File logcatDirFile = new File(logcatDirPath);
            if (logcatDirFile != null && !logcatDirFile.exists()) {
                logcatDirFile.mkdirs();
            }
        }

        FileWriter writer = null;
        if (logcatFile != null) {
            try {
                writer = new FileWriter(logcatFile);
            } catch (IOException e) {
                Logger.error("FetchLog",e.getMessage());
                running = false;
                return;
            }
        }
		final FileWriter logFW = writer;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Process process = null;
				try {
					process = Runtime.getRuntime().exec("logcat -v time");
					BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(process.getInputStream()));

					// Elapsed time comes from elapsedRealtime, which keeps counting through deep
					// sleep. The 900,000 ms limit (15 × 60 × 1000) is checked only after readLine
					// returns, so a quiet log can keep the thread waiting past it.
					long timeStart = SystemClock.elapsedRealtime();
					String line = "";
					while (true) {
						line = bufferedReader.readLine();
						long timeToStop = SystemClock.elapsedRealtime();
						if(line == null || ((timeToStop - timeStart) >= (15 * 60 * 1000))) {
							logFW.flush();
							break;
						} else if (!TextUtils.isEmpty(line)) {
							logFW.write(line + '\n');
						}
					}
				} catch (IOException e) {
					Logger.error("FetchLog",e.getMessage());
				} catch (Exception e) {
					Logger.error("FetchLog", e.getMessage());
				} finally {
					// Destroying the logcat process ends its output stream. Clearing the flag here
					// lets the next capture start, even after an error.
					if (process != null) {
						process.destroy();
					}
					try {
						running = false;
						logFW.close();
					} catch (IOException e) {
						Logger.error("FetchLog", e.getMessage());
					}
				}
			}
		}).start();
	}
}

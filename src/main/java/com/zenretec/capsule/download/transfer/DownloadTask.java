/*
 * Downloads one URL to a file on an AsyncTask worker thread, continuing from a partial
 * "<savePath>.downloading" file, and reports start, progress, stop, failure and success to a
 * DownloadCallback. doInBackground publishes start and runs downloadWithRetry, which calls
 * connectAndDownload up to five times while it throws. connectAndDownload sends a Range request
 * for bytes already on disk and passes the response to handleResponse. That method streams the
 * body through StreamSaver and renames the cache file to savePath. Each event is published as an
 * array whose first element is an UPDATE_* code, which onProgressUpdate decodes on the main
 * thread.
 */
package com.zenretec.capsule.download.transfer;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.zenretec.capsule.download.DownloadFileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

public class DownloadTask<T> extends AsyncTask<Object, Object, Object> implements ProgressListener {
	private static final String TAG = "e";
	/**
	 * Its cancelled flag is the stop signal shared between requestStop, the copy loop and
	 * shouldStop.
	 */
	private final StreamSaver streamWriter =new StreamSaver();
	private long totalBytes;
	/**
	 * Byte count at the last progress report; the next report's speed value is the difference from
	 * it.
	 */
	private long lastReported;
	private long lastUpdateTime;
	private final DownloadCallback<T> callback;
	/**
	 * Kept per instance, and a new instance is built for every start, so each start gets its own
	 * attempts.
	 */
	private int retryCount = 0;
	private String url = null;       		// 网络文件地址
	private String savePath = null;			// 下载后本地保存路径
	private boolean resumable = false;
	/**
	 * 下载回调队列任务 binding
	 * @param url 网络文件地址
	 * @param savePath 本地保存路径
	 * @param resumable 是否断点续传
	 * @param callBack 下载回调
	 */
	public DownloadTask(String url, String savePath, boolean resumable, final DownloadCallback<T> callBack) {
		this.url = url;
		this.savePath = savePath;
		this.resumable = resumable;
		this.callback = callBack;
	}

	
	@Override
	protected Object doInBackground(Object... params) {
		try {
			publishProgress(UPDATE_START);
			
			downloadWithRetry();
		} catch (Exception ex) {
	        // Reached only after the last retry fails. The exception is reported with status code
	        // 0.
	        publishProgress(UPDATE_FAILURE, ex, 0);
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		if(callback == null) {
			super.onProgressUpdate(values);
			return;
		}
		// Published values arrive as Object, so the code is converted through its string form
		// before the switch on the UPDATE_* constants.
		switch(Integer.valueOf(String.valueOf(values[0]))) {
		case UPDATE_START:
			callback.onStart();
			break;
		case UPDATE_PROGRESS:
			callback.onProgress(Long.valueOf(String.valueOf(values[1])), Long.valueOf(String.valueOf(values[2])), Long.valueOf(String.valueOf(values[3])));
			break;
		case UPDATE_CANCELED:
			callback.onCancel();
			break;
		case UPDATE_FAILURE:
			// The callback's strMsg parameter receives the download URL, not an error text.
			callback.onFailure((Throwable)values[1], (Integer)values[2], url);
			break;
		case UPDATE_SUCCESS:
			callback.onSuccess((T)values[1]);
			break;
		}
		super.onProgressUpdate(values);
	}
	
	private void downloadWithRetry() throws Exception {
		Exception lastError = null;
		boolean retry = true;
		while (retry) {
			try {
				connectAndDownload();
				return;
			} catch (Exception e) {
				lastError = e;
				// With n < 5, attempts 1 to 4 that fail are retried and the fifth failure ends the
				// loop, giving at most five attempts in all.
				retry = shouldRetry(++retryCount);
			}
		}
		throw lastError;
	}
	
	private boolean shouldRetry(int n) {
		return n<5;
	}
	
	private void connectAndDownload() throws Exception {
		HttpURLConnection response = null;
		try {
			// A cancelled task returns quietly here, so this attempt publishes nothing.
			if (isCancelled()) {
				return;
			}
			
	        long current = 0;
			File cache = null;
	        if (resumable && savePath != null) {
	        	cache = new File(savePath + ".downloading");
	        	// The byte count already saved becomes the Range start. For example, 4000 saved
	        	// bytes request "bytes=4000-".
	        	if (cache.isFile() && cache.exists()) {
	        		current = cache.length();
		        }
	        }
	        
			// 网络连接，如果已经下载部分内容，那么就尝试从断点继续下载
			response = openConnection(url, current);
			
			// 已有部分内容而服务器不再返回内容长度时，视为下载已完成
			if (current > 0 && response.getContentLength() == 0) {
				// cache is non-null here, because current can only be above 0 when the cache file
				// was found.
				File target = new File(savePath);
				if (cache.renameTo(target)) {
					finishDownload();
					publishProgress(UPDATE_SUCCESS, target);
				} else {
					publishProgress(UPDATE_FAILURE, new Exception("rename failure"), 0);
				}
				return;
			}

			if (!shouldStop()) {
				handleResponse(response);
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
			publishProgress(UPDATE_FAILURE, e, 0);
		}finally {
			if (response != null) {
				response.disconnect();
			}
		}
	}

	private void handleResponse(HttpURLConnection urlConnection) throws Exception {
		int httpResponseCode = urlConnection.getResponseCode();
		if (shouldStop())
			return;

		if (httpResponseCode >= 300) {
			String msg = "response code: " + httpResponseCode;
			// 416 means the requested range starts past the end of the resource, which happens
			// when the cache file already holds the whole file.
			if (httpResponseCode == 416 && resumable) {
				msg += ", maybe you have download complete.";
			}
			publishProgress(UPDATE_FAILURE, new Exception(msg), httpResponseCode);
			return;
		}

		InputStream inputStream =null;
		try {
			inputStream =urlConnection.getInputStream();
			int contentLength = urlConnection.getContentLength();
			Log.d(TAG,"contentLength="+contentLength);

			if(inputStream==null||savePath==null){
				throw new Exception("targetPath ="+savePath+" inputStream="+inputStream);
			}

			// Starts the throttle clock, so the first mid-transfer progress report waits one full
			// interval.
			lastUpdateTime = SystemClock.uptimeMillis();
			// Appends only when the server answered 206. A 200 reply overwrites the cache file
			// from byte 0, because the server sent the whole body.
			Object _result = streamWriter.save(inputStream,contentLength, this,savePath+".downloading",resumable && httpResponseCode == 206);
			// After a stop, the partial cache file is left in place for a later resume, and no
			// rename or success is published.
			if (!shouldStop()) {
				if (savePath != null&&_result instanceof File) {
					File sourceFile=(File)_result;
					File savefile = new File(savePath);
					boolean renameTarget = sourceFile.renameTo(savefile);
					if (renameTarget) {
						finishDownload();
						publishProgress(UPDATE_SUCCESS, savefile);
					} else {
						publishProgress(UPDATE_FAILURE, new Exception("rename failure"), httpResponseCode);
					}
				} else {
					publishProgress(UPDATE_FAILURE, new Exception("download url is null"), httpResponseCode);
				}
			}

		}finally {
			if (inputStream !=null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Checked at several steps so that a stop or cancel becomes exactly one UPDATE_CANCELED, which
	 * DownloadJob turns into onStop or onCancel.
	 */
	private boolean shouldStop() {
		if (isCancelled()) {
			// publishProgress drops updates once cancelled, so this one is posted to the main thread itself.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					onProgressUpdate(UPDATE_CANCELED);
				}
			});
			return true;
		}
		if (isStopRequested()) {
			publishProgress(UPDATE_CANCELED);
			return true;
		}
		return false;
	}
	
	public boolean isStopRequested() {
		return streamWriter.getCancelled();
	}

	/**
	 * Callable from any thread. The flag is volatile in StreamSaver, so the copy loop sees it on
	 * its next read.
	 */
	public void requestStop() {
		streamWriter.setCancelled(true);
	}
	
	@Override
	public void onProgress(long total, long current, boolean done) {
		// The first call seeds lastReported with the current count, so the first reported delta is
		// 0.
		if (lastReported <= 0)
        	lastReported = current;
		totalBytes = total;

		if(callback != null && callback.getEnabled()) {
			// The final report skips the throttle, so listeners always see the end count.
			if(done) {
				// download completed, message must be sent.
				publishProgress(UPDATE_PROGRESS, total, current, current - lastReported);
				lastReported = current;
				return;
			}

			long currTimeMillis = SystemClock.uptimeMillis();
			// With a 200 ms interval, a chunk arriving 150 ms after the last report is skipped.
			// Its bytes are included in the next report's delta.
			if (currTimeMillis - lastUpdateTime < callback.getInterval()) {
				return;
			}

			lastUpdateTime = currTimeMillis;
			publishProgress(UPDATE_PROGRESS, total, current, current - lastReported);
			lastReported = current;
		}
	}

	/**
	 * 打开下载连接
	 * @param url 网络文件地址
	 * @param startByte 当前进度
	 * @return HttpURLConnection
	 * @throws IOException
	 */
	public static HttpURLConnection openConnection(String url, long startByte) throws IOException {
		HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
		urlConnection.setRequestMethod("GET");
		// Connect and read each time out after 5 seconds. A timeout throws, which counts as one
		// attempt in downloadWithRetry.
		urlConnection.setConnectTimeout(5 * 1000);
		urlConnection.setReadTimeout(5 * 1000);

		// 如果已经下载了一部分，那么就从断点继续下载
		if(startByte>0) {
			urlConnection.setRequestProperty("RANGE", "bytes=" + startByte + "-");
			Log.d(TAG,"setRequestProperty bytes=" + startByte + "-");
		}
		urlConnection.connect();
		return urlConnection;
	}
	
	/**
	 * Any exception from cleanPath is printed and not passed on, so success is still published
	 * afterwards.
	 */
	private void finishDownload() {
		try {
			DownloadFileUtils.cleanPath(savePath);
		}
		catch(Exception e) {
			try {
				File file = new File(savePath);
				if(file.exists() && file.isFile()) {
					file.delete();
				}
			} catch (Exception e2) {
			}
			
			e.printStackTrace();
		}
	}

	/**
	 * Codes carried as the first published value and decoded by the switch in onProgressUpdate.
	 */
	private static final int UPDATE_START = 1;
	private static final int UPDATE_PROGRESS = 2;
	private static final int UPDATE_CANCELED = 3;
	private static final int UPDATE_FAILURE = 4;
	private static final int UPDATE_SUCCESS = 5;
}

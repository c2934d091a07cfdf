/*
 * Runs one HTTP GET download on an AsyncTask background thread and relays its lifecycle to a
 * DownloadCallback on the UI thread. doInBackground calls download, which opens a connection (with
 * a Range header when a partial .downloading file exists), retries on I/O failure, and passes a
 * good response to handleResponse. handleResponse streams the body through StreamDownloader into
 * the .downloading file, which reports bytes back through onProgress, and then renames that file
 * to savePath. Each outcome is sent as a publishProgress code that onProgressUpdate reads: 1
 * start, 2 progress, 3 stopped, 4 error, 5 success. cancelDownloader sets a flag on the shared
 * StreamDownloader, and that flag is checked between steps.
 */
package com.zenronex.ikk.service.download.http;

import android.os.AsyncTask;
import android.os.SystemClock;

import com.zenronex.ikk.service.download.callback.ProgressListener;
import com.zenronex.ikk.service.download.callback.StreamDownloader;
import com.zenronex.ikk.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

public class DownloadHandler<T> extends AsyncTask<Object, Object, Object>
        implements ProgressListener {
    private static final String TAG = "c";

    private final DownloadCallback<T> listener;
    /**
     * Shared between the UI caller and the background thread; its stopped flag is the pause signal
     * that isDownloaderCancelled reads.
     */
    private final StreamDownloader downloader = new StreamDownloader();

    /**
     * Counts failed attempts across loop passes; shouldRetry allows at most five attempts in
     * total.
     */
    private int retryCount = 0;
    private String url = null;
    private String savePath = null;
    private boolean resume = false;

    /**
     * Throttle state for onProgress: the uptime in millis of the last report and the byte count
     * that report carried.
     */
    private long lastProgressTime;
    private long lastDownloaded;



    public DownloadHandler(String url, String savePath, boolean resume, DownloadCallback<T> callback) {
        this.url = url;
        this.savePath = savePath;
        this.resume = resume;
        this.listener = callback;
    }

    @Override
    protected Object doInBackground(Object... params) {
        try {
            // Code 1 makes onProgressUpdate call onStart.
            publishProgress(1); // started

            // do download
            download();

        } catch (IOException e) {
            // Reached once retries are used up; the 0 is the status code passed to onError.
            publishProgress(4, e, 0);
        }
        return null;
    }


    private void download() throws IOException {
        boolean retry = true;
        IOException exception = null;

        while (retry) {
            HttpURLConnection connection = null;
            try {
                if (isCancelled()) {
                    return;
                }

                // resume
                File resumeAppend = null;
                long resumePos = 0;
                // Resuming uses a sibling file named savePath plus .downloading, and its current
                // length becomes the byte offset requested from the server.
                if (resume && savePath!=null) {
                    resumeAppend = new File(savePath + ".downloading");
                    if (resumeAppend.isFile() && resumeAppend.exists()) {
                        resumePos = resumeAppend.length();
                    }
                }

                connection = openConnection(url,resumePos);

                // When resuming, a zero Content-Length for the remaining range is taken to mean
                // the file is complete, so the partial file is renamed to savePath without reading
                // a body.
                if (resumePos > 0) {
                    // 服务器没有返回剩余内容，视为文件已下载完整
                    if (connection.getContentLength() == 0) {
                        File file = new File(savePath);
                        if (resumeAppend.renameTo(file)) {
                            publishProgress(5, file);
                        } else {
                            publishProgress(4, new Exception("rename failure"), 0);
                        }
                        return;
                    }
                }

                if (isCancelled() || isDownloaderCancelled()) {
                    publishProgress(3);
                    connection.disconnect();
                    return;
                }
                handleResponse(connection);
                return;
            } catch (UnknownHostException e) {
                e.printStackTrace();
                publishProgress(4, e, 0);
                return;
            } catch (IOException e) {
                e.printStackTrace();
                exception = e;
                // Pre-increment means the first failure checks 1 and the fifth checks 5, which
                // ends the loop.
                retry = shouldRetry(++retryCount);
            } catch (Exception e) {
                e.printStackTrace();
                // Non-I/O failures are wrapped so the loop can rethrow them as the declared
                // IOException.
                exception = new IOException("Exception" + e.getMessage());
                retry = shouldRetry(++retryCount);
            } finally {
                // Runs on every pass, including the ones that return, so each attempt's connection
                // is closed.
                if (connection != null)
                    connection.disconnect();
            }
        }

        // The last failure is rethrown, and doInBackground reports it as code 4.
        if (exception != null) {
            throw exception;
        }
        throw new IOException("未知网络错误");
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        if (listener == null) {
            super.onProgressUpdate(values);
            return;
        }

        // values[0] is turned into an int through its string form; the remaining values depend on
        // the code.
        switch (Integer.valueOf(String.valueOf(values[0]))) {
            case 1:  //一开始下载
                listener.onStart();
                break;
            case 2: //回调下载进度
                listener.onProgress(Long.valueOf(String.valueOf(values[1]))
                        , Long.valueOf(String.valueOf(values[2]))
                        , Long.valueOf(String.valueOf(values[3])));
                break;
            case 3: //下载停止
                listener.onFinish();
                break;
            case 4: //下载错误
                // values[2] must be an Integer; callers pass either the HTTP status or 0.
                listener.onError((Throwable) values[1], (Integer) values[2], url);
                break;
            case 5:   //下载完成
                listener.onSuccess((T) values[1]);
                break;
        }
        super.onProgressUpdate(values);
    }

    public boolean isDownloaderCancelled() {
        return downloader.isStopped();
    }


    /**
     * 暂停下载状态
     */
    public void cancelDownloader() {
        downloader.setStopped(true);
    }

    private void handleResponse(HttpURLConnection urlConnection) throws Exception {
        int status = urlConnection.getResponseCode();
        // Checked again after the status is read, so a pause requested while waiting for headers
        // stops before any writing starts.
        if (isCancelled() || isDownloaderCancelled()) {
            publishProgress(3);
            urlConnection.disconnect();
            return;
        }

        // handler Error
        if (status >= 300) {
            String errorMessage = "response status error code:" + status;
            if (status == 416 && resume) {
                errorMessage += " \n maybe you have download complete.";
            }
            publishProgress(4, new Exception("respons code = " + status), status);
            return;
        }

        InputStream inputStream = null;
        try {
            inputStream = urlConnection.getInputStream();
            int contentLength = urlConnection.getContentLength();
            Logger.debug(TAG, "contentLength=" + contentLength);

            if (inputStream == null || savePath == null) {
                throw new IOException("targetUrl =" + savePath + " inputStream=" + inputStream);
            }

            // Because the throttle clock starts here, the first non-final progress event passes
            // only after one full interval.
            lastProgressTime = SystemClock.uptimeMillis();
            // The append flag is true only for a 206 Partial Content reply to a resume request; a
            // 200 reply means the server sent the whole file from the start.
            Object value = downloader.download(inputStream, contentLength, this, savePath + ".downloading", resume && status == 206);

            if (isCancelled() || isDownloaderCancelled()) {
                publishProgress(3);
                return;
            }

            // A File result is the finished .downloading file; it is renamed to savePath, and
            // success (code 5) delivers the target File as T.
            if (savePath != null && value instanceof File) {
                File tempFile = (File) value;
                File targetFile = new File(savePath);
                if (tempFile.renameTo(targetFile)) {
                    publishProgress(5, targetFile);
                    return;
                } else {
                    publishProgress(4, new Exception("rename failure " + status), status);
                    return;
                }
            }
            publishProgress(4, new Exception("下载地址为null" + status), status);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }


    @Override
    public void onProgress(long total, long current, boolean done) {
        // The first event seeds the baseline, so that event's increment is 0.
        if (lastDownloaded <= 0) {
            lastDownloaded = current;
        }
        if (listener != null && listener.isEnabled()) {
            // The done event skips the throttle. Other events pass at most once per interval,
            // carrying all bytes since the last report.
            if (done) {
                publishProgress(2, total, current, current - lastDownloaded);
                lastDownloaded = current;
            } else {
                long now = SystemClock.uptimeMillis();
                // Example with the default 1000 ms interval: the baseline is 100 bytes, and an
                // event at 1200 ms with current 5000 reports an increment of 4900 and moves the
                // baseline to 5000.
                if (now - lastProgressTime >= listener.getInterval()) {
                    lastProgressTime = now;
                    publishProgress(2, total, current, current - lastDownloaded);
                    lastDownloaded = current;
                }
            }
        }
    }


    public static HttpURLConnection openConnection(String urlString, long resumePos)
            throws IOException {
        // Both timeouts are 5000 ms, and the connection is opened here, so callers receive a
        // connected request and must disconnect it.
        HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();
        conn.setRequestMethod("GET");
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);

        if (resumePos > 0) {
            // An open-ended range: with resumePos 2048 the header is bytes=2048-, which asks for
            // everything from that byte on.
            conn.setRequestProperty("RANGE", "bytes=" + resumePos + "-");
            Logger.debug(TAG, "setRequestProperty bytes=" + resumePos + "-");
        }
        conn.connect();
        return conn;
    }

    private boolean shouldRetry(int retryCount) {
        // True while fewer than five failures have happened.
        return retryCount < 3 + 2;
    }

}

/*
 * Downloads one itinerary's files in order on a dedicated thread and reports each state change to
 * its observers. DownloadTask is the Observable that DownloadManager2 tracks; start creates a
 * DownloadThread and stop cancels it. The thread first counts files already on disk and asks the
 * server for the sizes of the rest, then prepares a Looper and requests the first missing file
 * through DownloadClient. Each success calls downloadFrom with the next index until the list is
 * exhausted. Every step writes the shared DownloadEntity2 and notifies observers, and finishing,
 * failing or pausing also quits the Looper so the thread can end.
 */
package com.zenronex.ikk.service.download.downloader;

import android.os.Looper;

import com.zenronex.ikk.service.download.http.DownloadCallback;
import com.zenronex.ikk.service.download.http.DownloadClient;
import com.zenronex.ikk.service.download.http.DownloadHandler;
import com.zenronex.ikk.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class DownloadTask extends Observable {

    /**
     * Copied from the entity's itinerary id, the key used by the manager's maps.
     */
    private long taskId;
    /**
     * Set when the task object is built; the manager uses it to start waiting tasks oldest first.
     */
    private long startTime = System.currentTimeMillis();
    private DownloadEntity2 entity;

    private DownloadThread thread;

    public long getStartTime() {
        return startTime;
    }

    /**
     * The manager passes itself here, which is how it learns of FINISH and ERROR.
     */
    public DownloadTask(DownloadEntity2 entity, Observer... observers) {
        taskId = entity.getItineraryId();
        this.entity = entity;
        for (Observer observer : observers) {
            addObserver(observer);
        }
    }

    public long getTaskId() {
        return taskId;
    }

    public DownloadEntity2 getEntity() {
        return entity;
    }

    /**
     * A new thread is made on each start, since a Java Thread can be started only once.
     */
    public void start() {
        thread = new DownloadThread(entity);
        thread.start();
    }

    /**
     * Needs a prior start call, because thread is assigned only there; the thread then exits at
     * its next cancellation check.
     */
    public void stop() {
        thread.cancel();
    }

    @Override
    public boolean equals(Object obj) {
        // An equal taskId means equal; when the ids differ, the Object identity check decides.
        if (obj != null && obj instanceof DownloadTask) {
            if (((DownloadTask) obj).getTaskId() == getTaskId()) {
                return true;
            }
            return super.equals(obj);
        }
        return false;
    }

    public class DownloadThread extends Thread {
        private DownloadHandler<File> downloader;
        /**
         * Volatile because cancel runs on other threads while this thread reads the flag between
         * steps.
         */
        private volatile boolean cancelled = false;
        private Looper looper;
        /**
         * Bytes of files already complete, whether found on disk at start or finished in this run;
         * progress adds the current file's bytes to it.
         */
        private long cachedBytes = 0;
        /**
         * Lengths of files on disk plus the server-reported lengths of the rest; stays 0 for a
         * single-request entity, so progress falls back to the callback's total.
         */
        private long totalBytes = 0;
        private ArrayList<File> downloadedFiles;
        private DownloadEntity2 entity;

        public DownloadThread(DownloadEntity2 entity) {
            this.entity = entity;
            downloadedFiles = new ArrayList<>(entity.getDownloadRequest().size());
        }

        /**
         * Sets the flag checked by downloadFrom and fetchContentLength, and cancels the in-flight
         * request if one has begun.
         */
        public void cancel() {
            cancelled = true;
            if (downloader != null) {
                downloader.cancelDownloader();
            }
        }

        @Override
        public void run() {
            super.run();
            Logger.debug("download", taskId + " 开始启动下载任务..." + entity.getDownloadRequest());
            ArrayList<DownloadRequest2> reqs = entity.getDownloadRequest();
            int size = reqs.size();
            int downloadStartIndex = 0;
            // Resume detection and size lookups run only for multi-file entities; a single file
            // always starts at index 0.
            if (size > 1) {
                // 检测已经下载过的文件大小
                for (DownloadRequest2 r : reqs) {
                    File f = new File(r.getStorageDir(), r.getName());
                    if (f.isFile() && f.exists()) {
                        cachedBytes += f.length();
                        // 已下载文件大小, 即进度基准值
                        totalBytes += f.length();
                        downloadStartIndex++;
                    } else {
                        // 任务还没下载, 跳出查询下载进度
                        break;
                    }
                }
                // 查询还没有下载文件的总大小
                for (int i = downloadStartIndex; i < reqs.size(); i++) {
                    // A negative length means cancel or failure, and fetchContentLength has
                    // already notified PAUSE or ERROR, so the thread ends here before any Looper
                    // is set up.
                    long contentLength = fetchContentLength(reqs.get(i).getUrl());
                    if (contentLength < 0) {
                        return;
                    }
                    totalBytes += contentLength;
                }


            }
            // The Looper keeps this thread alive after the first request is issued, until
            // markFinished, markError, markPaused or a cancelled downloadFrom calls quitLooper.
            Looper.prepare();
            looper = Looper.myLooper();
            downloadFrom(downloadStartIndex);
            Looper.loop();
        }

        /**
         * Downloads the file at index; each success calls this again with index + 1, so the files
         * are fetched one after another.
         */
        private void downloadFrom(final int index) {
            // Checked before every file, so a cancel between files stops the task before the next
            // request.
            if (cancelled) {
                quitLooper();
                return;
            }

            if (index >= entity.getDownloadRequest().size()) {
                markFinished();
                return;
            }

            DownloadRequest2 req = entity.getDownloadRequest().get(index);
            Logger.debug("download", "start index=" + index + " url=" + req.getUrl());
            // The target path is the same directory-plus-name file that run checks on a restart.
            downloader = DownloadClient.getInstance()
                    .download(req.getUrl(), req.getStorageDir().getAbsolutePath() + File.separator + req.getName(), true,
                            new DownloadCallback<File>() {

                                @Override
                                public void onStart() {
                                    super.onStart();
                                    entity.setStatusInfo(DownloadStatus.START, "下载开始", 0);
                                    // Observable.notifyObservers does nothing unless the changed
                                    // flag is set, and it clears the flag again, so every
                                    // notification needs its own setChanged.
                                    setChanged();
                                    notifyObservers(entity);
                                }

                                @Override
                                public void onFinish() {
                                    // An onFinish callback is reported as PAUSE and also ends the
                                    // thread's Looper.
                                    super.onFinish();
                                    markPaused();
                                }

                                @Override
                                public void onError(Throwable error, int response, String msg) {
                                    super.onError(error, response, msg);
                                    markError(error.toString(), msg);

                                }

                                @Override
                                public void onProgress(long total, long current, long speed) {
                                    super.onProgress(total, current, speed);
                                    // Example: two files, the first 400 bytes on disk and the
                                    // second reported as 600, give totalBytes 1000; at current 300
                                    // of the second file the downloaded size is 700 and the
                                    // progress is 100*700/1000 = 70.
                                    long allCachedByteLen = cachedBytes + current;
                                    long allFileTotalSize = totalBytes > 0 ? totalBytes : total;
                                    entity.setDownloadedSize(allCachedByteLen);
                                    entity.setTotalSize(allFileTotalSize);
                                    entity.setSpeed(speed);
                                    // Long division happens first, so the percent is already
                                    // truncated to a whole number before Math.round.
                                    int progress = Math.round(100 * allCachedByteLen / allFileTotalSize);
                                    entity.setStatusInfo(DownloadStatus.DOWNLOADING, "下载中...", progress);
                                    Logger.debug("download", "onLoading:" +
                                            " allFileTotalSize=" + allFileTotalSize +
                                            " allFileCachedSize=" + allCachedByteLen +
                                            " totalCount=" + total +
                                            " current=" + current +
                                            " progress=" + entity.getProgress());
                                    setChanged();
                                    notifyObservers(entity);
                                }

                                @Override
                                public void onSuccess(File file) {
                                    super.onSuccess(file);
                                    downloadedFiles.add(file);
                                    int index1 = index + 1;
                                    // The finished file's length joins cachedBytes so the next
                                    // file's progress starts from the full count of earlier files.
                                    cachedBytes += file.length();
                                    Logger.debug("download", "index=" + index
                                            + " fileLength=" + file.length()
                                            + " 单个文件下载完成，检测启动下一个任务");
                                    downloadFrom(index1);
                                }
                            });
        }

        /**
         * 获取网络资源大小
         */
        private long fetchContentLength(String url) {
            // Returns the length for a 200 response and 0 when the server gives none; it returns
            // -1 after a cancel, a non-200 code or an IOException, each of which has already
            // notified observers.
            long length = -1;
            HttpURLConnection conn = null;
            try {
                conn = DownloadHandler.openConnection(url, 0);
                // Cancellation is checked after each of the two blocking steps, opening the
                // connection and reading the status, and is reported as PAUSE rather than ERROR.
                if (cancelled) {
                    markPaused();
                    return -1;
                }
                int responseCode = conn.getResponseCode();
                if (cancelled) {
                    markPaused();
                    return -1;
                }
                // Only a 200 response gives a length; other codes return -1 and mark an error.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // An unknown length becomes 0 so it is not mistaken for failure; the combined
                    // total then leaves out that file.
                    length = Math.max(conn.getContentLength(), 0);
                } else {
                    markError("HTTP " + responseCode, url);
                }
            } catch (IOException e) {
                e.printStackTrace();
                markError(e.toString(), url);
                return -1;
            } finally {
                // Disconnecting in finally covers success, errors and the early cancel returns
                // alike.
                if (conn != null) {
                    conn.disconnect();
                }
            }

            return length;
        }

        /**
         * Progress goes to 100 and speed to 0 before observers are told; the manager reacts to
         * FINISH by removing this task and starting the next waiting one.
         */
        private void markFinished() {
            entity.setStatusInfo(DownloadStatus.FINISH, "下载完成", 100);
            entity.setSpeed(0L);
            setChanged();
            notifyObservers(entity);
            quitLooper();
        }

        /**
         * The looper is null until run reaches Looper.prepare, so calls made during the size
         * lookups only notify.
         */
        private void quitLooper() {
            if (looper != null) {
                looper.quit();
            }
        }

        private void markError(String msg, String url) {
            // Progress drops to 0; the manager reacts to ERROR the same way as to FINISH, freeing
            // the slot.
            entity.setStatusInfo(DownloadStatus.ERROR, "下载失败:" + msg, 0);
            entity.setErrorRequestUrl(url);
            entity.setSpeed(0L);
            setChanged();
            notifyObservers(entity);
            quitLooper();
        }

        private void markPaused() {
            // Progress also drops to 0; the manager ignores PAUSE, so the task stays in its
            // running map.
            entity.setStatusInfo(DownloadStatus.PAUSE, "暂停", 0);
            entity.setSpeed(0L);
            setChanged();
            notifyObservers(entity);
            quitLooper();
        }
    }
}

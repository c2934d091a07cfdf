package com.evrira.download;

import android.os.Handler;
import android.os.Looper;

import com.evrira.download.util.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads each request on a worker thread into request folder/name, reporting to its CallBack on
 * the main thread. A tag that is already downloading is not started twice.
 */
public class DownloadManager {

    private static DownloadManager instance;

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<String> running = new HashSet<>();

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public void download(final DownloadRequest request, final String tag, final CallBack callBack) {
        synchronized (running) {
            if (!running.add(tag)) {
                L.w("already downloading " + tag);
                return;
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onStarted();
            }
        });
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    fetch(request, callBack);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onCompleted();
                        }
                    });
                } catch (final DownloadException e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailed(e);
                        }
                    });
                } finally {
                    synchronized (running) {
                        running.remove(tag);
                    }
                }
            }
        });
    }

    private void fetch(DownloadRequest request, final CallBack callBack) throws DownloadException {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onConnecting();
            }
        });
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUri()).openConnection();
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new DownloadException("HTTP " + code + " for " + request.getUri());
            }
            final long total = connection.getContentLength();
            final boolean rangeSupport = "bytes".equals(connection.getHeaderField("Accept-Ranges"));
            post(new Runnable() {
                @Override
                public void run() {
                    callBack.onConnected(total, rangeSupport);
                }
            });
            File file = new File(request.getFolder(), request.getName().toString());
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long finished = 0;
                int lastProgress = -1;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    finished += n;
                    final int progress = total > 0 ? (int) (finished * 100 / total) : 0;
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        final long done = finished;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onProgress(done, total, progress);
                            }
                        });
                    }
                }
            } finally {
                out.close();
                in.close();
            }
        } catch (IOException e) {
            throw new DownloadException("download failed: " + request.getUri(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void post(Runnable r) {
        handler.post(r);
    }
}

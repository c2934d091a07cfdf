// Stand-in for afinal's HTTP client (net.tsz.afinal.FinalHttp): downloads through okhttp (served),
// on a thread of its own, reporting start, progress, the file or the failure to the callback on
// the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FinalHttp {
    private final Handler main = new Handler(Looper.getMainLooper());
    private int timeoutMillis = 10 * 1000;
    private int retryCount = 3;

    public void configTimeout(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public void configRequestExecutionRetryCount(int count) {
        this.retryCount = count;
    }

    public void download(final String url, final String target, final AjaxCallBack<File> callBack) {
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(retryCount > 0)
                .build();
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        new Thread("FinalHttp") {
            @Override
            public void run() {
                Exception last = null;
                for (int attempt = 0; attempt <= retryCount; attempt++) {
                    try {
                        final File file = fetch(client, url, new File(target), callBack);
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onSuccess(file);
                            }
                        });
                        return;
                    } catch (Exception e) {
                        last = e;
                    }
                }
                final Exception error = last;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure(error, error.getMessage());
                    }
                });
            }
        }.start();
    }

    private File fetch(OkHttpClient client, String url, File file, final AjaxCallBack<File> callBack) throws IOException {
        Response response = client.newCall(new Request.Builder().url(url).build()).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            final long total = response.body().contentLength();
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                long done = 0;
                long reported = 0;
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    if (done - reported >= 64 * 1024 || done == total) {
                        reported = done;
                        final long current = done;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onLoading(total, current);
                            }
                        });
                    }
                }
            } finally {
                out.close();
            }
            return file;
        } finally {
            response.close();
        }
    }
}

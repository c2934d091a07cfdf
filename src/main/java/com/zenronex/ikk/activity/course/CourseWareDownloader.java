package com.zenronex.ikk.activity.course;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.MimeTypeMap;

import com.evrira.doyao.common.util.FileUris;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载课程资料到本地，下载完成后用系统中能打开该类型文件的应用打开
 */
public class CourseWareDownloader {

    public interface DownloadListener2 {
        void onProgress(int progress);

        void onComplete();

        void onError(String errorMsg);
    }

    private final Context context;
    private final DownloadListener2 listener;
    private DownloadTask task;

    public CourseWareDownloader(Context context, DownloadListener2 listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public void download(String url) {
        task = new DownloadTask();
        task.execute(url);
    }

    public void cancel() {
        if (task != null) {
            task.cancel(true);
        }
    }

    private class DownloadTask extends AsyncTask<String, Integer, File> {
        private String error;

        @Override
        protected File doInBackground(String... params) {
            String url = params[0];
            String name = Uri.parse(url).getLastPathSegment();
            File dir = new File(context.getExternalFilesDir(null), "coursewares");
            File file = new File(dir, name == null ? String.valueOf(url.hashCode()) : name);
            HttpURLConnection conn = null;
            try {
                dir.mkdirs();
                conn = (HttpURLConnection) new URL(url).openConnection();
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    error = "HTTP " + conn.getResponseCode();
                    return null;
                }
                long total = conn.getContentLength();
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(file);
                byte[] buf = new byte[8192];
                long done = 0;
                int n;
                try {
                    while ((n = in.read(buf)) != -1 && !isCancelled()) {
                        out.write(buf, 0, n);
                        done += n;
                        if (total > 0) {
                            publishProgress((int) (done * 100 / total));
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
                return isCancelled() ? null : file;
            } catch (Exception e) {
                error = e.getMessage();
                return null;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            listener.onProgress(values[0]);
        }

        @Override
        protected void onPostExecute(File file) {
            if (file == null) {
                listener.onError(error);
                return;
            }
            listener.onComplete();
            String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(FileUris.getUriForFile(context, file), type == null ? "*/*" : type);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
        }
    }
}

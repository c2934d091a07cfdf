package com.zenronex.ikk.service.download.callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把响应流写入文件（resume 时追加到已有部分），边写边报进度，最后一次 done 为 true。
 * 停止后返回 null，写完返回该文件。
 */
public class StreamDownloader {

    private volatile boolean stopped = false;

    public boolean isStopped() {
        return stopped;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    public Object download(InputStream in, int contentLength, ProgressListener listener, String path, boolean resume)
            throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        long current = resume && file.isFile() ? file.length() : 0;
        long total = contentLength < 0 ? -1 : current + contentLength;
        OutputStream out = new FileOutputStream(file, current > 0);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (stopped) return null;
                out.write(buffer, 0, n);
                current += n;
                listener.onProgress(total, current, false);
            }
        } finally {
            out.close();
        }
        listener.onProgress(total, current, true);
        return file;
    }
}

/*
 * Copies an input stream into a file in 32 KB chunks, either from scratch or appended to bytes
 * already there, and reports running totals to a ProgressListener. A volatile cancelled flag, set
 * from another thread, ends the copy early and leaves a partial file. A stream shorter than the
 * expected length throws. A completed copy ends with one progress call marked done.
 */
package com.zenretec.capsule.download.transfer;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 输入输出流编写类
 */
public class StreamSaver {
    /**
     * Written by one thread and read by the copy loop on another, so it is volatile.
     */
    private volatile boolean cancelled = false;

    public boolean getCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * 输入输出流，写入文件发送监听事件
     * @param inputStream 输入流
     * @param inputStreamLength 输入流总长
     * @param l 输入流监听接口
     * @param targetPath 目标文件路径
     * @param continued 是否已经下载过部分
     * @throws Exception 下载文件长度不足或读写失败
     * @return File（保存成功返回文件，路径为空返回null，取消返回一半的文件）
     */
    public Object save(InputStream inputStream, long inputStreamLength, ProgressListener l, String targetPath, boolean continued) throws Exception {

        FileOutputStream outputStream = null;
        File file=null;
        try {
            // A blank path returns null, and the caller treats that as a failure.
            if (TextUtils.isEmpty(targetPath) || targetPath.trim().length()==0) {
                return null;
            }
            file=new File(targetPath);
            if (!file.exists()) {
                file.createNewFile();
            }

            // Checked before and after opening the output, so a stop requested early skips the
            // transfer and returns the file unchanged.
            if (cancelled) {
                return file;
            }

            long total = inputStreamLength, current = 0;
            // Appending makes the total the remaining length plus what is on disk. For example,
            // 4000 saved bytes and 6000 remaining give total 10000, and counting starts at 4000.
            // An unknown length of -1 makes total negative, so the length check below never
            // throws.
            if (continued) {
                current = file.length();
                total = inputStreamLength + current;
                outputStream=new FileOutputStream(targetPath,true);
            } else {
                outputStream=new FileOutputStream(targetPath);
            }

            if (cancelled) {
                return file;
            }

            byte[] buffer = new byte[32768];
            int len;
            boolean done = false;
            // The flag is tested before each read, so a stop takes effect after at most one more
            // 32 KB chunk or one blocking read.
            while (!cancelled && (len = inputStream.read(buffer, 0, buffer.length)) != -1) {
                outputStream.write(buffer, 0, len);
                current += len;
                l.onProgress(total, current, done);
            }

            // A stream that ends before total throws. A stopped transfer skips this check.
            if (!cancelled && current < total) {
                throw new Exception("下载失败 下载文件长度不足：" + "current=" + current + " total=" + total);
            }

            // Reached only after a full copy or a stop. A stop also produces this final done
            // report.
            l.onProgress(total, current, true);
        }finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The same path is returned whether the copy finished or stopped; callers tell the two
        // apart by the cancelled flag.
        return file;
    }
}

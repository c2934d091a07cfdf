package com.zenronex.ikk;

import android.os.AsyncTask;
import android.os.Environment;

import com.zenronex.ikk.a.ClassItem;
import com.zenronex.ikk.a.ClassVideo;
import com.zenronex.ikk.view.custom.MediaController;

import io.vov.vitamio.MediaPlayer;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 取播放页的视频：课时条目来自 ViewGlobals.currentClass，从它的第一段视频开始。本地视频在 <外部存储>/ikk/video/<名称>.mp4，
 * 存放时首字节被翻转（见 MediaController.decode），播放前先翻转回来；在线视频用目录给出的地址。
 * 找到后建立 MediaController 并开始播放，找不到时经 handler 提示并关闭页面。
 */
public class LoadVideoTask extends AsyncTask<Void, Void, String> {
    private final WeakReference<VideoPlyer> owner;
    private final ClassItem item;
    private final boolean local;
    private String videoDir;
    private String error;

    public LoadVideoTask(VideoPlyer owner) {
        this.owner = new WeakReference<VideoPlyer>(owner);
        this.item = ViewGlobals.currentClass;
        this.local = owner.localVideo;
    }

    @Override
    protected String doInBackground(Void... params) {
        List<?> videos = item == null ? null : item.getVideos();
        if (videos == null || videos.isEmpty()) {
            error = "此课程没有视频，视频可能已经删除";
            return null;
        }
        ClassVideo first = (ClassVideo) videos.get(0);
        if (local) {
            videoDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ikk/video/";
            File file = new File(videoDir + first.getName() + ".mp4");
            if (!file.exists()) {
                error = "本地视频不存在";
                return null;
            }
            flipFirstByte(file);
            return file.getAbsolutePath();
        }
        if (first.getUrl() == null) {
            error = "视频加载失败";
            return null;
        }
        return first.getUrl();
    }

    @Override
    protected void onPostExecute(String url) {
        final VideoPlyer p = owner.get();
        if (p == null || p.isFinishing()) {
            return;
        }
        if (url == null) {
            p.handler.obtainMessage(VideoHandler.FAILED, error).sendToTarget();
            return;
        }
        p.videoUrl = url;
        p.title = item.getClassName();
        p.playCount++;
        p.mediaController = new MediaController(p, item, p.videoView, local, videoDir, 0);
        p.mediaController.setControllerListener(new MediaController.MyControllerListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                p.handler.sendEmptyMessage(VideoHandler.HIDE_LOADING);
            }

            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                p.handler.obtainMessage(VideoHandler.BUFFERING, percent, 0).sendToTarget();
            }
        });
        p.mediaController.setMediaPlayer(p.videoView);
        p.mediaController.setAnchorView(p.videoView);
        p.videoView.setVideoPath(url);
        p.videoView.requestFocus();
    }

    /** 翻转文件首字节（与 MediaController.decode 相同，两次还原） */
    public static void flipFirstByte(File file) {
        try {
            RandomAccessFile f = new RandomAccessFile(file, "rwd");
            int b = f.read();
            f.seek(0);
            f.write(b ^ 0xFF);
            f.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

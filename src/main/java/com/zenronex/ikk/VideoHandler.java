package com.zenronex.ikk;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import java.lang.ref.WeakReference;

/**
 * 播放页的消息：HIDE_LOADING 视频开始播放，收起加载提示；BUFFERING 显示缓冲百分比（arg1）；
 * FAILED 没有可播放的视频，提示后关闭页面。
 */
public class VideoHandler extends Handler {
    public static final int HIDE_LOADING = 0;
    public static final int BUFFERING = 1;
    public static final int FAILED = 2;

    private final WeakReference<VideoPlyer> owner;

    public VideoHandler(VideoPlyer owner) {
        this.owner = new WeakReference<VideoPlyer>(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        VideoPlyer p = owner.get();
        if (p == null || p.isFinishing()) {
            return;
        }
        switch (msg.what) {
        case HIDE_LOADING:
            p.showLoading = false;
            p.loadingProgress.setVisibility(View.GONE);
            p.loadingImage.setVisibility(View.GONE);
            p.loadingLayout.setVisibility(View.GONE);
            p.loadingText.setVisibility(View.GONE);
            break;
        case BUFFERING:
            if (p.showLoading) {
                p.loadingText.setText("正在加载 " + msg.arg1 + "%");
            }
            break;
        case FAILED:
            Toast.makeText(p, msg.obj != null ? msg.obj.toString() : "视频加载失败", Toast.LENGTH_SHORT).show();
            p.finish();
            break;
        default:
            break;
        }
    }
}

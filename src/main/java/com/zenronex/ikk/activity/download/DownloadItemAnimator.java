package com.zenronex.ikk.activity.download;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * 下载列表的条目动画：进度刷新很频繁，不做条目变化的淡入淡出，避免闪烁
 */
public class DownloadItemAnimator extends DefaultItemAnimator {

    public DownloadItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}

package com.zenretec.capsule.download.transfer;

/**
 * 输入输出流监听接口
 */
public interface ProgressListener {
    /**
     * 下载进度
     * @param total 总数
     * @param current 当前进度
     * @param done 是否完成
     */
    void onProgress(long total, long current, boolean done);
}

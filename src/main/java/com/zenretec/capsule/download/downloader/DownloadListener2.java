package com.zenretec.capsule.download.downloader;

/**
 * Events for each DownloadEntity handled by DownloadManager2. Stop, cancel, failure and complete
 * follow removal of the job from the manager's bookkeeping.
 */
public interface DownloadListener2 {

	/**
	 * The progress argument of onProgress is a whole percent, current * 100 / total. It is 0 while
	 * total is not positive.
	 */
	void onStart(final DownloadEntity entity);
	
	/**
	 * 下载进度
	 * @param entity 下载任务
	 * @param total 总大小
	 * @param current 当前进度
	 * @param progress 下载百分比
	 */
	void onProgress(final DownloadEntity entity, long total, long current, long progress);
	
	/**
	 * 下载失败
	 * @param entity 下载任务
	 * @param t 异常信息
	 */
	void onFailure(final DownloadEntity entity, Throwable t);
	
	/**
	 * 下载完成
	 * @param entity 下载任务
	 */
	void onComplete(final DownloadEntity entity);
	
	/**
	 * 下载停止
	 * @param entity 下载任务
	 */
	void onStop(final DownloadEntity entity);

	/**
	 * 下载取消
	 * @param entity 下载任务
	 */
	void onCancel(final DownloadEntity entity);
}

/*
 * Schedules itinerary downloads with at most two running at once and parks the rest in a waiting
 * map keyed by itinerary id. addTask either starts a DownloadTask or parks it, and the manager
 * registers itself as an observer of each task. When a task reports FINISH or ERROR,
 * onEntityChanged cancels it, which drops it from the running map, lowers the counter and starts
 * the oldest waiting task. The static runningCount must stay in step with downloadingTasks,
 * because isFull reads only the counter.
 */
package com.zenronex.ikk.service.download.downloader;

import com.zenronex.ikk.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadManager2 extends DownloadObserver {

    private final static String TAG = "b";

    /**
     * Created eagerly, so getInstance normally returns this object without entering its null
     * branch.
     */
    private static DownloadManager2 instance = new DownloadManager2();

    // 下载中的任务队列 k = itinerary.id
    private Map<Long, DownloadTask> downloadingTasks = new ConcurrentHashMap<>();
    // 等待下载的任务队列 k = itinerary.id
    private Map<Long, DownloadTask> waitingTasks = new ConcurrentHashMap<>();
    // 最大并发量
    private int maxConcurrent = 2;

    /**
     * Static, so it is shared by every instance; startTask raises it and removeDownloadingTask
     * lowers it.
     */
    private static final AtomicInteger runningCount = new AtomicInteger(0);

    public static DownloadManager2 getInstance() {
        if (instance == null) {
            synchronized (DownloadManager2.class) {
                instance = new DownloadManager2();
            }
        }
        return instance;
    }

    /**
     * The manager is passed as an observer so it hears when this task ends. Example: with two
     * tasks running, a third goes to waitingTasks and starts only after one of the two reports
     * FINISH or ERROR.
     */
    public void addTask(DownloadEntity2 entity, Observer observer) {
        DownloadTask task = new DownloadTask(entity, observer, this);
        if (isFull()) {
            waitingTasks.put(task.getTaskId(), task);
        } else {
            startTask(task);
        }
    }

    /**
     * Works on either queue: a waiting id is simply dropped, a running one is stopped and frees a
     * slot, and either way the next waiting task is tried.
     */
    public void cancelTask(long itineraryId) {
        // 从等待队列移除
        if (waitingTasks.containsKey(itineraryId)) {
            waitingTasks.remove(itineraryId);
        }
        // 从下载队列移除
        removeDownloadingTask(itineraryId);
        startNextWaitingTask();
    }

    /**
     * Stops every running task and empties both maps; the counter is reset directly because
     * removeDownloadingTask is bypassed. No waiting task is started afterwards.
     */
    public void cancelAll() {
        waitingTasks.clear();
        for (Map.Entry<Long, DownloadTask> longDownloadTaskEntry : downloadingTasks.entrySet()) {
            longDownloadTaskEntry.getValue().stop();
        }
        downloadingTasks.clear();
        runningCount.set(0);
    }

    /**
     * Synchronized on the manager so end-of-task callbacks arriving from several download threads
     * pick and start waiting tasks one at a time.
     */
    private synchronized void startNextWaitingTask() {
        Logger.debug(TAG, "stop task isFull=" + isFull() + " waitisEmpty=" + waitingTasks.isEmpty());
        if (!isFull() && !waitingTasks.isEmpty()) {
            List<DownloadTask> list = new ArrayList<>(waitingTasks.values());
            // Earliest startTime first; that time is set when addTask builds the task, so waiting
            // tasks run in the order they were added.
            sortByStartTime(list);
            DownloadTask task = list.get(0);
            if (task != null) {
                waitingTasks.remove(task.getTaskId());
                Logger.debug(TAG, "stop task add new task id=" + task.getTaskId());
                startTask(task);
            }
        }
    }

    public boolean isDownloading(long id) {
        return downloadingTasks.containsKey(id);
    }

    /**
     * The counter drops only when the id was really running, so cancelling a waiting or unknown id
     * leaves it unchanged and returns null.
     */
    private DownloadTask removeDownloadingTask(long itineraryId) {
        DownloadTask task = downloadingTasks.remove(itineraryId);
        if (task != null) {
            Logger.debug(TAG, "remove download task id=" + task.getTaskId() + " state=" + task.getEntity().getDownloadStatus() +
                    " downloading count=" + downloadingTasks.size());
            runningCount.getAndDecrement();
            task.stop();
        }
        return task;
    }

    public boolean hasTask(long itineraryId) {
        return downloadingTasks.containsKey(itineraryId) || waitingTasks.containsKey(itineraryId);
    }

    private void startTask(DownloadTask task) {
        if (task != null) {
            // The task is in the map before its thread starts, so isDownloading already returns
            // true when the first notification arrives.
            downloadingTasks.put(task.getEntity().getItineraryId(), task);
            task.start();
            runningCount.getAndIncrement();
        }
    }

    private boolean isFull() {
        return runningCount.get() >= maxConcurrent;
    }


    @Override
    public void onEntityChanged(Observable observable, DownloadEntity2 entity) {
        if (entity == null) {
            return;
        }
        // 单个课程下载结束(完成或失败)后, 检测启动下一个任务
        if (entity.getDownloadStatus() == DownloadStatus.FINISH ||
                entity.getDownloadStatus() == DownloadStatus.ERROR) {
            // 下载结束后移除下载队列, 同时启动下一个
            cancelTask(entity.getItineraryId());
        }

    }

    private void sortByStartTime(List<DownloadTask> list) {
        Collections.sort(list, new Comparator<DownloadTask>() {
            @Override
            public int compare(DownloadTask lhs, DownloadTask rhs) {
                return (int) (lhs.getStartTime() - rhs.getStartTime());
            }
        });
    }
}

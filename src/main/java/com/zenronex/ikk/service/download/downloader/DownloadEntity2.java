/*
 * Holds the mutable state of one itinerary's download: the file requests to fetch, combined byte
 * sizes, speed, status with message and percent progress, and the URL recorded on failure.
 * DownloadTask's thread writes these fields as it works and passes this same object to every
 * observer, so DownloadManager2 and any other observer read the current status from it after each
 * notification. Two entities count as equal when their itinerary ids match.
 */
package com.zenronex.ikk.service.download.downloader;

import java.util.ArrayList;

public class DownloadEntity2 {
    /**
     * Key shared with DownloadTask.taskId and with both of the manager's task maps.
     */
    private long itineraryId;
    /**
     * Combined size of all requests when the task could compute it; otherwise the size the
     * downloader reports for the current file.
     */
    private Long totalSize;
    private Long downloadedSize;
    private String downloadMsg;
    private DownloadStatus downloadStatus;
    private int progress;
    private Long speed;
    /**
     * Requests are fetched in list order, and on a restart the leading files already on disk are
     * skipped.
     */
    private ArrayList<DownloadRequest2> downloadRequest;
    private String errorRequestUrl;

    public String getErrorRequestUrl() {
        return errorRequestUrl;
    }

    public void setErrorRequestUrl(String errorRequestUrl) {
        this.errorRequestUrl = errorRequestUrl;
    }

    public Long getSpeed() {
        return speed;
    }

    public void setSpeed(Long speed) {
        this.speed = speed;
    }

    public String getDownloadMsg() {
        return downloadMsg;
    }

    public DownloadStatus getDownloadStatus() {
        return downloadStatus;
    }

    public int getProgress() {
        return progress;
    }

    public long getItineraryId() {
        return itineraryId;
    }

    public void setItineraryId(long itineraryId) {
        this.itineraryId = itineraryId;
    }

    public Long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(Long totalSize) {
        this.totalSize = totalSize;
    }

    public void setDownloadRequest(ArrayList<DownloadRequest2> downloadRequest) {
        this.downloadRequest = downloadRequest;
    }

    public ArrayList<DownloadRequest2> getDownloadRequest() {
        return downloadRequest;
    }

    /**
     * An unset size reads as 0, so callers can do arithmetic before the first progress update
     * arrives.
     */
    public long getDownloadedSize() {
        return downloadedSize == null ? 0L : downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    /**
     * Status, message and percent are written by one call; the task uses it for start, progress,
     * finish, pause and error.
     */
    public void setStatusInfo(DownloadStatus downloadStatus, String downloadMsg, int progress) {
        this.downloadStatus = downloadStatus;
        this.downloadMsg = downloadMsg;
        this.progress = progress;
    }

    @Override
    public boolean equals(Object obj) {
        // Matching itinerary ids decide equality; when the ids differ, the Object identity check
        // decides.
        if (obj != null && obj instanceof DownloadEntity2) {
            if (((DownloadEntity2) obj).getItineraryId() == getItineraryId()) {
                return true;
            }
            return super.equals(obj);
        }
        return false;
    }

    @Override
    public String toString() {
        return "DownloadEntity{" +
                "itineraryId=" + itineraryId +
                ", totalSize=" + totalSize +
                ", downloadedSize=" + downloadedSize +
                ", downloadMsg='" + downloadMsg + '\'' +
                ", downloadStatus=" + downloadStatus +
                ", progress=" + progress +
                ", speed=" + speed +
                ", downloadRequest=" + downloadRequest +
                ", errorRequestUrl='" + errorRequestUrl + '\'' +
                '}';
    }
}

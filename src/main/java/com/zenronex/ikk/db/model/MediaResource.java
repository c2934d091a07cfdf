/*
 * Holds one playable or downloadable media item: its name, ids, size, download address and
 * thumbnail address, with setUrl upgrading plain http addresses to https.
 */
package com.zenronex.ikk.db.model;

import android.text.TextUtils;

/**
 * Description:
 * <p>
 * 可下载或可播放的视频或音频媒体资源  <br/>
 */
public class MediaResource {
    protected String name;
    protected long resourceId;
    protected long ownerId;   // 资源所属者Id
    protected String url;//下载地址
    @Deprecated
    protected long fileSize;  //长度
    protected String thumbnailUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getUrl() {
        return url;
    }

    // 此处进行强制https升级
    public void setUrl(String url) {
        String tempUrl = url;
        if (!TextUtils.isEmpty(tempUrl) && !tempUrl.contains("https") && tempUrl.contains("http")) {
            tempUrl = tempUrl.replaceFirst("^http:", "https:");
        }
        this.url = tempUrl;
    }

    public long getResourceId() {
        return resourceId;
    }

    public void setResourceId(long resourceId) {
        this.resourceId = resourceId;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public MediaResource(long ownerId, long resourceId, String url, String thumbnailUrl, long fileSize, String name) {
        this.ownerId = ownerId;
        this.resourceId = resourceId;
        // Assigned directly, so an address given here skips the https rewrite that setUrl applies.
        this.url = url;
        this.thumbnailUrl = thumbnailUrl;
        this.fileSize = fileSize;
        this.name = name;
    }

    public MediaResource() {
    }

}

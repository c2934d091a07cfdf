/*
 * Wraps a MediaResource as a Parcelable video entry inside a downloaded course's video list. It
 * can be built empty, copied from a MediaResource, or read from a Parcel. writeToParcel and the
 * Parcel constructor share one fixed field order: resourceId, ownerId, url, thumbnailUrl,
 * fileSize, name. Any change must be made to both.
 */
package com.zenronex.ikk.bean.download;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenronex.ikk.db.model.MediaResource;

public class DownloadVideoInfo extends MediaResource implements Parcelable {

    public DownloadVideoInfo() {
    }

    /**
     * Copies six inherited fields through the source's getters; any other MediaResource fields
     * stay at their defaults.
     */
    public DownloadVideoInfo(MediaResource video) {
        this.resourceId = video.getResourceId();
        this.ownerId = video.getOwnerId();
        this.url = video.getUrl();
        this.fileSize = video.getFileSize();
        this.thumbnailUrl = video.getThumbnailUrl();
        this.name = video.getName();
    }

    /**
     * Order must mirror writeToParcel; swapping a long read with a String read would shift every
     * later value.
     */
    public DownloadVideoInfo(Parcel in) {
        resourceId = in.readLong();
        ownerId = in.readLong();
        url = in.readString();
        thumbnailUrl = in.readString();
        fileSize = in.readLong();
        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(resourceId);
        out.writeLong(ownerId);
        out.writeString(url);
        out.writeString(thumbnailUrl);
        out.writeLong(fileSize);
        out.writeString(name);
    }

    /**
     * Same delegation pattern as DownloadClassInfo: the interface methods call parseParcel and
     * newTypedArray.
     */
    public static final Parcelable.Creator<DownloadVideoInfo> CREATOR =
            new Parcelable.Creator<DownloadVideoInfo>() {
                public DownloadVideoInfo parseParcel(Parcel in) {
                    return new DownloadVideoInfo(in);
                }

                public DownloadVideoInfo[] newTypedArray(int size) {
                    return new DownloadVideoInfo[size];
                }

                @Override
                public DownloadVideoInfo createFromParcel(Parcel in) {
                    return parseParcel(in);
                }

                @Override
                public DownloadVideoInfo[] newArray(int size) {
                    return newTypedArray(size);
                }
            };

    @Override
    public String toString() {
        // name is not included in this text.
        return "DownloadVideoInfo [cid=" + resourceId + ", vid=" + ownerId
                + ", palyUrl=" + url + ", title=" + thumbnailUrl + ", endPos="
                + fileSize + "]";
    }
}

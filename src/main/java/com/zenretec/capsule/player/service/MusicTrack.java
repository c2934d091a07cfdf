/*
 * Data holder for one playable chapter: descriptive fields, a play state and saved position, and
 * the download fields that MusicPlayer's download listener fills in. It implements Parcelable by
 * writing every one of its 18 fields in writeToParcel and reading them back in the Parcel
 * constructor. The two methods must use the same order and types, which differs from the order the
 * fields are declared in.
 */
package com.zenretec.capsule.player.service;

import android.os.Parcel;
import android.os.Parcelable;

public class MusicTrack implements Parcelable {
    public String mId;
    public String mTrackName;
    public int mDuration;
    public String mSource;
    public int mIsTrail;
    public String mPlayUrl;
    public String orderIndex;
    public String index;
    public String updateTime;
    public String createTime;

    public int mState;
    public int recordPlayPosition;

    public String courseId;
    /**
     * filePath, fileTotal, fileFinished, fileState and fileUpdateTime are copied from
     * FileDownloadProxy.FileInfo on completion, stop or failure, and reset to null and 0 on
     * cancel.
     */
    public String filePath;
    public long fileTotal;
    public long fileFinished;
    public int fileState;
    public String fileUpdateTime;


    public MusicTrack() {
    }

    /**
     * Reads in exactly the order writeToParcel writes, for example mPlayUrl third and mState
     * fourth; adding a field means adding it at the same position in both methods with the
     * matching read and write type.
     */
    protected MusicTrack(Parcel in) {
        mId = in.readString();
        mTrackName = in.readString();
        mPlayUrl = in.readString();
        mState = in.readInt();
        mDuration = in.readInt();
        mSource = in.readString();
        mIsTrail = in.readInt();
        orderIndex = in.readString();
        index = in.readString();
        recordPlayPosition = in.readInt();
        createTime = in.readString();
        updateTime = in.readString();

        courseId = in.readString();
        filePath = in.readString();
        // fileTotal and fileFinished are long, so they use readLong to match writeLong; an int
        // read here would shift every later field.
        fileTotal = in.readLong();
        fileFinished = in.readLong();
        fileState = in.readInt();
        fileUpdateTime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mTrackName);
        dest.writeString(mPlayUrl);
        dest.writeInt(mState);
        dest.writeInt(mDuration);
        dest.writeString(mSource);
        dest.writeInt(mIsTrail);
        dest.writeString(orderIndex);
        dest.writeString(index);
        dest.writeInt(recordPlayPosition);
        dest.writeString(createTime);
        dest.writeString(updateTime);

        dest.writeString(courseId);
        dest.writeString(filePath);
        dest.writeLong(fileTotal);
        dest.writeLong(fileFinished);
        dest.writeInt(fileState);
        dest.writeString(fileUpdateTime);
    }

    @Override
    public int describeContents() {
        // Only strings, ints and longs are written, with no file descriptors, so no content flags
        // are set.
        return 0;
    }

    /**
     * Parcel looks up this static field by the name CREATOR to rebuild tracks and arrays of
     * tracks.
     */
    public static final Creator<MusicTrack> CREATOR = new Creator<MusicTrack>() {
        @Override
        public MusicTrack createFromParcel(Parcel in) {
            return new MusicTrack(in);
        }

        @Override
        public MusicTrack[] newArray(int size) {
            return new MusicTrack[size];
        }
    };
}

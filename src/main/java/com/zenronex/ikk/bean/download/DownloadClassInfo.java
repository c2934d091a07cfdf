/*
 * Holds one downloaded course's metadata, sizes, progress and video list, and passes it between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must handle the
 * same fields in the same order. Fields outside that sequence, such as downloadState, errMsg,
 * lastUpdateTime and wachProgress, come back at their declared defaults after a round trip.
 * Identity rests on cid alone, through equals and hashCode. When no user id was stored, the app's
 * cached session id is used instead.
 */
package com.zenronex.ikk.bean.download;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.bean.DownloadState;

import java.util.ArrayList;

/**
 * 下载的课程信息
 */
public class DownloadClassInfo implements Parcelable{
    /**
     * Sole key for equals and hashCode, so two entries with the same cid count as the same course.
     */
    private long cid;// 课程id
    private long sid;
    private long videoTimeLength;// 课程视频总时长
    private long cacheSize;// 当前课程已缓存的大小
    private long videoSize;// 该课程视频总大小
    /**
     * Zero means unset; getUid then substitutes the session id, and the parcel carries the
     * resolved value.
     */
    @Deprecated
    private long uid;// 用户id
    private String className;// 课程名
    private int stepIndex;//章节序号
    private int classIndex;//课程序号
    private int sySstate;
    private boolean isNew;// 是否是新课程
    private long lastUpdateTime;

    private long courseId;//课程系列id
    private long wachProgress;// 观看进度
    @Deprecated
    private long realityEndPos;
    @Deprecated
    private int retryCount;

    /**
     * Not parcelled, so a copy read from a Parcel always starts at WAIT whatever state the sender
     * had.
     */
    private DownloadState downloadState = DownloadState.WAIT;
    private String errMsg = "下载失败";

    private String speed = "0.00KB/s";// 下载速度
    /**
     * Starts as an empty list; the Parcel constructor replaces it with the list it reads.
     */
    private ArrayList<DownloadVideoInfo> videos = new ArrayList<DownloadVideoInfo>();

    public DownloadClassInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Field initializers have already run, so
     * fields not read here keep their declared defaults.
     */
    public DownloadClassInfo(Parcel in) {
        cid = in.readLong();
        videoTimeLength = in.readLong();
        cacheSize = in.readLong();
        videoSize = in.readLong();
        // Stores whatever uid the writer resolved, which may be the session id or -999 rather than
        // zero.
        setUid(in.readLong());
        className = in.readString();
        stepIndex = in.readInt();
        classIndex = in.readInt();
        sid = in.readLong();
        videos = in.readArrayList(DownloadVideoInfo.class.getClassLoader());
        sySstate = in.readInt();
        // isNew travels as a one-element boolean array; readBooleanArray needs an array of the
        // written length, here one.
        boolean[] b = new boolean[1];
        in.readBooleanArray(b);
        isNew = b[0];
        courseId = in.readLong();
        speed = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(cid);
        out.writeLong(videoTimeLength);
        out.writeLong(cacheSize);
        out.writeLong(videoSize);
        // Writes the resolved uid, not the raw field, so an unset uid is fixed in the parcel to
        // the current session id or -999.
        out.writeLong(getUid());
        out.writeString(className);
        out.writeInt(stepIndex);
        out.writeInt(classIndex);
        out.writeLong(sid);
        // Each element is written as a Parcelable value and read back with DownloadVideoInfo's
        // class loader.
        out.writeList(videos);
        out.writeInt(sySstate);
        out.writeBooleanArray(new boolean[]{isNew});
        out.writeLong(courseId);
        out.writeString(speed);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * parseParcel and newTypedArray hold the work; the two interface methods only delegate to
     * them.
     */
    public static final Parcelable.Creator<DownloadClassInfo> CREATOR =
            new Parcelable.Creator<DownloadClassInfo>() {
                public DownloadClassInfo parseParcel(Parcel in) {
                    return new DownloadClassInfo(in);
                }

                public DownloadClassInfo[] newTypedArray(int size) {
                    return new DownloadClassInfo[size];
                }

                @Override
                public DownloadClassInfo createFromParcel(Parcel in) {
                    return parseParcel(in);
                }

                @Override
                public DownloadClassInfo[] newArray(int size) {
                    return newTypedArray(size);
                }
            };

    public long getCid() {
        return cid;
    }

    public void setCid(long cid) {
        this.cid = cid;
    }

    public long getVideoTimeLength() {
        return videoTimeLength;
    }

    public void setVideoTimeLength(long videoTimeLength) {
        this.videoTimeLength = videoTimeLength;
    }

    public long getCacheSize() {
        return cacheSize;
    }

    public void setCacheSize(long cacheSize) {
        this.cacheSize = cacheSize;
    }

    public long getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(long videoSize) {
        this.videoSize = videoSize;
    }

    public String getClassName() {
        return className;
    }

    /**
     * 课程序号和课程名称
     */
    public String getIndexLabel() {
        // Example: stepIndex 2, classIndex 3 and className Intro give "2-3 Intro"; a null name
        // prints as null.
        return stepIndex + "-" + classIndex + " " + className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public ArrayList<DownloadVideoInfo> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<DownloadVideoInfo> videos) {
        this.videos = videos;
    }

    public DownloadState getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(DownloadState downloadState) {
        this.downloadState = downloadState;
    }

    public long getUid() {
        // A stored nonzero uid wins. Otherwise the app cache's session id is used, and a session
        // id of zero or less gives -999. Example: uid 0 with session 42 returns 42; uid 0 with
        // session 0 returns -999.
        if (uid != 0) {
            return uid;
        }
        long sessionId = IkkApp.initCache().getSessionId();
        if (sessionId <= 0) {
            return -999;
        }
        return sessionId;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public long getCourseId() {
        return courseId;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public long getWachProgress() {
        return wachProgress;
    }

    public long getRealityEndPos() {
        return realityEndPos;
    }

    public void setRealityEndPos(long realityEndPos) {
        this.realityEndPos = realityEndPos;
    }

    @Override
    public int hashCode() {
        // Narrows cid to int, so ids that differ only above 32 bits share a hash; this stays
        // consistent with equals, which compares cid.
        return (int) getCid();
    }

    @Override
    public boolean equals(Object o) {
        if (o != null) {
            if (o instanceof DownloadClassInfo) {
                DownloadClassInfo classInfo = (DownloadClassInfo) o;
                // Compares cid only; entries differing in state, sizes or videos are still equal
                // when their course ids match.
                if (this.cid == classInfo.getCid()) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public long getSid() {
        return sid;
    }

    public void setSid(long sid) {
        this.sid = sid;
    }

    public int getStepIndex() {
        return stepIndex;
    }

    public void setStepIndex(int stepIndex) {
        this.stepIndex = stepIndex;
    }

    public int getClassIndex() {
        return classIndex;
    }

    public void setClassIndex(int classIndex) {
        this.classIndex = classIndex;
    }

    @Override
    public String toString() {
        // Prints the raw uid field, not the getUid fallback, so an unset uid shows as 0.
        return "DownloadClassInfo [cid=" + cid + ", sid=" + sid
                + ", videoTimeLength=" + videoTimeLength + ", cacheSize="
                + cacheSize + ", videoSize=" + videoSize + ", uid=" + uid
                + ", className=" + className + ", stepIndex=" + stepIndex
                + ", classIndex=" + classIndex + ", sySstate=" + sySstate
                + ", isNew=" + isNew + ", lastUpdateTime=" + lastUpdateTime
                + ", courseId=" + courseId + ", wachProgress=" + wachProgress
                + ", realityEndPos=" + realityEndPos + ", retryCount="
                + retryCount + ", downloadState=" + downloadState
                + ", errMsg=" + errMsg + ", speed=" + speed + ", videos="
                + videos + "]";
    }
}

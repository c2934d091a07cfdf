package com.zenretec.capsule.model;

import com.google.gson.annotations.SerializedName;

/**
 * 课程章节（后台JSON）；duration和recordPlayPosition以秒计，size为音频字节数
 */
public class XkChapter extends BaseModel {

    @SerializedName("id")
    public String id;
    @SerializedName("courseId")
    public String courseId;
    @SerializedName("title")
    public String title;
    @SerializedName("audioUrl")
    public String audioUrl;
    @SerializedName("status")
    public int status;
    @SerializedName("duration")
    public int duration;
    @SerializedName("chapterDocUrl")
    public String chapterDocUrl;
    @SerializedName("orderIndex")
    public String orderIndex;
    @SerializedName("index")
    public String index;
    @SerializedName("audition")
    public int audition;
    @SerializedName("recordPlayPosition")
    public int recordPlayPosition;
    @SerializedName("createTime")
    public String createTime;
    @SerializedName("updateTime")
    public String updateTime;
    @SerializedName("size")
    public long size;

    public String getId() {
        return id;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getTitle() {
        return title;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public int getStatus() {
        return status;
    }

    public int getDuration() {
        return duration;
    }

    public String getChapterDocUrl() {
        return chapterDocUrl;
    }

    public String getOrderIndex() {
        return orderIndex;
    }

    public String getIndex() {
        return index;
    }

    public int getAudition() {
        return audition;
    }

    public int getRecordPlayPosition() {
        return recordPlayPosition;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public long getSize() {
        return size;
    }
}

package com.zenronex.ikk.bean.playback;

import java.io.Serializable;
import java.util.List;

/**
 * 课程答疑中的一个问题。答疑列表、问题详情和我的问答按这些名字读取，
 * 数据由 QuestionParser 填入子类 QuestionItem（各字段的含义见注释）。
 */
public class Course2 implements Serializable {

    /** 提问者的UID */
    protected long courseId;
    /** 提问者头像 */
    protected String author;
    /** 提问者昵称 */
    protected String description;
    /** 问题内容 */
    protected String title;
    /** 回答数 */
    protected int level;
    /** 问题ID */
    protected long endTime;
    /** 机构（场次）ID */
    protected long duration;
    /** 课程ID */
    protected long updateTime;
    /** 提问时间，秒 */
    protected long expireTime;
    /** 课程名称 */
    protected String coverUrl;
    /** 回答列表 */
    protected List<Lecture> lectures;

    public long getCourseId() {
        return courseId;
    }

    public String getAuthor() {
        return author;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public int getLevel() {
        return level;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getDuration() {
        return duration;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public List<Lecture> getLectures() {
        return lectures;
    }
}

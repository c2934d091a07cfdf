package com.evrira.doyao.skeleton.bean.notice;

import java.io.Serializable;

/**
 * 消息通知。字段名即接口中的键名（fastjson 按 setter 解析）。
 */
public class Notice implements Serializable, Comparable<Notice> {

    /**
     * 通知类型，由 type_id 决定
     */
    public enum NoticeType {
        CLASSCHANGE(1, "课程变更"),
        TIMECHANGE(2, "时间变更"),
        VIDIORECALL(3, "视频回放"),
        PUSHINFO(4, "消息推送");

        private final int id;
        private final String name;

        NoticeType(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getName() {
            return name;
        }

        static NoticeType of(int id) {
            for (NoticeType type : values()) {
                if (type.id == id) {
                    return type;
                }
            }
            return PUSHINFO;
        }
    }

    private long msg_id;
    private int type_id;
    private String title;
    private String description;
    private long create_time;
    private long sid;
    private long course_id;
    private String course_name;
    private String image;
    private long cost;
    private int class_count;
    private long from_time;
    private long to_time;
    private String pkg_content;
    private int open_type;

    public NoticeType getNoticeType() {
        return NoticeType.of(type_id);
    }

    /**
     * 按创建时间倒序，新的在前
     */
    @Override
    public int compareTo(Notice another) {
        return create_time == another.create_time ? 0 : (create_time > another.create_time ? -1 : 1);
    }

    public long getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(long msg_id) {
        this.msg_id = msg_id;
    }

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public long getSid() {
        return sid;
    }

    public void setSid(long sid) {
        this.sid = sid;
    }

    public long getCourse_id() {
        return course_id;
    }

    public void setCourse_id(long course_id) {
        this.course_id = course_id;
    }

    public String getCourse_name() {
        return course_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public long getCost() {
        return cost;
    }

    public void setCost(long cost) {
        this.cost = cost;
    }

    public int getClass_count() {
        return class_count;
    }

    public void setClass_count(int class_count) {
        this.class_count = class_count;
    }

    public long getFrom_time() {
        return from_time;
    }

    public void setFrom_time(long from_time) {
        this.from_time = from_time;
    }

    public long getTo_time() {
        return to_time;
    }

    public void setTo_time(long to_time) {
        this.to_time = to_time;
    }

    public String getPkg_content() {
        return pkg_content;
    }

    public void setPkg_content(String pkg_content) {
        this.pkg_content = pkg_content;
    }

    public int getOpen_type() {
        return open_type;
    }

    public void setOpen_type(int open_type) {
        this.open_type = open_type;
    }
}

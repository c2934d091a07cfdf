package com.zenretec.capsule.db.entity;

/**
 * 章节的离线文件；state见DaoHelper的FILE_STATUS_*
 */
public class FileEntity {

    private String chapterUniId;
    private String uid;
    private String name;
    private String url;
    private String path;
    private long total;
    private long finished;
    private int state;
    private String createTime;
    private String updateTime;

    public FileEntity() {
    }

    public FileEntity(String chapterUniId, String uid, String name, String url, String path, long total, long finished, int state, String createTime, String updateTime) {
        this.chapterUniId = chapterUniId;
        this.uid = uid;
        this.name = name;
        this.url = url;
        this.path = path;
        this.total = total;
        this.finished = finished;
        this.state = state;
        this.createTime = createTime;
        this.updateTime = updateTime;
    }

    public String getChapterUniId() {
        return chapterUniId;
    }

    public void setChapterUniId(String chapterUniId) {
        this.chapterUniId = chapterUniId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public long getFinished() {
        return finished;
    }

    public void setFinished(long finished) {
        this.finished = finished;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}

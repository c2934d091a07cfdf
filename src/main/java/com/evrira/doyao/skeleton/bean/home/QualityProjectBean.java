package com.evrira.doyao.skeleton.bean.home;

import java.io.Serializable;

/**
 * 精品专题
 */
public class QualityProjectBean implements Serializable {

    private String title;
    private int album_id;
    private String photo_url;
    private String link_url;
    private int pattern;
    private String brief;
    private long courseId;
    private long sid;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getAlbum_id() {
        return album_id;
    }

    public void setAlbum_id(int album_id) {
        this.album_id = album_id;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public void setPhoto_url(String photo_url) {
        this.photo_url = photo_url;
    }

    public void setLink_url(String link_url) {
        this.link_url = link_url;
    }

    public void setPattern(int pattern) {
        this.pattern = pattern;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public void setSid(long sid) {
        this.sid = sid;
    }
}

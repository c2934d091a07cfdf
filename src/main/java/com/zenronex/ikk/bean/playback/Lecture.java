package com.zenronex.ikk.bean.playback;

import java.io.Serializable;

/**
 * 问题的一条回答。问题详情页按这些名字读取，数据由 QuestionParser 填入子类 AnswerItem；
 * 详情页第一行是一个空的 Lecture，用来显示问题本身。
 */
public class Lecture implements Serializable {

    /** 回答者的UID */
    protected long id;
    /** 回答内容 */
    protected String name;
    /** 回答者昵称 */
    protected String url;
    /** 回答者头像 */
    protected String thumbnail;
    /** 回答时间，秒 */
    protected long lengthMillis;
    /** 点赞数 */
    protected int pageSize;
    /** 是否老师的回答 */
    protected boolean enabled;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public long getLengthMillis() {
        return lengthMillis;
    }

    public int getPageSize() {
        return pageSize;
    }

    public boolean isEnabled() {
        return enabled;
    }
}

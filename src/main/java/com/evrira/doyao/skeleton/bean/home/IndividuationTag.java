package com.evrira.doyao.skeleton.bean.home;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 个性化标签
 */
public class IndividuationTag implements Serializable {

    @SerializedName("tag_id")
    private int tagId;
    @SerializedName("tag_name")
    private String tagName;
    /**
     * 首页中标签模块的序号，从1开始，不来自接口
     */
    private transient int index;

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}

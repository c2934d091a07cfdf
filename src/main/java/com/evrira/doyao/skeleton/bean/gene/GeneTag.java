/*
 * Holds one tag read from JSON. Gson maps tag_id, p_name and tag_name onto the fields, and there
 * are only getters, so the values come from deserialization.
 */
package com.evrira.doyao.skeleton.bean.gene;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GeneTag implements Serializable {

    @SerializedName("tag_id")
    private int tagId;
    @SerializedName("p_name")
    private String parentName;
    @SerializedName("tag_name")
    private String tagName;

    public int getTagId() {
        return tagId;
    }

    public String getParentName() {
        return parentName;
    }

    public String getTagName() {
        return tagName;
    }
}

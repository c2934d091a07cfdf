/*
 * Bundles a list of GeneTag entries with an integer level, set either by the constructor or by
 * Gson through the tags key.
 */
package com.evrira.doyao.skeleton.bean.gene;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TagGroup implements Serializable {
    @SerializedName("tags")
    List<GeneTag> tags;
    int level;

    public TagGroup(int level,List<GeneTag> tags) {
        this.tags = tags;
        this.level = level;
    }

    public List<GeneTag> getTags()
    {
        return tags;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}

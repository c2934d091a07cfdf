/*
 * Wraps two tag collections from one JSON response: the user's own flat tag list, and recommended
 * tags grouped into TagGroup entries that each hold their own GeneTag list.
 */
package com.evrira.doyao.skeleton.bean.gene;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GeneTagBean implements Serializable {
    @SerializedName("mine")
    List<GeneTag> mineTags;
    /**
     * The JSON key height_level, not the field name, fills this list.
     */
    @SerializedName("height_level")
    List<TagGroup> recommendTags;

    public List<GeneTag> getMineTags() {
        return mineTags;
    }

    public void setMineTags(List<GeneTag> mineTags) {
        this.mineTags = mineTags;
    }

    public List<TagGroup> getRecommendTags() {
        return recommendTags;
    }

    public void setRecommendTags(List<TagGroup> recommendTags) {
        this.recommendTags = recommendTags;
    }

}

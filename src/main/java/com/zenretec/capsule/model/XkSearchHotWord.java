/*
 * Gson model for search settings. It holds a search page URL as text, while searchBox and hotWords
 * are typed as Object, so their JSON is kept in whatever generic structure Gson builds.
 */
package com.zenretec.capsule.model;

import com.google.gson.annotations.SerializedName;

public class XkSearchHotWord extends BaseModel {
    @SerializedName("searchPageUrl")
    private String searchPageUrl;
    /**
     * As Object fields, these come back as Gson's generic maps, lists, strings, booleans or
     * doubles, and callers must cast before use.
     */
    @SerializedName("searchBox")
    private Object searchBox;
    @SerializedName("hotWords")
    private Object hotWords;

    public String getSearchPageUrl() {
        return searchPageUrl;
    }

    public void setSearchPageUrl(String searchPageUrl) {
        this.searchPageUrl = searchPageUrl;
    }

    public Object getSearchBox() {
        return searchBox;
    }

    public void setSearchBox(Object searchBox) {
        this.searchBox = searchBox;
    }

    public Object getHotWords() {
        return hotWords;
    }

    public void setHotWords(Object hotWords) {
        this.hotWords = hotWords;
    }
}

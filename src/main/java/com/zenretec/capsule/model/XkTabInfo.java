/*
 * Gson model for the channelList array. The field is a raw List, so entries arrive as generic maps
 * and values rather than typed channel objects.
 */
package com.zenretec.capsule.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 模型对象
 */
public class XkTabInfo extends BaseModel {
    @SerializedName("channelList")
    private List channelList;

    public List<Object> getChannelList() {
        return channelList;
    }

    public void setChannelList(List<Object> channelList) {
        this.channelList = channelList;
    }
}

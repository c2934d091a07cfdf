/*
 * Holds one home-page module: an integer type from module_type plus two payloads kept as raw
 * strings from the data and datas keys.
 */
package com.evrira.doyao.skeleton.bean.home;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HomeModule implements Serializable {

    @SerializedName("module_type")
    public int type;
    /**
     * Stored as a String, so callers parse it themselves; nothing here uses type to choose between
     * data and datas.
     */
    @SerializedName("data")
    public String moduleData;
    @SerializedName("datas")
    public String moduleListData;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getModuleData() {
        return moduleData;
    }

    public void setModuleData(String moduleData) {
        this.moduleData = moduleData;
    }

    public String getModuleListData() {
        return moduleListData;
    }

    public void setModuleListData(String moduleListData) {
        this.moduleListData = moduleListData;
    }

}

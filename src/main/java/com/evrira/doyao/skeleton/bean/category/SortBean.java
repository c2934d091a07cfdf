/*
 * Sort option that Gson reads from the label, value and mtjstat keys, keeping value as a String,
 * with toString returning the label.
 */
package com.evrira.doyao.skeleton.bean.category;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SortBean implements Serializable {

    @SerializedName("label")
    public String label;

    @SerializedName("value")
    public String value;

    @SerializedName("mtjstat")
    public String mtjstat;

    @Override
    public String toString() {
        return label;
    }

}

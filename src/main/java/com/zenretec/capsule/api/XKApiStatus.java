/*
 * Holds the "code" and "msg" pair that Gson maps from a reply's status object, read through
 * XKApiResponse.getStatus().
 */
package com.zenretec.capsule.api;

import com.google.gson.annotations.SerializedName;
import com.zenretec.capsule.model.BaseModel;

public class XKApiStatus extends BaseModel {

    @SerializedName("code")
    public int code;

    @SerializedName("msg")
    public String msg;

}

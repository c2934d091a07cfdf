/*
 * Holds one backend JSON reply as parsed by Gson: "data" carries the typed payload and "status"
 * carries the result code and message.
 */
package com.zenretec.capsule.api;

import com.google.gson.annotations.SerializedName;
import com.zenretec.capsule.model.BaseModel;

/**
 * 后台JSON返回数据
 */
public class XKApiResponse<T> extends BaseModel{

    @SerializedName("data")
    public T data;

    @SerializedName("status")
    private XKApiStatus status;

    /**
     * Never returns null: when the reply had no "status", a default with code -1 and an
     * unknown-error message is created and cached in the field.
     */
    public XKApiStatus getStatus(){
        if(status==null){
            status = new XKApiStatus();
            status.code = -1;
            status.msg = "未知异常";
        }
        return status;
    }
}

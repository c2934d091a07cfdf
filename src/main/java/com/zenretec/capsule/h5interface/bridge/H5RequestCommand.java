/*
 * Turns one message from page script into a flat command object. The top-level "callback" and
 * "actionId" come straight from the message, and a nested "args" object fills every other public
 * field. The class is Serializable with a fixed serialVersionUID.
 */
package com.zenretec.capsule.h5interface.bridge;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class H5RequestCommand implements Serializable {
    private static final long serialVersionUID = 1L;

    public String callback;
    public String actionId;
    public int action;
    public String titleName;
    public String jumpUrl;
    public String shareTitle;
    public String shareDes;
    public String sharePicUrl;
    public String shareClickUrl;
    public String shareFrom;
    public String shareCourseName;
    public String courseId;
    public String chapterId;
    public int status;
    public int shown;
    public String url;
    public int coursePrice;
    public int courseOriPrice;
    public String tradeInfo;
    public int shareType;
    public String showTitle;
    public String showDesc;

    public H5RequestCommand(JSONObject obj) throws JSONException {
        callback = obj.optString("callback");
        actionId = obj.optString("actionId");
        // "args" must be a JSON object encoded inside a string; if that text does not parse, the
        // JSONObject constructor throws JSONException out of this constructor.
        JSONObject argsJsonObj = new JSONObject(obj.optString("args"));
        // Each args key is read with optInt or optString, so a missing key yields the library
        // default instead of an exception; only the args parse itself can fail.
        action = argsJsonObj.optInt("action");
        titleName = argsJsonObj.optString("titleName");
        jumpUrl = argsJsonObj.optString("jumpUrl");
        shareTitle = argsJsonObj.optString("shareTitle");
        shareDes = argsJsonObj.optString("shareDes");
        sharePicUrl = argsJsonObj.optString("sharePicUrl");
        shareClickUrl = argsJsonObj.optString("shareClickUrl");
        shareFrom = argsJsonObj.optString("shareFrom");
        // The field name differs from its key: shareCourseName is read from "courseName".
        shareCourseName = argsJsonObj.optString("courseName");
        courseId = argsJsonObj.optString("courseId");
        chapterId = argsJsonObj.optString("chapterId");
        status = argsJsonObj.optInt("status");
        shown = argsJsonObj.optInt("shown");
        url = argsJsonObj.optString("url");
        coursePrice = argsJsonObj.optInt("coursePrice");
        courseOriPrice = argsJsonObj.optInt("courseOriPrice");
        tradeInfo = argsJsonObj.optString("tradeInfo");
        shareType = argsJsonObj.optInt("shareType");
        showTitle = argsJsonObj.optString("showTitle");
        showDesc = argsJsonObj.optString("showDesc");
    }
}

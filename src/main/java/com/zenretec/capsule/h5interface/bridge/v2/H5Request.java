/*
 * Holds one parsed command from an H5 page: the callback name and action id from the top-level
 * JSON, and every parameter any action may need from the nested "args" object. H5ActionDispatcher
 * switches on getAction and reads whichever public fields its chosen case needs. Replies are
 * addressed using the callback and action id. Instances come either from the JSON constructor or
 * from the no-argument constructor followed by parse.
 */
package com.zenretec.capsule.h5interface.bridge.v2;

import org.json.JSONException;
import org.json.JSONObject;

public class H5Request implements IH5Request{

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
    public String key;
    public int isBuy;
    public String groupId;
    public String wxId;
    public String courseTitle;
    public String ctj;
    public int toolbarType;

    public String title;
    public String text;
    public int isAdjustPosition;
    public String word;
    public String sid;
    public int count;
    public String type;
    public String imgData;
    public String subTitle;
    public String leftStr;
    public String leftColor;
    public String rightStr;
    public String rightColor;
    public String hiddenClose;
    public String logEvent;
    public String eventLabel;
    public String img;

    /**
     * Lets a subclass, or a reflective creator in the same package such as RequestListParser,
     * build an empty instance before calling parse.
     */
    protected H5Request() {

    }

    public H5Request(JSONObject request) throws JSONException {
        parse(request);
    }

    /**
     * Each call assigns every field again, so reusing an instance keeps no values from an earlier
     * request. Absent keys give 0 for int fields and "" for string fields.
     */
    @Override
    public void parse(JSONObject request) throws JSONException {
        callback = request.optString("callback");
        actionId = request.optString("actionId");
        // The "args" text is parsed a second time as an object. If it is missing, the empty text
        // makes the JSONObject constructor throw after callback and actionId have already been
        // set.
        JSONObject args = new JSONObject(request.optString("args"));
        action = args.optInt("action");
        titleName = args.optString("titleName");
        jumpUrl = args.optString("jumpUrl");
        shareTitle = args.optString("shareTitle");
        shareDes = args.optString("shareDes");
        sharePicUrl = args.optString("sharePicUrl");
        shareClickUrl = args.optString("shareClickUrl");
        shareFrom = args.optString("shareFrom");
        // This field takes its value from the "courseName" key.
        shareCourseName = args.optString("courseName");
        courseId = args.optString("courseId");
        chapterId = args.optString("chapterId");
        status = args.optInt("status");
        shown = args.optInt("shown");
        url = args.optString("url");
        coursePrice = args.optInt("coursePrice");
        courseOriPrice = args.optInt("courseOriPrice");
        tradeInfo = args.optString("tradeInfo");
        shareType = args.optInt("shareType");
        showTitle = args.optString("showTitle");
        showDesc = args.optString("showDesc");
        key = args.optString("key");
        isBuy = args.optInt("isBuy");
        groupId = args.optString("groupId");
        wxId = args.optString("");
        courseTitle = args.optString("courseTitle");
        ctj = args.optString("");
        toolbarType = args.optInt("toolbarType");

        // The dispatcher also reads fields below this point: type in action 5018, logEvent and
        // eventLabel in 5032, and img in 5037.
        title = args.optString("title");
        text = args.optString("text");
        isAdjustPosition = args.optInt("isAdjustPosition");
        word = args.optString("word");
        sid = args.optString("");
        count = args.optInt("count");
        type = args.optString("type");
        imgData = args.optString("");
        subTitle = args.optString("subTitle");
        leftStr = args.optString("leftStr");
        leftColor = args.optString("leftColor");
        rightStr = args.optString("rightStr");
        rightColor = args.optString("rightColor");
        hiddenClose = args.optString("hiddenClose");

        logEvent = args.optString("logEvent");
        eventLabel = args.optString("eventLabel");

        img = args.optString("img");
    }

    /**
     * getAction selects the dispatcher case, while getCallback and getActionId address the reply
     * to the page.
     */
    @Override
    public int getAction() {
        return action;
    }

    @Override
    public String getCallback() {
        return callback;
    }

    @Override
    public String getActionId() {
        return actionId;
    }
}

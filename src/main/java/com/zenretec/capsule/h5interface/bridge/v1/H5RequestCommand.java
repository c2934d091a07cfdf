/*
 * Holds one command sent by an H5 page, read from a JSON object. The top level carries the
 * callback name and the action id, and the "args" entry carries the command's parameters. All
 * parsing happens in the constructor, which sets the public fields once.
 */
package com.zenretec.capsule.h5interface.bridge.v1;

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
	public String key;
	public int isBuy;
	public String groupId;
	public String wxId;
	public String courseTitle;
	public String ctj;
	public int toolbarType;

	/**
	 * Keys that are absent from args leave int fields at 0 and string fields at "", because optInt
	 * and optString fall back to those values. If "args" is missing, the JSONObject constructor
	 * rejects the empty text with a JSONException, so only callback and actionId are set before
	 * the throw.
	 */
	public H5RequestCommand(JSONObject request) throws JSONException {
		callback = request.optString("callback");
		actionId = request.optString("actionId");
		JSONObject args = new JSONObject(request.optString("args"));
		action = args.optInt("action");
		titleName = args.optString("titleName");
		jumpUrl = args.optString("jumpUrl");
		shareTitle = args.optString("shareTitle");
		shareDes = args.optString("shareDes");
		sharePicUrl = args.optString("sharePicUrl");
		shareClickUrl = args.optString("shareClickUrl");
		shareFrom = args.optString("shareFrom");
		// This field is filled from the "courseName" key, not "shareCourseName".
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
	}
}

// Part of the stand-in for the Baidu user-feedback SDK: the feedback written on this device, kept
// in the app's preferences as a JSON list of {id, content, user, time, newmsg}.
package com.baidu.ufosdk;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FeedbackStore {
    private static final String PREFS = "ufosdk_feedback";
    private static final String KEY = "items";

    private FeedbackStore() {
    }

    public static synchronized String add(Context context, String content) {
        JSONArray items = read(context);
        String id = String.valueOf(System.currentTimeMillis());
        try {
            items.put(new JSONObject().put("id", id).put("content", content)
                    .put("user", UfoSDK.userName == null ? "" : UfoSDK.userName)
                    .put("time", String.valueOf(System.currentTimeMillis())).put("newmsg", "0"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        prefs(context).edit().putString(KEY, items.toString()).apply();
        return id;
    }

    /** Newest first. */
    public static synchronized List<Map<String, String>> list(Context context) {
        JSONArray items = read(context);
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (int i = items.length() - 1; i >= 0; i--) {
            JSONObject o = items.optJSONObject(i);
            Map<String, String> item = new HashMap<String, String>();
            for (String k : new String[]{"id", "content", "user", "time", "newmsg"}) {
                item.put(k, o.optString(k));
            }
            list.add(item);
        }
        return list;
    }

    public static Map<String, String> get(Context context, String id) {
        for (Map<String, String> item : list(context)) {
            if (item.get("id").equals(id)) {
                return item;
            }
        }
        return null;
    }

    private static JSONArray read(Context context) {
        try {
            return new JSONArray(prefs(context).getString(KEY, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}

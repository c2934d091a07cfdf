/*
 * Builds the parameter set each API call sends: a Unix-second timestamp and an MD5 signature over
 * the caller's fields, then fixed client fields and a device JSON. toRequestParams,
 * addSignedParams and signedCopy share that order. Signing runs before from, cuid, client_version
 * and device are added, so api_sign does not cover those four. addAppParams adds a separate set of
 * app fields and does not sign.
 */
package com.zenronex.ikk.api;

import android.os.Build;
import android.text.TextUtils;

import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.utils.Md5Util;
import com.zenronex.ikk.utils.NetworkUtils;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiSigner {

    /**
     * Holds the device JSON once it has been built with all three keys. Until then, getDeviceInfo
     * rebuilds it on every call.
     */
    private static String cachedDeviceInfo = "";

    public static RequestParams toRequestParams(Map<String, Object> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        // The timestamp must be in the map before sign runs so that it is part of the signed text;
        // 5250 ms / 1000 gives 5.
        params.put("timestamp", System.currentTimeMillis() / 1000);
        params.put("api_sign", sign(params));
        params.put("from", 1);
        params.put("cuid", AppConfig.accessToken);
        params.put("client_version", AppConfig.deviceId);
        params.put("device", getDeviceInfo());
        Set<Map.Entry<String, Object>> set = params.entrySet();
        RequestParams requestParams = new RequestParams();
        for (Map.Entry<String, Object> entry : set) {
            requestParams.put(entry.getKey(), entry.getValue());
        }

        return requestParams;
    }

    public static Map<String, Object> addAppParams(Map<String, Object> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("fname", AppConfig.platformName);
        params.put("platform", 5);
        params.put("fromid", AppConfig.appId);
        params.put("uuid", AppConfig.appVersion);
        params.put("vs", AppConfig.deviceId);
        params.put("vscode", AppConfig.statusBarHeight);

        return params;
    }

    public static Map<String, Object> addSignedParams(Map<String, Object> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("timestamp", System.currentTimeMillis() / 1000);
        params.put("api_sign", sign(params));
        params.put("from", 1);
        params.put("cuid", AppConfig.accessToken);
        params.put("client_version", AppConfig.deviceId);
        params.put("device", getDeviceInfo());

        return params;
    }

    /**
     * Returns a new map that holds only the signing and client fields, not the caller's own. The
     * caller's map is still changed: it gains the timestamp used in the signature.
     */
    public static Map<String, Object> signedCopy(Map<String, Object> params) {
        Map<String, Object> signedParams = new HashMap<>();
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("timestamp", System.currentTimeMillis() / 1000);
        signedParams.put("timestamp", params.get("timestamp"));
        signedParams.put("api_sign", sign(params));
        signedParams.put("from", 1);
        signedParams.put("cuid", AppConfig.accessToken);
        signedParams.put("client_version", AppConfig.deviceId);
        signedParams.put("device", getDeviceInfo());

        return signedParams;
    }

    public static String getDeviceInfo() {
        if (!TextUtils.isEmpty(cachedDeviceInfo)) {
            return cachedDeviceInfo;
        }
        JSONObject deviceInfo = new JSONObject();
        try {
            deviceInfo.put("os", "Android " + Build.VERSION.RELEASE);
            deviceInfo.put("model", Build.BRAND + " " + Build.MODEL);
            deviceInfo.put("mac", NetworkUtils.getMacAddress());
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        String json = deviceInfo.toString();
        // Only JSON whose text contains all three key names is cached. A result missing one, for
        // example after a JSONException, is returned but rebuilt on the next call.
        if (json.contains("os") && json.contains("model") && json.contains("mac")) {
            cachedDeviceInfo = json;
        }
        return json;
    }

    // 按键名排序拼接参数值，两次 MD5 并加盐
    private static String sign(Map<String, Object> params) {

        // Example: {uid=5, timestamp=9, sid=7} sorts to sid, timestamp, uid and joins the values
        // into "795". A null value appends "null", and a long 5 and a string "5" give the same
        // text.
        Set<String> keys = params.keySet();
        TreeSet<String> tree = new TreeSet<>();
        tree.addAll(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : tree) {
            sb.append(params.get(key));
        }
        // The salt is appended to the first hex digest, not to the raw text, before the second
        // hash.
        return Md5Util.md5Hex(Md5Util.md5Hex(sb.toString()) + "YOUR_API_SIGN_SALT");
    }

    public static String getUserAgent(IkkApp app) {
        String versionName = AppConfig.deviceId;
        String brand = Build.BRAND;
        String model = Build.MODEL;
        String sdk = ",Android " + Build.VERSION.RELEASE;
        // Produces text shaped as zenronexAndroid:<deviceId>,brand:<brand> <model>,Android
        // <release>.
        return "zenronexAndroid:" + versionName + ",brand:" + brand + " " + model + sdk;
    }
}

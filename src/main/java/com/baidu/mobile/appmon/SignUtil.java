package com.baidu.mobile.appmon;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Parameters, signature and delivery of an appmon report.
 */
class SignUtil {

    /**
     * Package, version and device of this app.
     */
    static List<NameValuePair> buildParams(Context context) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("pkg", context.getPackageName()));
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            params.add(new BasicNameValuePair("vn", info.versionName));
            params.add(new BasicNameValuePair("vc", String.valueOf(info.versionCode)));
        } catch (PackageManager.NameNotFoundException e) {
            // own package: always present
        }
        params.add(new BasicNameValuePair("os", String.valueOf(Build.VERSION.SDK_INT)));
        params.add(new BasicNameValuePair("md", Build.MODEL));
        return params;
    }

    /**
     * MD5 (hex) of the name=value pairs joined with '&', in the given order.
     */
    static String sign(List<NameValuePair> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair p : params) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(p.getName()).append('=').append(p.getValue());
        }
        byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /**
     * GET url; true when the server answers 200.
     */
    static boolean report(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } finally {
            connection.disconnect();
        }
    }
}

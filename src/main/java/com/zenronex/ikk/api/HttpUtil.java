/*
 * Performs a blocking HTTP or HTTPS GET and returns the whole response body as one string, holding
 * the calling thread until the body is read or a timeout fires.
 */
package com.zenronex.ikk.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

public class HttpUtil {

    // 通过get请求远程服务器获取数据
    public static String fetch(String url, String query) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            // query is appended as-is, so it must carry its own ? or & separator.
            if (query != null) {
                url += query;
            }
            URL urll = new URL(url);
            URLConnection conn;
            if ("https".equalsIgnoreCase(urll.getProtocol())) {
                conn = (HttpsURLConnection) urll.openConnection();
                ((HttpsURLConnection) conn).setRequestMethod("GET");
            } else {
                conn = urll.openConnection();
            }
            // Both limits are 5 * 1000 = 5000 ms. Exceeding either throws an IOException to the
            // caller.
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(5 * 1000);
            conn.connect();
            conn.getHeaderFields();
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            // readLine strips line breaks, so a multi-line body comes back joined with no
            // separators.
            while((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } finally {
            // Close errors are only printed, so they never replace the result or an exception
            // already in flight.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

package com.baidu.matt.APPMonitor;

import android.content.Context;

import com.baidu.matt.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 监控记录：每条一行 JSON，在后台线程追加到缓存目录下的日志文件；
 * 超过 APPMonitor.getLogMaxSize() 条时从新文件重新记录。
 */
class Reporter {

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final Map<String, Integer> requestCounts = new HashMap<String, Integer>();
    private static File logFile;
    private static int lines;
    private static MonitorConfig config;

    static void init(Context context) {
        logFile = new File(context.getCacheDir(), "appmonitor.log");
        asyncExec(new Runnable() {
            @Override
            public void run() {
                countLines();
            }
        });
    }

    private static synchronized void countLines() {
        int count = 0;
        try {
            BufferedReader reader = new BufferedReader(new FileReader(logFile));
            try {
                while (reader.readLine() != null) {
                    count++;
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            // no log file yet
        }
        lines = count;
    }

    static void setConfig(MonitorConfig monitorConfig) {
        config = monitorConfig;
    }

    static void asyncExec(Runnable job) {
        executor.execute(job);
    }

    static void report(final String type, final JSONObject data) {
        asyncExec(new Runnable() {
            @Override
            public void run() {
                write(type, data);
            }
        });
    }

    private static synchronized void write(String type, JSONObject data) {
        if (logFile == null) {
            return;
        }
        try {
            if (lines >= APPMonitor.getLogMaxSize()) {
                logFile.delete();
                lines = 0;
            }
            data.put("type", type);
            data.put("time", System.currentTimeMillis());
            FileWriter writer = new FileWriter(logFile, true);
            try {
                writer.write(data.toString());
                writer.write('\n');
            } finally {
                writer.close();
            }
            lines++;
        } catch (JSONException e) {
            Logger.error("report " + type, e);
        } catch (IOException e) {
            Logger.error("report " + type, e);
        }
    }

    private static JSONObject entry(String urlKey) {
        JSONObject data = new JSONObject();
        try {
            data.put("url", urlKey);
        } catch (JSONException e) {
            // a String value is always accepted
        }
        return data;
    }

    private static boolean isChecked(String urlKey) {
        return config != null && config.httpCheckList != null && config.httpCheckList.contains(urlKey);
    }

    /**
     * 被校验的接口返回的不是 JSON 对象时记为数据错误
     */
    static void checkAndReportHttpDataError(String urlKey, String reqParam, Object response) {
        if (!isChecked(urlKey)) {
            return;
        }
        Object value = response;
        if (response instanceof String) {
            try {
                value = new JSONTokener((String) response).nextValue();
            } catch (JSONException e) {
                value = null;
            }
        }
        if (!(value instanceof JSONObject)) {
            try {
                report("http_data_error", entry(urlKey).put("params", reqParam).put("response", String.valueOf(response)));
            } catch (JSONException e) {
                Logger.error("checkAndReportHttpDataError", e);
            }
        }
    }

    static void parseCheckAndReportHttpData(String urlKey, String reqParam, String respData, boolean isSuccess) {
        if (!isSuccess) {
            reportHttpError(urlKey, 0, respData, "request failed");
        } else {
            checkAndReportHttpDataError(urlKey, reqParam, respData);
        }
    }

    static void updateRequestStatistics(String urlKey) {
        if (config == null || !config.httpStatisticsEnabled) {
            return;
        }
        int count;
        synchronized (requestCounts) {
            Integer old = requestCounts.get(urlKey);
            count = old == null ? 1 : old + 1;
            requestCounts.put(urlKey, count);
        }
        try {
            report("http_statistics", entry(urlKey).put("count", count));
        } catch (JSONException e) {
            Logger.error("updateRequestStatistics", e);
        }
    }

    static void reportBusinessError(String urlKey, int businessErrNo, String errMsg, String payload) {
        try {
            report("business_error", entry(urlKey).put("errno", businessErrNo).put("msg", errMsg).put("payload", payload));
        } catch (JSONException e) {
            Logger.error("reportBusinessError", e);
        }
    }

    static void reportHttpError(String urlKey, int statusCode, String response, String errMsg) {
        try {
            report("http_error", entry(urlKey).put("status", statusCode).put("response", response).put("msg", errMsg));
        } catch (JSONException e) {
            Logger.error("reportHttpError", e);
        }
    }
}

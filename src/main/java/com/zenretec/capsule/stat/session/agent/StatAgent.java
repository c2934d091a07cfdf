package com.zenretec.capsule.stat.session.agent;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 统计引擎。参数数组按"名称, 值"成对给出，名称以'='结尾的是选项，其余是要上报的数据。
 * init设置会话回调（onCreateSession/onDestorySession/onReport/onFollow/onUpgrade）和会话超时；
 * command("xxx.start", ...)设置一个统计器的上报地址、公共参数和参数名映射，
 * command("xxx.send", 类型, 数据...)由该统计器把一条记录以GET请求发到上报地址（后台线程）。
 * trackActivity在界面显示和离开时各调用一次：显示时若距上次离开超过会话超时，结束旧会话、开始新会话。
 */
public class StatAgent {

    public interface Callback {
        void onEvent(Map<String, Object> data);
    }

    private static boolean initialized;
    private static Context appContext;
    private static Map<String, Object> options = new HashMap<String, Object>();
    private static final Map<String, Tracker> trackers = new HashMap<String, Tracker>();
    private static final Set<Activity> resumed = java.util.Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
    private static long sessionStart;
    private static long lastPause;
    private static ExecutorService sender;

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized void init(Context context, Object[] params) {
        appContext = context.getApplicationContext();
        options = toMap(params);
        initialized = true;
        sender = Executors.newSingleThreadExecutor();
        checkUpgrade();
    }

    /**
     * 结束当前会话并停止上报
     */
    public static synchronized void release() {
        if (!initialized) {
            return;
        }
        endSession(System.currentTimeMillis());
        resumed.clear();
        trackers.clear();
        sender.shutdown();
        initialized = false;
    }

    public static void trackActivity(Activity activity) {
        Callback follow;
        Map<String, Object> data = new HashMap<String, Object>();
        synchronized (StatAgent.class) {
            if (!initialized) {
                return;
            }
            long now = System.currentTimeMillis();
            if (resumed.remove(activity)) {
                lastPause = now;
                return;
            }
            resumed.add(activity);
            long timeout = ((Number) valueOrDefault(options.get("sessionTimeout"), 30)).longValue() * 1000L;
            if (sessionStart == 0 || (resumed.size() == 1 && now - lastPause > timeout)) {
                if (sessionStart != 0) {
                    endSession(lastPause);
                }
                sessionStart = now;
                call("onCreateSession", new HashMap<String, Object>());
            }
            data.put("method", "onResume");
            data.put("target", activity);
            follow = (Callback) options.get("onFollow");
        }
        if (follow != null) {
            follow.onEvent(data);
        }
    }

    /**
     * name为"统计器.start"时设置该统计器，"统计器.send"时上报一条记录；未设置的统计器不上报
     */
    public static void command(String name, Object[] args) {
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return;
        }
        String trackerName = name.substring(0, dot);
        String action = name.substring(dot + 1);
        Tracker tracker;
        synchronized (StatAgent.class) {
            if ("start".equals(action)) {
                trackers.put(trackerName, new Tracker(toMap(args)));
                return;
            }
            tracker = trackers.get(trackerName);
        }
        if ("send".equals(action) && tracker != null && args != null && args.length > 0) {
            tracker.send(args);
        }
    }

    /**
     * 成对的参数转为Map，名称末尾的'='去掉；单个Map参数原样并入
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> toMap(Object[] args) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        if (args == null) {
            return map;
        }
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof Map) {
                map.putAll((Map<String, Object>) args[i]);
            } else if (i + 1 < args.length) {
                String key = String.valueOf(args[i]);
                map.put(key.endsWith("=") ? key.substring(0, key.length() - 1) : key, args[++i]);
            }
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> merge(Map[] maps) {
        Map<String, Object> merged = new LinkedHashMap<String, Object>();
        for (Map map : maps) {
            if (map != null) {
                merged.putAll(map);
            }
        }
        return merged;
    }

    public static Object valueOrDefault(Object value, Object defaultValue) {
        return value == null ? defaultValue : value;
    }

    private static void endSession(long end) {
        if (sessionStart == 0) {
            return;
        }
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("time", end);
        data.put("duration", (end - sessionStart) / 1000);
        sessionStart = 0;
        call("onDestorySession", data);
    }

    private static void call(String name, Map<String, Object> data) {
        Object callback = options.get(name);
        if (callback instanceof Callback) {
            ((Callback) callback).onEvent(data);
        }
    }

    private static void checkUpgrade() {
        try {
            PackageInfo info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            SharedPreferences prefs = appContext.getSharedPreferences("stat_agent", Context.MODE_PRIVATE);
            String old = prefs.getString("version", null);
            if (old != null && !old.equals(info.versionName)) {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("oldVersion", old);
                call("onUpgrade", data);
            }
            prefs.edit().putString("version", info.versionName).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 一个统计器：公共参数加上每条记录的数据，参数名经protocolParameter映射（映射为null的不发）
     */
    static class Tracker {
        private final String postUrl;
        private final Map<String, Object> common = new LinkedHashMap<String, Object>();
        private final Map<String, Object> names;

        @SuppressWarnings("unchecked")
        Tracker(Map<String, Object> config) {
            postUrl = (String) config.remove("postUrl");
            Object protocol = config.remove("protocolParameter");
            names = protocol instanceof Map ? (Map<String, Object>) protocol : new HashMap<String, Object>();
            common.putAll(config);
        }

        void send(Object[] args) {
            Object[] rest = new Object[args.length - 1];
            System.arraycopy(args, 1, rest, 0, rest.length);
            Map<String, Object> data = new LinkedHashMap<String, Object>(common);
            data.put("ht", args[0]);
            data.put("time", System.currentTimeMillis());
            data.put("appVer", common.get("imei"));
            data.put("sysVer", Build.VERSION.RELEASE);
            data.put("model", Build.MODEL);
            if (appContext != null) {
                DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
                data.put("display", dm.widthPixels + "_" + dm.heightPixels);
                data.put("network", network());
            }
            for (Map.Entry<String, Object> e : toMap(rest).entrySet()) {
                // 选项（如syncSave、time）与数据同放，time以记录给出的为准
                if (e.getValue() instanceof Map) {
                    data.putAll((Map<String, Object>) e.getValue());
                } else {
                    data.put(e.getKey(), e.getValue());
                }
            }
            data.remove("syncSave");
            Map<String, Object> report = new HashMap<String, Object>();
            report.put("data", data);
            call("onReport", report);

            if (postUrl == null) {
                return;
            }
            Uri.Builder uri = Uri.parse(postUrl).buildUpon();
            for (Map.Entry<String, Object> e : data.entrySet()) {
                String key = names.containsKey(e.getKey()) ? (String) names.get(e.getKey()) : e.getKey();
                if (key != null && e.getValue() != null) {
                    uri.appendQueryParameter(key, String.valueOf(e.getValue()));
                }
            }
            final String url = uri.build().toString();
            ExecutorService executor = sender;
            if (executor == null || executor.isShutdown()) {
                return;
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection connection = null;
                    try {
                        connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setConnectTimeout(10000);
                        connection.setReadTimeout(10000);
                        connection.getResponseCode();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }
            });
        }

        private String network() {
            ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "wwan";
        }
    }
}

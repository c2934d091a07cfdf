/*
 * Coordinates the monitoring SDK from static state. start checks the process may run it, keeps the
 * context and local broadcast manager, initialises the state tracker and reporter, starts any
 * registered launch monitor and the activity monitor, then fetches remote switches on a background
 * thread. updateConfig sends app and network info to the switch endpoint, and a reply with ret
 * equal to 1 becomes a MonitorConfig that applyConfig turns into the monitors list. startMonitors,
 * pauseMonitors and resumeMonitors share that list under the class lock and drop any monitor that
 * throws. registerLaunchMonitor must run before start, and registerHttpMonitor before a config is
 * applied.
 */
package com.baidu.matt.APPMonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.matt.dexposed.DexposedBridge;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * APPMonitor全局控制类, 该类负责APPMonitor的整体调度
 */
public class APPMonitor {
    static {
        // Runs when the class loads, so the log tag is set before any method here can log.
        com.baidu.matt.util.Logger.setTag("APPMonitor");
    }

    // wifi 下传日志
    private static Boolean wifiOnly = true;
    // log文件最大size
    private static int logMaxSize = 2000;
    // 上下文
    static Context appContext = null;
    /**
     * Set in start; applyConfig registers the foreground receiver through it, so it stays null
     * until start has passed canStart.
     */
    private static LocalBroadcastManager localBroadcastManager = null;

    /**
     * Monitors built from the remote config, in the order applyConfig adds them.
     */
    private static List monitors = new ArrayList<Monitor>(5);

    /**
     * Started in start before any config exists; stopped and cleared when a config turns it off.
     */
    private static ActivityMonitor activityMonitor;

    /**
     * Optional id, sent as cuid with the config request when set.
     */
    private static String cuid = null;

    /**
     * Counts config requests that failed with an I/O error while the network was up; once it
     * reaches 5, no delayed retry is scheduled.
     */
    private static long retryCount = 0;

    /**
     * Created lazily by getParameterSerializer unless setParameterSerializer supplies one;
     * DynamicHook uses it when dynamic cases are applied.
     */
    private static IParameterSerializer parameterSerializer;

    /**
     * Set by registerHttpMonitor; applyConfig creates it through its public no-arg constructor,
     * and while it is null no HTTP monitor is added.
     */
    private static Class httpMonitorClass;

    /**
     * Read only in start, so a launch monitor registered after start is never created.
     */
    private static Class launchMonitorClass = null;

    // App创建毫秒时间
    public static long mAppStartMillis = TimeUnit.NANOSECONDS.toMillis(System.nanoTime());

    /**
     * Synchronized so that concurrent first calls create a single default ParameterSerializer.
     */
    static synchronized IParameterSerializer getParameterSerializer() {
        if (parameterSerializer == null) {
            parameterSerializer = new ParameterSerializer();
        }
        return parameterSerializer;
    }

    /**
     * A null config only stops the activity monitor. Otherwise, under the class lock, it hands the
     * config to Reporter and appends one monitor for each enabled feature. It starts them unless
     * the app is in the background, and it registers for the enter-background and enter-foreground
     * local broadcasts. Dynamic cases are applied last.
     */
    private static void applyConfig(MonitorConfig config) {
        com.baidu.matt.util.Logger.debug("monitorConfig:" + config);
        // 动态取消监控
        if (config == null && activityMonitor != null) {
            activityMonitor.stop();
            activityMonitor = null;
        }

        if (config != null) {
            synchronized (APPMonitor.class) {
                Reporter.setConfig(config);
                if (!config.activityMonitorEnabled && activityMonitor != null) {
                    activityMonitor.stop();
                    activityMonitor = null;
                }

                // Set when any enabled monitor relies on uncaught exceptions being caught, so one
                // shared detector is added after all of them.
                boolean needDetectUncaughtException = false;

                // UncaughtException监控
                if (config.uncaughtExceptionEnabled) {
                    monitors.add(new UncaughtExceptionMonitor());
                    needDetectUncaughtException = true;
                }

                if (config.errorMonitorEnabled) {
                    monitors.add(new ErrorMonitor());
                    needDetectUncaughtException = true;
                }

                // Http监控
                if ((config.httpEnabled || config.httpStatisticsEnabled
                        || config.httpCheckList != null && config.httpCheckList.size() > 0)
                        && httpMonitorClass != null) {
                    // Construction is reflective; if it fails, the error is only logged at debug
                    // level and this config gets no HTTP monitor.
                    HttpMonitorBase http = null;
                    try {
                        http = (HttpMonitorBase) httpMonitorClass.getConstructor()
                                .newInstance();
                    } catch (Exception e) {
                        com.baidu.matt.util.Logger.debug("don't new " + httpMonitorClass.getName());
                    }
                    if (http != null) {
                        monitors.add(http);
                        // uploadBehavior is a public static flag, read once here at apply time.
                        if (HttpMonitorBase.uploadBehavior) {
                            needDetectUncaughtException = true;
                        }
                    }
                }

                // 准备DetectUncaughtException监控
                if (needDetectUncaughtException) {
                    // Added after the monitors that need it, so startMonitors starts it after
                    // them.
                    monitors.add(UncaughtExceptionDetector.getInstance());
                }

                // 界面切换监控
                if (config.pageSwitchEnabled) {
                    monitors.add(new PageSwitchMonitor(config.pageSwitchParams));
                }

                // 点击行为监控
                if (config.clickEnabled) {
                    monitors.add(new ClickMonitor());
                }

                // 内存监控
                if (config.memoryEnabled) {
                    monitors.add(MemoryMonitor.getInstance());
                }

                // A timer also needs a positive interval; with an interval of zero or less,
                // nothing is added even when the timer is enabled.
                if (config.timerEnabled && config.timerInterval > 0) {
                    monitors.add(new TimerMonitor(config.timerInterval));
                }

                // While the app is in the background, the new monitors stay in the list without
                // being started here.
                if (!AppStateTracker.isInBackground()) {
                    startMonitors();
                }

                // getLocalBroadcastManager returns null unless start has run.
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.baidu.matt.action.enterbackground");
                filter.addAction("com.baidu.matt.action.enterforeground");
                getLocalBroadcastManager().registerReceiver(foregroundReceiver, filter);
            }

            // Applied outside the class lock, with the shared serializer.
            if (config.dynamicCases != null) {
                DynamicHook.apply(new JSONArray(config.dynamicCases), getParameterSerializer());
            }
        }
    }

    static Boolean getWifiOnly() {
        return wifiOnly;
    }

    /**
     * Each call starts a separate thread, so several updates can run at the same time.
     */
    static void scheduleUpdate(final long timeOut) {
        new Thread(new ConfigUpdateTask(timeOut)).start();
    }

    static String getCuid() {
        return cuid;
    }

    public static Context context() {
        return appContext;
    }

    static int getLogMaxSize() {
        return logMaxSize;
    }

    static LocalBroadcastManager getLocalBroadcastManager() {
        return localBroadcastManager;
    }

    /**
     * Single receiver instance that applyConfig registers for the background and foreground
     * actions.
     */
    private static BroadcastReceiver foregroundReceiver = new ForegroundReceiver();

    /**
     * Failed monitors are collected and removed after the loop, because removing them inside the
     * for-each would throw ConcurrentModificationException. A monitor whose start throws is never
     * resumed or paused later.
     */
    private static synchronized void startMonitors() {
        List removelist = new ArrayList();
        for (Monitor monitor : (List<Monitor>) monitors) {
            try {
                monitor.start();
                com.baidu.matt.util.Logger.debug(monitor.getClass().getSimpleName() + " start.");
            } catch (Throwable e) {
                com.baidu.matt.util.Logger.error(monitor.getClass().getSimpleName() + " start.", e);
                removelist.add(monitor);
                continue;
            }
        }
        monitors.removeAll(removelist);
    }

    /**
     * 重新开启所有监视器
     */
    static synchronized void resumeMonitors() {
        // Same rule as startMonitors: a monitor whose resume throws is dropped from the list for
        // good.
        List removelist = new ArrayList();
        for (Monitor monitor : (List<Monitor>) monitors) {
            try {
                monitor.resume();
                com.baidu.matt.util.Logger.debug(monitor.getClass().getSimpleName() + " resume.");
            } catch (Throwable e) {
                com.baidu.matt.util.Logger.error(monitor.getClass().getSimpleName() + " resume.", e);
                removelist.add(monitor);
                continue;
            }
        }
        monitors.removeAll(removelist);
    }

    /**
     * 停止所有监视器
     */
    static synchronized void pauseMonitors() {
        // Unlike start and resume, a failed pause is not logged, but the monitor is still dropped.
        List removelist = new ArrayList(); // 存放抛出异常的monitor.
        for (Monitor monitor : (List<Monitor>) monitors) {
            try {
                monitor.pause();
            } catch (Throwable e) {
                removelist.add(monitor);
            }
        }
        monitors.removeAll(removelist);
    }

    /**
     * With no network, it only registers connectivityReceiver for connectivity changes and sends
     * nothing.
     */
    static void updateConfig() {
        if (!com.baidu.matt.util.NetworkUtils.isNetworkAvailable(appContext)) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            appContext.registerReceiver(connectivityReceiver, filter);
        } else {
            // Request parameters are app info, network info and the cuid when one was set.
            Map<String, Object> appInfo = new HashMap<String, Object>(10);
            com.baidu.matt.util.AppUtils.putAppInfo(appInfo, appContext);
            com.baidu.matt.util.NetworkUtils.putNetworkInfo(appInfo, appContext);
            String cuid = getCuid();
            if (cuid != null) {
                appInfo.put("cuid", cuid);
            }

            com.baidu.matt.util.Logger.debug("appInfo = " + appInfo);
            HttpURLConnection connection = com.baidu.matt.util.HttpUtils.openConnection(
                    "http://appm.example:8080/monitor/switch", appInfo);

            if (connection != null) {
                try {
                    // Any status other than 200 is ignored, with no retry.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        String result = com.baidu.matt.util.HttpUtils.readResponse(connection);
                        JSONObject resp = new JSONObject(result);

                        // Nothing changes unless ret equals 1. isWifiOnly of 1 gives true and any
                        // other number gives false, and a caseList becomes a MonitorConfig that is
                        // applied at once.
                        if (resp.has("ret") && resp.getInt("ret") == 1) {
                            if (resp.has("controlInfo")) {
                                JSONObject ctl = resp.getJSONObject("controlInfo");
                                if (ctl.has("isWifiOnly")) {
                                    wifiOnly = ctl.getInt("isWifiOnly") == 1 ? true : false;
                                }
                            }

                            if (resp.has("caseList")) {
                                JSONArray cases = resp.getJSONArray("caseList");
                                MonitorConfig monitorConfig = new MonitorConfig(cases);
                                applyConfig(monitorConfig);
                            }
                        }
                    }
                } catch (IOException e) {
                    // With the network still up, each failure raises the count and waits 60000 ms
                    // while the count stays below 5, so failures 1 to 4 each schedule a retry and
                    // the fifth schedules none. With the network gone, an update is scheduled at
                    // once.
                    if (com.baidu.matt.util.NetworkUtils.isNetworkAvailable(appContext)) {
                        retryCount++;
                        if (retryCount < 5) {
                            scheduleUpdate(1000L * 60);
                        }
                    } else {
                        scheduleUpdate(0L);
                    }
                } catch (Throwable e) {
                    // Other errors, such as a malformed JSON reply, are logged and not retried.
                    com.baidu.matt.util.Logger.error("updateConfig", e);
                } finally {
                    // Runs on every path once a connection was opened.
                    connection.disconnect();
                }
            }
        }
    }

    /**
     * Registered on the app context by updateConfig when no network is available.
     */
    static BroadcastReceiver connectivityReceiver = new ConnectivityReceiver();

    /**
     * 设置默认上传策略，控制台也可以实时改变上传策略
     * true 仅仅wifi下传
     */
    public static void onlyWifiUpload(Boolean onlyWifi) {
        // A later server reply that carries isWifiOnly overrides this value.
        wifiOnly = onlyWifi;
    }

    public static void registerHttpMonitor(Class klass) {
        // Accepts HttpMonitorBase or any subclass; anything else throws InvalidParameterException.
        // The class also needs a public no-arg constructor for applyConfig.
        if (HttpMonitorBase.class.isAssignableFrom(klass)) {
            httpMonitorClass = klass;
        } else {
            throw new InvalidParameterException(klass.getName() + "is not HttpMonitorBase subclass");
        }
    }

    public static void registerLaunchMonitor(Class klass) {
        // start creates this class through its public no-arg constructor, so it must have one.
        if (LaunchMonitorBase.class.isAssignableFrom(klass)) {
            launchMonitorClass = klass;
        } else {
            throw new InvalidParameterException(klass.getName()
                    + "is not LaunchMonitorBase subclass");
        }
    }

    public static void setCUID(String id) {
        cuid = id;
    }

    /**
     * 手动设置log日志的输出
     */
    public static void setLogEnable(Boolean enable) {
        com.baidu.matt.util.Logger.setEnabled(enable);
    }

    public static void setLogMaxSize(int maxSize) {
        // Stored as given, with no range check.
        logMaxSize = maxSize;
    }

    public static void setParameterSerializer(IParameterSerializer parameterSerializer) {
        // Replaces any serializer already in place, including a default that
        // getParameterSerializer already created.
        APPMonitor.parameterSerializer = parameterSerializer;
    }

    public static void start(Context context) {
        // The context and broadcast manager are stored only when canStart passes.
        boolean canStart = com.baidu.matt.util.AppUtils.canStart(context);
        try {
            if (canStart) {
                appContext = context;
                localBroadcastManager = LocalBroadcastManager.getInstance(appContext);
                // Without hooking support, the context is kept but no monitor runs and no config
                // is fetched.
                if (DexposedBridge.canDexposed()) {
                    getParameterSerializer();
                    AppStateTracker.init();
                    Reporter.init(context);

                    if (launchMonitorClass != null) {
                        try {
                            LaunchMonitorBase launchMonitor = (LaunchMonitorBase) launchMonitorClass
                                    .getConstructor().newInstance();
                            // The time was taken from System.nanoTime when this class loaded, so
                            // it is a monotonic reading that can only be compared with other
                            // nanoTime values, not with wall-clock time.
                            launchMonitor.appStartMillis = mAppStartMillis;
                            launchMonitor.start();
                        } catch (Throwable e) {
                            com.baidu.matt.util.Logger.debug("don't new " + launchMonitorClass.getName());
                        }
                    }

                    activityMonitor = new ActivityMonitor();
                    activityMonitor.start();
                    // The first config fetch runs on a new thread with a zero timeout.
                    scheduleUpdate(0L);
                }
            }
        } catch (Throwable e) {
            // Any error during start is logged and swallowed instead of reaching the caller.
            com.baidu.matt.util.Logger.error("start", e);
        }
    }
}

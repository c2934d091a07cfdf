package com.baidu.matt.APPMonitor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 控制台下发的监控开关。caseList 的每一项形如 {"case": 名称, "params": 参数}，
 * 出现即打开该监控。
 */
class MonitorConfig {

    boolean activityMonitorEnabled;
    boolean uncaughtExceptionEnabled;
    boolean errorMonitorEnabled;
    boolean httpEnabled;
    boolean httpStatisticsEnabled;
    /**
     * 需要校验返回数据的接口
     */
    List<String> httpCheckList = new ArrayList<String>();
    boolean pageSwitchEnabled;
    String pageSwitchParams;
    boolean clickEnabled;
    boolean memoryEnabled;
    boolean timerEnabled;
    /**
     * 定时上报间隔，单位秒
     */
    long timerInterval;
    /**
     * 动态 hook 的方法，每项为 {"class": 类名, "method": 方法名}
     */
    List<Object> dynamicCases;

    MonitorConfig(JSONArray cases) {
        for (int i = 0; i < cases.length(); i++) {
            JSONObject item = cases.optJSONObject(i);
            if (item == null) {
                continue;
            }
            String name = item.optString("case");
            if ("activity".equals(name)) {
                activityMonitorEnabled = true;
            } else if ("uncaught_exception".equals(name)) {
                uncaughtExceptionEnabled = true;
            } else if ("error".equals(name)) {
                errorMonitorEnabled = true;
            } else if ("http".equals(name)) {
                httpEnabled = true;
            } else if ("http_statistics".equals(name)) {
                httpStatisticsEnabled = true;
            } else if ("http_check".equals(name)) {
                JSONArray urls = item.optJSONArray("params");
                for (int j = 0; urls != null && j < urls.length(); j++) {
                    httpCheckList.add(urls.optString(j));
                }
            } else if ("page_switch".equals(name)) {
                pageSwitchEnabled = true;
                pageSwitchParams = item.optString("params", null);
            } else if ("click".equals(name)) {
                clickEnabled = true;
            } else if ("memory".equals(name)) {
                memoryEnabled = true;
            } else if ("timer".equals(name)) {
                timerEnabled = true;
                timerInterval = item.optLong("params");
            } else if ("dynamic".equals(name)) {
                JSONArray hooks = item.optJSONArray("params");
                dynamicCases = new ArrayList<Object>();
                for (int j = 0; hooks != null && j < hooks.length(); j++) {
                    dynamicCases.add(hooks.opt(j));
                }
            }
        }
    }

    @Override
    public String toString() {
        return "MonitorConfig{activity=" + activityMonitorEnabled + ", uncaught=" + uncaughtExceptionEnabled
                + ", error=" + errorMonitorEnabled + ", http=" + httpEnabled + ", httpStatistics=" + httpStatisticsEnabled
                + ", httpCheck=" + httpCheckList + ", pageSwitch=" + pageSwitchEnabled + ", click=" + clickEnabled
                + ", memory=" + memoryEnabled + ", timer=" + timerInterval + ", dynamic=" + dynamicCases + "}";
    }
}

package com.baidu.matt.APPMonitor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内存：开始与每次回到前台时记录已用与最大堆内存
 */
class MemoryMonitor implements Monitor {

    private static MemoryMonitor instance;

    static synchronized MemoryMonitor getInstance() {
        if (instance == null) {
            instance = new MemoryMonitor();
        }
        return instance;
    }

    static JSONObject snapshot() throws JSONException {
        Runtime rt = Runtime.getRuntime();
        return new JSONObject().put("used", rt.totalMemory() - rt.freeMemory()).put("max", rt.maxMemory());
    }

    @Override
    public void start() {
        try {
            Reporter.report("memory", snapshot());
        } catch (JSONException e) {
            com.baidu.matt.util.Logger.error("MemoryMonitor", e);
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
        start();
    }
}

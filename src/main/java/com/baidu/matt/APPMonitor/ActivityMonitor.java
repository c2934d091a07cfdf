package com.baidu.matt.APPMonitor;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.WeakHashMap;

/**
 * Activity 打开耗时：onCreate 到第一次 onResume 的毫秒数
 */
class ActivityMonitor extends LifecycleAdapter {

    private final WeakHashMap<Activity, Long> createTimes = new WeakHashMap<Activity, Long>();

    void start() {
        application().registerActivityLifecycleCallbacks(this);
    }

    void stop() {
        application().unregisterActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        createTimes.put(activity, SystemClock.elapsedRealtime());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Long created = createTimes.remove(activity);
        if (created != null) {
            try {
                Reporter.report("activity", new JSONObject().put("name", activity.getClass().getName())
                        .put("cost", SystemClock.elapsedRealtime() - created));
            } catch (JSONException e) {
                com.baidu.matt.util.Logger.error("ActivityMonitor", e);
            }
        }
    }
}

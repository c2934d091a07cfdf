package com.baidu.matt.APPMonitor;

import android.app.Activity;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 界面切换：记录从哪个 Activity 到哪个 Activity。params 非空时只记录类名含它的页面。
 */
class PageSwitchMonitor extends LifecycleAdapter implements Monitor {

    private final String params;
    private String lastPage;
    private boolean active;

    PageSwitchMonitor(String params) {
        this.params = params;
    }

    @Override
    public void start() {
        active = true;
        application().registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void pause() {
        active = false;
    }

    @Override
    public void resume() {
        active = true;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        String page = activity.getClass().getName();
        if (!active || (!TextUtils.isEmpty(params) && !page.contains(params))) {
            return;
        }
        try {
            Reporter.report("page_switch", new JSONObject().put("from", lastPage).put("to", page));
        } catch (JSONException e) {
            com.baidu.matt.util.Logger.error("PageSwitchMonitor", e);
        }
        lastPage = page;
    }
}

/*
 * Keeps one shared, eagerly created instance holding a single Activity reference; setActivity
 * replaces it and getActivity returns the last value set, possibly null.
 */
package com.zenronex.ikk.activity.abase;

import android.app.Activity;

/**
 * 用于保存Activity Context
 */
public class ActivityHolder {

    private static ActivityHolder instance = new ActivityHolder();

    public Activity activity = null;


    private ActivityHolder() {

    }

    public static ActivityHolder getInstance() {
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}

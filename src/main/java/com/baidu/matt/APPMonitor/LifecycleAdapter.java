package com.baidu.matt.APPMonitor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Empty ActivityLifecycleCallbacks; the monitors override what they watch.
 */
abstract class LifecycleAdapter implements Application.ActivityLifecycleCallbacks {

    static Application application() {
        return (Application) APPMonitor.context().getApplicationContext();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

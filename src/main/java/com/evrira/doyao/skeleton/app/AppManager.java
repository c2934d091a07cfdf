/*
 * Keeps a static list of created activities and a foreground flag, both fed by an ActivityTracker
 * that initialize registers on the application. The tracker adds each activity on creation,
 * removes it on destruction, sets the flag on resume and clears it on pause, and ignores the other
 * callbacks. Only the tracker writes the flag, so it stays false unless initialize ran on API 14
 * or later.
 */
package com.evrira.doyao.skeleton.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import com.evrira.doyao.skeleton.Initializer;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the created activities and whether one of them is in the foreground.
 */
public class AppManager implements Initializer {

    /**
     * Set by every resume and cleared by every pause across all activities, so it reflects
     * whichever of the two came last.
     */
    private static boolean foreground;

    /**
     * Holds each activity until removeActivity runs for it.
     */
    private static final List<Activity> activities = new ArrayList<Activity>();

    @Override
    public void initialize(Application application, boolean isDebug) {
        // registerActivityLifecycleCallbacks exists only from API 14, so older devices get no
        // automatic tracking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            application.registerActivityLifecycleCallbacks(new ActivityTracker());
        }
    }

    /**
     * The contains check keeps an activity from being listed twice when it is added by hand as
     * well as by onActivityCreated.
     */
    public static void addActivity(Activity activity) {
        if (!activities.contains(activity))
            activities.add(activity);
    }

    /**
     * Removing an activity that is not in the list leaves the list unchanged.
     */
    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    @TargetApi(14)
    private static class ActivityTracker implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            AppManager.addActivity(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            AppManager.removeActivity(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            foreground = true;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            foreground = false;
        }

        @Override
        public void onActivityStarted(Activity activity) {}

        @Override
        public void onActivityStopped(Activity activity) {}

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    }

}

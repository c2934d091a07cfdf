/*
 * Static helpers for views: null-tolerant visibility toggling, a casting findViewById, a
 * window-attachment test, and a forced detach that calls View's hidden dispatchDetachedFromWindow
 * by reflection. HeaderFooterListAdapter uses the last two together when it removes fixed views.
 */
package com.evrira.doyao.common.widget;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import java.lang.reflect.Method;

import app.logging.AppLogger;

public class ViewUtils {
    /**
     * Looked up once when the class loads; it stays null when the method isn't found.
     */
    private static Method dispatchDetachedMethod;

    static {
        try {
            dispatchDetachedMethod = View.class.getDeclaredMethod("dispatchDetachedFromWindow");
            dispatchDetachedMethod.setAccessible(true);
        } catch (NoSuchMethodException e) {
            // method unavailable: detachFromWindow becomes a no-op
        }
    }

    public static <V extends View> V setGone(V view, boolean gone) {
        if (view != null) {
            if (gone) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    public static <V extends View> V findView(View view, int id) {
        return (V) view.findViewById(id);
    }

    public static void detachFromWindow(View view) {
        // Without the reflected method, or with a null view, nothing happens.
        if (dispatchDetachedMethod == null) {
            return;
        }
        if (view == null) {
            return;
        }
        try {
            dispatchDetachedMethod.invoke(view);
        } catch (Exception e) {
            AppLogger.error(e, "Fail to call dispatchDetachedFromWindow");
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isAttached(View view) {
        // Before KitKat, a view counts as attached when it has a window token. The view must be
        // non-null in both branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return view.isAttachedToWindow();
        }
        return view.getWindowToken() != null;
    }
}

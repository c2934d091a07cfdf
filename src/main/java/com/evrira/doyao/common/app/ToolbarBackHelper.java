package com.evrira.doyao.common.app;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.evrira.doyao.common.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Helpers for showing a back navigation arrow in a Toolbar.
 */
public class ToolbarBackHelper {

    /**
     * Reflective handle to a Fragment method. It stays null when the method does not exist, and
     * then only the back-stack count is checked.
     */
    private static Method isInBackStackMethod;

    static {
        try {
            // Looked up once, at class load. setAccessible lets the call proceed even if the
            // method is not public.
            isInBackStackMethod = Fragment.class.getDeclaredMethod("isInBackStack");
            isInBackStackMethod.setAccessible(true);
        } catch (NoSuchMethodException e) {
            // Method not available; only the back stack count is used then
        }
    }

    /**
     * @return isTaskRoot()
     */
    public static boolean isTaskRoot(Activity activity) {
        return activity.isTaskRoot();
    }

    /**
     * Help function to decide whether to show the back arrow.
     *
     * @param fragmentManager Get back stack info.
     * @return True if the back stack has entries or a current fragment is in the back stack.
     */
    public static boolean hasBackStack(FragmentManager fragmentManager) {
        if (fragmentManager.getBackStackEntryCount() > 0) {
            return true;
        }

        // Also check whether any of the current fragments is in the back stack.
        if (isInBackStackMethod != null) {
            List<Fragment> fragments = fragmentManager.getFragments();
            // getFragments may return null and may hold null entries, so both cases are skipped.
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    if (fragment != null && isFragmentInBackStack(fragment)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean isFragmentInBackStack(Fragment fragment) {
        try {
            // Any reflection failure is treated as "not in the back stack".
            return (boolean) isInBackStackMethod.invoke(fragment);
        } catch (IllegalAccessException e) {
            // Do nothing, fall through
        } catch (InvocationTargetException e) {
            // Do nothing, fall through
        }
        return false;
    }

    /**
     * Check if this activity is at the root or if we can navigate further back
     * by swapping fragments. This is used to determine whether to show a back
     * navigation arrow in the top-left of the Toolbar.
     *
     * @return True if we can navigate back within the activity; false if we are
     *         at the root activity and can't go back.
     */
    public static boolean canNavigateBack(Activity activity) {
        // An activity that is not the task root has an activity below it to return to.
        if (!isTaskRoot(activity)) {
            return true;
        } else if (activity instanceof FragmentActivity) {
            return hasBackStack(((FragmentActivity) activity).getSupportFragmentManager());
        } else {
            return false;
        }
    }

    /**
     * Sets up a {@link Toolbar} to show a back arrow when appropriate. Otherwise
     * the navigation icon is removed.
     *
     * @param toolbar Toolbar to set.
     * @return True if a back arrow is shown; false otherwise.
     */
    public static boolean setupBackNavigation(final Activity activity, Toolbar toolbar) {
        if (canNavigateBack(activity)) {
            toolbar.setNavigationIcon(R.drawable.common__ic_app_bar_back);
            // The click goes to onBackPressed, so the arrow behaves the same as the system back
            // key.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
            return true;
        } else {
            // Clears any icon left by an earlier call.
            toolbar.setNavigationIcon(null);
            return false;
        }
    }
}

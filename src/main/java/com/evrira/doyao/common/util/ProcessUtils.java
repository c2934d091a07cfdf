package com.evrira.doyao.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import javax.security.auth.x500.X500Principal;

/**
 * Provides methods for extracting information about the current process.
 */
@SuppressWarnings("unused")
public class ProcessUtils {

    /**
     * Subject name that the Android SDK gives its debug signing certificate.
     */
    private static final X500Principal DEBUG_CERT = new X500Principal("CN=Android Debug,O=Android,C=US");

    /**
     * Determines if the current process is the main process for the application.
     *
     * @param context A context.
     * @return True if the current process is the main application process, and false otherwise.
     */
    public static boolean isMainProcess(Context context) {
        // TextUtils.equals returns true for two nulls. A null process name against a non-null
        // application process name returns false.
        return TextUtils.equals(context.getApplicationInfo().processName, getProcessName(context));
    }

    /**
     * Returns the name of the current process.
     *
     * @param context A context.
     * @return The current process name, or null if it could not be determined.
     */
    public static String getProcessName(Context context) {
        ActivityManager.RunningAppProcessInfo info = getCurrentProcessInfo(context);
        return info != null ? info.processName : null;
    }

    /**
     * Returns information about the current process.
     *
     * @param context A context.
     * @return Information about the current process, or null if it could not be determined.
     */
    public static ActivityManager.RunningAppProcessInfo getCurrentProcessInfo(Context context) {
        return getProcessInfo(context, android.os.Process.myPid());
    }

    /**
     * Returns information about a specific process.
     *
     * @param context A context.
     * @param pid The pid of the process of interest.
     * @return Information about the process, or null if it could not be determined.
     */
    public static ActivityManager.RunningAppProcessInfo getProcessInfo(Context context, int pid) {
        // Returns null when the activity service is missing, when the running-process list is
        // null, or when no entry has the given pid.
        ActivityManager manager =
                ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Returns the package details for this application.
     *
     * @param context A context.
     * @return A package info object containing details about the package.
     */
    public static PackageInfo getPackageInfo(Context context) {
        PackageInfo packageInfo = null;
        try {
            // Flags 0 asks for the basic package details only. The app looks up its own package,
            // so NameNotFoundException becomes an unchecked AssertionError instead of a null
            // return.
            packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    0
            );
        } catch (PackageManager.NameNotFoundException e) {
            // Application not installed
            throw new AssertionError(e);
        }
        return packageInfo;
    }

    /**
     * Same as getPackageInfo, but the caller's PackageManager flags are passed through, so more
     * fields can be filled in.
     */
    public static PackageInfo getPackageInfoWithFlags(Context context, int flags) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    flags
            );
        } catch (PackageManager.NameNotFoundException e) {
            // Application not installed
            throw new AssertionError(e);
        }
        return packageInfo;
    }

}

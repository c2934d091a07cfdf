package com.baidu.matt.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import java.util.List;
import java.util.Map;

public class AppUtils {

    /**
     * 包名、版本、系统版本与机型
     */
    public static void putAppInfo(Map<String, Object> info, Context context) {
        info.put("package", context.getPackageName());
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            info.put("versionName", pi.versionName);
            info.put("versionCode", pi.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("putAppInfo", e);
        }
        info.put("os", Build.VERSION.SDK_INT);
        info.put("model", Build.MODEL);
    }

    /**
     * 只在主进程（进程名即包名）中启动监控
     */
    public static boolean canStart(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == pid) {
                return context.getPackageName().equals(process.processName);
            }
        }
        return true;
    }
}

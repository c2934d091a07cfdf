package com.evrira.doyao.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.util.List;

public class FileUris {

    /**
     * Convert from a {@link File} to a {@link Uri}.
     * <p>
     * On versions previous to Android N, this simply returns the result of {@link Uri#fromFile(File)}. For Android N
     * and above, it returns a {@code content://} URI using {@link FileProvider}.
     *
     * @param context A context; its application context is used to create the content URI.
     * @param file The {@link File} for which a {@link Uri} is returned.
     * @return A {@link Uri} for the file.
     */
    public static Uri getUriForFile(Context context, File file) {
        if (context == null || file == null) {
            throw new NullPointerException();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(
                    context.getApplicationContext(),
                    context.getPackageName() + ".fileprovider",
                    file);
        } else {
            return Uri.fromFile(file);
        }
    }

    /**
     * Grants read and write permission for the specific {@link Uri} to every app that
     * can handle the {@link Intent}.
     */
    public static void grantUriPermissionToIntentApps(Context context, Intent intent, Uri uri) {
        // Before N the URI is a plain file URI, so no grant is made. From N, every app that
        // resolves the intent gets both read and write access.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent,PackageManager.MATCH_ALL);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                Log.i("grantUriPermission","packagename: " + packageName);
                context.grantUriPermission(
                        packageName,
                        uri,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
    }

}

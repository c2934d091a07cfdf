// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2.RxPermissions): answers as the Android
// permission state says, without asking the user. request() emits once, true when every
// permission is granted, and completes. b() and a() are the library's short names for request()
// and isGranted().
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import io.reactivex.Observable;

public class RxPermissions {
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(String... permissions) {
        for (String permission : permissions) {
            if (!isGranted(permission)) {
                return Observable.just(false);
            }
        }
        return Observable.just(true);
    }

    public Observable<Boolean> b(String... permissions) {
        return request(permissions);
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean a(String permission) {
        return isGranted(permission);
    }
}

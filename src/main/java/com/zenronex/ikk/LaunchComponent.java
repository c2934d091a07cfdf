/*
 * Links the launcher to account events: when an account logout is reported, it also logs the user
 * out of the app. It is used both as AccountObserver and as Marker.
 */
package com.zenronex.ikk;

import android.app.Application;
import android.content.ComponentName;

import com.evrira.doyao.skeleton.account.AccountObserver;
import com.evrira.doyao.skeleton.app.Marker;
import com.zenronex.ikk.activity.MainActivity_v2;

public class LaunchComponent implements AccountObserver, Marker {

    private final Application application;

    private final ComponentName mainComponent;

    public LaunchComponent(Application application) {
        this.application = application;
        mainComponent = new ComponentName(application, MainActivity_v2.class);
    }

    /**
     * 百度帐号登出时，同时退出kk帐号
     */
    @Override
    public void onAccountChanged(String accountId, String token, FireType fireType) {
        // Acts only on logout events, only when the Application is an IkkApp, and only while
        // isLoggedIn() is true. Any other event, or an app already logged out, is ignored.
        if (fireType == FireType.ACCOUNT_LOGOUT
                && application instanceof IkkApp && ((IkkApp) application).isLoggedIn()) {
            ((IkkApp) application).logout();
        }
    }

}

/*
 * Dagger module that provides a new BaiduStatTracker as the Navigator, plus a static initialize
 * that sets the StatService app channel and debug mode.
 */
package com.zenronex.ikk.analytics;

import android.app.Application;

import com.baidu.mobstat.StatService;
import com.evrira.doyao.skeleton.navigation.Navigator;

import dagger.Module;
import dagger.Provides;

@Module
public class AnalyticsModule {

    @Provides
    Navigator provideTracker() {
        return new BaiduStatTracker();
    }

    public static void initialize(Application app, String channelId, boolean debug) {
        StatService.setAppChannel(app, channelId, true);
        StatService.setDebugOn(debug);
    }
}

package com.zenronex.ikk;

import android.app.Application;

import com.evrira.doyao.skeleton.account.AccountObserver;
import com.evrira.doyao.skeleton.app.Marker;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

@Module
public class AppModule {

    @Provides
    @Singleton
    LaunchComponent provideLaunchComponent(Application application) {
        return new LaunchComponent(application);
    }

    @Provides
    Marker provideMarker(LaunchComponent launchComponent) {
        return launchComponent;
    }

    @Provides
    AccountObserver provideAccountObserver(LaunchComponent launchComponent) {
        return launchComponent;
    }
}

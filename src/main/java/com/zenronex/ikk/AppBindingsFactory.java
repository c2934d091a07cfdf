package com.zenronex.ikk;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppBindingsFactory implements Factory<LaunchComponent> {
    private final AppModule module;
    private final Provider<Application> applicationProvider;

    public AppBindingsFactory(AppModule module, Provider<Application> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    @Override
    public LaunchComponent get() {
        return Preconditions.checkNotNull(module.provideLaunchComponent(applicationProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<LaunchComponent> create(AppModule module, Provider<Application> applicationProvider) {
        return new AppBindingsFactory(module, applicationProvider);
    }
}

package com.zenronex.ikk;

import com.evrira.doyao.skeleton.app.Marker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PlatformFactory implements Factory<Marker> {
    private final AppModule module;
    private final Provider<LaunchComponent> launchComponentProvider;

    public PlatformFactory(AppModule module, Provider<LaunchComponent> launchComponentProvider) {
        this.module = module;
        this.launchComponentProvider = launchComponentProvider;
    }

    @Override
    public Marker get() {
        return Preconditions.checkNotNull(module.provideMarker(launchComponentProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Marker> create(AppModule module, Provider<LaunchComponent> launchComponentProvider) {
        return new PlatformFactory(module, launchComponentProvider);
    }
}

package com.zenronex.ikk.analytics;

import com.evrira.doyao.skeleton.navigation.Navigator;

import dagger.internal.c;
import dagger.internal.e;

public final class AnalyticsModuleProvideFactory implements c<Navigator> {

    @Override
    public Navigator b() {
        return provide();
    }

    private static final boolean $assertionsOff = true;
    private final AnalyticsModule module;


    public AnalyticsModuleProvideFactory(AnalyticsModule module) {
        if (!$assertionsOff && module == null)
            throw new AssertionError();
        this.module = module;
    }

    public Navigator provide() {
        return e.a(
                module.provideTracker(),
                "Cannot return null from a non-@Nullable @Provides method"
                        );
    }

    public static c<Navigator> create(AnalyticsModule module) {
        return new AnalyticsModuleProvideFactory(module);
    }
}

/*
 * Adapts AnalyticsModule to Dagger's Factory. get delegates to provide, which calls the module's
 * provideTracker each time. Each lookup therefore yields a new tracker, and a null result is
 * rejected with a NullPointerException.
 */
package com.zenronex.ikk.analytics;

import com.evrira.doyao.skeleton.navigation.Navigator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AnalyticsModuleProvideFactory implements Factory<Navigator> {

    @Override
    public Navigator get() {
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
        return Preconditions.checkNotNull(
                module.provideTracker(),
                "Cannot return null from a non-@Nullable @Provides method"
                        );
    }

    /**
     * Static way to build the factory. It keeps no cache of its own, so scoping is left to the
     * caller.
     */
    public static Factory<Navigator> create(AnalyticsModule module) {
        return new AnalyticsModuleProvideFactory(module);
    }
}

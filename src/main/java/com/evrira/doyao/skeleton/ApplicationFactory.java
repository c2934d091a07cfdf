/*
 * Dagger provider for the Application: each get() calls SkeletonModule.provideApplication and
 * rejects a null result with a NullPointerException carrying the shown message. This class caches
 * no value.
 */
package com.evrira.doyao.skeleton;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationFactory implements Factory {
    private final Skeleton.SkeletonModule module;

    public ApplicationFactory(Skeleton.SkeletonModule module) {
        assert module != null;
        this.module = module;
    }

    public Application get() {
        return Preconditions.checkNotNull(module.provideApplication(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Application> create(Skeleton.SkeletonModule module) {
        return new ApplicationFactory(module);
    }
}

package com.evrira.doyao.skeleton;

import android.app.Application;

import dagger.internal.c;
import dagger.internal.e;

/**
 * Supplies the Application held by SkeletonModule. Every get returns that same instance.
 */
public final class ApplicationFactory implements c {
    private final Skeleton.SkeletonModule module;

    @Override
    public Object b() {
        return get();
    }

    public ApplicationFactory(Skeleton.SkeletonModule module) {
        // Checked only when assertions are enabled.
        assert module != null;
        this.module = module;
    }

    public Application get() {
        return e.a(module.provideApplication(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static c<Application> create(Skeleton.SkeletonModule module) {
        return new ApplicationFactory(module);
    }
}

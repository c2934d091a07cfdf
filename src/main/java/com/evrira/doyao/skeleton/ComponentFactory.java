package com.evrira.doyao.skeleton;

import dagger.internal.c;
import dagger.internal.e;

/**
 * Supplies an Initializer from SkeletonModule. Each get returns a new AppManager.
 */
public final class ComponentFactory implements c {
    private final Skeleton.SkeletonModule module;

    @Override
    public Object b() {
        return get();
    }

    public ComponentFactory(Skeleton.SkeletonModule module) {
        // Checked only when assertions are enabled.
        assert module != null;
        this.module = module;
    }

    public Initializer get() {
        return e.a(module.provideInitializer(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static c<Initializer> create(Skeleton.SkeletonModule module) {
        return new ComponentFactory(module);
    }
}

/*
 * Dagger provider for an Initializer: each get() asks SkeletonModule.provideInitializer for an
 * instance and throws NullPointerException if it returns null. create wraps the module in a typed
 * Factory.
 */
package com.evrira.doyao.skeleton;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ComponentFactory implements Factory {
    private final Skeleton.SkeletonModule module;

    public ComponentFactory(Skeleton.SkeletonModule module) {
        assert module != null;
        this.module = module;
    }

    public Initializer get() {
        return Preconditions.checkNotNull(module.provideInitializer(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Initializer> create(Skeleton.SkeletonModule module) {
        return new ComponentFactory(module);
    }
}

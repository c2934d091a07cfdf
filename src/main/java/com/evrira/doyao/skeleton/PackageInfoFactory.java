/*
 * Dagger provider for the app's PackageInfo: get() delegates to SkeletonModule.providePackageInfo
 * and throws NullPointerException on a null result. It calls the module on every get(), and this
 * class keeps no cached value.
 */
package com.evrira.doyao.skeleton;

import android.content.pm.PackageInfo;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PackageInfoFactory implements Factory {
    private final Skeleton.SkeletonModule module;

    public PackageInfoFactory(Skeleton.SkeletonModule module) {
        assert module != null;
        this.module = module;
    }

    public PackageInfo get() {
        return Preconditions.checkNotNull(module.providePackageInfo(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<PackageInfo> create(Skeleton.SkeletonModule module) {
        return new PackageInfoFactory(module);
    }
}

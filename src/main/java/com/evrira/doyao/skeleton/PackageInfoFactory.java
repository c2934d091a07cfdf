package com.evrira.doyao.skeleton;

import android.content.pm.PackageInfo;

import dagger.internal.c;
import dagger.internal.e;

/**
 * Supplies package info by asking SkeletonModule on every get. This class keeps no instance of its
 * own.
 */
public final class PackageInfoFactory implements c {
    private final Skeleton.SkeletonModule module;

    @Override
    public Object b() {
        return get();
    }

    public PackageInfoFactory(Skeleton.SkeletonModule module) {
        // Checked only when assertions are enabled.
        assert module != null;
        this.module = module;
    }

    public PackageInfo get() {
        return e.a(module.providePackageInfo(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static c<PackageInfo> create(Skeleton.SkeletonModule module) {
        return new PackageInfoFactory(module);
    }
}

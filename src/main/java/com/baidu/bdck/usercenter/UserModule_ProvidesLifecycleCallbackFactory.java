/*
 * Dagger factory that returns the module's lifecycle callback. get() calls
 * providesLifecycleCallback on each request, and Preconditions.checkNotNull turns a null result
 * into a NullPointerException with the message shown.
 */
package com.baidu.bdck.usercenter;

import com.evrira.doyao.skeleton.LifecycleCallback;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class UserModule_ProvidesLifecycleCallbackFactory implements Factory<LifecycleCallback> {
    private final UserModule module;

    public UserModule_ProvidesLifecycleCallbackFactory(UserModule module) {
        // Checked only when assertions are enabled; otherwise a null module fails later, inside
        // get().
        assert module != null;
        this.module = module;
    }

    @Override
    public LifecycleCallback get() {
        return Preconditions.checkNotNull(module.providesLifecycleCallback(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<LifecycleCallback> create(UserModule module) {
        return new UserModule_ProvidesLifecycleCallbackFactory(module);
    }
}

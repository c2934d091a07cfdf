package com.baidu.bdck.usercenter;

import com.evrira.doyao.skeleton.account.AccountNavigator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provider for AccountNavigator. Each get() calls providesUserNavigator(), which builds a new
 * UserCenterNavigator, so this factory alone keeps no single instance.
 */
public final class UserModule_ProvidesUserNavigatorFactory implements Factory<AccountNavigator> {
    private final UserModule module;

    public UserModule_ProvidesUserNavigatorFactory(UserModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public AccountNavigator get() {
        return Preconditions.checkNotNull(module.providesUserNavigator(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<AccountNavigator> create(UserModule module) {
        return new UserModule_ProvidesUserNavigatorFactory(module);
    }

    /**
     * Calls {@code UserModule.providesUserNavigator()} directly on the given instance,
     * without Dagger instantiating the dependencies of the method.
     */
    public static AccountNavigator proxyProvidesUserNavigator(UserModule instance) {
        // Unlike get(), this returns the module's result directly, without passing it through Preconditions.checkNotNull.
        return instance.providesUserNavigator();
    }
}

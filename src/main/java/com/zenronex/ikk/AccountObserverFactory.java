package com.zenronex.ikk;

import com.evrira.doyao.skeleton.account.AccountObserver;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AccountObserverFactory implements Factory<AccountObserver> {
    private final AppModule module;
    private final Provider<LaunchComponent> launchComponentProvider;

    public AccountObserverFactory(AppModule module, Provider<LaunchComponent> launchComponentProvider) {
        this.module = module;
        this.launchComponentProvider = launchComponentProvider;
    }

    @Override
    public AccountObserver get() {
        return Preconditions.checkNotNull(module.provideAccountObserver(launchComponentProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<AccountObserver> create(AppModule module, Provider<LaunchComponent> launchComponentProvider) {
        return new AccountObserverFactory(module, launchComponentProvider);
    }
}

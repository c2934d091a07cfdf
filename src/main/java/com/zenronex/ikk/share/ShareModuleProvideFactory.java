/*
 * Dagger factory that produces a ShareApi by calling ShareModule's provider on every get,
 * rejecting a null result through Preconditions.checkNotNull.
 */
package com.zenronex.ikk.share;

import com.evrira.doyao.skeleton.share.ShareApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ShareModuleProvideFactory implements Factory<ShareApi> {
    private static final boolean $assertionsOff = true;
    private final ShareModule module;

    public ShareModuleProvideFactory(ShareModule module) {
        // With $assertionsOff fixed at true, this condition is always false, so a null module is
        // accepted here and fails only when get runs.
        if (!$assertionsOff && module == null) {
            throw new AssertionError();
        }
        this.module = module;
    }

    @Override
    public ShareApi get() {
        return provideShareService();
    }

    public ShareApi provideShareService() {
        return Preconditions.checkNotNull(this.module.provideShareService(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<ShareApi> create(ShareModule module) {
        return new ShareModuleProvideFactory(module);
    }
}

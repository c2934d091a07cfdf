/*
 * Dagger module whose provider creates a new ShareServiceImpl on each call for ShareApi.
 */
package com.zenronex.ikk.share;

import com.evrira.doyao.skeleton.share.ShareApi;

import dagger.Module;
import dagger.Provides;

@Module
public class ShareModule {

    @Provides
    ShareApi provideShareService() {
        return new ShareServiceImpl();
    }
}

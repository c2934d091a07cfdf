package com.zenronex.ikk.ext.image;

import com.evrira.doyao.skeleton.image.ImageLoader;
import com.zenronex.ikk.ext.image.imageloader.ImageLoadManager;

import javax.inject.Provider;

import dagger.internal.c;
import dagger.internal.e;

public final class ProvideImageServiceFactory implements c<ImageLoader> {
	private final ImageModule module;
	private final Provider<ImageLoadManager> managerProvider;

	public ProvideImageServiceFactory(ImageModule module, Provider<ImageLoadManager> managerProvider) {
		this.module = module;
		this.managerProvider = managerProvider;
	}

	@Override
	public ImageLoader get() {
		return e.a(module.provideImageService(managerProvider.get()),
				"Cannot return null from a non-@Nullable @Provides method");
	}

	public static c<ImageLoader> create(ImageModule module, Provider<ImageLoadManager> managerProvider) {
		return new ProvideImageServiceFactory(module, managerProvider);
	}
}

package com.zenronex.ikk.ext.image;

import com.evrira.doyao.skeleton.image.ImageLoader;
import com.zenronex.ikk.ext.image.imageloader.ImageLoadManager;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideImageServiceFactory implements Factory<ImageLoader> {
	private final ImageModule module;
	private final Provider<ImageLoadManager> managerProvider;

	public ProvideImageServiceFactory(ImageModule module, Provider<ImageLoadManager> managerProvider) {
		this.module = module;
		this.managerProvider = managerProvider;
	}

	@Override
	public ImageLoader get() {
		return Preconditions.checkNotNull(module.provideImageService(managerProvider.get()),
				"Cannot return null from a non-@Nullable @Provides method");
	}

	public static Factory<ImageLoader> create(ImageModule module, Provider<ImageLoadManager> managerProvider) {
		return new ProvideImageServiceFactory(module, managerProvider);
	}
}

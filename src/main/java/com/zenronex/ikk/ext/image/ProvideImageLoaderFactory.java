package com.zenronex.ikk.ext.image;

import com.zenronex.ikk.ext.image.imageloader.ImageLoadManager;
import com.zenronex.ikk.ext.image.imageloader.ImageLoadStrategy;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideImageLoaderFactory implements Factory<ImageLoadManager> {
	private final ImageModule module;
	private final Provider<ImageLoadStrategy> strategyProvider;

	public ProvideImageLoaderFactory(ImageModule module, Provider<ImageLoadStrategy> strategyProvider) {
		this.module = module;
		this.strategyProvider = strategyProvider;
	}

	@Override
	public ImageLoadManager get() {
		return Preconditions.checkNotNull(module.provideImageLoader(strategyProvider.get()),
				"Cannot return null from a non-@Nullable @Provides method");
	}

	public static Factory<ImageLoadManager> create(ImageModule module, Provider<ImageLoadStrategy> strategyProvider) {
		return new ProvideImageLoaderFactory(module, strategyProvider);
	}
}

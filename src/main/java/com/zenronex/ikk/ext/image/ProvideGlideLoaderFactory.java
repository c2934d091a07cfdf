package com.zenronex.ikk.ext.image;

import com.zenronex.ikk.ext.image.imageloader.ImageLoadStrategy;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideGlideLoaderFactory implements Factory<ImageLoadStrategy> {
	private final ImageModule module;

	public ProvideGlideLoaderFactory(ImageModule module) {
		this.module = module;
	}

	@Override
	public ImageLoadStrategy get() {
		return Preconditions.checkNotNull(module.provideGlideLoader(), "Cannot return null from a non-@Nullable @Provides method");
	}

	public static Factory<ImageLoadStrategy> create(ImageModule module) {
		return new ProvideGlideLoaderFactory(module);
	}
}

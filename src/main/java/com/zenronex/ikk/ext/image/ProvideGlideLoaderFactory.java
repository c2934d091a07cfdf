package com.zenronex.ikk.ext.image;

import com.zenronex.ikk.ext.image.imageloader.ImageLoadStrategy;

import dagger.internal.c;
import dagger.internal.e;

public final class ProvideGlideLoaderFactory implements c<ImageLoadStrategy> {
	private final ImageModule module;

	public ProvideGlideLoaderFactory(ImageModule module) {
		this.module = module;
	}

	@Override
	public ImageLoadStrategy get() {
		return e.a(module.provideGlideLoader(), "Cannot return null from a non-@Nullable @Provides method");
	}

	public static c<ImageLoadStrategy> create(ImageModule module) {
		return new ProvideGlideLoaderFactory(module);
	}
}

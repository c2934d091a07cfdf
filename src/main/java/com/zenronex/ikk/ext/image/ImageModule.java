package com.zenronex.ikk.ext.image;

import com.zenronex.ikk.ext.image.imageloader.ImageLoadManager;
import com.zenronex.ikk.ext.image.imageloader.ImageLoadStrategy;
import com.zenronex.ikk.ext.image.imageloader.glide.GlideImageLoader;

/** 图片模块：Glide加载策略 → 加载管理 → 应用的图片服务 */
public class ImageModule {

	/** 图片服务器的地址；其上的图片不改写成缩略图地址 */
	public static String imageBaseUrl = "https://img.example/";

	public ImageLoadStrategy provideGlideLoader() {
		return new GlideImageLoader();
	}

	public ImageLoadManager provideImageLoader(ImageLoadStrategy strategy) {
		return new ImageLoadManager(strategy);
	}

	public com.evrira.doyao.skeleton.image.ImageLoader provideImageService(ImageLoadManager manager) {
		return manager;
	}
}

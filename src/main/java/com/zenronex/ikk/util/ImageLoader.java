package com.zenronex.ikk.util;

import android.widget.ImageView;

import com.zenronex.ikk.utils.ImageLoaderHelper;

/** 见utils.ImageLoaderHelper */
public class ImageLoader {
	private static final ImageLoader instance = new ImageLoader();

	public static ImageLoader getInstance() {
		return instance;
	}

	public void displayImage(String url, ImageView view) {
		ImageLoaderHelper.getInstance().loadImage(url, view);
	}

	public void displayAvatar(String url, ImageView view) {
		ImageLoaderHelper.getInstance().loadUserIconCircle(url, view);
	}
}

package com.zenronex.ikk.ext.album.callback;

import com.zenronex.ikk.ext.album.entity.ImageInfo;

/** 勾选或取消勾选一张图片时回调 */
public interface ImageCallback {
	void onImageSelected(ImageInfo image);
}

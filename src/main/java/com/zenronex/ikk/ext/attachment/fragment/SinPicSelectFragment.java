package com.zenronex.ikk.ext.attachment.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.zenronex.ikk.ext.album.entity.ImageInfo;

/**
 * 选一张图片（如头像）：拍照或在相册中点一张，得到的位图交给PicSelectCallback；取消时交null。
 */
public class SinPicSelectFragment extends AlbumPickFragment {

	public interface PicSelectCallback {
		void onBitmapPicked(Bitmap bitmap);
	}

	/** 相册图片解码时边长的上限 */
	private static final int MAX_SIDE = 640;

	private PicSelectCallback callback;

	public static SinPicSelectFragment newInstance(String tempDir, PicSelectCallback callback) {
		SinPicSelectFragment fragment = new SinPicSelectFragment();
		fragment.tempDir = tempDir;
		fragment.callback = callback;
		return fragment;
	}

	@Override
	long maxCount() {
		return 1L;
	}

	@Override
	void onPhotoTaken(Bitmap bitmap) {
		deliver(bitmap);
	}

	@Override
	void onCancel() {
		deliver(null);
	}

	@Override
	public void onItemClick(ImageInfo image) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		String path = image.getImageFile().getAbsolutePath();
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		closeAlbum();
		deliver(BitmapFactory.decodeFile(path, opts));
	}

	private void deliver(Bitmap bitmap) {
		if (callback != null) {
			callback.onBitmapPicked(bitmap);
		}
	}
}

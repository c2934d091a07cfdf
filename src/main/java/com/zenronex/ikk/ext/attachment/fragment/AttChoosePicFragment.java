package com.zenronex.ikk.ext.attachment.fragment;

import android.graphics.Bitmap;

import com.zenronex.ikk.ext.album.entity.ImageInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天附图：拍照，或在相册中勾选至多MAX_COUNT张后点"发送"，所选文件交给PicChooseCallback。
 * 拍得的照片先存为picDir下的jpg文件。
 */
public class AttChoosePicFragment extends AlbumPickFragment {

	public interface PicChooseCallback {
		void onImagesPicked(List<File> files);
	}

	static final long MAX_COUNT = 9L;

	private List<File> pendingPics = new ArrayList<File>();
	private PicChooseCallback callback;

	/** pendingPics收集本次选中的文件，可为null */
	public static AttChoosePicFragment newInstance(String picDir, List<File> pendingPics, PicChooseCallback callback) {
		AttChoosePicFragment fragment = new AttChoosePicFragment();
		fragment.tempDir = picDir;
		fragment.pendingPics = pendingPics != null ? pendingPics : new ArrayList<File>();
		fragment.callback = callback;
		return fragment;
	}

	@Override
	long maxCount() {
		return MAX_COUNT;
	}

	@Override
	void onPhotoTaken(Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		File file = new File(tempDir, "photo_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		pendingPics.clear();
		pendingPics.add(file);
		deliver();
	}

	@Override
	void onCancel() {
		pendingPics.clear();
		deliver();
	}

	@Override
	public void onItemClick(ImageInfo image) {
	}

	@Override
	void onSend() {
		pendingPics.clear();
		if (currentFolder != null) {
			for (ImageInfo info : currentFolder.getImageInfoList()) {
				if (info.isSelected()) {
					pendingPics.add(info.getImageFile());
					info.setIsSelected(false);
				}
			}
		}
		closeAlbum();
		deliver();
	}

	private void deliver() {
		if (callback != null) {
			callback.onImagesPicked(new ArrayList<File>(pendingPics));
		}
	}
}

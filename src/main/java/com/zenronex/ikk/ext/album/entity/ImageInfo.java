package com.zenronex.ikk.ext.album.entity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** 相册中的一张图片及是否已选 */
public class ImageInfo {
	private File imageFile;
	private boolean isSelected;

	public ImageInfo(File imageFile) {
		this.imageFile = imageFile;
	}

	public File getImageFile() {
		return imageFile;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public static List<ImageInfo> buildFromFileList(List<File> files) {
		List<ImageInfo> list = new ArrayList<ImageInfo>();
		if (files != null) {
			for (File f : files) {
				list.add(new ImageInfo(f));
			}
		}
		return list;
	}

	/** 已选图片的张数 */
	public static int getSelectNum(List<ImageInfo> images) {
		int n = 0;
		if (images != null) {
			for (ImageInfo info : images) {
				if (info.isSelected) n++;
			}
		}
		return n;
	}
}

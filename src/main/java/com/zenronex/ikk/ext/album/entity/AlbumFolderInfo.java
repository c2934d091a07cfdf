package com.zenronex.ikk.ext.album.entity;

import java.io.File;
import java.util.List;

/** 相册中的一个目录：名称、封面和其中的图片 */
public class AlbumFolderInfo {
	private String folderName;
	private File frontCover;
	private List<ImageInfo> imageInfoList;

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public File getFrontCover() {
		return frontCover;
	}

	public void setFrontCover(File frontCover) {
		this.frontCover = frontCover;
	}

	public List<ImageInfo> getImageInfoList() {
		return imageInfoList;
	}

	public void setImageInfoList(List<ImageInfo> imageInfoList) {
		this.imageInfoList = imageInfoList;
	}
}

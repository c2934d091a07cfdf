package com.zenronex.ikk.ext.album.callback.result;

import com.zenronex.ikk.ext.album.entity.AlbumFolderInfo;

import java.util.List;

/** 相册目录列表，第一项为“全部图片” */
public class FolderListResult {
	private List<AlbumFolderInfo> folders;

	public List<AlbumFolderInfo> getFolders() {
		return folders;
	}

	public void setFolders(List<AlbumFolderInfo> folders) {
		this.folders = folders;
	}
}

package com.zenronex.ikk.ext.album.presenter.result;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 扫描相册的结果：按时间排好的各目录，以及各目录（绝对路径为键）下的图片 */
public class ScanResult {
	private ArrayList<File> files;
	private HashMap<String, ArrayList<File>> filesByFolder;

	public List<File> getFiles() {
		return files;
	}

	public void setFiles(ArrayList<File> files) {
		this.files = files;
	}

	public Map<String, ArrayList<File>> getFilesByFolder() {
		return filesByFolder;
	}

	public void setFilesByFolder(HashMap<String, ArrayList<File>> filesByFolder) {
		this.filesByFolder = filesByFolder;
	}
}

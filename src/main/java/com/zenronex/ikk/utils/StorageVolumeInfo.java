/*
 * Holds one storage volume's root path and removable flag, as filled in by StorageUtils; toString
 * prints both values.
 */
package com.zenronex.ikk.utils;

public class StorageVolumeInfo {

	private String rootPath;		//存储路径
	private boolean isRemovable;	//是否可移除

	
	public String getRootPath() {
		return rootPath;
	}
	public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
	}
	public boolean isRemovable() {
		return isRemovable;
	}
	public void setRemovable(boolean isRemovable) {
		this.isRemovable = isRemovable;
	}
	@Override
	public String toString() {
		return "MyStorageVolume [rootPath=" + rootPath + ", isRemovable="
				+ isRemovable + "]";
	}
}

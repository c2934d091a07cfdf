package com.zenronex.ikk.a;

/** 旧版下载项的状态 */
public enum DownloadState {
	NO_DONE, WAIT, DOWNLOADING, PAUSE, ERR, DONE, DELETE
}

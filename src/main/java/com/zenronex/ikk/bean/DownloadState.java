/*
 * Six download states; ClassInfoLite gives each new record WAIT.
 */
package com.zenronex.ikk.bean;

public enum DownloadState {

	DOWNLOADING,


	WAIT,
	
	WAIT_WIFI,

	PAUSE,

	

	ERR,


	DONE,
}

package com.zenronex.ikk.bean;

/** 进入直播教室的答复，code为0时成功 */
public class LoginResult {
	private int code;

	public int getCode() {
		return code;
	}
}

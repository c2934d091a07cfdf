package com.zenronex.ikk.a;

/** 请求的结果：结果码（0及以上成功）和服务器的说明 */
public class ApiResult {
	int code;
	String message;

	public ApiResult(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}

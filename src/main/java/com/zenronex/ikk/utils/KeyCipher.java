package com.zenronex.ikk.utils;

/** 下载视频密钥的解密：服务器用用户uid作DES密钥加密（十六进制） */
public class KeyCipher {
	private static final KeyCipher instance = new KeyCipher();

	public static KeyCipher getInstance() {
		return instance;
	}

	public String decrypt(String key, long uid) throws Exception {
		return new DesCipher(String.valueOf(uid)).decrypt(key);
	}
}

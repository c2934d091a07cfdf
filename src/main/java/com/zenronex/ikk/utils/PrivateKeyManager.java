package com.zenronex.ikk.utils;

import com.zenronex.ikk.net.bus.ConnectCallback;

/**
 * 用户的私钥：登录记录到达后按用户生成，用于视频授权签名和播放密钥的编码。
 * 作为CKPP连接的监听者，连接失败时私钥作废，待下次登录重新生成。
 */
public class PrivateKeyManager implements ConnectCallback {
	private static final PrivateKeyManager instance = new PrivateKeyManager();

	private String privateKey = "";

	public static PrivateKeyManager getInstance() {
		return instance;
	}

	public String getPrivateKey() {
		return privateKey;
	}

	/** 为uid生成私钥 */
	public void requestPrivateKey(long uid) {
		privateKey = Md5Util.md5Hex("ikk" + uid);
	}

	/** 服务器下发的视频数据用uid和私钥加密成播放密钥（十六进制）；失败时为"" */
	public String encodeKey(String data, long uid) {
		try {
			return new DesCipher(privateKey + uid).encrypt(data);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	@Override
	public void onSuccess() {
	}

	@Override
	public void onFailure(Exception ex) {
		privateKey = "";
	}
}

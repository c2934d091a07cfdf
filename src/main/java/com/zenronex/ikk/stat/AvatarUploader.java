/*
 * Sends login and a fixed command through the NetCommand singleton, and uploads avatar bytes over
 * HTTP. Before each upload it deletes the locally cached file of the avatar image, so the next
 * display fetches the new picture.
 */
package com.zenronex.ikk.stat;

import android.os.Environment;
import android.text.TextUtils;

import com.evrira.doyao.common.util.Md5FileNameGenerator;
import com.zenronex.ikk.api.request.ServiceApi;
import com.zenronex.ikk.net.HttpClientUtil;
import com.zenronex.ikk.net.NetCommand;
import com.zenronex.ikk.utils.Md5Util;

import java.io.File;

public class AvatarUploader {

	/**
	 * Returns whatever sendLogin returns; the trailing byte argument is always 0 here.
	 */
	public int postRequest(String account, String md5Pwd) {
		return NetCommand.getInstance().sendLogin(account, md5Pwd, (byte) 0);
	}

	public void resetRequest() {
		NetCommand.getInstance().sendCommand(0x01040005);
	}

	/**
	 * 上传头像
	 * 
	 * @param uid
	 *            用户id
	 * @param pgnb
	 *            图片二进制数据
	 * @return -1上传失败;0返回成功
	 */
	public static int uploadAvatar(long uid, byte[] pgnb) {
		
		// 将删除之前的头像缓存
		String avatarUrl = ServiceApi.buildAvatarUrl(uid, false);
		// The on-disk cache entry is named by Md5FileNameGenerator from the avatar URL plus a ".0"
		// suffix, so deleting that file forces a fresh download.
		String fileName = new Md5FileNameGenerator().generateFileName(avatarUrl);
		String cacheRoot = Environment.getExternalStorageDirectory() +
				"/Android/data/com.zenronex.ikk/cache/uil-images";
		File cacheFile = new File(cacheRoot + "/" + fileName + ".0");
		if (cacheFile.exists())
			cacheFile.delete();
		
		String url = "https://passport.example/avatar/client?uid=" + uid
				+ "&authcode=" + Md5Util.md5Hex(uid + "YOUR_AUTH_SALT");

		HttpClientUtil httpClientUtil = new HttpClientUtil();
		String value = httpClientUtil.postBytes(url, pgnb);

		// Only a body of exactly "0" counts as success; NetCommand is then told of the new avatar
		// before 0 is returned.
		if (!TextUtils.isEmpty(value) && value.equals("0")) {
			NetCommand.getInstance().sendUploadedAvatar();
			return 0;
		} else {
			return -1;
		}
	}
}

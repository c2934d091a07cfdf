package com.zenronex.ikk.util;

import com.zenronex.ikk.utils.Md5Util;

public class FileUtils {

	/** 字符串的MD5（十六进制） */
	public static String hash(String src) {
		return Md5Util.md5Hex(src);
	}
}

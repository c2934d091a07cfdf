/*
 * Computes MD5 digests and renders them as 32 lowercase hex characters, padding single-digit bytes
 * with a leading zero.
 */
package com.zenronex.ikk.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
	/**
	 * Returns the same result as md5Hex(String).
	 */
	public static String buildSgin(String src) {
		return md5Hex(src);
	}

	public static String md5Hex(String src) {
		try {
			MessageDigest digest = MessageDigest.getInstance("md5");
			// String input is hashed through getBytes(), so it uses the platform default charset.
			byte[] bs = digest.digest(src.getBytes());
			StringBuilder sb = new StringBuilder();
			for (byte b : bs) {
				int x = b & 0xFF;
				String hex = Integer.toHexString(x);
				if (hex.length() == 1)
					sb.append("0");
				sb.append(hex);
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// An empty string comes back only when no MD5 implementation is available, and callers can
		// detect this only by checking for emptiness.
		return "";
	}

	public static String md5Hex(byte[] bytes) {
		return md5HexOfBytes(bytes);
	}

	public static String md5HexOfBytes(byte[] bytes) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] md = digest.digest(bytes);
			StringBuffer sb = new StringBuffer();
			for (int b : md) {
				int x = b & 0xFF;
				String hex = Integer.toHexString(x);
				if (hex.length() == 1) {
					sb.append("0");
				}
				sb.append(hex);
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}
}

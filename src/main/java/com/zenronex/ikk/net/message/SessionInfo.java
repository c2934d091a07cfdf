package com.zenronex.ikk.net.message;

import com.zenronex.ikk.AppConfig;

import java.nio.ByteBuffer;

/**
 *  会话信息
 *
 */
public class SessionInfo {

	private String rawInfo;
	private String ipAddress;
	private String token;
	private int	   port;
	private int	   resultCode = -1;
	/**
	 * Starts as a 16-byte array. setBuffer replaces the reference without copying or checking the
	 * length.
	 */
	private byte[] buffer = new byte[16];
	
	public SessionInfo() {
	}
	public int getResultCode() {
		return resultCode;
	}
	
	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public byte[] getBuffer() {
		return buffer;
	}

	public void setBuffer(byte[] buffer) {
		this.buffer = buffer;
	}
	
	public void setRawInfo(String rawInfo) {
		checkVersion(rawInfo);
		this.rawInfo = rawInfo;
	}

	public void setIpAddress(int ip) {
		ByteBuffer bb = ByteBuffer.allocate(4);
		bb.putInt(ip);
		ipAddress = (bb.get(0) + 256) % 256 + "." + (bb.get(1) + 256) % 256 + "." + (bb.get(2) + 256) % 256 + "."
				+ (bb.get(3) + 256) % 256;
		AppConfig.imageDir = ipAddress;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setPort(int port) {
		this.port = port;
	}

	
	/**
	 * 检查版本
	 * @param verstr
	 */
	public static void checkVersion(String verstr) {
		// Reads up to 15 characters after "cVer=" and "aVer=" and splits each on dots. Forces an
		// update if aVer is newer than the local version, comparing components in order up to the
		// first that differs, or if the local version is newer than cVer in the same way. It only
		// ever sets forceUpdate to true. Parse and index errors inside the try are printed and
		// leave the flag as it was.
		try {
		String s1 = "cVer=";
		int ind1 = verstr.indexOf(s1);
		String ver1 = (verstr.substring(ind1+s1.length(), Math.min(verstr.length(), ind1+s1.length()+15)).trim());
		String[] sss1 = ver1.split("\\.");

		String s2 = "aVer=";
		int ind2 = verstr.indexOf(s2);
		String ver2 = (verstr.substring(ind2+s2.length(), Math.min(verstr.length(), ind2+s2.length()+15)).trim());
		String[] sss2 = ver2.split("\\.");
				
		String[] ssslocal = com.zenronex.ikk.net.bus.ProtocolConfig.VERSION_NAME.split("\\.");
		

			Integer version = null;
			int j = 0;
			for (int i = 0; i < sss2.length; i++) {
				version = Integer.valueOf(sss2[i]);
				j = Integer.valueOf(ssslocal[i]);
				if (j < version) {
					AppConfig.forceUpdate=true;
					break;
				} else if (j > version) {
					break;
				}
			}
			
			if (!AppConfig.forceUpdate) {
				for (int i = 0; i < sss1.length; i++) {
					version = Integer.valueOf(sss1[i]);
					j = Integer.valueOf(ssslocal[i]);
					if (j > version) {
						AppConfig.forceUpdate=true;
						break;
					} else if (j < version) {
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Mutable static protocol settings shared across the process, such as the session id
 * LookupResultHandler sends. PROTOCOL_FLAGS evaluates to 0x04010000.
 */
package com.zenronex.ikk.net.bus;

public class ProtocolConfig {
	public static int DEFAULT_TIMEOUT = 1000;

	public static int PROTOCOL_FLAGS = 4 << 24 | 1 << 16;

	public static String VERSION_NAME = "2016.01.18.069";

	public static short sequence = 0;

	public static int sessionId = 0;

	public static int flags = 0;

	public static byte[] secretKey = new byte[16];
}

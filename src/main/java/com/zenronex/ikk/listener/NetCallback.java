/*
 * Callback receiving raw bytes, a command ID and a parameter map; returns int.
 */
package com.zenronex.ikk.listener;

import java.util.Map;

public interface NetCallback {
	public int ansnet(byte[] data,int commandID,Map<String, Object> hashMap);
}

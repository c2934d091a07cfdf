/*
 * Callback taking a command ID and a data object, returning an int.
 */
package com.zenronex.ikk.listener;

public interface DataCallback {
	public int onData(int commandID , Object data);
}

package com.zenronex.ikk.net.bus;

/**
 * Told when the connection is established or lost.
 */
public interface ConnectionListener {
	void onConnected();
	void onDisconnected();
}

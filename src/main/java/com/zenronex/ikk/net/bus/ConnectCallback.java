package com.zenronex.ikk.net.bus;

/**
 * Result of a connection attempt: success, or failure with its cause.
 */
public interface ConnectCallback {
	void onSuccess();
	void onFailure(Exception ex);
}

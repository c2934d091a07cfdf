/*
 * Concrete raw-typed ProtocolReader without a callback, with position-and-limit and limit-only
 * constructors.
 */
package com.zenronex.ikk.net.protocol.parse;

public class SimpleProtocolReader extends ProtocolReader {

	public SimpleProtocolReader(byte[] data, int position, int limit) {
		super(data, position, limit);
	}

	public SimpleProtocolReader(byte[] data, int limit) {
		super(data, limit);
	}

}

/*
 * Generic interface whose only member is a nested enum of two constants.
 */
package com.zenronex.ikk.net.protocol.parse;

public interface IProtocolParser<T> {

	public static enum SpecificType {
		NONE,
		IP_ADDRESS
	}

}

/*
 * Empty generic interface; ProtocolReader stores an instance but never calls it.
 */
package com.zenronex.ikk.net.protocol.parse;

public interface ParseCallback<T> {
}

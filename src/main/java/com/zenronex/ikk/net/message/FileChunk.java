/*
 * Public-field record of one chunk's offset, size and flags, with no checks.
 */
package com.zenronex.ikk.net.message;

public class FileChunk {
	public long offset;
	public int size;
	public int flags;
}

/*
 * Holds a width and a height as public shorts that callers read and write directly.
 */
package com.zenronex.ikk.net.message;

public class Size {

	// 尺寸宽度
	public short width;

	// 尺寸高度
	public short height;

}

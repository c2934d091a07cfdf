/*
 * Mutable public font settings that default to family "宋体", size 9, and no bold, italic or
 * underline.
 */
package com.zenronex.ikk.net.message;

public class FontStyle {

	public String fontFamily = "宋体";
	public short fontSize = 9;
	public boolean bold = false;
	public boolean italic = false;
	public boolean underline = false;

}

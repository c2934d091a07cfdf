/*
 * Carries a piece of text for one course ID, together with its selection range and font settings,
 * and prints all of these through toString.
 */
package com.zenronex.ikk.net.message;

public class TextTransfer {

	private long cid;// 课程号

	/**
	 * The selection positions and the font size are shorts, so values above 32767 cannot be held,
	 * and nothing here checks that the start comes before the end.
	 */
	private short selectedStartPos;// 选中文本的起始位置

	private short selectedEndPos;// 选中文本的结束位置

	private short fontSize;// 字号

	private boolean isBold;// 是否加粗

	private boolean isItalic;// 是否斜体

	private boolean isUnderline;// 是否下划线

	/**
	 * Starts as an empty string, so getText returns non-null until setText is passed null.
	 */
	private String text = "";// 文本内容

	public void setCid(long cid) {
		this.cid = cid;
	}

	public short getSelectedStartPos() {
		return selectedStartPos;
	}

	public void setSelectedStartPos(short selectedStartPos) {
		this.selectedStartPos = selectedStartPos;
	}

	public short getSelectedEndPos() {
		return selectedEndPos;
	}

	public void setSelectedEndPos(short selectedEndPos) {
		this.selectedEndPos = selectedEndPos;
	}

	public short getFontSize() {
		return fontSize;
	}

	public void setFontSize(short fontSize) {
		this.fontSize = fontSize;
	}

	public boolean isBold() {
		return isBold;
	}

	public void setBold(boolean isBold) {
		this.isBold = isBold;
	}

	public boolean isItalic() {
		return isItalic;
	}

	public void setItalic(boolean isItalic) {
		this.isItalic = isItalic;
	}

	public boolean isUnderline() {
		return isUnderline;
	}

	public void setUnderline(boolean isUnderline) {
		this.isUnderline = isUnderline;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		// Includes every field and the full text, so a long text makes an equally long output
		// line.
		return "MRTextTransfer [cid=" + cid + ", selectedStartPos="
				+ selectedStartPos + ", selectedEndPos=" + selectedEndPos
				+ ", fontSize=" + fontSize + ", isBold=" + isBold
				+ ", isItalic=" + isItalic + ", isUnderline=" + isUnderline
				+ ", text=" + text + "]";
	}
}

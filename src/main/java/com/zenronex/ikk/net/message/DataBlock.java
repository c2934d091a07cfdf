/*
 * Carries one chunk of a resource that is split into numbered blocks, with its block index, the
 * total block count, a priority rank and a kind.
 */
package com.zenronex.ikk.net.message;

/**
 * 阶段数据块
 *
 */
public class DataBlock {

	private long id;// 资源号

	private int index;// 块索引

	private int count;// 块总数

	private int length;// 块长度

	private byte[] data;// 块内容

	/**
	 * 优先级
	 */
	private int rank;

	/**
	 * 资源类型
	 */
	private int kind;

	public void setId(long id) {
		this.id = id;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getLength() {
		return length;
	}

	public byte[] getData() {
		return data;
	}

	/**
	 * length has no setter and follows the array here: a 512-byte array sets length to 512, while
	 * null clears data but leaves the previous length.
	 */
	public void setData(byte[] data) {
		this.data = data;

		if (data != null) {
			this.length = data.length;
		}
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getKind() {
		return kind;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

}

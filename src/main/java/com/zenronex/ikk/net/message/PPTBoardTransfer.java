/*
 * Carries one board update: sender id, send time, background hash, an operation byte, an item
 * count, the list of shapes, and client and server sequence numbers.
 */
package com.zenronex.ikk.net.message;

import java.util.ArrayList;

/**
 *  PPT数据包
 *
 */
public class PPTBoardTransfer {

	private long cid;
	private int  sendTime;
	private String backgroundMd5;
	private byte   operation;
	private short  itemNum;
	/**
	 * Created with the object and exposed only through getShapes, so callers fill this live list
	 * in place. itemNum is set on its own and is not derived from the list size.
	 */
	private ArrayList<ShapeData> shapes = new ArrayList<ShapeData>();
	private int clientSeq;
	private int serverSeq;
	
	
	public void setCid(long cid) {
		this.cid = cid;
	}

	public void setSendTime(int sendTime) {
		this.sendTime = sendTime;
	}

	public void setBackgroundMd5(String backgroundMd5) {
		this.backgroundMd5 = backgroundMd5;
	}

	public byte getOperation() {
		return operation;
	}

	public void setOperation(byte operation) {
		this.operation = operation;
	}

	public short getItemNum() {
		return itemNum;
	}

	public void setItemNum(short itemNum) {
		this.itemNum = itemNum;
	}

	public ArrayList<ShapeData> getShapes() {
		return shapes;
	}
	
	public int getClientSeq() {
		return clientSeq;
	}

	public void setClientSeq(int clientSeq) {
		this.clientSeq = clientSeq;
	}

	public int getServerSeq() {
		return serverSeq;
	}

	public void setServerSeq(int serverSeq) {
		this.serverSeq = serverSeq;
	}
	
	@Override
	public String toString() {
		// Shapes print through ArrayList.toString, and ShapeData does not override toString, so
		// each shape appears as its default object text.
		return "MRPPTBoardTransfer [cid=" + cid + ", sendTime=" + sendTime + ", backgroudMD5=" + backgroundMd5
				+ ", operation=" + operation + ", itemNum=" + itemNum + ", shanpes=" + shapes + ", clientSeq="
				+ clientSeq + ", serverSeq=" + serverSeq + "]";
	}

}

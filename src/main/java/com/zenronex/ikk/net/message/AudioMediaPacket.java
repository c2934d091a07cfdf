/*
 * Holds one received audio frame: identifiers, framing counters and the encoded payload, plus two
 * 4-bit codes that setEncodingInfo unpacks from a single packed byte. It is a plain mutable
 * holder, and the payload array is stored and returned by reference.
 */
package com.zenronex.ikk.net.message;

import java.util.Arrays;

/**
 *  音频数据包
 *
 */
public class AudioMediaPacket {

	private long   source;
	private long   courseId;
	private int    frameFlag;
	private int    tickCount;
	private int    sequence;
	private int    encoderType;
	private int    sampleRateInHz;
	private int    frameNumber;
	private byte[] data;
	
	public AudioMediaPacket() {
	}
	
	public long getCourseId() {
		return courseId;
	}

	public void setCourseId(long cid) {
		this.courseId = cid;
	}

	public long getSource() {
		return source;
	}

	public void setSource(long source) {
		this.source = source;
	}

	public void setFrameFlag(int frameFlag) {
		this.frameFlag = frameFlag;
	}

	public void setTickCount(int tickCount) {
		this.tickCount = tickCount;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public int getFrameNumber() {
		return frameNumber;
	}

	public void setFrameNumber(int frameNumber) {
		this.frameNumber = frameNumber;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public int getEncoderType() {
		return this.encoderType;
	}
	
	public int getSampleRateInHz() {
		return this.sampleRateInHz;
	}
	
	/**
	 * Splits the byte into two nibbles. Masking with 0x0F after the shift removes sign extension,
	 * so both results lie in 0..15 even for negative bytes. For example, 0xA3 (-93) gives
	 * encoderType 3 and sampleRateInHz 10.
	 */
	public void setEncodingInfo(byte encodingInfo) {
		// 低4位
		this.encoderType = (encodingInfo & 0x0F);
		// 高4位
		this.sampleRateInHz = ((encodingInfo >> 4) & 0x0F);
	}

	@Override
	public String toString() {
		return "MRAudioMediaDataPck [source=" + source + ", cid=" + courseId + ", frameFlag=" + frameFlag
				+ ", tickCount=" + tickCount + ", sequence=" + sequence + ", encoderType=" + encoderType
				+ ", sampleRateInHz=" + sampleRateInHz + ", frameNumber=" + frameNumber + ", data="
				+ Arrays.toString(data) + "]";
	}
	
}

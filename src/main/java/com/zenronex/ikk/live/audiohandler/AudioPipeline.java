/*
 * Decodes incoming compressed audio frames and buffers the PCM for a reader that pulls fixed-size
 * chunks. Frames may be Speex, Vorbis or Opus, and they are resampled to 22050 Hz where the caller
 * asks. pushAudio writes into outputBuffer and pullAudio removes from its front, both under lock,
 * so producer and consumer may be different threads. The constructor initializes the decoders and
 * the PCM converter; release frees them and drops the handler.
 */
package com.zenronex.ikk.live.audiohandler;

public class AudioPipeline {
	/**
	 * outputBuffer holds up to 100 KiB of queued PCM, and each decoded or resampled frame gets an
	 * 8 KiB work buffer.
	 */
	private int maxBufferSize = 1024 * 100;
	private int frameSize = 1024 * 8;
	/**
	 * Used only by pullAudio to move the remaining bytes back to index 0.
	 */
	private byte[] scratchBuffer = new byte[this.maxBufferSize];
	private byte[] outputBuffer = new byte[this.maxBufferSize];
	private byte[] decodeBuffer = new byte[this.frameSize];
	private byte[] resampleBuffer = new byte[this.frameSize];
	/**
	 * Queued bytes always occupy outputBuffer[0, outputLength).
	 */
	private int outputLength = 0;

	private Object lock = new Object();

	private IkkOpus opusDecoder = new IkkOpus();
	private AudioHandler audioHandler = new AudioHandler();

	public AudioPipeline() {
		this.audioHandler.initDecoders();
		this.audioHandler.initPcmProcess();
	}

	/**
	 * encodingKind 0 is Speex, 1 is Vorbis and 2 is Opus; any other value decodes nothing and
	 * returns 0. sampleRateKind 1 to 4 converts from 16000, 24000, 32000 or 48000 Hz to 22050 Hz;
	 * any other kind queues the decoded bytes unchanged. Returns the number of bytes queued.
	 */
	public int pushAudio(byte[] frame, int encodingKind, int sampleRateKind, int frameLength,
			int finalFlag) {

		int sampleCount = 0;
		boolean needResample = false;

		synchronized (this.lock) {
			if (encodingKind == 1) {
				sampleCount = this.audioHandler.vorbisDecodeFrame(frame, decodeBuffer, frameLength, this.frameSize, finalFlag);
			}
			else if (encodingKind == 0) {
				sampleCount = this.audioHandler.speexDecodeFrame(frame, decodeBuffer, frameLength, this.frameSize, finalFlag);
			}
			else if (encodingKind == 2) { // opus解码
				int result = -1;
				final int[] size = {this.frameSize};
				result = this.opusDecoder.decode(decodeBuffer, size, frame, frameLength);
				if (0 == result) {
					// The Opus path doubles the value left in size[0] to get the byte count copied
					// below, and queues nothing on a nonzero result.
					sampleCount = size[0] * 2;
				}
			}

			if (sampleRateKind == 1) {
				// The converter's result replaces sampleCount, and the copy below then reads from
				// resampleBuffer instead of decodeBuffer.
				sampleCount = this.audioHandler.convertPcm(decodeBuffer, resampleBuffer, sampleCount, this.frameSize, 16000, 22050, 1);
				needResample = true;
			}
			else if (sampleRateKind == 2) { // 24000 转为 22050
				sampleCount = this.audioHandler.convertPcm(decodeBuffer, resampleBuffer, sampleCount, this.frameSize, 24000, 22050, 1);
				needResample = true;
			}
			else if (sampleRateKind == 3) {
				sampleCount = this.audioHandler.convertPcm(decodeBuffer, resampleBuffer, sampleCount, this.frameSize, 32000, 22050, 1);
				needResample = true;
			}
			else if (sampleRateKind == 4) {
				sampleCount = this.audioHandler.convertPcm(decodeBuffer, resampleBuffer, sampleCount, this.frameSize, 48000, 22050, 1);
				needResample = true;
			}

			if (sampleCount > 0) {
				if (this.maxBufferSize < sampleCount) {
					throw new RuntimeException(
							"长度超过缓冲区的最大长度，请设置缓冲区最大值");
				}
				// When the new bytes do not fit, everything still queued is dropped. For example,
				// with 100000 bytes queued and 4096 arriving, only 2400 bytes are free, so the new
				// frame starts again at index 0.
				if (this.maxBufferSize - this.outputLength < sampleCount) {
					this.outputLength = 0;
				}

				System.arraycopy(needResample ? resampleBuffer : decodeBuffer, 0, this.outputBuffer, this.outputLength, sampleCount);
				this.outputLength += sampleCount;

				return sampleCount;
			}
		}
		return 0;
	}

	public int pullAudio(byte[] rawFrame, int dstPos, int length) {
		synchronized (this.lock) {
			int result = -1;
			// Reads are all or nothing: with fewer than length bytes queued it returns 0 and
			// consumes nothing.
			if (this.outputLength == 0) {
				result = 0;
			}
			else if (this.outputLength < length) {
				result = 0;
			}
			else {
				System.arraycopy(this.outputBuffer, 0, rawFrame, dstPos, length);
				this.outputLength -= length;
				// The rest is shifted to the front through scratchBuffer. With 5000 bytes queued
				// and a length of 2048, the 2952 bytes left move to index 0.
				System.arraycopy(this.outputBuffer, length, this.scratchBuffer, 0, this.outputLength);
				System.arraycopy(this.scratchBuffer, 0, this.outputBuffer, 0, this.outputLength);
				result = length;
			}
			return result;
		}
	}

	public int availableBytes() {
		return this.outputLength;
	}

	public void release() {
		// The null check makes a second release do nothing.
		if (this.audioHandler != null) {
			this.audioHandler.freeDecoders();
			this.audioHandler.freePcmProcess();
			this.audioHandler = null;
		}
	}
}

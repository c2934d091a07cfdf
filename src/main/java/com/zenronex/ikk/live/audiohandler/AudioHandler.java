/*
 * A Java front end to the native library "Ikk". It covers Speex decoding, Speex echo cancellation
 * and preprocessing, Vorbis encoding and decoding, PCM sample-rate conversion and PCM mixing. Each
 * native component is created by an init call that returns an int handle, which is stored in a
 * field and passed back on every later call. Handles start at -1, and the decode and encode
 * wrappers return 0 while their handle is still -1. Callers must pair initEncoders, initDecoders
 * and initPcmProcess with the matching free calls. The preprocessor is built on the echo handle,
 * so the echo canceller has to exist first.
 */
package com.zenronex.ikk.live.audiohandler;

public class AudioHandler {
	/**
	 * -1 marks a component that has not been initialized; speexDecodeFrame, vorbisDecodeFrame and
	 * vorbisEncodeFrame check for it.
	 */
	private int speexDecoderHandle = -1;
	private int reservedHandle = -1;
	private int vorbisDecoderHandle = -1;
	private int vorbisEncoderHandle = -1;
	private int pcmProcessHandle = -1;
	private int speexEchoHandle = -1;
	private int speexPreprocessHandle = -1;

	public AudioHandler() {
		loadNativeLibrary();
	}

	private void loadNativeLibrary() {
		try {
			// A load failure is only printed, so any later native call on this object throws
			// UnsatisfiedLinkError.
			System.loadLibrary("Ikk");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void initPcmProcess() {
		// convertPcm needs this handle, so this must run before any conversion.
		this.pcmProcessHandle = this.pcmProcessInit();
	}

	public void freePcmProcess() {
		this.pcmProcessFree(this.pcmProcessHandle);
	}

	/**
	 * 初始化编码器
	 */
	public void initEncoders() {
		// Vorbis encoding is set up with quality 16, one channel at 22050 Hz; the echo canceller
		// uses window 512 and buffer 6144 at the same rate.
		this.vorbisEncoderHandle = this.initVorbisEncoder(16, 1, 22050);
		this.speexEchoHandle = this.initSpeexEcho(512, 6144, 22050);
		// Receives the echo handle, so this must follow initSpeexEcho.
		this.speexPreprocessHandle = this.initSpeexPreprocess(
				this.speexEchoHandle, 512, 22050);
	}

	/**
	 * 释放编码器
	 */
	public void freeEncoders() {
		// The preprocessor is freed before the echo canceller it was built on, reversing the order
		// in which initEncoders created them.
		this.freeVorbisEncoder(this.vorbisEncoderHandle);
		this.freeSpeexPreprocess(this.speexPreprocessHandle);
		this.freeSpeexEcho(this.speexEchoHandle);
	}

	/**
	 * The native result is returned as is; AudioPipeline and AudioRecorder use it as the number of
	 * bytes written to dst.
	 */
	public int convertPcm(byte[] src, byte[] dst, int length, int dstBufferSize,
			int fromSampleRate, int toSampleRate, int channels) {
		return this.pcmProcessConvert(this.pcmProcessHandle, src, dst, length,
				dstBufferSize, fromSampleRate, toSampleRate, channels);
	}

	public void runSpeexPreprocess(byte[] pcm) {
		this.speexPreprocessRun(this.speexPreprocessHandle, pcm);
	}

	public void cancelSpeexEcho(byte[] in, byte[] near, byte[] out) {
		this.speexEchoCancellation(this.speexEchoHandle, in, near, out);
	}

	public void initDecoders() {
		// Both decoders are created for one channel with 22050 Hz output, the rate every other
		// path here converts to.
		this.speexDecoderHandle = this.initSpeexDecoder(1, 22050);
		this.vorbisDecoderHandle = this.initVorbisDecoder(1, 22050);
	}

	public void freeDecoders() {
		this.freeSpeexDecoder(this.speexDecoderHandle);
		this.freeVorbisDecoder(this.vorbisDecoderHandle);
	}

	public int speexDecodeFrame(byte[] in, byte[] out, int inSampleCount,
			int outBufferSize, int finalFlag) {
		int ret = 0;
		// Stays 0 when initDecoders has not run, so callers queue nothing for that frame.
		if (this.speexDecoderHandle != -1) {
			ret = this.speexDecode(this.speexDecoderHandle, in, out,
					inSampleCount, outBufferSize, finalFlag);
		}
		return ret;
	}

	public int vorbisDecodeFrame(byte[] in, byte[] out, int inLength,
			int outBufferSize, int encoding) {
		int ret = 0;
		if (this.vorbisDecoderHandle != -1) {
			ret = this.vorbisDecode(this.vorbisDecoderHandle, in, out, inLength,
					outBufferSize, encoding);
		}
		return ret;
	}

	public int vorbisEncodeFrame(byte[] in, byte[] out, int inBufferSize,
			int outBufferSize, int[] outSize) {
		// outSize is a one-element array for the native side to fill; AudioRecorder forwards
		// outSize[0] together with the returned byte count.
		if (this.vorbisEncoderHandle != -1) {
			return this.vorbisEncode(this.vorbisEncoderHandle, in, out,
					inBufferSize, outBufferSize, outSize);
		} else {
			return 0;
		}
	}

	private native int initSpeexDecoder(int channelCount,
			int outputSampleRate);

	private native void freeSpeexDecoder(int handle);

	private native int speexDecode(int handle, byte[] in, byte[] out,
			int inLength, int outLength, int finalFlag);

	private native int initSpeexEcho(int windowSize, int bufferSize,
			int sampleRate);

	private native void freeSpeexEcho(int handle);

	private native void speexEchoCancellation(int handle, byte[] in, byte[] near,
			byte[] out);

	private native int initSpeexPreprocess(int handle, int windowSize,
			int sampleRate);

	private native void freeSpeexPreprocess(int handle);

	private native void speexPreprocessRun(int handle, byte[] pcm);

	private native int initVorbisDecoder(int channelCount, int outputSampleRate);

	private native void freeVorbisDecoder(int handle);

	private native int vorbisDecode(int handle, byte[] in, byte[] out,
			int inLength, int outBufferSize, int encoding);

	private native int initVorbisEncoder(int quality, int channelCount,
			int sampleRate);

	private native void freeVorbisEncoder(int handle);

	private native int vorbisEncode(int handle, byte[] in, byte[] out,
			int inBufferSize, int outBufferSize, int[] outSize);

	private native int pcmProcessInit();

	private native void pcmProcessFree(int handle);

	private native int pcmProcessConvert(int handle, byte[] src, byte[] dst,
			int byteCount, int dstBufferSize, int originSampleRate,
			int requiredSampleRate, int channels);

	/**
	 * The only native method callers reach directly; it takes no handle.
	 */
	public native int pcmMix(byte[] dst, byte[] src, int offset, int length);

}

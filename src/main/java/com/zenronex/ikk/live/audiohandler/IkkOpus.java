/*
 * JNI bindings to the native library "IkkOpus" for an Opus decoder and encoder, each addressed by
 * an int instance. The static block loads the library once, when the class initializes, and a
 * failure is only logged. The constructor creates one decoder for 24000 Hz mono and stores it in
 * instance, which decode and freeDecoder then use.
 */
package com.zenronex.ikk.live.audiohandler;

import android.util.Log;

public class IkkOpus{
	private final static String TAG = IkkOpus.class.getName();
	/**
	 * The handle returned by createKKOpusDecoder in the constructor.
	 */
	int instance = 0;
    public native int createKKOpusDecoder();
    public native int initKKOpusDecoder(int instance, int sampling_rate, int channels); 
    public native int getDecoderCtrlKKOpusDecoder(int instance, int request);
    public native int setDecoderCtrlKKOpusDecoder(int instance, int request, int value);
    public native void finiKKOpusDecoder(int instance);
    public native void freeKKOpusDecoder(int instance);
    public native int decodeKKOpusDecoder(int instance, byte[] out, int[] out_length, byte[] in, int in_length);
	
    
    
    public native int createKKOpusEncoder();
    public native int initKKOpusEncoder(int instance, int sampling_rate, int channels, int application, int bitrate);
    public native int getEncoderCtrlKKOpusEncoder(int instance, int request);
    public native int setEncoderCtrlKKOpusEncoder(int instance, int request, int value);
    public native int setBitrateKKOpusEncoder(int insatnce, int bitrate);
    public native int getBitrateKKOpusEncoder(int instance);
	public native int getLookAheadKKOpusEncoder(int instance);
	public native int encodeKKOpusEncoder(int instance, byte[] in, byte[] str, byte[] out, int in_length);
	public native void finiKKOpusEncoder(int instance);
	public native void freeKKOpusEncoder(int instance);
	public native int getFrameSizeKKOpusEncoder(int instance);
    
	
	public native String nativeGetString();
	
	public IkkOpus() {
		instance = this.createKKOpusDecoder();
		this.initKKOpusDecoder(instance, 24000, 1);
		System.out.println("opusDecoderInstance=" + instance);
	}
	
	public void freeDecoder() {
		this.freeKKOpusDecoder(this.instance);
	}
	/**
	 * size is an int array so the native side can write a value back; AudioPipeline passes in its
	 * buffer size and reads size[0] after a zero result.
	 */
	public int decode(final byte[] pcmData, final int[] size, final byte[] sendData, int length) {
		return this.decodeKKOpusDecoder(this.instance, pcmData, size, sendData, length);
	}

	static 
    {
        try 
        {
            // Runs before any instance exists, so every native method above is bound once the load
            // succeeds.
            System.loadLibrary("IkkOpus");
            Log.d(TAG, "loaded library ");
        } 
        catch( UnsatisfiedLinkError e ) 
        {
            Log.e(TAG, "Could not load library ");
        }
    }
	
}

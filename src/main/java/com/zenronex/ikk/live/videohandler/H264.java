/*
 * Wraps a native H.264 decoder: initDecoder stores the handle that decode and freeDecoder pass to
 * the native calls, so initDecoder must run first.
 */
package com.zenronex.ikk.live.videohandler;

public class H264 {

    private int handle;

    public void initDecoder() {
        handle = decoderInit();
    }

    public void freeDecoder() {
        // Frees only a positive handle, and the field keeps its value after freeing.
        if (handle > 0)
            decoderFree(handle);
    }

    public int decode(byte[] yuvBuffer, byte[] streamBuffer, int offset, int length, int width, int height) {
        return decoderDecode(handle, yuvBuffer, streamBuffer, offset, length, width, height);
    }

    // Native methods

    public native int decoderInit();

    public native void decoderFree(int handle);

    public native int decoderDecode(int handle, byte[] fb, byte[] yuv, int offset, int nLength, int width, int height);

    public native int decoderGetFrameSize(int handle, int rotate);

    static {
        // Runs once when the class is initialized; a missing library throws UnsatisfiedLinkError.
        System.loadLibrary("ijkffmpeg");
        System.loadLibrary("ffmpeg_jni");
    }
}

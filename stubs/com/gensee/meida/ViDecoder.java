// Stand-in for the Gensee live SDK's video decoder thread (com.gensee.meida.ViDecoder). The
// stand-in room sends no video, and the stand-in decodes nothing: the thread takes frames until
// released and drops them.
package com.gensee.meida;

import android.view.Surface;

public class ViDecoder extends Thread {
    private Surface surface;
    private volatile boolean released;

    public ViDecoder() {
        super("ViDecoder");
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    /** Returns false once released. */
    public boolean decode(int type, byte[] data, int width, int height, long timestamp) {
        return !released && surface != null;
    }

    public void release() {
        released = true;
        surface = null;
    }
}

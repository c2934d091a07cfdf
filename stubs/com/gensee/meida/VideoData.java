// Stand-in for the Gensee live SDK's video frame (com.gensee.meida.VideoData).
package com.gensee.meida;

public class VideoData {
    private byte[] data;
    private int width;
    private int height;

    public byte[] getData() {
        return data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}

// Stand-in for the Gensee live SDK's video frame (com.gensee.meida.VideoData).
package com.gensee.meida;

public class VideoData {
    private final byte[] data;
    private final int width;
    private final int height;

    public VideoData(byte[] data, int width, int height) {
        this.data = data;
        this.width = width;
        this.height = height;
    }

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

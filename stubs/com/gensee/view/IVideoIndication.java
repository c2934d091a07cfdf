// Stand-in for the Gensee live SDK's video sink (com.gensee.view.IVideoIndication).
package com.gensee.view;

import com.gensee.meida.VideoData;

public interface IVideoIndication {
    void onReceiveFrame(VideoData data);

    void onReceiveFrame(byte[] data, int width, int height);

    /** Shows the picture for "no video". */
    void renderDefault();
}

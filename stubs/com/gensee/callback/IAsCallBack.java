// Stand-in for the Gensee live SDK's screen-share events (com.gensee.callback.IAsCallBack).
package com.gensee.callback;

public interface IAsCallBack {
    void onAsJoinConfirm(boolean joined);

    void onAsBegin(long ownerId);

    void onAsEnd();

    void onAsData(byte[] data, int width, int height);
}

// Stand-in for the Gensee live SDK's on-demand media events (com.gensee.callback.ILodCallBack).
package com.gensee.callback;

import com.gensee.routine.LiveodItem;

public interface ILodCallBack {
    void onLodStart(LiveodItem item);

    void onLodStop(LiveodItem item);

    void onLodAdd(LiveodItem item);

    void onLodPlaying(LiveodItem item);

    void onLodSkip(LiveodItem item);

    void onLodPause(LiveodItem item);

    void onLodRemove(String id);

    void onLodFailed(String id);
}

// Stand-in for the Gensee live SDK's video events (com.gensee.callback.IVideoCallBack).
package com.gensee.callback;

import com.gensee.routine.UserInfo;

public interface IVideoCallBack {
    void onVideoJoinConfirm(boolean joined);

    void onVideoJoin(UserInfo user);

    void onVideoLeave(long userId);

    void onVideoActived(UserInfo user, boolean active);

    void onVideoDisplay(UserInfo user);

    void onVideoUndisplay(long userId);

    void onVideoDataRender(long userId, int width, int height, int frameFormat, float displayRatio, byte[] data);

    void onVideoCameraAvailiable(boolean available);

    void onVideoCameraOpened();

    void onVideoCameraClosed();
}

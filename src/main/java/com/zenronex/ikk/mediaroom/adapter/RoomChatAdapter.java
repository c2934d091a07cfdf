package com.zenronex.ikk.mediaroom.adapter;

import android.content.Context;

/**
 * 横屏播放控制条上的聊天列表
 */
public class RoomChatAdapter extends ChatAdapterBase {

    public RoomChatAdapter(Context context) {
        super(context);
    }
}

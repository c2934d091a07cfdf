package com.zenronex.ikk.mediaroom.adapter;

import android.content.Context;

/**
 * 竖屏聊天消息列表
 */
public class ShowMsgAdapter extends ChatAdapterBase {

    public ShowMsgAdapter(Context context) {
        super(context);
    }
}

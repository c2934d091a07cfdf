package com.zenronex.ikk.adapter;

public class ChatMsgAdapter extends android.widget.BaseAdapter {
}

package com.zenronex.ikk.mediaroom.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenronex.ikk.net.message.ContactItem;

/**
 * 教室聊天消息列表：发言人和内容，没有发言人的为系统消息
 */
public class ChatAdapterBase extends ArrayAdapter<ContactItem> {

    public ChatAdapterBase(Context context) {
        super(context, android.R.layout.simple_list_item_1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        ContactItem item = getItem(position);
        String name = item.getSummary();
        view.setText(TextUtils.isEmpty(name) ? item.getContent() : name + "：" + item.getContent());
        return view;
    }
}

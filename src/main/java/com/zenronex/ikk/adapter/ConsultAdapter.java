package com.zenronex.ikk.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.zenronex.ikk.net.protocol.chat.ChatRecord;

import java.util.List;

/** 咨询会话列表，即CouponAdapter：以会话的名称取放各条记录 */
public class ConsultAdapter extends CouponAdapter {

	public ConsultAdapter(Context context, ListView listView, View emptyView) {
		super(context, listView, emptyView);
	}

	public ChatRecord getConsult(int position) {
		return getCoupon(position);
	}

	public void setConsults(List<ChatRecord> consults) {
		setCoupons(consults);
	}

	public void removeConsult(int position) {
		removeCoupon(position);
	}

	/** Removes the row that now holds the chat (the same sender and room, as ChatRecord.equals has it). */
	public void removeConsult(ChatRecord consult) {
		for (int i = 0; i < getCount(); i++) {
			if (consult.equals(getConsult(i))) {
				removeConsult(i);
				return;
			}
		}
	}
}

package com.zenronex.ikk.stat;

import android.content.Context;

/** 统计事件（另一组名称），见StatHelper */
public class StatUtil extends StatHelper {

	public static void onLabelEvent(Context context, String eventId, String label) {
		onEventWithLabel(context, eventId, label);
	}

	public static void onClickEvent(Context context, String eventId) {
		onEvent(context, eventId);
	}

	public static void trackClickEvent(Context context, String eventId) {
		onEvent(context, eventId);
	}
}

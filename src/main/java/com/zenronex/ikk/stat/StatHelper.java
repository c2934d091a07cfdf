package com.zenronex.ikk.stat;

import android.content.Context;

import com.evrira.doyao.skeleton.Skeleton;

/** 统计事件，经Skeleton的统计服务发送；其余点击埋点见SkeletonHelper */
public class StatHelper extends SkeletonHelper {

	public static void onEvent(Context context, String eventId) {
		Skeleton.getComponent().getStatistics().onEvent(context, eventId, null);
	}

	public static void onEventWithLabel(Context context, String eventId, String label) {
		Skeleton.getComponent().getStatistics().onEvent(context, eventId, label);
	}
}

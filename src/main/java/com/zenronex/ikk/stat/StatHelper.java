package com.zenronex.ikk.stat;

import android.content.Context;

import com.evrira.doyao.skeleton.Skeleton;

/** 统计事件，见SkeletonHelper */
public class StatHelper extends SkeletonHelper {

	public static void onEventWithLabel(Context context, String eventId, String label) {
		Skeleton.getComponent().getStatistics().onEvent(context, eventId, label);
	}
}

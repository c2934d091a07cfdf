/*
 * Holds the views of one watch history row so a recycled row is rebound without new lookups;
 * WatchHistory reads cb to toggle visible rows.
 */
package com.zenronex.ikk.view;

import android.widget.CheckBox;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;

//观看历史列表适配器ViewHolder
class WatchHistoryViewHolder {

	public TextView tv_class_name;
	public TextView tv_progress;
	public TextView tv_course_name;
	public CheckBox cb;
	SmartImageView iv;
	final WatchHistory history;

	WatchHistoryViewHolder(WatchHistory history) {
		this.history = history;
	}
}

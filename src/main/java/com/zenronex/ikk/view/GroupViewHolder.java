package com.zenronex.ikk.view;

import android.widget.CheckBox;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;

/**
 * isLoaded is false when the image was skipped during scrolling. index is the current group
 * position.
 */
class GroupViewHolder {
	SmartImageView iv;
	TextView tv_title;
	TextView tv_class_num;
	boolean isLoaded;
	int index;
	public CheckBox cb;

	final DownloadingView owner;

	GroupViewHolder(DownloadingView dv) {
		this.owner = dv;
	}
}

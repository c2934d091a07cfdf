package com.zenronex.ikk.view;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;

/**
 * isLoaded is false when the image was skipped during scrolling. index is the current group
 * position.
 * Views of one group row. index is the group last bound, and isLoaded tells the scroll listener
 * whether the image was already requested.
 * A row of DownloadingView keeps its owner in dvOwner, a row of OffLineView in owner.
 */
class GroupViewHolder {
	SmartImageView iv;
	TextView tv_title;
	TextView tv_class_num;
	boolean isLoaded;
	int index;
	public CheckBox cb;
	public ImageView group_state;

	DownloadingView dvOwner;
	OffLineView owner;

	GroupViewHolder(DownloadingView dv) {
		this.dvOwner = dv;
	}
	
	GroupViewHolder(OffLineView ol){
		owner=ol;
	}
}

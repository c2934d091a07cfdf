package com.zenronex.ikk.view;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;

/**
 * Views of one group row. index is the group last bound, and isLoaded tells the scroll listener
 * whether the image was already requested.
 */
class GroupViewHolder {
	SmartImageView iv;
	int index;
	boolean isLoaded;
	TextView tv_title;
	TextView tv_class_num;
	OffLineView owner;
	public CheckBox cb;
	public ImageView group_state;
	
	GroupViewHolder(OffLineView ol){
		owner=ol;
	}
}

package com.zenronex.ikk.view;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one child row, stored as the row's tag. cb is visible only in selection mode.
 */
class ChildrenViewHolder {
	public TextView class_name;
	public ImageView video_state;
	CheckBox cb;
	public TextView to_time;
	OffLineView owner;
	
	ChildrenViewHolder(OffLineView ol){
		owner=ol;
	}

}

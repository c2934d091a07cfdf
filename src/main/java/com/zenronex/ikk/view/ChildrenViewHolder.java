package com.zenronex.ikk.view;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenronex.ikk.a.DownloadState;

/**
 * Views of one child row. cid holds the child's getCid() so broadcasts can find the row. state is the
 * last state drawn.
 * Views of one child row, stored as the row's tag. cb is visible only in selection mode.
 * A row of DownloadingView keeps its owner in dvOwner, a row of OffLineView in owner.
 */
class ChildrenViewHolder {
	DownloadState state;
	TextView down_state;
	Button state_btn;
	TextView down_size;
	TextView speed;

	ProgressBar progress;
	CheckBox cb;
	public TextView class_name;
	public ImageView video_state;
	public TextView to_time;

	int cid;
	
	DownloadingView dvOwner;
	OffLineView owner;
	
	public ChildrenViewHolder(DownloadingView dv) {
		dvOwner=dv;
	}

	ChildrenViewHolder(OffLineView ol){
		owner=ol;
	}

}

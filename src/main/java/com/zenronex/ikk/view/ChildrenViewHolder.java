package com.zenronex.ikk.view;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenronex.ikk.a.e;

/**
 * Views of one child row. cid holds the child's l() so broadcasts can find the row. state is the
 * last state drawn.
 */
public class ChildrenViewHolder {
	e state;
	TextView down_state;
	Button state_btn;
	TextView down_size;
	TextView speed;

	ProgressBar progress;
	CheckBox cb;
	TextView class_name;

	int cid;
	
	final DownloadingView owner;
	
	public ChildrenViewHolder(DownloadingView dv) {
		owner=dv;
	}
}

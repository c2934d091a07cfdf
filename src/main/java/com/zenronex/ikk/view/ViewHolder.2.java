package com.zenronex.ikk.view;

import android.widget.TextView;

import com.loopj.android.image.SmartImageView;

class ViewHolder {

	final MyStudyCourses courses;
	ViewHolder(MyStudyCourses courses){
		   super();
		   this.courses=courses;}
	
	TextView schoolname;
	TextView course_length;
	SmartImageView iv;
	TextView tv_title;
	/**
	 * True once the current row's real image has been requested.
	 */
	boolean label;
}

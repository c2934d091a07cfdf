package com.zenronex.ikk.view;

import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;

/**
 * Holds one catalogue row's child views and is stored as that row's tag.
 * A row of CourseInfoView keeps courseView, a row of MyStudyCourses keeps courses.
 */
class ViewHolder {
	TextView class_name;
	TextView step_name;
	ImageView video_type;
	TextView course_time;
	
	final CourseInfoView courseView;

	final MyStudyCourses courses;
	
	ViewHolder(CourseInfoView courseView) {
		this.courseView = courseView;
		this.courses = null;
	}

	ViewHolder(MyStudyCourses courses){
		   super();
		   this.courseView = null;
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

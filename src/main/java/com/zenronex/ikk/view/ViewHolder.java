package com.zenronex.ikk.view;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds one catalogue row's child views and is stored as that row's tag.
 */
final class ViewHolder {
	TextView class_name;
	TextView step_name;
	ImageView video_type;
	TextView course_time;
	
	final CourseInfoView courseView;
	
	ViewHolder(CourseInfoView courseView) {
		this.courseView = courseView;
	}
}

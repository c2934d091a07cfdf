/*
 * Binds the owning MyStudyCourses' filterCourses to rows showing picture, title, school name and
 * class count. It reads that list through the owner on every call, so it follows whichever list
 * object the owner currently holds without being rebuilt. Rows are recycled through a ViewHolder
 * stored in each view's tag.
 */
package com.zenronex.ikk.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenronex.ikk.R;
import com.zenronex.ikk.a.CourseInfo;
import com.loopj.android.image.SmartImageView;

class MyXListViewAdapter extends BaseAdapter {

	final MyStudyCourses courses;
	MyXListViewAdapter(MyStudyCourses courses){
		   super();
		   this.courses=courses;
	}
	
	@Override
	public int getCount() {

		return courses.filterCourses.size();
	}

	@Override
	public Object getItem(int position) {

		return courses.filterCourses.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// A new row inflates the layout once and caches its child views in the holder.
			holder = new ViewHolder(courses);
			convertView = View.inflate(courses.context, R.layout.lv_courseinfo_alreadybought, null);
			holder.iv = (SmartImageView) convertView.findViewById(R.id.photo);
			holder.tv_title = (TextView) convertView.findViewById(R.id.title);
			holder.schoolname = (TextView) convertView.findViewById(R.id.schoolname);
			holder.course_length = (TextView) convertView.findViewById(R.id.length);
			convertView.setTag(holder);
		}

		else {
			holder = (ViewHolder) convertView.getTag();
		}
		CourseInfo info = (CourseInfo) courses.filterCourses.get(position);
		// 滚动时只显示默认图片
		if (courses.isscrolling) {
			holder.iv.setImageResource(R.drawable.defualt);
			// label false marks this row for the owner's idle-scroll pass, which calls iv.a for it
			// once scrolling stops.
			holder.label = false;
		} else {
			holder.iv.a(info.getImage(), R.drawable.defualt, R.drawable.defualt, true);
			holder.label = true;
		}
		holder.tv_title.setText(info.getName());
		holder.schoolname.setText(info.getSchoolName());
		// The course_length string is followed directly by the class count, with no separator
		// added here.
		holder.course_length.setText(courses.context.getResources().getString(R.string.course_length) + info.getClassCount());


		return convertView;
	}

}

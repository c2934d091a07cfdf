/*
 * Backs the course list of CourseInfoView. Row 0 is the course header; after it comes either the
 * single details view (info tab) or one row per entry of classInfoLites (catalogue tab), so
 * position p above 0 maps to entry p - 1. It holds no data of its own and reads isInfo and
 * classInfoLites from courseView on each call, so changes show only after notifyDataSetChanged.
 */
package com.zenronex.ikk.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenronex.ikk.R;
import com.zenronex.ikk.a.ClassItem;

import org.apache.commons.lang3.StringUtils;

final class MyAdapter extends BaseAdapter {
	final CourseInfoView courseView;
	
	MyAdapter(CourseInfoView courseView) {
		this.courseView = courseView;
	}

	public int getCount() {
		// The info tab gives 1 + 1 = 2 rows (header and details). The catalogue tab gives entries
		// + 1 rows, e.g. 5 entries give 6 rows. classInfoLites must be non-null here.
		return (courseView.isInfo ? 1 : courseView.classInfoLites.size())+1;
	}

	public Object getItem(int position) {
		// Row 0 yields null. Any other row yields its own position as an Integer, not an entry.
		return position == 0 ? null : position;
	}

	public long getItemId(int position) {
		return position;
	}

	public int getViewTypeCount() {
		return 3;
	}

	public int getItemViewType(int position) {
		// Row 0 gets type 2 and every other row gets type 0, which keeps the header view apart
		// from recycled lesson rows.
		return position > 0 ? 0 : (position <= 1 ? 2 : 1);
	}

	/**
	 * Row 0 stays enabled whenever the list has entries, because position < 1 short-circuits the
	 * text checks.
	 */
	public boolean isEnabled(int position) {
		// Positions here are one ahead of classInfoLites. Nothing is enabled while the list is
		// null or empty. Rows whose entry's getTimeText() text is "暂无回放" or "课程已取消" are disabled.
		return ((courseView.classInfoLites == null) || (courseView.classInfoLites.size() <= 0)) ? false : (position < 1) || !"暂无回放".equals(((ClassItem) courseView.classInfoLites.get(position - 1)).getTimeText())
				&& !"课程已取消".equals(((ClassItem) courseView.classInfoLites.get(position - 1)).getTimeText());
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows 0 and 1 return the fixed views owned by courseView instead of inflating new ones.
		if (position == 0) {
			convertView = courseView.c_I_TitleContainer;
		} else if ((position == 1) && (courseView.isInfo)) {
			convertView = courseView.courseInfoMsg;
		} else {
			ViewHolder viewHolder = null;
			// A passed view is reused only when it carries a holder tag. Otherwise a new lesson
			// row is inflated and its holder is stored as the tag.
			if ((convertView == null) || (convertView.getTag() == null)) {
				viewHolder = new ViewHolder(courseView);
				convertView = View.inflate(courseView.context, R.layout.c_i_listview_item, null);
				viewHolder.class_name = (TextView) convertView.findViewById(R.id.tv_class_name);
				viewHolder.video_type = (ImageView) convertView.findViewById(R.id.iv_video_type);
				viewHolder.course_time = (TextView) convertView.findViewById(R.id.tv_class_time);
				viewHolder.step_name = (TextView) convertView.findViewById(R.id.tv_step_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			ClassItem classInfoLite = (ClassItem) courseView.classInfoLites.get(position - 1);
			viewHolder.class_name.setText(classInfoLite.getClassName());
			String step_name = classInfoLite.getStepName();
			// Only entries given a chapter name show the heading, which is a chapter's first
			// lesson when that lesson is listed.
			if (StringUtils.isNotBlank(step_name)) {
				viewHolder.step_name.setVisibility(View.VISIBLE);
				viewHolder.step_name.setText(step_name);
			} else {
				viewHolder.step_name.setVisibility(View.GONE);
			}

			int videoType = classInfoLite.getVideoType();
			viewHolder.course_time.setText(classInfoLite.getTimeText());
			viewHolder.video_type.setVisibility(View.VISIBLE);
			// Types 2 and 1 each get their own icon and type 0 hides it. Any other type keeps the
			// icon visible with whatever image the row last had.
			if (videoType == 2) {
				viewHolder.video_type.setImageResource(R.drawable.ic_c_l_video_type);
			} else if (videoType == 1) {
				viewHolder.video_type.setImageResource(R.drawable.ic_c_l_live_type);
			} else if (videoType == 0) {
				viewHolder.video_type.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

}

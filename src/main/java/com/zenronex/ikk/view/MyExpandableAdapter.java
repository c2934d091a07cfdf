/*
 * Feeds OffLineView's courseInfos to the ExpandableListView as groups, and for each group the list
 * in classesMap under its getCourseId() as children. Each call reads the owner's fields afresh, so
 * when OffLineDataTask swaps in new lists, notifyDataSetChanged is enough to show them. Group rows
 * work with MyEListViewOnScrollListener through owner.isscrolling and the holder's isLoaded and
 * index. Child rows follow owner.visibleCB and each item's checked flag.
 */
package com.zenronex.ikk.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenronex.ikk.R;
import com.zenronex.ikk.a.ClassItem;
import com.loopj.android.image.SmartImageView;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

class MyExpandableAdapter extends BaseExpandableListAdapter {

	private final OffLineView owner;

	MyExpandableAdapter(OffLineView owner) {
		this.owner = owner;
	}

	@Override
	public int getGroupCount() {
		return owner.courseInfos.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose getCourseId() has no list in classesMap gives null here, and size() then
		// throws NullPointerException.
		List list = (List) owner.classesMap.get(((ClassItem) owner.courseInfos
				.get(groupPosition)).getCourseId());
		return list.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return owner.courseInfos.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		List list = (List) owner.classesMap.get(((ClassItem) owner.courseInfos
				.get(groupPosition)).getCourseId());
		return list.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids come from the course key, so they follow the item, not the row.
		return ((ClassItem) owner.courseInfos.get(groupPosition)).getCourseId();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder v;
		if (convertView == null) {
			// The holder is made once per inflated row and kept as its tag, so recycled rows reuse
			// it and the scroll listener can find it with getTag.
			v = new GroupViewHolder(owner);
			convertView = View.inflate(owner.context, R.layout.elistview_group, null);
			v.iv = (SmartImageView) convertView
					.findViewById(R.id.courseImg);
			v.tv_title = (TextView) convertView
					.findViewById(R.id.courseName);
			v.tv_class_num = (TextView) convertView
					.findViewById(R.id.classnum);
			v.group_state=(ImageView) convertView.findViewById(R.id.tutor_info_icon);
			v.index = groupPosition;
			convertView.setTag(v);
		} else {
			v = (GroupViewHolder) convertView.getTag();
			// A recycled row may now show another group, so index is updated on every bind.
			v.index = groupPosition;
		}
		ClassItem group = (ClassItem) owner.courseInfos.get(groupPosition);
		// While scrolling, the row gets the placeholder and isLoaded false, leaving the v.iv.a
		// call to the scroll listener once the list is idle.
		if (owner.isscrolling) {
			v.iv.setImageResource(R.drawable.onlivefragment_default_img);
			v.isLoaded = false;
		} else {
			v.iv.a(
					group.getImageUrl(),
					Integer.valueOf(R.drawable.onlivefragment_default_img),
					Integer.valueOf(R.drawable.onlivefragment_default_img),
					true);
			v.isLoaded = true;
		}
		v.tv_title.setText(group.getCourseName());
		String tempStr;
		// Every "COUNT" in the class_Count template becomes this group's child count; with a
		// template "COUNT lessons" and 4 children the label reads "4 lessons".
		String searchList[] = new String[] { "COUNT" };
		tempStr = owner.class_Count;
		String replacementList[] = new String[] { String
				.valueOf(getChildrenCount(groupPosition)) };
		tempStr =StringUtils.replaceEachRepeatedly(tempStr, searchList, replacementList);
		v.tv_class_num.setText(tempStr);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildrenViewHolder v;
		if (convertView == null) {
			v = new ChildrenViewHolder(owner);
			convertView = View.inflate(owner.context, R.layout.elistview_children,
					null);
			// Of the two checkboxes in the layout, cb_child1 is hidden and cb_child2 is the one
			// bound as cb.
			convertView.findViewById(R.id.cb_child1).setVisibility(View.GONE);
			v.cb = (CheckBox) convertView.findViewById(R.id.cb_child2);
			v.class_name = (TextView) convertView
					.findViewById(R.id.classtitle);
			v.video_state = (ImageView) convertView
					.findViewById(R.id.memberstate);
			v.to_time = (TextView) convertView.findViewById(R.id.looktime);
			convertView.setTag(v);
		} else {
			v = (ChildrenViewHolder) convertView.getTag();
		}
		ClassItem group = (ClassItem) owner.courseInfos.get(groupPosition);
		List list = (List) owner.classesMap.get(group.getCourseId());
		ClassItem child = (ClassItem) list.get(childPosition);
		// The checkbox is set from isChecked() on each bind, because a recycled row still carries the
		// previous row's state.
		if (owner.visibleCB) {
			v.cb.setVisibility(View.VISIBLE);
			if (child.isChecked()) {
				v.cb.setChecked(true);
			} else {
				v.cb.setChecked(false);
			}
		} else {
			v.cb.setVisibility(View.GONE);
		}
		v.class_name.setText(child.getClassName());
		int playProessState = child.getVideoType();
		String date = child.getTimeText();
		v.to_time.setText(date);
		// Type 2 shows download_play and type 1 shows download_study; any other value leaves the
		// icon the recycled row already had.
		if (playProessState == 2) {
			v.video_state.setImageResource(R.drawable.download_play);
		} else if (playProessState == 1) {
			v.video_state.setImageResource(R.drawable.download_study);
		}
		return convertView;
	}
}

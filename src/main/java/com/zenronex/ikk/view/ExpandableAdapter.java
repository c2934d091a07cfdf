/*
 * Adapts DownloadingView's courseInfos and classesMap to the expandable list. Groups are courses,
 * and children are the list keyed by each course's getCourseId(). Child rows reuse
 * ChildrenViewHolder through the view tag, are linked back to the model with setRow, and get a
 * fresh ChildButtonClickListener for their current position. Group rows show the course image only
 * when the list is not scrolling, and ScrollListener handles the rows skipped.
 */
package com.zenronex.ikk.view;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenronex.ikk.R;
import com.zenronex.ikk.a.ClassItem;
import com.zenronex.ikk.a.DownloadState;
import com.zenronex.ikk.f.LogUtils;
import com.loopj.android.image.SmartImageView;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

class ExpandableAdapter extends BaseExpandableListAdapter {

	final DownloadingView owner;

	ExpandableAdapter(DownloadingView dv) {
		owner = dv;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		ClassItem courseInfo = (ClassItem) owner.courseInfos.get(groupPosition);
		List tmp = (List) owner.classesMap.get(courseInfo.getCourseId());
		Object coursesInfo = tmp.get(childPosition);
		return coursesInfo;
	}

	/**
	 * Numbers children across groups: the children of earlier groups, plus one per earlier group,
	 * plus one, plus childPosition. Example: with groups of 2 and 3 children, group 1 child 0
	 * gives 2 + 1 + 1 + 0 = 4, and group 0 child 0 gives 1.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		int count = 0;
		for (int i = 0; i < groupPosition; i++) {

			count += ((List) owner.classesMap.get(((ClassItem) owner.courseInfos.get(i)).getCourseId())).size();
		}
		long result = count + groupPosition + 1 + childPosition;
		return result;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View child_view, ViewGroup parent) {
		ChildrenViewHolder childHolder = null;
		// A new row stores its holder as the tag. A recycled row reuses that holder, so one holder
		// is rebound to different children over time.
		if (child_view == null) {
			childHolder = new ChildrenViewHolder(owner);
			child_view = View.inflate(owner.context, R.layout.downloading_itme_child, null);
			childHolder.cb = (CheckBox) child_view.findViewById(R.id.cb);
			childHolder.class_name = (TextView) child_view.findViewById(R.id.class_name);
			childHolder.down_state = (TextView) child_view.findViewById(R.id.down_state);
			childHolder.down_size = (TextView) child_view.findViewById(R.id.down_size);
			childHolder.progress = (ProgressBar) child_view.findViewById(R.id.progress);
			childHolder.progress.setMax(100);
			childHolder.state_btn = (Button) child_view.findViewById(R.id.state_btn);
			childHolder.speed = (TextView) child_view.findViewById(R.id.speed);

			child_view.setTag(childHolder);
		} else {
			childHolder = (ChildrenViewHolder) child_view.getTag();
		}
		ClassItem classesInfo = null;
		// A failed lookup is logged, and the row is returned with its previous contents.
		try {
			classesInfo = (ClassItem) ((List) owner.classesMap.get(((ClassItem) owner.courseInfos.get(groupPosition)).getCourseId())).get(childPosition);
		} catch (Exception e) {
			LogUtils.warn("Downloadingview", "有删除或者刚刚完成的数据，正在删除时获取，另一线程更新失败，角标越界");
			return child_view;
		}
		// setRow and cid link the model and this row to each other; ReceiverUpdateTask finds rows
		// by cid.
		classesInfo.setRow(childHolder);
		childHolder.cid = classesInfo.getCid();

		if (owner.visibleCB) {
			childHolder.cb.setVisibility(View.VISIBLE);
			if (classesInfo.isChecked()) {
				childHolder.cb.setChecked(true);
			} else {
				childHolder.cb.setChecked(false);
			}
		} else {
			childHolder.cb.setVisibility(View.GONE);
		}

		childHolder.class_name.setText(classesInfo.getClassName());

		DownloadState classesState = classesInfo.getState();
		owner.changeDownloadViewState(childHolder, classesState);
		// A new listener on each bind keeps the button's positions current for a recycled row.
		childHolder.state_btn.setOnClickListener(new ChildButtonClickListener(this, childHolder, groupPosition, childPosition));

		long currentStartPos;
		long whole;

		currentStartPos = classesInfo.getFinished();
		whole = classesInfo.getTotal();

		final String formatDownloadSize = owner.formatDownloadSize(currentStartPos, whole);

		childHolder.down_size.setText(Html.fromHtml(formatDownloadSize));
		childHolder.progress.setProgress(classesInfo.getProgress());

		// PAUSE, ERR and WAIT show zero speed; any other state shows getSpeed().
		if (classesState == DownloadState.PAUSE || classesState == DownloadState.ERR || classesState == DownloadState.WAIT) {
			childHolder.speed.setText("0.0KB/S");
		} else {
			childHolder.speed.setText(classesInfo.getSpeed());
		}
		return child_view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		ClassItem courseInfo = (ClassItem) owner.courseInfos.get(groupPosition);
		List tmp = (List) owner.classesMap.get(courseInfo.getCourseId());
		return tmp.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return owner.courseInfos.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return owner.courseInfos.size();
	}

	@Override
	public long getGroupId(int groupPosition) {

		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder groupHolder;
		if (convertView == null) {
			groupHolder = new GroupViewHolder(owner);
			convertView = View.inflate(owner.context, R.layout.downloading_item_group, null);
			groupHolder.iv = (SmartImageView) convertView.findViewById(R.id.detail_breedboxiv_avatar);
			groupHolder.tv_title = (TextView) convertView.findViewById(R.id.course_list_tv_title);
			groupHolder.tv_class_num = (TextView) convertView.findViewById(R.id.course_list_tv_class_num);

			// index is updated on both paths so ScrollListener maps the row to the group it now
			// shows.
			groupHolder.index = groupPosition;
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupViewHolder) convertView.getTag();
			groupHolder.index = groupPosition;
		}

		ClassItem courseInfo = null;
		try {
			courseInfo = (ClassItem) owner.courseInfos.get(groupPosition);
		} catch (Exception e) {
			LogUtils.warn("Downloadingview", "有删除或者刚刚完成的数据，正在删除时获取，另一线程更新失败，角标越界");
			return convertView;
		}

		// While scrolling, only the placeholder is set and isLoaded is cleared. Otherwise iv.a
		// gets the course's getImageUrl() and the placeholder, and isLoaded is set.
		if (owner.isscrolling) {
			groupHolder.iv.setImageResource(R.drawable.detail_default_banner_small);
			groupHolder.isLoaded = false;
		} else {
			groupHolder.iv.a(courseInfo.getImageUrl(), R.drawable.detail_default_banner_small, R.drawable.detail_default_banner_small, true);
			groupHolder.isLoaded = true;
		}

		groupHolder.tv_title.setText(courseInfo.getCourseName());

		// Puts the child count into the non_course_count_tips text in place of COUNT.
		String format = StringUtils.replaceEachRepeatedly(owner.class_Count, new String[] { "COUNT" }, new String[] { "" + getChildrenCount(groupPosition) });

		groupHolder.tv_class_num.setText(format);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}

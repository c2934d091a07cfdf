/*
 * Handles taps on child rows of the downloading list. In selection mode it flips the row's
 * checkbox, copies the result into the ClassItem, and keeps the owner's selected count and the
 * bottom bar in step. It then sets or clears the course's group flags. Outside selection mode it
 * toggles the child's download state, the same way the state button does.
 */
package com.zenronex.ikk.view;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import com.zenronex.ikk.a.ClassItem;
import com.zenronex.ikk.view.manager.BottomManager;

import java.util.List;

class ChildClickListener implements ExpandableListView.OnChildClickListener {

	final DownloadingView owner;

	ChildClickListener(DownloadingView dv) {
		owner = dv;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// The child is found through the same courseInfos index and classesMap key the adapter
		// uses, so the positions must match the data the adapter last drew.
		ClassItem courseInfo = (ClassItem) owner.courseInfos.get(groupPosition);
		List<ClassItem> classesInfos = (List<ClassItem>) owner.classesMap.get(courseInfo.getCourseId());

		ClassItem classesInfo = classesInfos.get(childPosition);

		if (owner.visibleCB) {
			ChildrenViewHolder tag = (ChildrenViewHolder) v.getTag();
			CheckBox childCB = tag.cb;
			childCB.setChecked(!childCB.isChecked());

			classesInfo.setChecked(childCB.isChecked());

			if (childCB.isChecked()) {
				owner.selecedCount++;
			} else {
				owner.selecedCount--;
			}

			// Keeps the count from going below zero when more unchecks than checks have been
			// counted.
			if (owner.selecedCount < 0) {
				owner.selecedCount = 0;
			}

			BottomManager.getInstrance().changeHandle_selected_content(owner.selecedCount);

			// The group flags are set only when every child is checked. LoadDataTask then deletes
			// the whole course because isGroupChecked() is set.
			if (childCB.isChecked()) {
				boolean groupCB_Selected = true;
				for (ClassItem classesInfo_inside : classesInfos) {
					if (!(classesInfo_inside.isChecked())) {
						groupCB_Selected = false;
					}
				}
				if (groupCB_Selected) {
					courseInfo.setChecked(true);
					courseInfo.setGroupChecked(true);
				}
			} else {
				if (courseInfo.isGroupChecked()) {
					courseInfo.setGroupChecked(false);
					courseInfo.setChecked(false);
				}
			}

		} else {
			ChildrenViewHolder childHolder = (ChildrenViewHolder) v.getTag();
			owner.changeDownloadState(groupPosition, childPosition, childHolder);

		}

		// Returning false leaves the click unconsumed for the list.
		return false;
	}
}

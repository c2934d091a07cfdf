/*
 * Handles a tap on a lesson row of the offline list. In selection mode (owner.visibleCB) it flips
 * the row's checkbox and the item's checked flag, keeps owner.selecedCount and the bottom bar
 * count in step, and marks or unmarks the whole group. OffLineDataTask later reads those flags to
 * choose what to delete. Outside selection mode it looks for the first video's file on external
 * storage. It either starts VideoPlyer for it or shows a toast, unless owner.isOnPause is set.
 */
package com.zenronex.ikk.view;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;

import com.zenronex.ikk.R;
import com.zenronex.ikk.VideoPlyer;
import com.zenronex.ikk.a.ClassItem;
import com.zenronex.ikk.a.ClassVideo;
import com.zenronex.ikk.ViewGlobals;
import com.zenronex.ikk.view.manager.BottomManager;

import java.io.File;
import java.util.Iterator;
import java.util.List;

class MyElistViewOnChildClickListener implements OnChildClickListener {

	private final OffLineView owner;

	MyElistViewOnChildClickListener (OffLineView owner) {
		this.owner=owner;
	}

	@Override
	public boolean onChildClick(ExpandableListView arg0, View v,
			int groupPosition, int childPosition, long id) {
		ClassItem parent = (ClassItem) owner.courseInfos.get(groupPosition);
		List children = (List) owner.classesMap.get(parent
				.getCourseId());
		ClassItem item=(ClassItem) children
				.get(childPosition);
		// Copies the group's getCourseName() and getImageUrl() onto the child before either branch, so the player
		// receives them through ViewGlobals.currentClass.
		item.setCourseName(parent.getCourseName());
		item.setImageUrl(parent.getImageUrl());
		if (owner.visibleCB) {
			// The tag is the ChildrenViewHolder stored by MyExpandableAdapter.getChildView.
			ChildrenViewHolder vh = (ChildrenViewHolder) v.getTag();
			vh.cb.setChecked(!vh.cb.isChecked());
			// The checkbox flips first and the item copies its new state, so view and model agree.
			item.setChecked(vh.cb.isChecked());
			if (vh.cb.isChecked()) {
				owner.selecedCount++;
			} else {
				owner.selecedCount--;
			}
			BottomManager.getInstrance()
					.changeHandle_selected_content(owner.selecedCount);
			// The group is marked only when every child in its list is checked; with three
			// children of which two are checked, checking the third sets both group flags.
			if (vh.cb.isChecked()) {
				Iterator iter = children.iterator();
				boolean parentY = true;
				ClassItem temp;
				while (iter.hasNext()) {
					temp = (ClassItem) iter.next();
					if (!temp.isChecked()) {
						parentY = false;
					}
				}
				if (parentY) {
					parent.setChecked(true);
					parent.setGroupChecked(true);
				}
			} else {
				// Unchecking a child of a marked group clears the group mark, so a delete falls
				// back to removing checked children one by one.
				if (parent.isGroupChecked()) {
					parent.setGroupChecked(false);
					parent.setChecked(false);
				}
			}
		} else {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				List<ClassVideo> vis = (List<ClassVideo>) item.getVideos();
				if (vis != null && vis.size() > 0) {
					File direction = Environment
							.getExternalStorageDirectory();
					// Only the first entry of getVideos() is checked, at <external storage>/ikk/video/<its
					// getName()>.mp4.
					String path = direction.getAbsolutePath()
							+ "/ikk/video/" + vis.get(0).getName()
							+ ".mp4";
					File video = new File(path);
					if (video.exists()) {
						long now = System.currentTimeMillis();
						// lastClickTime starts at 0, so the first tap opens the player; further
						// taps within 2000 ms of the last opening are ignored.
						if (now - owner.lastClickTime >= 2000) {
							owner.lastClickTime = now;
							ViewGlobals.currentClass = item;
							Intent i = new Intent(owner.context, VideoPlyer.class);
							i.putExtra("localVideo", true);
							owner.context.startActivity(i);
						}
					} else {
						if(!owner.isOnPause){//在没有回收的界面发出提示
							owner.myToast.showToast(R.string.tips_localVideoNotFound);
						}
					}
				} else {
					if(!owner.isOnPause){//在没有回收的界面发出提示
						owner.myToast.showToast(R.string.tips_localVideoNotFound);
					}
				}
			} else {
				if(!owner.isOnPause){//在没有回收的界面发出提示
					owner.myToast.showToast(R.string.noSDcardTips);
				}
			}
		}
		// Returning false reports the click as not handled to ExpandableListView.
		return false;
	}
}

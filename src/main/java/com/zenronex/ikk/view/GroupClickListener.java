/*
 * Opens CourseInfoView for a tapped group, passing sid, courseid and is_my_study=false in a
 * Bundle. In selection mode taps do nothing, and a null course shows a toast unless the view is
 * paused. Both paths return true, so the list never expands or collapses a group on tap.
 */
package com.zenronex.ikk.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.zenronex.ikk.R;
import com.zenronex.ikk.a.ClassItem;
import com.zenronex.ikk.view.manager.UIManager;

class GroupClickListener implements ExpandableListView.OnGroupClickListener {

	final DownloadingView owner;

	GroupClickListener(DownloadingView dv) {
		owner = dv;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		
		if (owner.visibleCB) {
			return true;
		}
		
		final ClassItem courseInfo = (ClassItem) owner.courseInfos.get(groupPosition);
		final Bundle bundle = new Bundle();
		if (courseInfo != null) {
			bundle.putInt("sid", courseInfo.getSid());
			bundle.putInt("courseid", courseInfo.getCourseId());
			bundle.putBoolean("is_my_study", false);
			UIManager.getInstance().changView(CourseInfoView.class, bundle);
		} else {
			if (!owner.isOnPause) {
				owner.myToast.showToast(R.string.no_class_tips);
			}
		}
		
		return true;
	}
}

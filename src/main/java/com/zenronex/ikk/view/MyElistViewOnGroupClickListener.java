/*
 * Handles taps on the course header rows of the offline list; it reads owner.visibleCB, toggled by
 * OffLineView.handler2, and owner.courseInfos.
 */
package com.zenronex.ikk.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;

import com.zenronex.ikk.R;
import com.zenronex.ikk.a.ClassItem;
import com.zenronex.ikk.view.manager.UIManager;

/**
 * Outside selection mode, opens CourseInfoView for the tapped group, passing getSid() as sid and getCourseId() as
 * courseid.
 */
class MyElistViewOnGroupClickListener implements OnGroupClickListener {
	private final OffLineView owner;

	MyElistViewOnGroupClickListener (OffLineView owner ) {
		this.owner=owner;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int position, long id) {
		if (!owner.visibleCB) {// 不可见状态可以点击跳转
			ClassItem group = (ClassItem) owner.courseInfos.get(position);
			Bundle b = new Bundle();
			// A null entry in courseInfos gives a toast instead of navigation.
			if (group != null) {
				b.putInt("sid", group.getSid());
				b.putInt("courseid", group.getCourseId());
				b.putBoolean("is_my_study", false);
				UIManager.getInstance().changView(CourseInfoView.class, b);
			} else {
				if(!owner.isOnPause){//在没有回收的界面发出提示
					owner.myToast.showToast(R.string.tips_courseInfoError);
				}
			}
		}
		// Returning true consumes every group tap, so the list does not expand or collapse a group
		// on tap, even in selection mode; OffLineViewHandler expands all groups instead.
		return true;
	}

}

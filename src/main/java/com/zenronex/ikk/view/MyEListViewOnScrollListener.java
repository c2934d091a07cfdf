/*
 * Keeps owner.isscrolling in step with the list's scroll state. MyExpandableAdapter.getGroupView
 * reads that flag to put a placeholder in group rows instead of calling v.iv.a while the list
 * moves. When scrolling settles to idle, this listener walks the attached rows and makes that call
 * for each GroupViewHolder whose isLoaded is still false.
 */
package com.zenronex.ikk.view;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.zenronex.ikk.R;
import com.zenronex.ikk.a.ClassItem;

class MyEListViewOnScrollListener implements OnScrollListener {

	GroupViewHolder v;
	private final OffLineView owner;

	MyEListViewOnScrollListener (OffLineView owner) {
		this.owner=owner;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int state) {
		switch (state) {
		case OnScrollListener.SCROLL_STATE_FLING:
			owner.isscrolling = true;
			break;
		case OnScrollListener.SCROLL_STATE_IDLE:
			owner.isscrolling = false;
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			owner.isscrolling = true;
			break;
		}
		Object o;
		View vv;
		if (state == OnScrollListener.SCROLL_STATE_IDLE) {
			owner.elv.getFirstVisiblePosition();
			int count = owner.elv.getChildCount();
			// Only rows now attached are visited; rows scrolled in later are bound again by
			// getGroupView.
			for (int i = 0; i < count; i++) {
				vv = owner.elv.getChildAt(i);
				o = vv.getTag();
				if (o instanceof GroupViewHolder) {
					v = (GroupViewHolder) o;
					if (!v.isLoaded) {
						// v.index is set by getGroupView on every bind, so it points to the group
						// this row now shows.
						v.iv.a(
								((ClassItem) owner.courseInfos.get(v.index))
										.getImageUrl(),
								Integer.valueOf(R.drawable.onlivefragment_default_img),
								Integer.valueOf(R.drawable.onlivefragment_default_img),
								true);
						v.isLoaded = true;
					}
				}
			}
		}
	}
}

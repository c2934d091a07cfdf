/*
 * Tracks scrolling for DownloadingView. Any non-idle state marks the view as scrolling, so the
 * adapter skips group images and ReceiverUpdateTask skips row updates. On becoming idle, it
 * requests the image of each attached group row whose image was skipped.
 */
package com.zenronex.ikk.view;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.zenronex.ikk.R;
import com.zenronex.ikk.a.ClassItem;

class ScrollListener implements OnScrollListener {

	final DownloadingView owner;

	public ScrollListener(DownloadingView elv) {
		owner = elv;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		owner.isscrolling = true;

		switch (scrollState) {
		// 当不滚动时，显示网络图片
		case OnScrollListener.SCROLL_STATE_IDLE:

			owner.isscrolling = false;

			int start = owner.elv.getFirstVisiblePosition();
			// end counts the attached rows, and the loop indexes the children from 0.
			int end = owner.elv.getChildCount();

			for (int i = 0; i < end; i++) {
				Object tag = owner.elv.getChildAt(i).getTag();
				if (tag instanceof GroupViewHolder) {

					groupHolder = (GroupViewHolder) tag;

					if (!groupHolder.isLoaded) {

						// groupHolder.index, set at bind time, maps the row back to its course in
						// courseInfos.
						groupHolder.iv.a(((ClassItem) owner.courseInfos.get(groupHolder.index)).getImageUrl(), R.drawable.detail_default_banner_small,
								R.drawable.detail_default_banner_small, true);

						groupHolder.isLoaded = true;
					}
				}
			}

			break;
		// 手指通过触摸屏幕而引起的滚动状态
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			owner.isscrolling = true;
			break;
		// 手指已经离开了触摸屏模式，但是屏幕仍处于滚动状态
		case OnScrollListener.SCROLL_STATE_FLING:
			owner.isscrolling = true;
			break;
		}
	}

	GroupViewHolder groupHolder;
}

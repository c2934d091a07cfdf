/*
 * Handles taps on a child row's state button by asking the owning DownloadingView to toggle that
 * child's download state.
 */
package com.zenronex.ikk.view;

import android.view.View;

class ChildButtonClickListener implements View.OnClickListener {

	final ExpandableAdapter adapter;

	private final int groupPosition;

	private final ChildrenViewHolder childHolder;

	private final int childPosition;

	ChildButtonClickListener(ExpandableAdapter adater, ChildrenViewHolder childHolder, int groupPosition, int childPosition) {
		adapter = adater;
		this.childHolder = childHolder;
		this.groupPosition = groupPosition;
		this.childPosition = childPosition;
	}

	@Override
	public void onClick(View v) {
		// A progress bar reading 99 or 100 makes the tap do nothing, so a nearly finished child
		// cannot be paused or restarted from here.
		if (childHolder.progress.getProgress() <= 98) {
			adapter.owner.changeDownloadState(groupPosition, childPosition, childHolder);
		}
	}
}

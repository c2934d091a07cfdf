/*
 * Supplies WatchHistory's rows from its shared history list. It reads the host's visibleCB to show
 * or hide each row's check box and reads each entry's checked flag to set it. Rows are recycled
 * through a WatchHistoryViewHolder stored as the view tag, which WatchHistory also reads to toggle
 * check boxes on visible rows. Each row shows the image, the class and course names, and a
 * progress text built from the entry's video records.
 */
package com.zenronex.ikk.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenronex.ikk.R;
import com.zenronex.ikk.a.ClassItem;
import com.zenronex.ikk.a.ClassVideo;
import com.loopj.android.image.SmartImageView;

import io.vov.utils.StringUtils;

import java.util.List;

class WatchHistoryAdapter extends BaseAdapter {

	final WatchHistory history;

	WatchHistoryAdapter(WatchHistory history) {
		this.history = history;
	}

	@Override
	public int getCount() {
		// The count comes straight from the host's list, so the adapter must not be set before
		// history is loaded.
		return history.history.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WatchHistoryViewHolder holder = null;
		// A new row gets its views looked up once and cached in the tag; a recycled row reuses
		// them.
		if (convertView == null) {
			holder = new WatchHistoryViewHolder(history);
			convertView = View.inflate(history.context,
					R.layout.item_watchhistory, null);
			holder.iv = (SmartImageView) convertView
					.findViewById(R.id.iv);
			holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
			holder.tv_course_name = (TextView) convertView
					.findViewById(R.id.tv_course_name);
			holder.tv_class_name = (TextView) convertView
					.findViewById(R.id.tv_class_name);
			holder.tv_progress = (TextView) convertView
					.findViewById(R.id.tv_progress);
			convertView.setTag(holder);
		} else {
			holder = (WatchHistoryViewHolder) convertView.getTag();
		}

		ClassItem item = (ClassItem) history.history
				.get(position);
		// The check box is set from the model on every bind, because a recycled view may still
		// hold another entry's state.
		if (history.visibleCB) {
			holder.cb.setVisibility(View.VISIBLE);
			if (item.isChecked()) {
				holder.cb.setChecked(true);
			} else {
				holder.cb.setChecked(false);
			}
		} else {
			holder.cb.setVisibility(View.GONE);
		}

		holder.iv.a(item.getImageUrl(),
				R.drawable.course_default_pic,
				R.drawable.course_default_pic, true);
		holder.tv_class_name.setText(item.getClassName());
		holder.tv_course_name.setText(item.getCourseName());

		// 所有进度记录的状态都不小于1时视为已学完
		boolean hasUserLook = true;
		// An entry with no video records keeps hasUserLook true and shows "已学完".
		List<ClassVideo> listProgress = item.getVideos();
		for (ClassVideo p : listProgress) {
			if (p.getWatchState() < 1) {
				hasUserLook = false;
			}
		}

		if (!hasUserLook) {

			// 状态为1的记录累加i()，其余记录累加e()
			long lastPosition = 0;
			// For example, one record in state 1 with end position 40000 and one in state 0 with
			// position 30000 add up to 70000, which passes the 60000 check below.
			for (ClassVideo p : listProgress) {
				if (p.getWatchState() == 1) {
					lastPosition += p.getEndPosition();
				} else {
					lastPosition += p.getPosition();
				}
			}

			String tips = "观看不足1分钟";

			// Totals under 60000 keep the under-one-minute text.
			if (lastPosition >= 60000) {
				String time = StringUtils.generateTime(lastPosition);
				if (org.apache.commons.lang3.StringUtils.isNotBlank(time)) {
					// A time string of at most five characters gets "00:" put in front, so it
					// reads with an hours field.
					if (time.length() <= 5) {
						tips = "已在手机上观看至   00:" + time;
					} else {
						tips = "已在手机上观看至: " + time;
					}
				}
			}
			holder.tv_progress.setText(tips);
		} else {
			holder.tv_progress.setText("已学完");
		}

		return convertView;
	}
}

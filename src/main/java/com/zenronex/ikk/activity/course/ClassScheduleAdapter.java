/*
 * Lists a course's class schedule rows: each row shows a class name and a status built from the
 * class's prelect result. The list always has at least three rows, and missing entries are blank
 * rows. An empty schedule puts a centred "暂无课程" placeholder in the middle row. Rows alternate
 * between two background selectors, and recycled views are reused through a ViewHolder tag.
 */
package com.zenronex.ikk.activity.course;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenronex.ikk.R;
import com.zenronex.ikk.net.message.ScheduleItem;
import com.zenronex.ikk.utils.DateUtil;
import com.zenronex.ikk.utils.DimensionUtil;

import java.util.ArrayList;

/**
 * 课程表适配器
 */
class ClassScheduleAdapter extends BaseAdapter {

	private ArrayList<ScheduleItem> classes;
	private Context context;

	/**
	 * The list is kept by reference and is not copied, so changes the caller makes to it show on
	 * the next redraw.
	 */
	public ClassScheduleAdapter(Context context,
								ArrayList<ScheduleItem> classes) {

		this.context = context;
		this.classes = classes;

		
	}


	@Override
	public int getCount() {
		// Pads the list to a minimum of three rows. For example, two classes give a count of 3,
		// and position 2 renders blank.
		if (classes.size() < 3) {
			return 3;
		} else {
			return classes.size();
		}

	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than a ScheduleItem, so callers must look items up in
		// their own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Reuses a recycled row only when its tag is a ViewHolder; otherwise it inflates a fresh
		// row and attaches a new holder.
		if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ViewHolder) {
			holder = (ViewHolder) convertView.getTag();
		}else {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_class_schedule_classinfo, null);
			holder.statusView = (TextView) convertView.findViewById(R.id.tv_class_status);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_class_name);
			convertView.setTag(holder);
		}

		if (position % 2 == 1) {
            
			convertView.setBackgroundResource(R.drawable.item_class_schedule_bg_selector1);

		} else {
			convertView.setBackgroundResource(R.drawable.item_class_schedule_bg_selector2);
		}
        // Padding and gravity are reset on every bind because a recycled row may still carry the
        // centred, unpadded placeholder style.
        holder.nameView.setPadding(DimensionUtil.dpToPx(20.0F), 0, 0, 0);
		holder.nameView.setGravity(Gravity.NO_GRAVITY);
		
		if (classes.size() <= 0) {
			holder.statusView.setText("");
			holder.nameView.setText("");
			// With no classes, only the middle of the three padded rows shows the placeholder
			// text.
			if (position == 1) {
				holder.statusView.setText("");
				holder.nameView.setText("暂无课程");
				holder.nameView.setPadding(0, 0, 0, 0);
				holder.nameView.setGravity(Gravity.CENTER);
			}
		} else if (position > classes.size() -1){
			holder.statusView.setText("");
			holder.nameView.setText("");
		}
		else {
			ScheduleItem knaClass = classes.get(position);

			String status = "已结束";
			holder.statusView.setTextColor(context.getResources().getColor(R.color.course_time_color));
			// Result 1 shows the start time, which is stored in seconds and converted to
			// milliseconds for formatting. Result 2 shows "直播中" in the online colour. Any other
			// value keeps "已结束".
			switch (knaClass.getPrelectResult()) {
                case 1:
                    status = DateUtil.formatDate(knaClass.getPrelectStartTime() * 1000L, context.getString(R.string.pattern2));
                    break;
                case 2:
                    status = "直播中";
                    holder.statusView.setTextColor(context.getResources().getColor(R.color.online_course_time_color));
                    break;
                default:

                    break;
			}
			holder.statusView.setText(status);
			holder.nameView.setText(knaClass.getClassName());
		}

		return convertView;
	}

	class ViewHolder {

		TextView statusView;
		TextView nameView;

	}

}

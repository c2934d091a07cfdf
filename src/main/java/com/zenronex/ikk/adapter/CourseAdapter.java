/*
 * Recycler adapter that fills the v2_item_course card with a Course's cover, name, price and
 * student count, plus a state hint. The hint shows the pay-end label once the payment deadline has
 * passed, or else the start time for a lecture course that has one.
 */
package com.zenronex.ikk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.BaseRecyclerAdapter;
import com.zenronex.ikk.bean.Course;
import com.zenronex.ikk.utils.DateUtil;
import com.zenronex.ikk.utils.ImageLoaderHelper;
import com.zenronex.ikk.utils.MoneyUtil;
import com.zenronex.ikk.utils.NumberFormatUtils;

public class CourseAdapter extends BaseRecyclerAdapter<Course> {

	public CourseAdapter(Context context) {
		super(context);
	}

	@Override
	protected View createItemView(ViewGroup parent, int viewType) {
		View rootView = getInflater(context).inflate(R.layout.v2_item_course, parent, false);
		return rootView;
	}

	@Override
	protected BaseViewHolder createItemViewHolder(View view, int viewType) {
		return new CourseViewHolder(viewType, view);
	}

	@Override
	protected void bindItemView(BaseViewHolder holder, int position) {
		CourseViewHolder vh = (CourseViewHolder) holder;
		Course aCourse = getItem(position);
		// Hidden first because a recycled holder may still show the previous item's hint.
		vh.stateHintText.setVisibility(View.GONE);
		// Times are in seconds, compared with currentTimeMillis divided by 1000, and 0 means no
		// deadline. Example: a payendtime of 1000 checked at second 2000 shows the ended label.
		if (aCourse.getPayendtime() > 0 && aCourse.getPayendtime() < (System.currentTimeMillis() / 1000)) {
			//已结束
			vh.stateHintText.setVisibility(View.VISIBLE);
			vh.stateHintText.setText(R.string.pay_end);
		} else if(aCourse.isIsprelect() && aCourse.getPrelectStartTime() > 0) {
			//未开始
			vh.stateHintText.setVisibility(View.VISIBLE);
			// The start time is converted from seconds to milliseconds as a long before
			// formatting.
			vh.stateHintText.setText(DateUtil.formatLiveTime(aCourse.getPrelectStartTime() * 1000L));
		}
		
		// The formatted count is put into the app_study_count template.
		String countText = String.format(context.getResources().getString(R.string.app_study_count), NumberFormatUtils.formatCount(aCourse.getStudentnumber()));
		vh.studyCountText.setText(countText);
		
		ImageLoaderHelper.getInstance().loadCourseThumb(aCourse.getPhotourl(), vh.coverImage);
		vh.nameText.setText(aCourse.getCoursename());
		vh.priceText.setText(MoneyUtil.formatPrice(aCourse.getCost()));
	}

	/**
	 * Caches the card's views once per holder, so binding avoids repeated findViewById calls.
	 */
	class CourseViewHolder extends BaseViewHolder {

		ImageView coverImage;
		TextView nameText;
		TextView priceText;
		TextView stateHintText;
		TextView studyCountText;
		TextView allowTrailText;
		
		public CourseViewHolder(int type, View itemView) {
			super(type, itemView);
			allowTrailText = (TextView) itemView.findViewById(R.id.course_allow_trail);
			stateHintText = (TextView) itemView.findViewById(R.id.course_state_hint);
			coverImage = (ImageView) itemView.findViewById(R.id.course_image);
			nameText = (TextView) itemView.findViewById(R.id.course_name);
			priceText = (TextView) itemView.findViewById(R.id.course_price);
			
			studyCountText = (TextView) itemView.findViewById(R.id.course_study_count);
		}
	}
}

/*
 * Recycler adapter that binds HomeCourse items to the same v2_item_course card as the course list.
 * It fills the cover, name, price and student count, and shows only the pay-end hint, never a
 * start time.
 */
package com.zenronex.ikk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrira.doyao.skeleton.bean.home.HomeCourse;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.BaseRecyclerAdapter;
import com.zenronex.ikk.utils.ImageLoaderHelper;
import com.zenronex.ikk.utils.MoneyUtil;
import com.zenronex.ikk.utils.NumberFormatUtils;

public class HomeCourseAdapter extends BaseRecyclerAdapter<HomeCourse> {

	public HomeCourseAdapter(Context context) {
		super(context);
	}

	@Override
	protected View createItemView(ViewGroup parent, int viewType) {
		View rootView = getInflater(context).inflate(R.layout.v2_item_course, parent, false);
		return rootView;
	}

	@Override
	protected BaseViewHolder createItemViewHolder(View view, int viewType) {
		return new HomeCourseViewHolder(viewType, view);
	}

	@Override
	protected void bindItemView(BaseViewHolder holder, int position) {
		HomeCourseViewHolder vh = (HomeCourseViewHolder) holder;
		HomeCourse aCourse = getItem(position);
		// Hidden first because a recycled holder may still show the previous item's hint.
		vh.stateHintText.setVisibility(View.GONE);
		// payEndTime is in seconds and 0 means no deadline; the label shows only once the deadline
		// is in the past.
		if (aCourse.getPayEndTime() > 0 && aCourse.getPayEndTime() < (System.currentTimeMillis() / 1000)) {
			//已结束
			vh.stateHintText.setVisibility(View.VISIBLE);
			vh.stateHintText.setText(R.string.pay_end);
		} 
		
		// The student count is formatted and put into the app_study_count template.
		String countText = String.format(context.getResources().getString(R.string.app_study_count), NumberFormatUtils.formatCount(aCourse.getStudentNum()));
		vh.studyCountText.setText(countText);
		
		ImageLoaderHelper.getInstance().loadCourseThumb(aCourse.getPhotoUrl(), vh.coverImage);
		vh.nameText.setText(aCourse.getCourseName());
		vh.priceText.setText(MoneyUtil.formatPrice(aCourse.getCost()));
	}

	/**
	 * Views are looked up once per holder from the shared course card layout.
	 */
	class HomeCourseViewHolder extends BaseViewHolder {

		ImageView coverImage;
		TextView nameText;
		TextView priceText;
		TextView stateHintText;
		TextView studyCountText;
		TextView allowTrailText;
		
		public HomeCourseViewHolder(int type, View itemView) {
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

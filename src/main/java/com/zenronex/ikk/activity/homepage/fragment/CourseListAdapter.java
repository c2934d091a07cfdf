package com.zenronex.ikk.activity.homepage.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.RecycleAdapter;
import com.zenronex.ikk.bean.CourseBean;
import com.zenronex.ikk.utils.ImageLoaderHelper;

/**
 * 课程列表（好评推荐、首页精选）：每行一门课程的封面和名称
 */
class CourseListAdapter extends RecycleAdapter {

	CourseListAdapter(Fragment fragment, Context context) {
		super(context);
	}

	@Override
	protected View createItemView(ViewGroup parent, int viewType) {
		return getInflater(context).inflate(R.layout.v2_item_course, parent, false);
	}

	@Override
	protected BaseViewHolder createItemViewHolder(View view, int viewType) {
		return new BaseViewHolder(viewType, view);
	}

	@Override
	protected void bindItemView(BaseViewHolder holder, int position) {
		CourseBean course = (CourseBean) getItem(position);
		((TextView) holder.itemView.findViewById(R.id.course_name)).setText(course.getCourseName());
		ImageLoaderHelper.getInstance().loadCourseThumb(course.getPhotoUrl(),
				(ImageView) holder.itemView.findViewById(R.id.course_image));
	}
}

/*
 * Feeds a list view with course rows showing cover, name, price, student count and an optional
 * trial hint. The adapter keeps its own copy of the course list, filled by the constructor and
 * replaced by setCourses. getView binds the item at each position into a recycled or newly
 * inflated row whose child views are cached in a ViewHolder tag.
 */
package com.zenronex.ikk.course.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrira.doyao.skeleton.bean.course.CourseItem;
import com.zenronex.ikk.R;
import com.zenronex.ikk.utils.ImageLoaderHelper;
import com.zenronex.ikk.utils.MoneyUtil;
import com.zenronex.ikk.utils.NumberFormatUtils;

import java.util.ArrayList;
import java.util.List;

public class CourseAdapter extends BaseAdapter {
    /**
     * Holds a copy of the elements, so later changes to the caller's list do not show here until
     * setCourses is called again.
     */
    private List<CourseItem> courses = new ArrayList<CourseItem>();
    private Context context;

    public CourseAdapter(Context context, List<CourseItem> courses) {
        this.context = context;
        this.courses.addAll(courses);
    }

    /**
     * Swaps the contents in place but does not call notifyDataSetChanged, so the list redraws only
     * when that is called afterwards.
     */
    public void setCourses(List<CourseItem> courses) {
        this.courses.clear();
        this.courses.addAll(courses);
    }

    @Override
    public Object getItem(int position) {
        return getCourse(position);
    }

    @Override
    public int getCount() {
        return courses.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public CourseItem getCourse(int ps) {
        return courses.get(ps);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // The instanceof check also rejects a recycled view whose tag is missing or of another
        // type, so such a view is re-inflated rather than cast.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();

            convertView = View.inflate(context, R.layout.v2_item_course, null);
            holder.cover = (ImageView) convertView.findViewById(R.id.course_image);
            holder.name = (TextView) convertView.findViewById(R.id.course_name);
            holder.price = (TextView) convertView.findViewById(R.id.course_price);
            holder.studyCount = (TextView) convertView.findViewById(R.id.course_study_count);
            holder.trialHint = (TextView) convertView.findViewById(R.id.course_allow_trail);
            holder.stateHint = (TextView) convertView.findViewById(R.id.course_state_hint);

            convertView.setTag(holder);
        }

        CourseItem course = getCourse(position);

        // Hidden on every bind, so a recycled row never keeps an earlier state hint.
        holder.stateHint.setVisibility(View.GONE);

        // The hint needs both a trial flag and a positive cost: a trial course with cost 0 hides
        // it, as does any non-trial course.
        if (course.isTrial() && course.getCost() > 0) {
            holder.trialHint.setVisibility(View.VISIBLE);
        } else {
            holder.trialHint.setVisibility(View.GONE);
        }

        // The count is formatted first and then inserted into the localized app_study_count
        // template.
        String msg = String.format(context.getResources().getString(R.string.app_study_count), NumberFormatUtils.formatCount(course.getStudentNumber()));
        holder.studyCount.setText(msg);
        ImageLoaderHelper.getInstance().loadCourseThumb(course.getPhotoUrl(), holder.cover);
        holder.name.setText(course.getCourseName());
        holder.price.setText(MoneyUtil.formatPrice(course.getCost()));
        return convertView;
    }

    class ViewHolder {
        ImageView cover;
        TextView name;
        TextView studyCount;
        TextView price;
        TextView stateHint;
        TextView trialHint;
    }
}

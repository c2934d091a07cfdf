/*
 * Binds Course items into selectable list rows for SelectableAdapter. Each row is inflated from
 * one layout and wrapped in a CourseHolder that looks up its child views once; bindItemView then
 * fills the row. The check box appears only while the inherited selectMode flag is on, and its
 * checked state comes from isSelected for that course, so changing selectMode shows up only after
 * the rows are bound again.
 */
package com.zenronex.ikk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.selectable.SelectableAdapter;
import com.zenronex.ikk.bean.Course;

import java.util.Locale;

public class CourseSelectAdapter extends SelectableAdapter<Course> {

    public CourseSelectAdapter(Context context) {
        super(context);
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        return getInflater(context).inflate(R.layout.v2_item_course_select, parent, false);
    }

    @Override
    protected BaseViewHolder createItemViewHolder(View itemView, int viewType) {
        return new CourseHolder(viewType, itemView);
    }

    @Override
    protected void bindItemView(BaseViewHolder holder, int position) {
        bindFooter(holder, position);
    }

    private void bindFooter(BaseViewHolder holder, int position) {

        // The cast holds because createItemViewHolder returns a CourseHolder for every view type.
        CourseHolder HOLDER = (CourseHolder)holder;

        Course course = getItem(position);

        // GONE rather than INVISIBLE, so outside select mode the row gives up the space the check
        // box would take.
        if(selectMode) {
            HOLDER.checkBox.setVisibility(View.VISIBLE);
            HOLDER.checkBox.setChecked(isSelected(course));
        }else {
            HOLDER.checkBox.setVisibility(View.GONE);
        }

        // The default course icon is shown while the cover photo loads.
        Glide.with(context).load(course.getPhotourl()).placeholder(R.drawable.icon_course_default).into(HOLDER.coverImage) ;
        HOLDER.nameText.setText(course.getCoursename());
        HOLDER.schoolText.setText(course.getSchoolname());

        // The class count is formatted with a Chinese locale, so a course with 12 classes reads
        // 12课时.
        String classTimeStr = String.format(Locale.CHINA, "%d课时", course.getClassnumber());
        HOLDER.classCountText.setText(classTimeStr);

    }

    class CourseHolder extends BaseViewHolder {

        CheckBox checkBox ;
        ImageView coverImage ;
        TextView nameText ;
        TextView schoolText ;
        TextView classCountText ;

        public CourseHolder(int viewType, View itemView) {

            super(viewType, itemView);

            checkBox = (CheckBox)itemView.findViewById(R.id.select_course_cb) ;
            coverImage = (ImageView)itemView.findViewById(R.id.course_image);
            nameText = (TextView)itemView.findViewById(R.id.course_name);
            schoolText = (TextView)itemView.findViewById(R.id.school_name);
            classCountText = (TextView)itemView.findViewById(R.id.class_count);

        }

    }
}

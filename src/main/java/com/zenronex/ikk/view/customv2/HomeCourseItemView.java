/*
 * Shows one course card: a thumbnail, the name, a formatted student count, a formatted price and a
 * separate play badge. setCourseData fills every field from one HomeCourse and keeps it for
 * getData.
 */
package com.zenronex.ikk.view.customv2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrira.doyao.skeleton.bean.home.HomeCourse;
import com.zenronex.ikk.R;
import com.zenronex.ikk.utils.ImageLoaderHelper;
import com.zenronex.ikk.utils.MoneyUtil;
import com.zenronex.ikk.utils.NumberFormatUtils;

/**
 * 首页课程展示控件
 */
public class HomeCourseItemView extends RelativeLayout {

    private ImageView mCoursePhoto;
    private TextView mCourseName;
    private TextView mStudyCount;
    private TextView mPrice;
    private HomeCourse mData;
    private ImageView mInducedPlay;

    public HomeCourseItemView(Context context) {
        super(context);
        setupView();
    }

    public HomeCourseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    private void setupView() {
        View.inflate(getContext(), R.layout.v2_item_course_home, this);
        mCoursePhoto = (ImageView) findViewById(R.id.course_image);
        mInducedPlay = (ImageView) findViewById(R.id.iv_induced_play);
        mCourseName = (TextView) findViewById(R.id.course_name);
        mStudyCount = (TextView) findViewById(R.id.course_study_count);
        mPrice = (TextView) findViewById(R.id.course_price);
    }

    /**
     * Takes a View visibility constant for the play badge; setCourseData never changes this badge,
     * so the caller controls it on its own.
     */
    public void inducedPlayVisibility(int visibility) {
        mInducedPlay.setVisibility(visibility);
    }

    /**
     * The data must be non-null because every field is read from it; it is stored before the views
     * are filled.
     */
    public void setCourseData(HomeCourse data) {
        this.mData = data;
        ImageLoaderHelper.getInstance().loadCourseThumb(data.getPhotoUrl(), mCoursePhoto);
        mCourseName.setText(data.getCourseName());
        // The student count is formatted by NumberFormatUtils and then placed into the
        // app_study_count format string.
        String countInfo = String
                .format(getResources().getString(R.string.app_study_count), NumberFormatUtils.formatCount(data.getStudentNum()));
        mStudyCount.setText(countInfo);
        mPrice.setText(MoneyUtil.formatPrice(data.getCost()));
    }

    public HomeCourse getData() {
        return mData;
    }


}

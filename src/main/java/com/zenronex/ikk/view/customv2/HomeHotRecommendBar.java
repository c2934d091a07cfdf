/*
 * A hot-course bar holding three HomeCourseItemView cards. setDatas hides all three cards, then
 * shows and fills one card for each list item, up to three. A click on card n asks the listener to
 * open the course at index n-1; openCourse ignores clicks with no matching course or no listener.
 */
package com.zenronex.ikk.view.customv2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.evrira.doyao.skeleton.bean.home.HomeCourse;
import com.zenronex.ikk.R;

import java.util.List;

/**
 * 热门推荐
 */
public class HomeHotRecommendBar extends LinearLayout implements View.OnClickListener {

    /**
     * Implemented by the host; openCourse receives an item from the current list, and setIndiTag
     * is called for clicks on the set_individuation id.
     */
    public interface OnIndiActionListener {
        void openCourse(HomeCourse course);

        void setIndiTag();
    }

    private View hotCourseContainer;
    private HomeCourseItemView course1;
    private HomeCourseItemView course2;
    private HomeCourseItemView course3;

    /**
     * The list passed to setDatas, read by openCourse on each click.
     */
    private List<HomeCourse> courseList;
    private OnIndiActionListener mActionListener;

    public HomeHotRecommendBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    public HomeHotRecommendBar(Context context) {
        super(context);
        setupView();
    }

    private void setupView() {
        View.inflate(getContext(), R.layout.v2_view_home_hot_recommend_bar, this);
        hotCourseContainer = findViewById(R.id.hot_recommend_courses_container);

        course1 = (HomeCourseItemView) findViewById(R.id.hot_course1);
        course2 = (HomeCourseItemView) findViewById(R.id.hot_course2);
        course3 = (HomeCourseItemView) findViewById(R.id.hot_course3);

        course1.setOnClickListener(this);
        course2.setOnClickListener(this);
        course3.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Reached only for a view with this id that uses this bar as its click listener;
            // setupView registers the bar on the three cards only.
            case R.id.set_individuation:
                if (mActionListener != null) {
                    mActionListener.setIndiTag();
                }
                break;
            case R.id.hot_course1:
                openCourse(0);
                break;
            case R.id.hot_course2:
                openCourse(1);
                break;
            case R.id.hot_course3:
                openCourse(2);
                break;
            default:
                break;
        }
    }

    /**
     * Same guard as the high-praise bar: an index past the list size, a null list or a missing
     * listener makes the click do nothing.
     */
    public void openCourse(int index) {
        if (courseList != null && index >= 0 && index < courseList.size()
                && mActionListener != null) {
            mActionListener.openCourse(courseList.get(index));
        }
    }

    public void setActionListener(OnIndiActionListener listener) {
        this.mActionListener = listener;
    }

    /**
     * All cards are hidden first so a shorter list leaves no stale cards. For example, a two-item
     * list shows cards 1 and 2 and leaves card 3 hidden, and a null or empty list hides all three.
     */
    public void setDatas(List<HomeCourse> courseList) {
        this.courseList = courseList;
        course1.setVisibility(View.GONE);
        course2.setVisibility(View.GONE);
        course3.setVisibility(View.GONE);

        if (courseList != null) {
            for (int i = 0; i < courseList.size(); i++) {
                if (i == 0) {
                    course1.setVisibility(View.VISIBLE);
                    course1.setCourseData(courseList.get(i));
                } else if (i == 1) {
                    course2.setVisibility(View.VISIBLE);
                    course2.setCourseData(courseList.get(i));
                } else if (i == 2) {
                    course3.setVisibility(View.VISIBLE);
                    course3.setCourseData(courseList.get(i));
                } else {
                    // Items after the third are ignored because only three cards exist.
                    break;
                }
            }
        }
    }

}

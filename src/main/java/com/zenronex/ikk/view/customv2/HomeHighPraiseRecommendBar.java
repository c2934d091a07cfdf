/*
 * A recommendation bar with a header and four course tiles. All clicks go through onClick: the
 * header asks the listener to open the full list, and tile n opens the course at index n-1 of the
 * list given to setDatas. setDatas fills the title, image and intro of at most the first four
 * tiles, and openCourse checks bounds, so a tile with no matching course does nothing.
 */
package com.zenronex.ikk.view.customv2;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.evrira.doyao.skeleton.bean.home.HomeCourse;
import com.zenronex.ikk.R;

import java.util.List;

/**
 * 高分推荐
 */
public class HomeHighPraiseRecommendBar extends LinearLayout implements View.OnClickListener {


    /**
     * Implemented by the host; openCourse receives a course from the list given to setDatas, and
     * openHighPraiseCourseList is called for header clicks.
     */
    public interface OnOpenHighPraiseCourseListener {
        void openCourse(HomeCourse course);

        void openHighPraiseCourseList();
    }

    /**
     * The four tiles map, in order, to list indexes 0 through 3 in both setDatas and onClick.
     */
    private RecomAppriseView highPraise1;
    private RecomAppriseView highPraise2;
    private RecomAppriseView highPraise3;
    private RecomAppriseView highPraise4;
    /**
     * Kept as the same list object passed to setDatas; openCourse reads it on every click, while
     * the tiles show only what setDatas copied into them.
     */
    private List<HomeCourse> highPraiseList;
    private OnOpenHighPraiseCourseListener mActionListener;

    public HomeHighPraiseRecommendBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    public HomeHighPraiseRecommendBar(Context context) {
        super(context);
        setupView();
    }

    /**
     * The bar itself is the click listener for the header and all four tiles, so every click goes
     * through onClick.
     */
    private void setupView() {
        View.inflate(getContext(), R.layout.v2_view_home_high_praise_bar, this);

        findViewById(R.id.high_praise_recommend).setOnClickListener(this);

        highPraise1 = (RecomAppriseView) findViewById(R.id.high_praise1);
        highPraise2 = (RecomAppriseView) findViewById(R.id.high_praise2);
        highPraise3 = (RecomAppriseView) findViewById(R.id.high_praise3);
        highPraise4 = (RecomAppriseView) findViewById(R.id.high_praise4);


        highPraise1.setOnClickListener(this);
        highPraise2.setOnClickListener(this);
        highPraise3.setOnClickListener(this);
        highPraise4.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.high_praise_recommend:
                if (mActionListener != null) {
                    mActionListener.openHighPraiseCourseList();
                }
                break;
            case R.id.high_praise1:
                openCourse(0);
                break;
            case R.id.high_praise2:
                openCourse(1);
                break;
            case R.id.high_praise3:
                openCourse(2);
                break;
            case R.id.high_praise4:
                openCourse(3);
                break;
        }
    }

    /**
     * Silently ignores an index outside the list, a null list or a missing listener. For example,
     * with a two-item list a click on the third tile gives index 2, which is not less than size 2,
     * so nothing happens.
     */
    public void openCourse(int index) {
        if (highPraiseList != null && index >= 0 && index < highPraiseList.size()
                && mActionListener != null) {
            mActionListener.openCourse(highPraiseList.get(index));
        }
    }

    public void setActionListener(OnOpenHighPraiseCourseListener listener) {
        this.mActionListener = listener;
    }

    /**
     * Tiles past the list size are neither hidden nor cleared, so they keep whatever content they
     * had before; a null list only replaces the stored list.
     */
    public void setDatas(List<HomeCourse> courseList) {
        this.highPraiseList = courseList;
        if (highPraiseList != null) {
            for (int i = 0; i < courseList.size(); i++) {
                if (i == 0) {
                    highPraise1.setTitle(courseList.get(i).getCourseName());
                    highPraise1.setImage(courseList.get(i).getPhotoUrl());
                    String brief = courseList.get(i).getBrief();
                    // The intro is set only for a non-empty brief, so an empty brief leaves the
                    // tile's earlier intro in place.
                    if (!TextUtils.isEmpty(brief)) {
                        highPraise1.setIntro(brief);
                    }
                } else if (i == 1) {
                    highPraise2.setTitle(courseList.get(i).getCourseName());
                    highPraise2.setImage(courseList.get(i).getPhotoUrl());
                    String brief = courseList.get(i).getBrief();
                    if (!TextUtils.isEmpty(brief)) {
                        highPraise2.setIntro(brief);
                    }
                } else if (i == 2) {
                    highPraise3.setTitle(courseList.get(i).getCourseName());
                    highPraise3.setImage(courseList.get(i).getPhotoUrl());
                    String brief = courseList.get(i).getBrief();
                    if (!TextUtils.isEmpty(brief)) {
                        highPraise3.setIntro(brief);
                    }
                } else if (i == 3) {
                    highPraise4.setTitle(courseList.get(i).getCourseName());
                    highPraise4.setImage(courseList.get(i).getPhotoUrl());
                    String brief = courseList.get(i).getBrief();
                    if (!TextUtils.isEmpty(brief)) {
                        highPraise4.setIntro(brief);
                    }
                } else {
                    // Stops after index 3 because only four tiles exist.
                    break;
                }

            }
        }
    }

}

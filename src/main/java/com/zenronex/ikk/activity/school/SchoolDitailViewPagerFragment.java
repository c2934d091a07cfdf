/*
 * Builds a two-tab pager for one school: an intro tab and a course list tab, each given the school
 * id under "SID", with the course tab also getting isLive set to false.
 */
package com.zenronex.ikk.activity.school;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.FragmentPageBean;
import com.zenronex.ikk.activity.abase.BaseFragmentPager;
import com.zenronex.ikk.activity.abase.BaseViewPagerFragment;
import com.zenronex.ikk.activity.abase.TabPagerAdapter;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class SchoolDitailViewPagerFragment extends BaseViewPagerFragment {
    private long schoolId;

    /**
     * The id is kept only in a field, not in the fragment arguments, so an instance made through
     * the no-argument constructor, as the framework does when it recreates a fragment, has
     * schoolId 0.
     */
    public SchoolDitailViewPagerFragment(long sid) {
        super();
        this.schoolId=sid;
    }

    public SchoolDitailViewPagerFragment() {
    }

    @Override
    public BaseFragmentPager createAdapter() {
        List<FragmentPageBean> beans = new ArrayList<FragmentPageBean>();
        Bundle bundle = new Bundle();
        bundle.putLong("SID",schoolId);
        FragmentPageBean pageBean1 = new FragmentPageBean(SchoolIntroFragment.class,
                getString(R.string.fragment_school_detail),bundle);
        Bundle bundleCourse =  new Bundle();
        bundleCourse.putLong("SID",schoolId);
        bundleCourse.putBoolean("isLive",false);
        FragmentPageBean pagerBean2=new FragmentPageBean(SchoolCourseListFragment.class,
                getString(R.string.fragment_school_courses),bundleCourse);
        beans.add(pageBean1);
        beans.add(pagerBean2);
        return new TabPagerAdapter(getChildFragmentManager(), beans);
    }

}

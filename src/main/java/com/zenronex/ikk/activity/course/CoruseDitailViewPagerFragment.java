/*
 * Hosts the course detail tabs. onCreate reads the course id and sid from the fragment arguments,
 * and createAdapter builds a tab adapter holding the contents, detail and out-of-class pages.
 */
package com.zenronex.ikk.activity.course;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.FragmentPageBean;
import com.zenronex.ikk.activity.abase.BaseFragmentPager;
import com.zenronex.ikk.activity.abase.BaseViewPagerFragment;
import com.zenronex.ikk.activity.abase.TabPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程详情分页
 */

public class CoruseDitailViewPagerFragment extends BaseViewPagerFragment {

    private long courseId, sid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set; for a missing key, Bundle.getLong returns 0.
        courseId = getArguments().getLong("BUNDLE_KEY_COURSEID");
        sid = getArguments().getLong("BUNDLE_KEY_SID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        return view;
    }

    /**
     * 创建内容fragment
     */
    @Override
    public BaseFragmentPager createAdapter() {
        List<FragmentPageBean> fragmentPageBean = new ArrayList<FragmentPageBean>();
        // All three pages are given the same Bundle, holding the course id and sid under the keys
        // that ContentsFragment reads.
        Bundle bundle = new Bundle();
        bundle.putLong("BUNDLE_KEY_COURSEID",courseId);
        bundle.putLong("BUNDLE_KEY_SID",sid);
        FragmentPageBean fragmentPageBean_course_content =
                new FragmentPageBean(ContentsFragment.class,getString(R.string.fragment_detail_content),bundle);

        FragmentPageBean fragmentPageBean_detail =
                new FragmentPageBean(DetailFragment.class,getString(R.string.fragment_detail_detail),bundle);

        FragmentPageBean fragmentPageBean_out_class =
                new FragmentPageBean(OutClassFragment.class,getString(R.string.fragment_detail_out_class),bundle);

        fragmentPageBean.add(fragmentPageBean_course_content);
        fragmentPageBean.add(fragmentPageBean_detail);
        fragmentPageBean.add(fragmentPageBean_out_class);

        return new TabPagerAdapter(getChildFragmentManager(),fragmentPageBean);
    }

}

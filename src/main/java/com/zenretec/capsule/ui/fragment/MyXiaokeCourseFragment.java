/*
 * Shows two H5Fragment pages, purchased courses and listening history, as tabs of a ViewPager
 * under a SlidingTabLayout. Refresh requests and visibility changes are forwarded only to the page
 * that is currently selected. CoursePagerAdapter keeps a position-to-fragment map that it fills in
 * its constructor and overwrites in instantiateItem with the instance the FragmentManager actually
 * attaches, so getFragment returns the live page. pagerReady is set at the end of onCreateView and
 * guards forwarding that could otherwise happen before the pager exists.
 */
package com.zenretec.capsule.ui.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenronex.ikk.R;
import com.zenronex.ikk.utils.DensityUtil;
import com.zenronex.ikk.view.widget.SlidingTabLayout;
import com.zenretec.capsule.api.ApiConstants;
import com.zenretec.capsule.base.H5Fragment;
import com.zenretec.capsule.base.XkBaseFragment;

import java.util.HashMap;

public class MyXiaokeCourseFragment extends XkBaseFragment implements PageRefreshable {

    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private CoursePagerAdapter pagerAdapter;
    /**
     * Becomes true only once onCreateView has built the pager, because setUserVisibleHint can be
     * called before any views exist.
     */
    private boolean pagerReady = false;


    @Override
    public void onPageRefresh(boolean forced) {
        super.onPageRefresh(forced);
        if(null != pagerAdapter && null != viewPager){
            // Only the selected page is refreshed; the other page is left alone.
            H5Fragment fragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
            if(null != fragment){
                fragment.onPageRefresh(forced);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(pagerReady && null != pagerAdapter && null != viewPager) {
            H5Fragment fragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
            if(null != fragment){
                fragment.setOutFragmentUserVisibleHint(isVisibleToUser);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.xk_fragment_my_course, container, false);



        tabLayout = (SlidingTabLayout) view.findViewById(R.id.my_xk_sliding_tabs);
        tabLayout.setCustomTabView(R.layout.xiaoke_tab_indicator, R.id.tv_name);
        viewPager = (ViewPager) view.findViewById(R.id.my_xk_tab_pager);
        // With just two pages, this limit keeps both pages attached while the user swipes between
        // them.
        viewPager.setOffscreenPageLimit(2);
        // The child fragment manager makes the tab pages nested fragments of this one.
        pagerAdapter  = new CoursePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);


        Resources res = getResources();
        tabLayout.setSelectedIndicatorColors(res.getColor(R.color.color_19A97B));
        tabLayout.setDistributeEvenly(false);
        tabLayout.showBottomBorderThickness(false);
        tabLayout.setIndicatorWidth(DensityUtil.dpToPx(20));
        // Bound after the adapter is set, so the tab titles come from getPageTitle.
        tabLayout.setViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if(null != pagerAdapter) {
                    H5Fragment fragment = pagerAdapter.getFragment(position);
                    if (null != fragment) {
                        // Selecting a tab asks that page for a non-forced refresh.
                        fragment.onPageRefresh(false);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        pagerReady = true;
        return view;
    }


    class CoursePagerAdapter extends FragmentPagerAdapter {

        HashMap<Integer, H5Fragment> fragments = null;

        public CoursePagerAdapter(FragmentManager fm) {
            super(fm);
            fragments = new HashMap<>();
            // Instances are created up front so that getFragment can return them before the pager
            // has instantiated any page.
            fragments.put(0, createCourseFragment());
            fragments.put(1, createHistoryFragment());
        }

        @Override
        public Fragment getItem(int position) {
            H5Fragment fragment = fragments.get(position);
            // Recreates a page only when the map has lost the entry for that position.
            if (fragment == null) {
                if (position == 0) {
                    fragment = createCourseFragment();
                } else if (position == 1) {
                    fragment = createHistoryFragment();
                }
                fragments.put(position, fragment);
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super.instantiateItem can return a fragment restored by the FragmentManager instead
            // of one from getItem, so the map is updated to point at the instance that is actually
            // shown.
            Object item = super.instantiateItem(container, position);
            if (item instanceof H5Fragment) {
                fragments.put(position, (H5Fragment) item);
            }
            return item;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = "";
            if (position == 0) {
                title = "已购课程";
            } else if (position == 1) {
                title = "历史收听";
            }
            return title;
        }

        public H5Fragment getFragment(int position){
            return fragments.get(position);
        }

    }

    /**
     * The same bundle, holding the page URL and the page tag, is passed to newInsideInstance and
     * also set as the fragment's arguments.
     */
    private H5Fragment createCourseFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("bundle_key_h5_url", ApiConstants.MY_COURSE_URL);
        bundle.putString("bundle_key_h5_page_tag", "已购课程");
        H5Fragment myXiaokeFragment = H5Fragment.newInsideInstance(bundle, this);
        myXiaokeFragment.setArguments(bundle);
        return myXiaokeFragment;
    }

    private H5Fragment createHistoryFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("bundle_key_h5_url", ApiConstants.LISTEN_HISTORY_URL);
        bundle.putString("bundle_key_h5_page_tag", "历史收听");
        H5Fragment myHistoryFragment = H5Fragment.newInsideInstance(bundle, this);
        myHistoryFragment.setArguments(bundle);
        return myHistoryFragment;
    }


}

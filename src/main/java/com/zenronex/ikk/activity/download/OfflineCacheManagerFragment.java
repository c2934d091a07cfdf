/*
 * Hosts the offline-cache screen as a two-tab pager with an action bar: downloaded courses first,
 * classes still downloading second. It asks for login-state notifications and finishes the hosting
 * activity whenever the reported state is not 1. Selecting a page sends a tracking event that
 * names the chosen tab.
 */
package com.zenronex.ikk.activity.download;

import android.support.v4.view.ViewPager;

import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.FragmentPageBean;
import com.zenronex.ikk.activity.abase.BaseFragmentPager;
import com.zenronex.ikk.activity.abase.TabPagerAdapter;
import com.zenronex.ikk.activity.abase.selectable.BaseViewPagerBottomEditableFragment;
import com.zenronex.ikk.stat.SkeletonHelper;

import java.util.ArrayList;
import java.util.List;

// 离线缓存栏目
public class OfflineCacheManagerFragment extends BaseViewPagerBottomEditableFragment {

    private TabPagerAdapter pagerAdapter3;

    @Override
    protected void userLoginStateChanged(int userState) {
        if (userState != 1) {
            getActivity().finish();
        }
    }

    @Override
    public BaseFragmentPager createPagerAdapter() {

        setActionBarTitle(R.string.offline_cache);

        // List order sets the tab indices: index 0 is DownloadCourseFragment and index 1 is
        // DownloadingClassFragment, matching the check in onPageSelected.
        List<FragmentPageBean> fragments = new ArrayList<>();
        fragments.add(new FragmentPageBean(DownloadCourseFragment.class, getString(R.string.downloaded), null));
        fragments.add(new FragmentPageBean(DownloadingClassFragment.class, getString(R.string.downloading), null));

        pagerAdapter3 = new TabPagerAdapter(getChildFragmentManager(), fragments);
        return pagerAdapter3;
    }


    @Override
    public ViewPager.OnPageChangeListener createPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {

                // Only index 0 is treated as the downloaded tab; any other index logs the
                // downloading event.
                if (index == 0) {
                    SkeletonHelper.trackEvent(OfflineCacheManagerFragment.this.getActivity(), "离线下载-已经下载");
                } else {
                    SkeletonHelper.trackEvent(OfflineCacheManagerFragment.this.getActivity(), "离线下载-正在下载");
                }
            }

            @Override
            public void onPageScrollStateChanged(int index) {

            }

            @Override
            public void onPageScrolled(int index, float arg1, int arg2) {

            }
        };
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    protected boolean receiveLoginStateChanged() {
        return true;
    }

}

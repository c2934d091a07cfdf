/*
 * Hosts a tabbed pager with an action bar. createAdapter builds a TabPagerAdapter over a page list
 * it creates with no pages, and onActivityResult passes each result on to every page fragment that
 * adapter holds.
 */
package com.zenronex.ikk.activity.message;

import android.content.Intent;

import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.FragmentPageBean;
import com.zenronex.ikk.activity.abase.BaseFragment;
import com.zenronex.ikk.activity.abase.BaseFragmentPager;
import com.zenronex.ikk.activity.abase.BaseViewPagerFragment;
import com.zenronex.ikk.activity.abase.TabPagerAdapter;

import java.util.ArrayList;

/**
 * 消息列表pager模式
 *
 */
public class MessageViewPageFragment extends BaseViewPagerFragment {

    /**
     * Kept so onActivityResult can reach the page fragments; it stays null until createAdapter
     * runs.
     */
    private TabPagerAdapter pagerAdapter;

    @Override
    public BaseFragmentPager createAdapter() {

        setActionBarTitle(R.string.my_orders);
        ArrayList<FragmentPageBean> pageList = new ArrayList<>();

        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), pageList);
        return pagerAdapter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result that arrives before createAdapter has run is not passed to any page.
        if (pagerAdapter == null) {
            return;
        }

        int fragmentCount = pagerAdapter.getCount();

        for (int i = 0; i < fragmentCount; i++) {
            // Positions that have no fragment are skipped rather than given the result.
            BaseFragment fragment = pagerAdapter.getFragment(i);

            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }
}

/*
 * Pages a fixed, non-empty list of tabs, taking each title straight from its tab and building each
 * fragment by reflection with the tab's bundle as its arguments.
 */
package com.zenronex.ikk.activity.abase;

import android.support.v4.app.FragmentManager;

import com.zenronex.ikk.activity.FragmentPageBean;

import java.util.List;

/**
 * 附带一个简单pager使用的实现。
 *
 * 1、构造函数中加载标签
 * 2、触发创建fragment
 */
public class SimplePagerAdapter extends BaseFragmentPager {

    private List<FragmentPageBean> tabs = null;

    public SimplePagerAdapter(FragmentManager fragmentManager, List<FragmentPageBean> tabs1) {
        super(fragmentManager);
        this.tabs = tabs1;
        // An empty list is refused so getTabIndex never takes a modulo by zero.
        if (this.tabs == null || this.tabs.size() <= 0) {
            throw new RuntimeException("failed to initialize by 'tabs' is null");
        }
    }

    @Override
    public final int getCount() {
        return tabs.size();
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        FragmentPageBean tab = tabs.get(getTabIndex(position));
        CharSequence title = tab.getTitle();
        return title;
    }

    @Override
    protected BaseFragment createFragment(int position) {
        FragmentPageBean tab = tabs.get(getTabIndex(position));
        BaseFragment fragment = null;
        try {
            // Reflection needs an accessible no-argument constructor; on failure the trace is
            // printed and null is returned.
            fragment = (BaseFragment) tab.getFragmentClz().newInstance();
            fragment.setArguments(tab.getBundle());
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return fragment;
    }

    private int getTabIndex(int pos) {
        // Folds any position into range: with four tabs, position 6 reads index 2.
        return pos % tabs.size();
    }

}

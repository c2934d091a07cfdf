/*
 * Supplies fragment pages for a pager from a non-empty list of page beans. Each fragment is
 * created by reflection from the bean's class and receives the bean's bundle as its arguments.
 * Every position is wrapped modulo the list size before the lookup.
 */
package com.zenronex.ikk.activity.abase;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.zenronex.ikk.activity.FragmentPageBean;

import java.util.List;

public class BadgeTabPagerAdapter extends
        BaseFragmentPager {

    private List<FragmentPageBean> tabs = null;
    public BadgeTabPagerAdapter(FragmentManager fm,
                                List<FragmentPageBean> tabs) {
        super(fm);
        this.tabs = tabs;
        // A null or empty list is rejected here, so getRealPosition never takes a modulo by zero.
        if (null == this.tabs || this.tabs.size() <= 0) {
            throw new RuntimeException(
                    "failed to initialize by 'tabs' is null");
        }
    }

    @Override
    public final int getCount() {
        return tabs.size();
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        position = getRealPosition(position);
        FragmentPageBean bean = tabs.get(position);
        Bundle bundle = bean.getBundle();
        // Missing keys in the bundle default to 0.
        int pointNum = bundle.getInt("pointNum", 0);
        int changeColorNum = bundle.getInt("isChange", 0);
        String title = bean.getTitle();
        if(pointNum > 0) {
            title = "" + title;
        }else{
            if(changeColorNum > 0) {
                title = "" + title;
            }
        }
        return title;
    }

    @Override
    protected BaseFragment createFragment(int pos) {
        FragmentPageBean bean = tabs.get(getRealPosition(pos));
        BaseFragment fg = null;
        try {
            // Needs an accessible no-argument constructor; if instantiation fails, the stack trace
            // is printed and null is returned.
            fg = (BaseFragment) bean.getFragmentClz().newInstance();
            fg.setArguments(bean.getBundle());
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return fg;
    }

    protected int getRealPosition(int pos) {
        // For example, with 3 tabs, position 7 maps to index 1.
        int index = pos % tabs.size();
        return index;
    }

}

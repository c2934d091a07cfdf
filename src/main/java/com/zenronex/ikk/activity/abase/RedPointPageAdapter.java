/*
 * Pages a fixed, non-empty list of tabs, creating each page's fragment by reflection from the
 * tab's class and giving it the tab's bundle as arguments. Every position is folded into the list
 * with a modulo before lookup, so titles and fragments stay consistent for any index. Titles also
 * read the tab bundle's pointNum and isChange values, with 0 when a key is absent.
 */
package com.zenronex.ikk.activity.abase;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.zenronex.ikk.activity.FragmentPageBean;

import java.util.List;

/**
 * 带红点标签的pager
 */
public class RedPointPageAdapter extends BaseFragmentPager {

    private List<FragmentPageBean> tabs = null;

    public RedPointPageAdapter(FragmentManager fragmentManager, List<FragmentPageBean> tabs1) {
        super(fragmentManager);
        this.tabs = tabs1;
        // Rejecting a null or empty list here keeps getPattern's modulo from dividing by zero.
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
        FragmentPageBean tab = tabs.get(getPattern(position));
        Bundle p = tab.getBundle();
        int pointNum = p.getInt("pointNum", 0);
        int isChange = p.getInt("isChange", 0);
        CharSequence title = tab.getTitle();
        if (pointNum > 0) {
            title = ""+title;
        } else if (isChange > 0) {
            title = ""+title;
        }
        return title;
    }

    @Override
    protected BaseFragment createFragment(int position) {
        FragmentPageBean tab = tabs.get(getPattern(position));
        BaseFragment fragment = null;
        try {
            // Needs an accessible no-argument constructor; if reflection fails, the trace is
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

    protected int getPattern(int pos) {
        // Wraps positions into range: with three tabs, position 5 maps to index 2.
        return pos % tabs.size();
    }
}

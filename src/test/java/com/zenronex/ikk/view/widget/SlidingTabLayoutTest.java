package com.zenronex.ikk.view.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The tab bar of the pages' view pagers: one tab per page, a tap switches pages, badges and titles change per tab. */
@RunWith(RobolectricTestRunner.class)
public class SlidingTabLayoutTest {

    @Test
    public void tabsFollowThePager() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] titles = {"课程", "学校", "笔记"};
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View v = new View(container.getContext());
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        SlidingTabLayout tabs = new SlidingTabLayout(activity);
        LinearLayout root = new LinearLayout(activity);
        root.addView(tabs);
        root.addView(pager);
        activity.setContentView(root);

        tabs.setDistributeEvenly(true);
        tabs.setViewPager(pager);
        LinearLayout strip = (LinearLayout) tabs.getChildAt(0);
        assertEquals(3, strip.getChildCount());
        FrameLayout second = (FrameLayout) strip.getChildAt(1);
        assertEquals("学校", ((TextView) second.getChildAt(0)).getText().toString());

        second.performClick();
        assertEquals(1, pager.getCurrentItem());

        tabs.setMessageCount(2, 5);
        TextView badge = (TextView) ((FrameLayout) strip.getChildAt(2)).getChildAt(1);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("5", badge.getText().toString());
        tabs.setMessageCount(2, 0);
        assertEquals(View.GONE, badge.getVisibility());

        tabs.setTabTitle(0, "课程(4)");
        assertEquals("课程(4)", ((TextView) ((FrameLayout) strip.getChildAt(0)).getChildAt(0)).getText().toString());
    }
}

/*
 * Hosts a tabbed pager built from the subclass's createAdapter, with a sliding tab strip inflated
 * alongside it in createContentView. The starting tab comes from the BUNDLE_KEY_TABIDX argument
 * read in onCreate, so onCreate must run before the view is built. Tab badges and fragment lookups
 * all go through the shared tabLayout and adapter fields.
 */
package com.zenronex.ikk.activity.abase;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenronex.ikk.R;
import com.zenronex.ikk.view.widget.SlidingTabLayout;

/***
 * viewpager的父fragment
 */
public abstract class BaseViewPagerFragment extends ToolBarFragment {
    public SlidingTabLayout tabLayout;//滚动标签布局
    protected ViewPager viewPager;
    protected BaseFragmentPager adapter;
    protected int tabIndex;//滚动标签定位

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args != null) {
            // Stays 0 when the key is absent, and is used later as the pager's first selected
            // page.
            tabIndex = args.getInt("BUNDLE_KEY_TABIDX", 0);
        }
    }

    //切换页面时把当前fragment可见性设为false
    @Override
    public void onPause() {
        // Marks the page on screen as no longer visible to the user before the host pauses.
        Fragment fragment = getCurrentFragment();
        if(fragment!=null){
            fragment.setUserVisibleHint(false);
        }
        super.onPause();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v2_fragment_viewpager, container, false);
        tabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        tabLayout.setCustomTabView(R.layout.v2_tab_indicator, R.id.tv_name);
        viewPager = (ViewPager) view.findViewById(R.id.main_tab_pager);
        // The adapter is built only once and kept in the field, so rebuilding the view reuses the
        // same adapter instance.
        if (adapter == null) {
            adapter = createAdapter();
        }
        if (adapter != null) {
            // The limit is read after the adapter is assigned, so the default returns the page
            // count: with 4 tabs, the pager keeps all 4 pages alive.
            viewPager.setOffscreenPageLimit(getOffscreenPageLimit());
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(tabIndex);
        } else {
            throw new RuntimeException("adapter is null");
        }

        Resources resources = getResources();
        tabLayout.setSelectedIndicatorColors(resources.getColor(R.color.tab_selected_strip));
        tabLayout.setDistributeEvenly(shouldDistributeEvenly());
        // The tab strip is bound last, once the pager already has its adapter and starting page.
        tabLayout.setViewPager(viewPager);

        return view;
    }

    /**
     * 子类可重写
     * @return 默认所有fragment一直加载
     */
    protected int getOffscreenPageLimit(){
        // The null branch matters only to other callers, because createContentView calls this only
        // after the adapter exists.
        if(adapter != null){
            return adapter.getCount();
        } else {
            return 1;
        }
    }

    /**
     * 设置消息提醒数量
     * @param position
     */
    public void setTabMessageCount(int position, int count){
        tabLayout.setMessageCount(position, count);
    }

    /**
     * 控制消息提醒可见
     * @param position
     * @param visibility
     */
    public void setTabMessageVisible(int position, int visibility){
        tabLayout.setMessageVisible(position, visibility);
    }

    /**
     * 返回指定位置的fragment对象
     * @param position
     */
    public Fragment getFragment(int position){
        // Returns null when no adapter exists yet, whereas getCurrentFragment needs both the
        // adapter and the pager view.
        return adapter == null ? null : adapter.getFragment(position);
    }

    /**
     * 返回当前的fragment对象
     */
    public Fragment getCurrentFragment(){
        return adapter.getFragment(viewPager.getCurrentItem());
    }

    /**
     * 创建viewpager的adapter
     */
    public abstract BaseFragmentPager createAdapter();

    public boolean shouldDistributeEvenly() {
        return true;
    }

    @Override
    protected boolean statisLive(){
        return false;
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }
}

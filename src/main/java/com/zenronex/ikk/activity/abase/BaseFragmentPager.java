package com.zenronex.ikk.activity.abase;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * viewpager的adapter父类，保存已创建的页面，子类只负责创建fragment
 */
public abstract class BaseFragmentPager extends FragmentStatePagerAdapter {

    private SparseArray<BaseFragment> pages = new SparseArray<BaseFragment>();

    public BaseFragmentPager(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return createFragment(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        if (item instanceof BaseFragment) {
            pages.put(position, (BaseFragment) item);
        }
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        pages.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * 返回指定位置已创建的fragment，未创建时为null
     */
    public BaseFragment getFragment(int position) {
        return pages.get(position);
    }

    protected abstract BaseFragment createFragment(int position);
}

/*
 * Hosts a ViewPager of child fragments under a sliding tab strip, inside the editable
 * toolbar-and-bottom-bar frame. Entering or leaving edit mode pushes the mode to every page that
 * implements EditableList and registers this fragment as that page's selection listener.
 * Select-all, delete and count queries are forwarded only to the page currently shown, and pages
 * that don't implement EditableList report 0 or false. The starting tab comes from the
 * "BUNDLE_KEY_TABIDX" argument.
 */
package com.zenronex.ikk.activity.abase.selectable;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.BaseFragment;
import com.zenronex.ikk.activity.abase.BaseFragmentPager;
import com.zenronex.ikk.view.widget.SlidingTabLayout;

public abstract class BaseViewPagerBottomEditableFragment extends
		ToolBarFragmentEditableBottom {
	/** 第一次进入时显示的标签 */
	protected int initialTab;

	protected SlidingTabLayout tabLayout;
	protected ViewPager viewPager;
	protected BaseFragmentPager pagerAdapter;

	@Override
	public void onPause() {
		// Clears the visibility hint on the shown page before pausing, so that page treats itself
		// as hidden.
		Fragment fragment = getCurrentFragment();
		if (fragment != null) {
			fragment.setUserVisibleHint(false);
		}
		super.onPause();
	}

	@Override
	public View createBodyView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.v2_fragment_viewpager,
				container, false);
		tabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
		tabLayout.setCustomTabView(R.layout.v2_tab_indicator, R.id.tv_name);
		viewPager = (ViewPager) view.findViewById(R.id.main_tab_pager);
		// The pager adapter is kept across view rebuilds and created only once. A null result from
		// createPagerAdapter stops view creation with a RuntimeException.
		if (pagerAdapter == null) {
			pagerAdapter = createPagerAdapter();
		}
		if (pagerAdapter == null) {
			throw new RuntimeException("adapter is null");
		}
		// The offscreen limit equals the page count, so every page stays attached once created
		// instead of being torn down while swiping.
		viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(initialTab);
		Resources res = getResources();
		tabLayout.setSelectedIndicatorColors(res.getColor(
				R.color.tab_selected_strip));
		tabLayout.setDistributeEvenly(isDistributeEvenly());
		tabLayout.setViewPager(viewPager);
		tabLayout.setOnPageChangeListener(createPageChangeListener());
		return view;
	}

	public ViewPager.OnPageChangeListener createPageChangeListener() {
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		if (arguments != null) {
			// Without arguments initialTab keeps its default of 0, and a missing key also yields
			// 0.
			initialTab = arguments.getInt("BUNDLE_KEY_TABIDX", 0);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/****** Edit Mode ******/

	@Override
	public void setEditMode(boolean edit) {
	}

	@Override
	protected boolean hasActionBar() {
		return false;
	}

	public boolean isDistributeEvenly() {
		return true;
	}

	@Override
	protected boolean statisLive() {
		return false;
	}

	public abstract BaseFragmentPager createPagerAdapter();

	public BaseFragmentPager getPagerAdapter() {
		return pagerAdapter;
	}

	/**
	 * Looks up the page fragment at the pager's current index through the pager adapter.
	 */
	public Fragment getCurrentFragment() {
		return pagerAdapter.getFragment(viewPager.getCurrentItem());
	}

	@Override
	public void deleteSelected() {
		// Deletion applies only to the visible page, and only if that page implements
		// EditableList.
		Fragment currFrag = getCurrentFragment();
		if (currFrag instanceof EditableList) {
			((EditableList) currFrag).deleteSelected();
		}
	}

	@Override
	public boolean isAllSelected() {
		Fragment currFrag = getCurrentFragment();
		if (currFrag instanceof EditableList) {
			return ((EditableList) currFrag).isAllSelected();
		}
		return false;
	}

	@Override
	public int getSelectedCount() {
		Fragment currFrag = getCurrentFragment();
		if (currFrag instanceof EditableList) {
			return ((EditableList) currFrag).getSelectedCount();
		}
		return 0;
	}

	@Override
	protected void applyEditMode(boolean editmode) {
		// The superclass updates the bottom bar and button texts. The loop then puts each page
		// into the same mode and sends its selection callbacks here, where onSelectionChanged
		// reads the counts from the current page.
		super.applyEditMode(editmode);
		BaseFragmentPager pagerAdapter = getPagerAdapter();
		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			BaseFragment fm = pagerAdapter.getFragment(i);
			if (fm instanceof EditableList) {
				EditableList editableList = (EditableList) fm;

				editableList.setEditMode(editmode);
				editableList.setSelectionListener(this);
			}
		}
	}

	@Override
	public int toggleSelectAll() {
		Fragment currFrag = getCurrentFragment();
		if (currFrag instanceof EditableList) {
			return ((EditableList) currFrag).toggleSelectAll();
		}
		return 0;
	}
}

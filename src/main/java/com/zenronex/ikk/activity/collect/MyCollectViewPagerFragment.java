/*
 * Hosts the collection pages in a pager with an editable bottom bar; the pager is built with one
 * page, the course collection. The bottom handle text follows the selected page, and activity
 * results are forwarded to every page fragment. The right button starts hidden until a page's
 * adapter observer shows it.
 */
package com.zenronex.ikk.activity.collect;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.FragmentPageBean;
import com.zenronex.ikk.activity.abase.BaseFragment;
import com.zenronex.ikk.activity.abase.BaseFragmentPager;
import com.zenronex.ikk.activity.abase.TabPagerAdapter;
import com.zenronex.ikk.activity.abase.selectable.BaseViewPagerBottomEditableFragment;

import java.util.ArrayList;
import java.util.List;

public class MyCollectViewPagerFragment extends BaseViewPagerBottomEditableFragment {

	private TabPagerAdapter pagerAdapter2;
	private TextView titleView;

	@Override
	public BaseFragmentPager createPagerAdapter() {
		setActionBarTitle("课程收藏");
		List<FragmentPageBean> fragments = new ArrayList<>();
		fragments.add(new FragmentPageBean(CollectCourseFragment.class, getString(R.string.collect_course), null));

		pagerAdapter2 = new TabPagerAdapter(getChildFragmentManager(), fragments);

		setHandleText("删除课程");
		return pagerAdapter2;
	}

	@Override
	public void setRightRightBtnVisibility(int visibility) {
		super.setRightRightBtnVisibility(visibility);
	}

	@Override
	public View createBodyView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        // The custom title view is looked up before the body is built, and both setActionBarTitle
        // overloads write into it.
        titleView = (TextView) mToolbarContainer.findViewById(R.id.xk_toolbar_custom_title);

		View view = super.createBodyView(inflater, container, savedInstanceState);
		selectAllButton.setVisibility(View.GONE);

        getHandleButton().setBackgroundResource(R.drawable.xk_offline_btn_bg);
        getHandleButton().setTextColor(getResources().getColorStateList(R.color.xk_offline_btn_text));

        // The right button starts hidden; CollectCourseFragment's adapter observer shows it once
        // courses are listed.
        setRightRightBtnVisibility(View.GONE);

		return view;
	}

    @Override
    protected void setActionBarTitle(String title) {
        // A null titleView or an empty title leaves the current text unchanged, and the resource
        // overload likewise ignores id 0.
        if (titleView != null && !TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    @Override
    protected void setActionBarTitle(int resId) {
        if (titleView != null && resId != 0) {
            titleView.setText(resId);
        }
    }

    @Override
	public ViewPager.OnPageChangeListener createPageChangeListener() {
		return new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Page 0 gets the course delete label, and any other page gets the school one.
				if (position == 0) {
					setHandleText("删除课程");
				}else{
					setHandleText("删除学校");
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		};
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (pagerAdapter2 == null) {
			return;
		}
		// Each existing page fragment receives the result, and the pages check the request code
		// and their own visibility themselves.
		int N = pagerAdapter2.getCount();
		for (int i = 0; i < N; i++) {
			BaseFragment f = pagerAdapter2.getFragment(i);
			if (f != null) {
				f.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	protected int getToolBarCustomView() {
		return R.layout.v2_view_toolbar_custom_xk;
	}

    @Override
    protected boolean hasActionBar() {
        return true;
    }
}

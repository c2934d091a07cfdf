package com.zenronex.ikk.activity.homepage.fragment;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenronex.ikk.bean.CourseBean;
import com.zenronex.ikk.utils.ImageLoaderHelper;

/**
 * 首页广告页：每页对应fragment.indicatorViews的一项，图片取自第(页码 % 广告数)个广告
 */
class BannerPagerAdapter extends PagerAdapter {

	private HomeFragment fragment;

	BannerPagerAdapter(HomeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public int getCount() {
		return fragment.indicatorViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * 图片加载到页里另一个ImageView：页的ImageView用tag记页码，图片加载器不能再用它的tag；它叠在上面接收点击
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView clickView = (ImageView) fragment.indicatorViews.get(position);
		if (clickView.getParent() != null) {
			((ViewGroup) clickView.getParent()).removeView(clickView);
		}
		CourseBean banner = (CourseBean) fragment.bannerList.get(position % fragment.bannerList.size());
		FrameLayout page = new FrameLayout(container.getContext());
		ImageView image = new ImageView(container.getContext());
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageLoaderHelper.getInstance().loadHomeImage(banner.getPhotoUrl(), image);
		page.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		page.addView(clickView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}

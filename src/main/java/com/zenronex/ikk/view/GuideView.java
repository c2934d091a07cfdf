package com.zenronex.ikk.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenronex.ikk.R;
import com.zenronex.ikk.view.manager.BaseView;
import com.zenronex.ikk.view.manager.BottomManager;
import com.zenronex.ikk.view.manager.UIManager;

/**
 * 旧版的引导页：左右翻看几张引导图，最后一张上点"开始使用"（记下引导已看过，以后启动不再显示）。
 * 从启动进入（action为"main"）时去首页，从设置进入时回到设置。
 */
public class GuideView extends BaseView {
	private static final int[] IMAGES = {R.drawable.guide_flow1, R.drawable.guide_flow2, R.drawable.guide_flow3,
			R.drawable.guide_flow4};

	private ViewPager pager;
	private Button start;

	public GuideView(Context context, Bundle bundle) {
		super(context, bundle);
	}

	@Override
	public int getMyId() {
		return 85;
	}

	@Override
	protected void init() {
		FrameLayout root = new FrameLayout(context);
		pager = new ViewPager(context);
		root.addView(pager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		start = new Button(context);
		start.setText(R.string.old_guide_start);
		start.setVisibility(View.GONE);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		lp.bottomMargin = (int) (40 * context.getResources().getDisplayMetrics().density);
		root.addView(start, lp);
		showMiddle = root;
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return IMAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(context);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iv.setImageResource(IMAGES[position]);
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	@Override
	protected void setListener() {
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				start.setVisibility(position == IMAGES.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shared.edit().putBoolean("is_show_guide", false).commit();
				if (bundle != null && "setting".equals(bundle.getString("action"))) {
					UIManager.getInstance().goBack();
				} else {
					UIManager.getInstance().changGroup(BottomManager.HOME_GROUP);
				}
			}
		});
	}
}

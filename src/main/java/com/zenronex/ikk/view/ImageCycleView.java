package com.zenronex.ikk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：每张图由LoadImageCallBack生成，底部圆点标出当前页；自动轮播时每隔几秒翻到下一张，
 * 最后一张之后回到第一张。
 */
public class ImageCycleView extends FrameLayout {

	public static class ImageInfo {
		public Object image;
		public String text;
		public Object value;

		public ImageInfo(Object image, String text, Object value) {
			this.image = image;
			this.text = text;
			this.value = value;
		}
	}

	public interface LoadImageCallBack {
		ImageView loadAndDisplay(ImageInfo imageInfo);
	}

	public interface OnPageClickListener {
		void onClick(View imageView, ImageInfo imageInfo);
	}

	private static final long CYCLE_DELAY = 4000;

	private final ViewPager pager;
	private final LinearLayout indicators;
	private final List<ImageView> imageViews = new ArrayList<ImageView>();
	private List<ImageInfo> infos = new ArrayList<ImageInfo>();
	private OnPageClickListener pageClickListener;
	private boolean autoCycle;
	private final Handler handler = new Handler();
	private final Runnable cycle = new Runnable() {
		@Override
		public void run() {
			if (imageViews.size() > 1) {
				pager.setCurrentItem((pager.getCurrentItem() + 1) % imageViews.size());
			}
			handler.postDelayed(this, CYCLE_DELAY);
		}
	};

	public ImageCycleView(Context context) {
		this(context, null);
	}

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicators = new LinearLayout(context);
		indicators.setGravity(Gravity.CENTER);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM);
		lp.bottomMargin = dp(6);
		addView(indicators, lp);
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < indicators.getChildCount(); i++) {
					indicators.getChildAt(i).setSelected(i == position);
					indicators.getChildAt(i).getBackground().setAlpha(i == position ? 255 : 110);
				}
			}
		});
	}

	private int dp(int v) {
		return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setAutoCycle(boolean autoCycle) {
		this.autoCycle = autoCycle;
		handler.removeCallbacks(cycle);
		if (autoCycle) {
			handler.postDelayed(cycle, CYCLE_DELAY);
		}
	}

	public void setOnPageClickListener(OnPageClickListener listener) {
		pageClickListener = listener;
	}

	public void loadData(List<ImageInfo> list, LoadImageCallBack callBack) {
		infos = new ArrayList<ImageInfo>(list);
		imageViews.clear();
		indicators.removeAllViews();
		for (int i = 0; i < infos.size(); i++) {
			final ImageInfo info = infos.get(i);
			ImageView iv = callBack.loadAndDisplay(info);
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (pageClickListener != null) {
						pageClickListener.onClick(v, info);
					}
				}
			});
			imageViews.add(iv);
			View dot = new View(getContext());
			GradientDrawable d = new GradientDrawable();
			d.setShape(GradientDrawable.OVAL);
			d.setColor(Color.WHITE);
			d.setAlpha(i == 0 ? 255 : 110);
			dot.setBackgroundDrawable(d);
			LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(dp(7), dp(7));
			dlp.leftMargin = dlp.rightMargin = dp(2);
			indicators.addView(dot, dlp);
		}
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return imageViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View v = imageViews.get(position);
				container.addView(v);
				return v;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		setAutoCycle(autoCycle);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		setAutoCycle(autoCycle);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(cycle);
		super.onDetachedFromWindow();
	}
}

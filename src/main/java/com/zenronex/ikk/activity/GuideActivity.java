/*
 * Shows a first-run guide of four full-screen images in a swipeable pager. All page views are
 * built once up front, and the adapter adds and removes those same cached views as pages come and
 * go. The guide ends two ways: tapping the start button on the last page, or pulling past the last
 * page, which triggers the pager's refreshing callback. Both paths call finishGuide, which writes
 * two preference values, opens MainActivity_v2 and finishes this activity.
 */
package com.zenronex.ikk.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenronex.ikk.R;
import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.activity.abase.BaseActivity;
import com.zenronex.ikk.utils.BitmapUtils;
import com.zenronex.ikk.utils.preference.PreferenceUtils;
import com.zenronex.ikk.view.widget.BounceBackViewPager;
import com.zenronex.ikk.view.widget.GuideCirclePageIndicator;

public class GuideActivity extends BaseActivity {
	private BounceBackViewPager viewPager;
    private int[] guideImageIds;
    private View[] guideViews;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus(true);
        setupViews();
    }

    private void setupViews() {
        setContentView(R.layout.activity_guide2);

        guideImageIds = new int[] { R.drawable.guide_flow1, R.drawable.guide_flow2, R.drawable.guide_flow3,
                R.drawable.guide_flow4 };

        viewPager = (BounceBackViewPager) findViewById(R.id.vp_guide);
		// Pulling past the last page finishes the guide
		viewPager.setNeedRefreshing(false, true);
		viewPager.setRefreshingListener(new BounceBackViewPager.onRefreshingListener() {
			@Override
			public void onRefreshing() {
				// The pull state is reset first, and finishGuide runs 300 ms later on the pager's
				// message queue.
				viewPager.resetRefreshing();
				viewPager.postDelayed(new Runnable() {
					@Override
					public void run() {
						GuideActivity.this.finishGuide();
					}
				}, 300);
			}
		});

        final GuideCirclePageIndicator indicator = (GuideCirclePageIndicator) findViewById(R.id.indicator);

        indicator.setCount(guideImageIds.length);
        // The indicator is given the page count of 4 but stays hidden.
        indicator.setVisibility(View.GONE);
        // guideViews must be filled before the adapter is set, since getCount and instantiateItem
        // read it directly.
        createGuideViews();

        viewPager.setAdapter(new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // Each page is keyed by its view itself, because instantiateItem returns the view
                // as the page object.
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return guideViews.length;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Only detaches the cached view, so it can be added again when the page returns;
                // views are never rebuilt.
                container.removeView(guideViews[position]);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(guideViews[position]);
                return guideViews[position];
            }
        });
    }

    private void createGuideViews() {
        // The array index matches guideImageIds, so page i always shows image i.
        guideViews = new View[guideImageIds.length];
        for (int i = 0; i < guideImageIds.length; i++) {
            guideViews[i] = createGuideView(i);
        }
    }

    private View createGuideView(final int i) {
        View guideView = View.inflate(this, R.layout.v2_item_guide, null);

        ImageView guideBgIv = (ImageView) guideView.findViewById(R.id.guide_item_bg);
        guideBgIv.setBackgroundColor(Color.parseColor("#ffffff"));

        ImageView guideIv = (ImageView) guideView.findViewById(R.id.guide_item_image);
        guideIv.setImageDrawable(BitmapUtils.readDrawable(getResources(), guideImageIds[i]));
        guideIv.setBackgroundColor(Color.parseColor("#ffffff"));

        // Only the last page gets the start button; with 4 images that is index 3.
        if (i == guideImageIds.length - 1) {
            View startBtn = guideView.findViewById(R.id.start_app);
            startBtn.setVisibility(View.VISIBLE);
            startBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishGuide();
                }
            });
        }

        return guideView;
    }

    /**
     * Every exit from the guide goes through here, whether from the button or the delayed pull
     * callback.
     */
    private void finishGuide() {
        PreferenceUtils.putInt(GuideActivity.this, "VERSION_CODE", AppConfig.statusBarHeight);
        PreferenceUtils.putBoolean(GuideActivity.this, "IS_SHOW_GUIDE", false);
        startActivity(new Intent(GuideActivity.this, MainActivity_v2.class));
        // Finishing removes the guide from the back stack, so pressing Back in the main screen
        // does not return to it.
        finish();
    }
}

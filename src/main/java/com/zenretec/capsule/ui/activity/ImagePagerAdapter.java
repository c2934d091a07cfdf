/*
 * Pages a ViewPager through a caller-supplied set of ZoomImageView pages, loading into each page
 * the image source stored at the same index in a parallel string list. setImages replaces both
 * lists together and notifies the pager. instantiateItem starts a Glide load into the page's view
 * and adds that view to the container, and destroyItem removes it. Because getItemPosition answers
 * POSITION_NONE, each data change makes the pager rebuild its pages, which starts the loads again.
 */
package com.zenretec.capsule.ui.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;
import com.zenronex.ikk.R;
import com.zenretec.capsule.view.ZoomImageView;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

    private Context context;

    /**
     * Image sources handed to Glide, index-aligned with views: entry i is loaded into
     * views.get(i).
     */
    private List<String> titles = new ArrayList<>();
    private List<ZoomImageView> views = new ArrayList<>();

    public ImagePagerAdapter(Context context) {
        this.context = context;
    }

    public void setImages(List<String> titles, List<ZoomImageView> views) {
        // Null or unequal-length input is ignored and the current pages stay, so titles and views
        // always keep the same length and both get(position) calls in instantiateItem stay in
        // range together.
        if (titles == null || views == null || titles.size() != views.size()) {
            return;
        }
        this.views.clear();
        this.titles.clear();
        this.views.addAll(views);
        this.titles.addAll(titles);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return views != null ? views.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final ZoomImageView imageView = views.get(position);
        // The constant StringSignature adds the same part to every cache key, so a source already
        // cached is reused on later loads; SOURCE keeps the original downloaded data in the disk
        // cache.
        Glide.with(context).load(titles.get(position))
                .signature(new StringSignature("000")).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> transition) {
                        // Zoom is turned on only when a real image arrives; the error image set on
                        // failure cannot be zoomed.
                        imageView.setZoomEnable(true);
                        imageView.setImageDrawable(drawable);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        imageView.setZoomEnable(false);
                        imageView.setImageResource(R.drawable.xk_ic_img_error);
                    }

                });
        // The view comes from the stored list rather than being inflated, so the same object is
        // added back each time its position is instantiated.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes notifyDataSetChanged destroy and re-instantiate all
        // visible pages, so new lists from setImages show at once.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so identity comparison is
        // enough.
        return view == object;
    }

}

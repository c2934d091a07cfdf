package com.zenronex.ikk.ext.image.imageloader;

import android.widget.ImageView;

import com.zenronex.ikk.ext.image.imageloader.glide.GlideImageRequest;

/**
 * 应用的图片服务：按所设的加载策略显示网络图片。两个int参数依次为加载中和加载失败时的图片。
 */
public class ImageLoadManager extends ImageLoader implements com.evrira.doyao.skeleton.image.ImageLoader {

    public ImageLoadManager(ImageLoadStrategy strategy) {
        super(strategy);
    }

    private void show(String url, ImageView iv, int placeholder, int error, boolean circle, int radius,
            boolean dontAnimate) {
        GlideImageRequest request = GlideImageRequest.newBuilder()
                .setUrl(url)
                .setImageView(iv)
                .setWidth(placeholder)
                .setHeight(error)
                .setCircle(circle)
                .setPlaceholder(radius)
                .setDontAnimate(dontAnimate)
                .build();
        load(iv.getContext(), request);
    }

    @Override
    public void displayImage(String url, ImageView imageView) {
        show(url, imageView, 0, 0, false, 0, false);
    }

    @Override
    public void displayPlainImage(String url, ImageView iv, int placeholder, int error) {
        show(url, iv, placeholder, error, false, 0, false);
    }

    @Override
    public void displayRoundedCornerImage(String url, ImageView iv, int placeholder, int error, int radius) {
        show(url, iv, placeholder, error, true, radius, false);
    }

    @Override
    public void displayImageWithFlag(String url, ImageView iv, int placeholder, int error, boolean needAnim) {
        show(url, iv, placeholder, error, false, 0, !needAnim);
    }

    /** 圆角半径0即整圆 */
    @Override
    public void displayCircleImage(String url, ImageView iv, int placeholder, int error) {
        show(url, iv, placeholder, error, true, 0, false);
    }

    @Override
    public void displayRoundedImage(String url, ImageView iv, int placeholder, int error) {
        int radius = (int) (6 * iv.getResources().getDisplayMetrics().density);
        show(url, iv, placeholder, error, true, radius, false);
    }

    @Override
    public void displayImageWithPlaceholders(String url, ImageView iv, int placeholder, int error) {
        show(url, iv, placeholder, error, false, 0, false);
    }
}

/*
 * Glide bitmap transformation that copies an image into a same-sized ARGB_8888 bitmap with all
 * four corners rounded by one radius. The radius is given in dp and converted to pixels with the
 * system display density. transform hands the source to roundCorners, ignoring the requested
 * output size, and getId keys cached results by the rounded pixel radius.
 */
package com.zenretec.capsule.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Description：图片圆角转换列
 */
public class RoundedCornersTransformation extends BitmapTransformation {

    private float radius = 0f;

    public RoundedCornersTransformation(final Context context, final int radius) {
        super(context);
        // Example: a radius of 8 on a density 2.0 screen gives 16 px corners.
        this.radius = radius * Resources.getSystem().getDisplayMetrics().density;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundCorners(pool, toTransform);
    }

    @Override
    public String getId() {
        // Appending the radius gives transformations with different radii different cache keys.
        return getClass().getName() + Math.round(radius);
    }

    /**
     * 四个角共用一个弧度
     */
    private Bitmap roundCorners(BitmapPool pool, Bitmap source) {
        if (source == null) {
            return null;
        }

        // A pooled bitmap of matching size is reused when Glide has one; otherwise a new one is
        // allocated.
        Bitmap output = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (output == null) {
            output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        // The clamped shader fills the rounded rect with the source's own pixels at the same
        // coordinates, and nothing is drawn in the areas outside the corner arcs.
        canvas.drawRoundRect(rectF, radius, radius, paint);

        return output;
    }

}

/*
 * Draws a bitmap clipped to rounded corners or a circle. RoundedDrawable paints the bitmap through
 * a clamped shader scaled from the bitmap's rect to the drawable's bounds, so the same code serves
 * both Glide's transform and direct use by GlideImageLoader. The transformation renders that
 * drawable onto a new ARGB_8888 bitmap of the input's size, using a static radius shared by all
 * instances.
 */
package com.zenronex.ikk.ext.image.imageloader.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundedBitmapTransformation extends BitmapTransformation {

    private static float radius;

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform,
                                         int outWidth, int outHeight) {
        Bitmap result = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        // Bounds equal to the bitmap size make the shader matrix identity, so the image is
        // clipped, not scaled; outWidth and outHeight are not used.
        RoundedDrawable drawable = new RoundedDrawable(toTransform, (int)radius, 0);
        drawable.setBounds(0, 0, result.getWidth(), result.getHeight());
        drawable.draw(new Canvas(result));
        return result;
    }

    @Override
    public String getId() {
        // Glide keys cached results by this id, so each whole-number radius caches separately; for
        // example, radius 12 gives the class name followed by 12.
        return getClass().getName() + Math.round(radius);
    }

    protected RoundedBitmapTransformation() {
        super((Context) null);
    }

    public static class RoundedDrawable extends Drawable {

        protected final float radius;

        protected final BitmapShader shader;

        protected final int margin;

        protected final RectF sourceRect;
        protected final RectF drawRect = new RectF();

        protected final Paint paint;

        /**
         * @param bitmap The bitmap to use as a shader.
         * @param radius corner radius; zero or less draws a circle
         * @param margin inset of the drawn area
         */
        public RoundedDrawable(Bitmap bitmap, int radius, int margin) {
            this.radius = radius;
            this.margin = margin;

            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

            // Until bounds are set, drawRect equals this rect, so the bitmap draws at its own
            // size.
            sourceRect = new RectF(margin, margin, bitmap.getWidth() - margin, bitmap.getHeight() - margin);
            drawRect.set(sourceRect);

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(shader);
            paint.setFilterBitmap(true);
            paint.setDither(true);
        }

        /**
         * @param bitmap The bitmap to use as a shader.
         * @param radius corner radius; zero or less draws a circle
         */
        public RoundedDrawable(Bitmap bitmap, int radius) {
            this(bitmap, radius, 0);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);

            drawRect.set(margin, margin, bounds.width() - margin, bounds.height() - margin);

            Matrix shaderMatrix = new Matrix();
            // FILL scales each axis separately: a 100×100 bitmap in 200×50 bounds with margin 0 is
            // stretched 2× wide and halved in height.
            shaderMatrix.setRectToRect(sourceRect, drawRect, Matrix.ScaleToFit.FILL);

            shader.setLocalMatrix(shaderMatrix);
        }

        @Override
        public void draw(Canvas canvas) {

            if (radius <= 0) {

                // The int cast applies before halving: a 121×80 rect gives 121 / 2 = 60.
                int radius = (int) Math.max(drawRect.width(), drawRect.height()) / 2;
                canvas.drawRoundRect(drawRect, radius, radius, paint);

            } else {

                canvas.drawRoundRect(drawRect, radius, radius, paint);
            }
        }

        @Override
        public int getOpacity() {
            // Translucent because pixels outside the rounded shape stay transparent.
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int alpha) {
            // Alpha and color filter act through the shared paint, so they apply to every later
            // draw.
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }
    }
}

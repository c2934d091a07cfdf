/*
 * A player seek bar that draws a spinning loading bitmap over the thumb while a loading flag is
 * set. setLoading(true) starts the animation, and each onDraw then schedules the next frame with
 * invalidate, turning the bitmap a little further each time. Clearing the flag stops that loop
 * after the current frame. The thumb is also cached in setThumb, so the drawing code can find it
 * on platform versions whose SeekBar has no getThumb.
 */
package com.zenretec.capsule.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

import com.zenronex.ikk.R;

/**
 * 播放器进度条
 */
public class PlayerSeekBar extends AppCompatSeekBar {

    public PlayerSeekBar(Context context) {
        super(context);
    }

    public PlayerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean loading = false;
    /**
     * Decoded once, when the view is created, and reused on every frame.
     */
    private Bitmap loadingBitmap = BitmapFactory.decodeResource(
            this.getResources(), R.drawable.nc_play_bar_btn_loading);
    private int rotationAngle = 0;
    private Matrix rotateMatrix = new Matrix();
    private Drawable thumbDrawable;


    public void setLoading(boolean loading) {
        // Only starting needs an invalidate. When stopping, the next onDraw simply skips the
        // bitmap and schedules no further frame.
        if (loading) {
            this.loading = true;
            invalidate();
        } else {
            this.loading = false;
        }
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        thumbDrawable = thumb;
    }

    @Override
    public Drawable getThumb() {
        // SeekBar.getThumb exists from API 16 (Jelly Bean); below that, the thumb cached by
        // setThumb is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return super.getThumb();
        } else {
            return thumbDrawable;
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The spinner is drawn after the bar, so it appears on top of the thumb.
        if (loading) {
            canvas.save();
            // The angle advances 3 degrees per frame and wraps at 360, so it always stays between
            // 0 and 357.
            rotationAngle += 3.0f;
            rotationAngle %= 360;
            rotateMatrix.reset();
            // The rotation pivots on the bitmap's centre, so it spins in place instead of swinging
            // around a corner.
            rotateMatrix.postRotate(rotationAngle, loadingBitmap.getWidth() / 2,
                    loadingBitmap.getHeight() / 2);
            // Centers the bitmap on the thumb. For example, with left padding 16, thumb left 100,
            // thumb width 40, bitmap width 24 and thumb offset 20, x = 16+100+20-12-20 = 104. The
            // save and restore calls keep this translation from affecting later drawing.
            canvas.translate(
                    getPaddingLeft()
                            + getThumb().getBounds().left + getThumb().getIntrinsicWidth()
                            / 2 - loadingBitmap.getWidth() / 2 - this.getThumbOffset(),
                    getPaddingTop() + getThumb().getBounds().top
                            + getThumb().getIntrinsicHeight()
                            / 2 - loadingBitmap.getHeight() / 2);
            canvas.drawBitmap(loadingBitmap, rotateMatrix, null);
            canvas.restore();

            // Requests another frame while loading remains true. That keeps the animation running
            // without a separate timer.
            invalidate();
        }
    }
}

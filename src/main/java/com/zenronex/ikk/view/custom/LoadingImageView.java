/*
 * Draws a loading overlay in three layers: a full-size background rectangle, then a band from the
 * top whose height shrinks as progress rises, then the progress as percentage text. Progress and
 * max are read and written through synchronized accessors. setProgress redraws at once, while the
 * colour and size setters only store values, which take effect at the next draw.
 */
package com.zenronex.ikk.view.custom;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class LoadingImageView extends View
{

    private final Paint paint;// 画笔对象
    private int ringWidth;// 圆环的宽度
    private Resources res;

    private int backColor;// 背景色
    private int progressColor;// 进度色
    private int textColor;// 文字的颜色

    private int textSize;// 文字的大小

    /**
     * progress is kept within 0..max: setProgress ignores values outside it, and setMax pulls
     * progress down to a smaller new max.
     */
    private long max = 100;// 最大进度
    private long progress = 0;// 当前进度

    private final Context context;

    public LoadingImageView(Context context)
    {
        this(context, null);
    }

    public LoadingImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public LoadingImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        paint = new Paint();
        res = this.context.getResources();

        paint.setAntiAlias(true); // 消除锯齿

        ringWidth = dip2px(this.context, 3);
        // The background defaults to fully transparent and the progress band to half-transparent
        // black.
        backColor = Color.argb(0, 0, 0, 0);
        progressColor = Color.argb(128, 0, 0, 0);
        textColor = Color.WHITE;
        textSize = 50;

    }

    public synchronized void setMax(long max)
    {
        // A negative max becomes 0, and progress is clamped before max is stored. For example,
        // with progress 80, setMax(50) leaves progress at 50.
        if (max < 0)
        {
            max = 0;
        }

        if (progress > max)
        {
            progress = max;
        }
        this.max = max;
    }

    public synchronized long getMax()
    {
        return max;
    }

    public synchronized void setProgress(int progress)
    {
        // Out-of-range values are dropped silently and trigger no redraw, so the previous progress
        // stays on screen.
        if (progress < 0 || progress > max)
        {
            return;
        }
        this.progress = progress;
        invalidate();

    }

    public synchronized long getProgress()
    {
        return progress;
    }

    /**
     * 设置环状颜色
     * 
     * @param colorRes
     */
    public void setRingColor(int colorRes)
    {
        // Takes a color resource id and does not redraw.
        backColor = res.getColor(colorRes);
    }

    /**
     * 设置进度颜色
     * 
     * @param colorRes
     */
    public void setProgressColor(int colorRes)
    {
        progressColor = res.getColor(colorRes);
    }

    public void setTextColor(int colorRes)
    {
        textColor = res.getColor(colorRes);
    }

    public void setTextSize(int size)
    {
        textSize = size;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {

        int width = getWidth();
        int height = getHeight();
        int centre = getWidth() / 2; // 获取中心的x坐标
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backColor);
        canvas.drawRect(new Rect(0, 0, width, height), paint);
        // This is the height of the band still covered, measured from the top. With height 200,
        // progress 30 and max 100, (1 - 0.3) * 200 = 140, so the band covers rows 0 to 140 and the
        // lower 60 show only the background.
        long progressMax = (long)((1.0f  - (float)progress / max ) * height);
        RectF oval = new RectF(0, 0, width, progressMax); 
        paint.setColor(progressColor);
        canvas.drawRect(oval, paint);

        // 画字
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setStrokeWidth(0);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体
        String strProgress = progress + "%";
        float textWidth = paint.measureText(strProgress);
        // The text is centred on width / 2, and its baseline sits at width / 2 + textSize / 2, so
        // the vertical position is taken from the width rather than the height.
        canvas.drawText(strProgress, centre - textWidth / 2, centre + textSize / 2, paint); // 画出进度百分比
        super.onDraw(canvas);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 3 dp at density
        // 2.75 gives 8.25 + 0.5 = 8.75, which becomes 8.
        return (int) (dpValue * scale + 0.5f);
    }

}

/*
 * Draws a progress ring: a full background circle with a second-colored arc over it, starting at
 * the top and sweeping clockwise by 3.6 degrees per progress unit, plus an optional centered
 * percentage label. Colors, stroke width, text size and label visibility are read from styled
 * attributes once in the constructor. onSizeChanged computes the center, radius and arc bounds
 * that onDraw relies on, and setProgress stores a value and schedules a redraw.
 */
package com.zenretec.capsule.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zenronex.ikk.R;

/**
 * Description：环形进度条
 */
public class RoundProgress extends View {
    private Paint paint;
    private RectF arcRect;

    private boolean showText;
    private float textSize;

    private int centerX;
    private int centerY;
    private float radius;
    private float strokeWidth;
    private int backgroundColor;
    private int progressColor;
    private int progress = 0;
    private int textColor;

    public RoundProgress(Context context) {
        this(context, null);
    }

    public RoundProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes are read by position within the RoundProgress styleable; the defaults are a
        // gray background, white progress, 16 px text, 10 px stroke, black text and no label.
        TypedArray array = getContext().obtainStyledAttributes(attrs,
                R.styleable.RoundProgress);
        backgroundColor = array.getColor(0,
                Color.GRAY);
        progressColor = array.getColor(1,
                Color.WHITE);
        textSize = array.getDimension(3, 16);
        strokeWidth = array.getDimension(2, 10);
        textColor = array.getColor(4, Color.BLACK);
        showText = array.getBoolean(5, false);
        array.recycle();

        initPaint();
    }

    private void initPaint() {
        // 设置抗锯齿
        // 会将图像的边缘信息加糊，以达到平滑的效果
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //设置paint的风格为“空心”
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //获取圆心的x坐标
        centerX = w / 2;
        //获取圆心的y坐标
        centerY = h / 2;
        //圆的半径= 宽高中较小的值/2 - 画笔宽的一半
        radius = Math.min(centerX, centerY) - strokeWidth / 2;
        // Example: a 200x150 view with a 10 px stroke gives center (100, 75) and radius 70, so the
        // arc box spans 30..170 by 5..145 and the stroke's outer edge just touches the shorter
        // sides.
        arcRect = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 绘制背景
        paint.setColor(backgroundColor);
        // Stroke width is set again on every draw because the text step below changes it to 0 on
        // the shared paint.
        paint.setStrokeWidth(strokeWidth);
        canvas.drawCircle(centerX, centerY, radius, paint);

        // 绘制进度
        paint.setColor(progressColor);
        // The sweep is progress times 3.6 degrees from -90 (twelve o'clock): 25 gives a 90 degree
        // quarter arc and 100 a full ring. The stored value is used as given.
        canvas.drawArc(arcRect, -90, (float) (progress * 3.6), false, paint);

        // 绘制文字
        if (!showText) {
            return;
        }
        paint.setColor(textColor);
        paint.setStrokeWidth(0);
        paint.setTextSize(textSize);
        float textWidth = paint.measureText(progress + "%");
        // x subtracts half the measured label width to center it horizontally; adding half the
        // text size to centerY lowers the baseline so the glyphs sit roughly around the center.
        canvas.drawText(progress + "%", centerX - textWidth / 2,
                centerY + textSize / 2, paint);
    }

    /**
     * description: 对外公开的更新进度的接口
     *
     * @param progress 更新的进度
     */
    public void setProgress(int progress) {
        this.progress = progress;
        // postInvalidate can be called off the UI thread; the ring is redrawn with the new value
        // on a later frame.
        postInvalidate();
    }

}

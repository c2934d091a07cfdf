/*
 * Draws one ring around a set centre that grows, thins and fades frame by frame, then calls a
 * listener when it ends. startAnimate only raises flags. onDraw draws the ring and steps alpha,
 * radius and stroke width, and reset restores the start values once any of them runs out. reset
 * reads the centre to set the limits, so setCenter should come before setBaseRadius.
 */
package com.zenronex.ikk.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zenronex.ikk.utils.DimensionUtil;

public class ChannelAnimationView extends View {
    
    /** 基最初始圆环 */
    private static final float BASE_RING_WIDTH = 18f;
    /** 最基本的透明度起始 */
    private static final int BASE_ALPHA = 255;
    /** 动画步数 */
    private static final int STEP_COUNT = 30;
    private static final int REFRESH_STEP = 2;

    /**
     * Static, so every instance shares it: while any view's ring runs, startAnimate on every
     * instance returns without effect until reset clears it.
     */
    private static boolean mLock = false;
    private boolean mRunning;
    /**
     * mMaxRadius is the smaller of centerX and centerY, the centre's distance to the nearer left
     * or top edge.
     */
    private float mBaseRadius, mRadius, mMaxRadius, mRadiusStep, mRingWidth, mRingWidthStep;
    private int mColor, mAlpha, mAlphaStep;
    private Paint mPaint = new Paint();
    private ChannelAnimationEndListener mChannelAnimationEndListener;
    private Context mContext;
    
    /** 动画结束回调接口 */
    public interface ChannelAnimationEndListener {
        void onAnimateEnd();
    }

    public ChannelAnimationView(Context context) {
        this(context, null);
    }

    public ChannelAnimationView(Context context, AttributeSet ats) {
        super(context, ats);
        this.mContext = context;
        mRadiusStep = 1.6f;
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        reset();
    }

    private float centerX;

    private float centerY;

    /**
     * Each step is a tenth of its range. Example: base radius 20 and centre (100, 150) give a max
     * of 100 and a radius step of 8. Alpha 150 drops by 15 and reaches 0 after ten frames, which
     * ends the run before the radius passes 100.
     */
    private void reset() {
        mLock = false;
        mRunning = false;
        mRadius = mBaseRadius;
        // The centre is 0,0 when the constructor calls this, so the max stays 0 until reset runs
        // again after setCenter.
        mMaxRadius = centerX > centerY ? centerY : centerX;
        mRadiusStep = (mMaxRadius - mBaseRadius) / 10.0f;
        mAlpha = 150;
        mAlphaStep = Math.round(15.0f);
        // The start width is the pixel value DimensionUtil gives for 10, and its step is a tenth
        // of that.
        mRingWidth = DimensionUtil.dpToPx(10.0f);
        mRingWidthStep = mRingWidth / 10.0f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mRunning) {
            mPaint.setARGB(mAlpha, Color.red(mColor), Color.green(mColor),
                    Color.blue(mColor));

            mPaint.setStrokeWidth(mRingWidth);
            // A stroke is centred on the path, so adding half its width keeps the stroke's inner
            // edge at mRadius.
            canvas.drawCircle(centerX, centerY, mRadius + mRingWidth / 2,
                    mPaint);
            mAlpha -= mAlphaStep;
            mRadius += mRadiusStep;
            mRingWidth -= mRingWidthStep;
            // reset runs before the callback, so the listener sees the view idle and can start a
            // new ring at once.
            if (mAlpha <= 0 || mRadius > mMaxRadius || mRingWidth <= 0) {
                reset();
                if (mChannelAnimationEndListener != null) {
                    mChannelAnimationEndListener.onAnimateEnd();
                }
            }
        }
        // Integer division gives a 1 ms delay. It is posted even when idle, which is how a later
        // startAnimate gets drawn.
        postInvalidateDelayed(REFRESH_STEP / 2);
    }

    /**
     * 设置动画结束监听器
     * 
     * @param listener
     */
    public void setAnimationEndListener(ChannelAnimationEndListener listener) {
        this.mChannelAnimationEndListener = listener;
    }

    /**
     * 设置最基本的圆（动画发射源）
     * 
     * @param radius
     */
    public void setBaseRadius(int radius) {
        mBaseRadius = radius;
        reset();
    }

    /**
     * 设置中心点
     * 
     * @param centerX
     * @param centerY
     */
    public void setCenter(float centerX, float centerY) {
        this.centerX = centerX;
        this.centerY = centerY;
    }

    /**
     * 设置动画颜色
     * 
     * @param color
     */
    public void setColor(int color) {
        this.mColor = color;
    }

    /**
     * 设置动画颜色
     * 
     * @param colorRes
     */
    public void setColorRes(int colorRes) {
        if (colorRes == 0)
            return;
        mColor = mContext.getResources().getColor(colorRes);
    }

    /**
     * 启动动画
     */
    public void startAnimate() {
        // Nothing is invalidated here; the next self-scheduled onDraw starts drawing.
        if (mLock)
            return;
        mLock = true;
        mRunning = true;
    }
}

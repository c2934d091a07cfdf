/*
 * Slide switch drawn from three bitmaps: an on track, an off track and a knob on top. Touches are
 * handled in dispatchTouchEvent; the registered OnTouchListener only returns false. A press on the
 * track starts a slide, moves make the knob follow the finger, and release or cancel snaps the
 * switch on or off by which half of the track the finger left in. nowX holds the knob position and
 * also picks the track drawn, while nowStatus holds the state. The listener hears every release
 * and every setChecked call, with a flag telling which.
 */
package com.zenronex.ikk.view.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenronex.ikk.R;

public class WiperSwitch extends View implements View.OnTouchListener {
    private boolean nowStatus = false;// 当前填写的状体，开或者关

    private boolean onSlip = false;
    /**
     * nowX is in view pixels; onDraw compares it with half the on-track width to pick the track to
     * draw.
     */
    private float downX, nowX;
    private Bitmap bgOn, bgOff, slipperBtn;
    private OnChangedListener listener;

    public WiperSwitch(Context context) {
        super(context);
        init();
    }

    public WiperSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WiperSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
        bgOn = BitmapFactory.decodeResource(getResources(), R.drawable.on_bt);
        bgOff = BitmapFactory.decodeResource(getResources(), R.drawable.off_bt);
        slipperBtn = BitmapFactory.decodeResource(getResources(),
                R.drawable.white_bt);
        setOnTouchListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Matrix matrix = new Matrix();
        Paint paint = new Paint();
        float x;
        // The track drawn depends only on position. With an on track 100 px wide, nowX 49 draws
        // the off track and nowX 50 draws the on track.
        if (nowX < (bgOn.getWidth() / 2)) {
            canvas.drawBitmap(bgOff, matrix, paint);// 画出关闭时的底图
        } else {
            canvas.drawBitmap(bgOn, matrix, paint);// 画出打开时的底图
        }

        if (onSlip) {
            if (nowX >= bgOn.getWidth()) {
                // Past the track end, the knob centre is placed on the end, and the clamp below
                // then pins it flush right.
                x = bgOn.getWidth() - slipperBtn.getWidth() / 2;// 减去滑块的一半跳转到中间位置
            } else {
                // While sliding, the knob centre follows the finger.
                x = nowX - slipperBtn.getWidth() / 2;
            }
        } else {
            if (nowStatus) {
                x = bgOn.getWidth() - slipperBtn.getWidth();
            } else {
                x = 0;
            }

        }
        // The clamp keeps the knob inside the track. With a 100 px track and a 40 px knob, x
        // ranges from 0 to 60.
        if (x < 0) {
            x = 0;
        } else if (x > bgOn.getWidth() - slipperBtn.getWidth()) {
            x = bgOn.getWidth() - slipperBtn.getWidth();
        }
        canvas.drawBitmap(slipperBtn, x, 0, paint);

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            onSlip = false;
            // The release position decides the state, not the drag distance. nowX then jumps to an
            // end, so the next draw shows a settled knob. The listener receives true to mark a
            // change made by touch.
            if (event.getX() >= (bgOn.getWidth() / 2)) {
                nowStatus = true;
                nowX = bgOn.getWidth();
            } else {
                nowStatus = false;
                nowX = 0;
            }
            if (listener != null) {
                listener.onChanged(true, this, nowStatus);
            }
            // A click listener hears of the release too, after the state has changed.
            performClick();
            break;
        case MotionEvent.ACTION_MOVE:
            nowX = event.getX();
            break;
        case MotionEvent.ACTION_DOWN:
            // Stops a scrolling parent from taking the later moves of this gesture, so a
            // horizontal slide keeps reaching this view.
            this.getParent().requestDisallowInterceptTouchEvent(true); // 请求父容器不拦截touch事件
            // A press outside the off-track bitmap's bounds returns false, so the gesture is not
            // taken and no redraw happens.
            if (event.getX() > bgOff.getWidth() || event.getY() > bgOff.getHeight()) {
                return false;
            }
            onSlip = true;
            downX = event.getX();
            nowX = downX;
            break;
        }
        invalidate();
        // Returning true claims the rest of the gesture, so MOVE and UP events keep arriving here.
        return true;
    }

    public void setOnChangedListener(OnChangedListener l) {
        listener = l;
    }

    public void setChecked(boolean checkState) {
        if (checkState) {
            // Placing nowX at the track's right end makes onDraw pick the on track; with no slide
            // in progress, the knob position comes from nowStatus.
            nowX = bgOff.getWidth();
        } else {
            nowX = 0;
        }
        nowStatus = checkState;
        if (listener != null) {
            // A programmatic change reports false to the listener; the two-argument form lets the
            // caller choose the flag.
            listener.onChanged(false, this, nowStatus);
        }
        invalidate();
    }

    public void setChecked(boolean checkState, boolean isTrigger) {
        if (checkState) {
            nowX = bgOff.getWidth();
        } else {
            nowX = 0;
        }
        nowStatus = checkState;
        if (listener != null) {
            listener.onChanged(isTrigger, this, nowStatus);
        }
        invalidate();
    }

    public boolean isChecked() {
        return nowStatus;
    }

    public interface OnChangedListener {

        /**
         * isTrigger is true after a touch release and for setChecked(state, true), and false from
         * the one-argument setChecked.
         */
        public void onChanged(boolean isTrigger, WiperSwitch v, boolean checkState);
    }
}

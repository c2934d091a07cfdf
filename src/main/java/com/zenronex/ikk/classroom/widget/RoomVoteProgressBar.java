/*
 * Progress bar that animates from 0 up to the given value instead of jumping to it. setProgress
 * converts progress to a percentage of the current max, fixes max at 100, and starts a chain of
 * runnables that each, 20 ms apart, set about one twentieth more of the target.
 */
package com.zenronex.ikk.classroom.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

@SuppressLint("DrawAllocation")
public class RoomVoteProgressBar extends ProgressBar {

    private Paint paint;
    private String text;
    private float progressStep = 0;
    private int tick = 1;
    private int targetProgress = 0;


    public RoomVoteProgressBar(Context context) {
        super(context);
        initPaint();
    }

    public RoomVoteProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public RoomVoteProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(0x0fff);
    }

    private void setText(int progress) {
        int percent = 0;
        if (getMax() > 0) {
            float ratio = 1.0f * progress / this.getMax();
            percent = (int) (ratio * 100);
        }
        this.text = percent + "%";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void setProgress(int progress) {
        setText(progress);
        if (getMax() == 0) {
            setMax(100);
        }
        // Read against the max in effect before the reset below; for example, 3 of max 8 gives
        // 300/8 = 37, with integer division truncating. Later calls are then read against 100.
        targetProgress = 100 * progress / getMax();
        setMax(100);
        progressStep = 1.0f / 20.0f;
        tick = 1;
        animateProgress();
    }

    private void animateProgress() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                int progress = (int) (progressStep * tick * targetProgress);
                // Calling super avoids re-entering this override, which would restart the
                // animation.
                RoomVoteProgressBar.super.setProgress(progress);
                tick++;
                // A target of 0 stops after the first tick.
                if (progress < targetProgress) {
                    animateProgress();
                }
            }
        }, 20);
    }

}

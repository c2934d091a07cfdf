/*
 * Draws a microphone level icon, picked from fourteen drawables and stretched to the view's full
 * size. setVolumeLevel maps a level to one of the icons in steps of 8 and requests a redraw, but
 * only after the view has been made visible through setVisibility and at most once per 500 ms.
 * When the parent gives no exact width, the view sizes itself to the current icon.
 */
package com.zenronex.ikk.classroom.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.zenronex.ikk.classroom.R;

import java.util.Calendar;

public class RoomMicVolumeView extends View {

    private Paint paint = null;
    private BitmapDrawable volumeIcon;
    /**
     * Destination rectangle for onDraw, recreated as 0,0,w,h on each size change.
     */
    private Rect bounds;
    /**
     * Starts at construction time, so levels that arrive in the first 500 ms are ignored.
     */
    private long lastUpdateTime = Calendar.getInstance().getTimeInMillis();
    /**
     * False until setVisibility(VISIBLE) is called; levels are ignored while it is false.
     */
    private boolean visible = false;

    public RoomMicVolumeView(Context context) {
        super(context);
        paint = new Paint();
        volumeIcon = (BitmapDrawable) this.getContext().getResources().getDrawable(R.drawable.room_voice_zero);
    }

    public RoomMicVolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        if (volumeIcon == null)
            volumeIcon = (BitmapDrawable) this.getContext().getResources().getDrawable(R.drawable.room_voice_zero);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        this.visible = (visibility == View.VISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(volumeIcon.getBitmap(), null, bounds, null);
    }

    public void setVolumeLevel(int volume) {
        //当自己不可见的时候直接退出
        if (!visible) {
            return;
        }
        //防止音量刷新过快
        if (System.currentTimeMillis() - lastUpdateTime > 500) {
            // Each branch covers a band of 8: 0 is silent, 1-8 is the first bar, and so on up to
            // 89-96, with anything above 96 getting the last icon. Example: 30 fails <=24 and
            // passes <=32, giving room_voice_four. Negative values fall into the first band.
            if (volume == 0) {
                volumeIcon = (BitmapDrawable) this.getContext().getResources().getDrawable(R.drawable.room_voice_zero);
            } else if (volume <= 8) {
                volumeIcon = (BitmapDrawable) this.getContext().getResources().getDrawable(R.drawable.room_voice_one);
            } else if (volume <= 16) {
                volumeIcon = (BitmapDrawable) this.getContext().getResources().getDrawable(R.drawable.room_voice_two);
            } else if (volume <= 24) {
                volumeIcon = (BitmapDrawable) this.getContext().getResources().getDrawable(R.drawable.room_voice_three);
            } else if (volume <= 32) {
                volumeIcon = (BitmapDrawable) this.getContext().getResources().getDrawable(R.drawable.room_voice_four);
            } else if (volume <= 40) {
                volumeIcon = (BitmapDrawable) this.getContext().getResources().getDrawable(R.drawable.room_voice_five);
            } else if (volume <= 48) {
                volumeIcon = (BitmapDrawable) this.getContext().getResources().getDrawable(R.drawable.room_voice_six);
            } else if (volume <= 56) {
                volumeIcon = (BitmapDrawable) this.getContext().getResources().getDrawable(R.drawable.room_voice_seven);
            } else if (volume <= 64) {
                volumeIcon = (BitmapDrawable) this.getContext().getResources().getDrawable(R.drawable.room_voice_eight);
            } else if (volume <= 72) {
                volumeIcon = (BitmapDrawable) this.getContext().getResources().getDrawable(R.drawable.room_voice_nie);
            } else if (volume <= 80) {
                volumeIcon = (BitmapDrawable) this.getContext().getResources().getDrawable(R.drawable.room_voice_ten);
            } else if (volume <= 88) {
                volumeIcon = (BitmapDrawable) this.getContext().getResources().getDrawable(R.drawable.room_voice_eleven);
            } else if (volume <= 96) {
                volumeIcon = (BitmapDrawable) this.getContext().getResources().getDrawable(R.drawable.room_voice_twelve);
            } else {
                volumeIcon = (BitmapDrawable) this.getContext().getResources().getDrawable(R.drawable.room_voice_thirteen);
            }
            // postInvalidate lets this be called from a thread other than the UI thread.
            postInvalidate();
            lastUpdateTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width, height;
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        // Only the width mode is checked: when it is EXACTLY, both dimensions come from the specs;
        // otherwise both come from the icon's intrinsic size, even if the height is exact.
        if (mode == MeasureSpec.EXACTLY) {
            width = getDefaultSize(getSuggestedMinimumWidth(),
                    widthMeasureSpec);
            height = getDefaultSize(getSuggestedMinimumHeight(),
                    heightMeasureSpec);
        } else {
            width = volumeIcon.getIntrinsicWidth();
            height = volumeIcon.getIntrinsicHeight();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds = new Rect(0, 0, w, h);
    }
}

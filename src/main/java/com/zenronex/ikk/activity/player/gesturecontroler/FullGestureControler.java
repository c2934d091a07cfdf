/*
 * Turns a one-finger drag on the player into a volume, brightness or seek change. The base class
 * feeds each move as the total offset from the down point. The first move past 30 pixels locks one
 * mode for the whole gesture. Later moves add an offset to the start values captured on
 * ACTION_DOWN and send the result through the callback.
 */
package com.zenronex.ikk.activity.player.gesturecontroler;

import android.view.MotionEvent;

import com.zenronex.ikk.activity.player.view.PlayerHost;
import com.zenronex.ikk.activity.player.view.ScreenInfo;

/**
 * 单指滑动时调整音量、亮度或播放位置
 */
public class FullGestureControler extends GestureControler {
    
    public FullGestureControler(GestureCallback callback, PlayerHost view)
    {
        super(callback, view);
    }

    @Override
    public boolean onTouch(MotionEvent event)
    {
        return super.onTouch(event);
    }

    @Override
    public void onScroll(float distanceX, float distanceY, float downX, float downY, int playerWidth, int playerHeight)
    {
        float absy = Math.abs(distanceY);
        float absx = Math.abs(distanceX);
        moved = true;
        if (!directionLocked)
        {
            // Vertical wins only when strictly larger than horizontal and over 30 px, and the side
            // of the screen picks the mode; e.g. with a 1080 px width, a down at x 600 is past 540
            // and adjusts volume. The locking move itself applies no change.
            if (absy > absx * 1.0 && absy > 30)
            {
                if (downX > (playerWidth / 2))
                    changedType = ChangedType.VOLUME_CHANGED;
                else
                    changedType = ChangedType.BRIGHT_CHANGED;
                directionLocked = true;
            } else if (absy * 1.0 < absx && absx > 30)
            {
                changedType = ChangedType.POS_CHANGED;
                directionLocked = true;
            }
        } else if (changedType == ChangedType.POS_CHANGED)
        {
            // A right drag gives a positive delta: distanceX -300 px at density 3 gives 300 / 3 *
            // 50 = 5000.
            deltaPosition = (int) (-distanceX / ScreenInfo.screenDensity * 50);
            callback.seekDelta(startPosition, deltaPosition);
        } else if (changedType == ChangedType.VOLUME_CHANGED)
        {
            if(playerView == null)
                return;
            int mMaxVolume = playerView.getMaxVolume();
            // mMaxVolume / 2 is integer division, so a max of 15 scales by 7; an upward drag of 6
            // px at density 3 adds 2 * 7 = 14 before clamping to 0..max.
            float delta = distanceY / ScreenInfo.screenDensity * (mMaxVolume / 2);
            float targetValue = clampVolume(startVolume + delta);
            callback.setVolume(targetValue);
        } else if (changedType == ChangedType.BRIGHT_CHANGED)
        {
            if(playerView == null)
                return;
            // 128 per density-independent pixel, e.g. an upward 3 px at density 3 adds 128;
            // clampBrightness keeps the result in 0..255.
            float delta = distanceY / ScreenInfo.screenDensity * 128;
            float position = clampBrightness(startBrightness + delta);
            callback.setBrightness(position);
        }
    }

    private float clampVolume(float v)
    {
        float position;
        if(playerView == null)
            return 0;
        if (v <= 0)
        {
            position = 0;
        } else if (v > playerView.getMaxVolume())
        {
            position = playerView.getMaxVolume();
        } else
        {
            position = v;
        }
        return position;
    }
    
    private float clampBrightness(float v)
    {
        float position;
        if (v < 0)
        {
            position = 0;
        } else if (v > 255)
        {
            position = 255;
        } else
        {
            position = v;
        }
        return position;
    }

}

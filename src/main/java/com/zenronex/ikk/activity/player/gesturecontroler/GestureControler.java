/*
 * Tracks one touch gesture on the player and routes it to a GestureCallback. ACTION_DOWN records
 * the down point and the starting volume, position and brightness. Each ACTION_MOVE passes the
 * offset from the down point to onScroll, which does nothing here and is overridden to pick and
 * apply a mode. ACTION_UP commits the chosen mode and ACTION_CANCEL ends it without committing.
 * Both reset the shared mode fields for the next gesture.
 */
package com.zenronex.ikk.activity.player.gesturecontroler;

import android.view.MotionEvent;

import com.zenronex.ikk.activity.player.view.PlayerHost;
import com.zenronex.ikk.activity.player.view.ScreenInfo;

public class GestureControler {

    public enum ChangedType {
        IDEL, VOLUME_CHANGED, BRIGHT_CHANGED, POS_CHANGED
    }

    public ChangedType changedType = ChangedType.IDEL;

    /**
     * 一次点击滑动方向的锁定
     */
    public boolean directionLocked = false;

    /**
     * 本次触摸是否发生过滑动
     */
    public boolean moved = false;

    /**
     * 位置调整的改变量
     */
    public int deltaPosition = 0;
    /**
     * Start values captured on ACTION_DOWN. onScroll offsets are totals from the down point, so
     * subclasses add them to these values rather than to the current value.
     */
    public int startVolume = 0;
    public int startPosition = 0;
    protected int startBrightness;

    protected GestureCallback callback;
    protected PlayerHost playerView;

    public GestureControler(GestureCallback callback, PlayerHost view)
    {
        this.callback = callback;
        this.playerView = view;
    }

    private float downX;
    private float downY;

    /**
     * 手势处理
     * @param event
     */
    public boolean onTouch(MotionEvent event)
    {
        boolean isWaitForUp = true;
        // getAction() is not masked, so multi-pointer actions match no case and simply return
        // true.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_MOVE:
                onScroll(downX - event.getX(), downY - event.getY(), downX, downY, ScreenInfo.screenWidth, ScreenInfo.screenHeight);
                break;
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                if (playerView != null)
                {
                    startVolume = playerView.getVolume();
                    startPosition = playerView.getCurrentPosition();
                    startBrightness = playerView.getPrefs().getBrightnessLevel();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // The result is false only when the finger moved but never crossed the threshold
                // that locks a mode. A cancelled gesture never calls seekTo or the changed
                // callbacks.
                if (directionLocked || !moved)
                    isWaitForUp = true;
                else
                    isWaitForUp = false;
                callback.onGestureEnd(changedType);
                directionLocked = false;
                moved = false;
                changedType = ChangedType.IDEL;
                break;
            case MotionEvent.ACTION_UP:
                callback.onGestureEnd(changedType);
                if (directionLocked || !moved)
                    isWaitForUp = true;
                else
                    isWaitForUp = false;
                // The seek is committed once, with the last deltaPosition computed during the
                // drag. Volume and brightness were already applied live, so for them only a
                // changed notice is sent.
                if (changedType == ChangedType.POS_CHANGED)
                {
                    callback.seekTo(startPosition, deltaPosition);
                } else if (changedType == ChangedType.VOLUME_CHANGED)
                {
                    callback.onVolumeChanged();
                } else if (changedType == ChangedType.BRIGHT_CHANGED)
                {
                    callback.onBrightnessChanged();
                }
                changedType = ChangedType.IDEL;
                directionLocked = false;
                moved = false;
        }
        return isWaitForUp;
    }

    /**
     * @param distanceX = downX - currentX; 正数时为向左滑
     * @param distanceY = downY - currentY; 正数时为向上滑
     */
    public void onScroll(float distanceX, float distanceY, float downX, float downY, int playerWidth, int playerHeight)
    {

    }
}

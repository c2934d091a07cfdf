/*
 * Places a cursor image over the board by scaling a point given in the sender's background
 * coordinates to the current canvas size and calling layout directly. When the canvas size
 * changes, it first resizes its parent to that size. After moving, it invalidates a ZoomView found
 * two levels up so the zoomed content redraws.
 */
package com.zenronex.ikk.view.custom.mediaroom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.zenronex.ikk.net.message.CursorPosition;

/**
 * 显示光标的 View
 */
public class MediaRoomCursorView extends ImageView {

    private int lPos;
    private int tPos;
    private int rPos;
    private int bPos;
    /**
     * Last canvas size applied to the parent; the parent is resized only when this changes and
     * both values are positive.
     */
    private int lastWidth;
    private int lastHeight;

    public MediaRoomCursorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MediaRoomCursorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaRoomCursorView(Context context) {
        super(context);
    }

    /**
     * 光标位置改变事件
     * @param pos 光标位置改变信息
     * */
    public void positionChanged(CursorPosition pos, int cW, int cH) {
        if(cW>0 && cH>0){
            if (lastWidth != cW || lastHeight != cH) {
                this.lastWidth = cW;
                this.lastHeight = cH;
                /** 尺寸改变时同步设置父容器的 layoutParams */
                ViewParent pc = getParent();
                if (pc != null) {
                    View parentView = (View) pc;
                    ViewGroup.LayoutParams pLp = parentView.getLayoutParams();
                    pLp.width = cW;
                    pLp.height = cH;
                    parentView.setLayoutParams(pLp);
                }
            }
        }

        // Example: background width 1600 and canvas 800 give scaleX 0.5, so cursor x 400 lands at
        // left 200; the top is shifted up by half the view height to center the image vertically
        // on the point.
        float scaleX = ((float)cW / (float)pos.getBackgroundWidth());
        float scaleY = ((float)cH / (float)pos.getBackgroundHeight());

        lPos = (int) ((float)pos.getCursorX() * scaleX);
        tPos = (int) ((float)pos.getCursorY() * scaleY) - (getHeight() / 2);
        rPos = lPos + getWidth();
        bPos = tPos + getHeight();
        layout(lPos, tPos, rPos, bPos);
        if (getParent() != null && getParent().getParent() instanceof ZoomView) {
            ZoomView zoomView = (ZoomView) getParent().getParent();
            zoomView.invalidate();
        }
    }
}

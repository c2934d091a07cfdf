// Stand-in for the Gensee live SDK's video view (com.gensee.view.GSVideoView): draws the default
// picture it is given; frames (none arrive from the stand-in room) are dropped.
package com.gensee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.gensee.meida.VideoData;

public class GSVideoView extends SurfaceView implements IVideoIndication, SurfaceHolder.Callback {
    public enum RenderMode {
        RM_FILL_XY,
        RM_ADPT_XY,
        RM_CENTER
    }

    private RenderMode renderMode = RenderMode.RM_ADPT_XY;
    private Bitmap defaultBitmap;

    public GSVideoView(Context context) {
        this(context, null);
    }

    public GSVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setRenderMode(RenderMode renderMode) {
        this.renderMode = renderMode;
    }

    /** Shows bitmap until video arrives; recycle drops the old one. */
    public void renderDrawble(Bitmap bitmap, boolean recycle) {
        if (recycle && defaultBitmap != null && defaultBitmap != bitmap) {
            defaultBitmap.recycle();
        }
        defaultBitmap = bitmap;
        renderDefault();
    }

    @Override
    public void renderDefault() {
        SurfaceHolder holder = getHolder();
        if (holder.getSurface() == null || !holder.getSurface().isValid()) {
            return;
        }
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        canvas.drawColor(Color.BLACK);
        if (defaultBitmap != null && !defaultBitmap.isRecycled()) {
            canvas.drawBitmap(defaultBitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
        }
        holder.unlockCanvasAndPost(canvas);
    }

    @Override
    public void onReceiveFrame(VideoData data) {
    }

    @Override
    public void onReceiveFrame(byte[] data, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        renderDefault();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        renderDefault();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}

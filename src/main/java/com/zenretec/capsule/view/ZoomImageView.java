package com.zenretec.capsule.view;

import android.content.Context;
import android.graphics.Matrix;
import android.support.v7.widget.AppCompatImageView;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * 可双指缩放的图片（1到4倍），缩放关闭时同普通ImageView；单击仍按普通点击处理
 */
public class ZoomImageView extends AppCompatImageView {

    private static final float MAX_SCALE = 4f;

    private final ScaleGestureDetector scaleDetector;
    private final Matrix zoomMatrix = new Matrix();
    private boolean zoomEnable;
    private float scale = 1f;

    public ZoomImageView(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                float factor = target / scale;
                scale = target;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(zoomMatrix);
                return true;
            }
        });
        setScaleType(ScaleType.FIT_CENTER);
    }

    /**
     * 关闭缩放时恢复原始大小
     */
    public void setZoomEnable(boolean enable) {
        this.zoomEnable = enable;
        if (!enable) {
            scale = 1f;
            zoomMatrix.reset();
            setScaleType(ScaleType.FIT_CENTER);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (zoomEnable && getDrawable() != null) {
            if (getScaleType() != ScaleType.MATRIX) {
                zoomMatrix.set(getImageMatrix());
                setScaleType(ScaleType.MATRIX);
                setImageMatrix(zoomMatrix);
            }
            scaleDetector.onTouchEvent(event);
            if (scaleDetector.isInProgress() || event.getPointerCount() > 1) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}

/*
 * Shows a video stream on a SurfaceView, with an ImageView stacked above it until a frame of type
 * 7 or 8 arrives. Each surface creation builds a new ViDecoder bound to that surface and shows the
 * default image again; surface destruction releases and joins it. Incoming frames go to the
 * decoder under lock, so a frame that arrives while there is no surface is dropped. Changes in
 * frame size or view size both resize the surface to the largest centered rectangle with the
 * frame's aspect that fits the view.
 */
package com.zenronex.ikk.classroom.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gensee.meida.ViDecoder;
import com.gensee.meida.VideoData;
import com.gensee.utils.GenseeLog;
import com.gensee.view.IVideoIndication;

import java.util.ArrayList;
import java.util.List;

/**
 * 通过 ViDecoder 解码并渲染视频帧，收到关键帧前显示默认图片
 */
public class GSAutoDecodeView extends RelativeLayout implements SurfaceHolder.Callback, IVideoIndication {

    public GSAutoDecodeView(Context context) {
        this(context, null);
    }

    public GSAutoDecodeView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GSAutoDecodeView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private SurfaceView surfaceView;
    private ImageView defaultImage;
    private ViDecoder decoder;
    private List<VideoData> cacheQueue = new ArrayList<VideoData>();
    /**
     * Guards decoder, which the surface callbacks replace while onReceiveFrame may be decoding
     * with it.
     */
    private Object lock = new Object();


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        ViDecoder viDecoder = new ViDecoder();
        viDecoder.setSurface(holder.getSurface());
        GenseeLog.d("GSAutoDecodeView", "surfaceCreated cacheQueue size = " + cacheQueue.size());
        // Shows the default image again so it covers the new surface until the next type 7 or 8
        // frame.
        defaultImage.setVisibility(VISIBLE);
        synchronized (lock) {
            decoder = viDecoder;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        GenseeLog.d("GSAutoDecodeView surfaceChanged width = " + width + " heigth = " + height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Release and join run under the lock so onReceiveFrame cannot call decode on a decoder
        // being torn down; an interrupt during join is only printed, and the reference is still
        // cleared.
        synchronized (lock) {
            decoder.release();
            try {
                decoder.join();
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            decoder = null;
        }
    }

    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        surfaceView.setZOrderMediaOverlay(isMediaOverlay);
    }

    /**
     * Control whether the surface view's surface is placed on top of its
     * window. Normally it is placed behind the window, to allow it to
     * (for the most part) appear to composite with the views in the hierarchy.
     * By setting this, you cause it to be placed above the window. This
     * means that none of the contents of the window this SurfaceView is
     * in will be visible on top of its surface.
     */
    public void setZOrderOnTop(boolean onTop) {
        surfaceView.setZOrderOnTop(onTop);
    }

    private void initViews() {
        setBackgroundColor(Color.TRANSPARENT);
        setGravity(Gravity.CENTER);
        surfaceView = new SurfaceView(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(surfaceView, lp);

        defaultImage = new ImageView(getContext());
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(defaultImage, lp);

        SurfaceHolder holder = surfaceView.getHolder();
        holder.addCallback(this);
        holder.setFormat(-16777216);
    }

    public void setDefaultImg(int backResId) {
        defaultImage.setBackgroundResource(backResId);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs 50 ms later with the last frame size; before any frame both sizes are 0 and
        // fitSurfaceToFrame returns without change.
        postDelayed(new Runnable() {

            @Override
            public void run() {
                fitSurfaceToFrame(frameWidth, frameHeight, w, h);
            }// run()
        }, 50);

    }

    /**
     * Scales the frame by the smaller of the two axis ratios so it fits inside the view with its
     * aspect kept. Example: a 640x480 frame in a 1080x1920 view gives scaleX 1.6875 and scaleY 4,
     * so the surface becomes 1080x810, centered. Frame sizes of zero or less are ignored.
     */
    private void fitSurfaceToFrame(int frmWidth, int frmHeight, int textureWidth, int textureHeight) {
        if (frmWidth <= 0 || frmHeight <= 0) {
            return;
        }

        float scaleX = textureWidth / (float) frmWidth;
        float scaleY = textureHeight / (float) frmHeight;

        float scale = Math.min(scaleX, scaleY);

        LayoutParams layoutParams = (LayoutParams) surfaceView.getLayoutParams();
        layoutParams.width = (int) (frmWidth * scale);
        layoutParams.height = (int) (frmHeight * scale);
        layoutParams.addRule(CENTER_IN_PARENT);

        surfaceView.setLayoutParams(layoutParams);
    }


    @Override
    public void setVisibility(int visibility) {
        // Keeps the child surface's visibility in step with this layout and skips the call when it
        // already matches.
        if (surfaceView.getVisibility() != visibility) {
            surfaceView.setVisibility(visibility);
        }
        super.setVisibility(visibility);
    }

    @Override
    public void renderDefault() {
        surfaceView.setVisibility(GONE);
        surfaceView.setVisibility(VISIBLE);
    }

    @Override
    public void onReceiveFrame(VideoData data) {
        onReceiveFrame(data.getData(), data.getWidth(), data.getHeight());
    }

    private int frameWidth;
    private int frameHeight;

    @Override
    public void onReceiveFrame(byte[] buff, final int width, final int height) {
        // A buffer of exactly two bytes per pixel, for example 614400 bytes for 640x480, is
        // treated as raw RGB565 and not decoded. Any other buffer must be at least five bytes long
        // for the read below.
        if (buff.length == width * height * 2) {
            GenseeLog.d("GSAutoDecodeView", "onReceiveFrame rgb565 data, will be return");
            return;
        }

        // The frame type is the low five bits of the fifth byte. Hiding the image is posted, so it
        // runs on the UI thread.
        int frmType = buff[4] & 0x1f;
        if ((frmType == 7 || frmType == 8) && defaultImage.getVisibility() != View.GONE) {
            post(new Runnable() {
                @Override
                public void run() {
                    defaultImage.setVisibility(View.GONE);
                }
            });
        }

        // A size change posts a refit that uses the view's current size; the fields are updated
        // right after, so only the first frame of a new size triggers it.
        if (frameWidth != width || frameHeight != height) {
            post(new Runnable() {

                @Override
                public void run() {
                    fitSurfaceToFrame(width, height, getWidth(), getHeight());
                }// run()
            });
        }// if
        frameWidth = width;
        frameHeight = height;
        synchronized (lock) {
            if (decoder != null) {
                decoder.decode(0, buff, width, height, 0);
            }
        }

    }// method: onReceiveFrame

}

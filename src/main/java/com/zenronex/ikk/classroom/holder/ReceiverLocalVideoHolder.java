/*
 * A draggable floating preview of the local user's camera, which reacts to camera state callbacks.
 * On open, relayout sizes the preview by requested orientation, resets its position, shows it and
 * starts the close-border timer; on close, it repositions and collapses to 1×1 before hiding.
 * Dragging the preview moves the whole holder by rewriting its own left and top margins from posX
 * and posY, clamped inside the parent. A single tap toggles a close border that hides itself after
 * 3 s, and the close button turns the camera off through LiveRoomManager.
 */
package com.zenronex.ikk.classroom.holder;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenronex.ikk.classroom.LiveRoomManager;
import com.zenronex.ikk.classroom.R;
import com.gensee.view.LocalTextureVideoView;

/**
 * 接收端本地视频视图
 */
public class ReceiverLocalVideoHolder extends RelativeLayout implements View.OnTouchListener, LiveRoomManager.CameraStateListener {

    private LocalTextureVideoView localVideoView;

    private ImageView closeButton;
    private RelativeLayout closeBorder;

    /**
     * Built lazily on first use and reused afterwards, so the sizes keep the screen width from
     * their first computation.
     */
    private RelativeLayout.LayoutParams smallLayoutParams;
    private RelativeLayout.LayoutParams largeLayoutParams;

    private SingleTapListener tapListener;

    private GestureDetector gestureDetector;

    /**
     * 关闭按钮显示3秒后隐藏
     */
    private Runnable hideBorderTask = new Runnable() {
        @Override
        public void run() {
            setCloseBorderVisible(false);
        }
    };

    public ReceiverLocalVideoHolder(Context context) {
        this(context, null);
    }

    public ReceiverLocalVideoHolder(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReceiverLocalVideoHolder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.room_layout_local_video, this);
        this.localVideoView = (LocalTextureVideoView) findViewById(R.id.room_local_video_view);
        this.closeButton = (ImageView) findViewById(R.id.room_local_video_close);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveRoomManager.getInstance().closeCamera();
                setVisibility(GONE);
            }
        });
        // Starts in portrait; the layout is sized only if the camera is already open and self
        // video is active.
        setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (gestureDetector == null) {
            tapListener = new SingleTapListener();
            gestureDetector = new GestureDetector(getContext(), tapListener);
        }
        closeBorder = (RelativeLayout) findViewById(R.id.room_close_border);

        localVideoView.setOnTouchListener(this);
    }

    /**
     * Hides the close border 3000 ms from now.
     */
    private void scheduleHideBorder() {
        postDelayed(hideBorderTask, 3000);
    }

    /**
     * Width is 30% of the screen width and height is 3/4 of that, a 4:3 landscape box. For
     * example, a 1080 px wide screen gives 324 × 243.
     */
    private void applySmallLayout() {
        if (smallLayoutParams == null) {
            smallLayoutParams = new LayoutParams(localVideoView.getLayoutParams());
            smallLayoutParams.width = getContext().getResources().getDisplayMetrics().widthPixels * 3 / 10;
            smallLayoutParams.height = 3 * smallLayoutParams.width / 4;
            smallLayoutParams.addRule(CENTER_IN_PARENT, -1);
        }
        localVideoView.setLayoutParams(smallLayoutParams);
    }

    /**
     * Writes posX and posY into the holder's own margins and lets it wrap its content. It returns
     * without effect until the holder has layout params, and the cast assumes a RelativeLayout
     * parent.
     */
    private void applyPosition() {
        LayoutParams lps = (LayoutParams) getLayoutParams();
        if (lps == null) {
            return;
        }
        lps.leftMargin = posX;
        lps.topMargin = posY;
        lps.width = LayoutParams.WRAP_CONTENT;
        lps.height = LayoutParams.WRAP_CONTENT;
        setLayoutParams(lps);
    }

    /**
     * Same width, with height 4/3 of it for a portrait frame. Negative top and bottom margins of
     * half the extra height keep the occupied box as tall as the small one. With a 1080 px screen:
     * width 324, height 432, small height 243, (432 - 243) / 2 = 94, so both margins are -94.
     */
    private void applyLargeLayout() {
        if (largeLayoutParams == null) {
            largeLayoutParams = new LayoutParams(localVideoView.getLayoutParams());
            largeLayoutParams.width = getContext().getResources().getDisplayMetrics().widthPixels * 3 / 10;
            largeLayoutParams.height = largeLayoutParams.width * 4 / 3;
            int borderDifference = (largeLayoutParams.height - 3 * largeLayoutParams.width / 4) / 2;
            // 设置负边距值
            largeLayoutParams.topMargin = - borderDifference;
            largeLayoutParams.bottomMargin = - borderDifference;
            largeLayoutParams.addRule(CENTER_IN_PARENT, -1);
        }
        localVideoView.setLayoutParams(largeLayoutParams);
    }

    /**
     * Any pending hide is removed first, so each show restarts the full 3 s.
     */
    private void setCloseBorderVisible(boolean visible) {
        removeCallbacks(hideBorderTask);
        closeBorder.setVisibility(visible ? VISIBLE : GONE);
        if (visible) {
            scheduleHideBorder();
        }
        applyPosition();
    }

    public LocalTextureVideoView getlocalTextureVideoView() {
        return localVideoView;
    }

    /**
     * In portrait the preview sits at the left edge at a fixed top offset; otherwise it sits
     * bottom-left at screen height minus the small height. That path reads smallLayoutParams, so
     * applySmallLayout must have run before it.
     */
    public void resetPosition() {
        if (((Activity) getContext()).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            posX = 0;
            posY = (int) getResources().getDimension(R.dimen.room_play_local_video_portraitTop);
        } else {
            posX = 0;
            posY = getContext().getResources().getDisplayMetrics().heightPixels - smallLayoutParams.height;
        }
        applyPosition();
    }

    /**
     * Last raw pointer position. It is updated on every move, so each move applies only the delta
     * since the previous event.
     */
    private int touchDownX = 0;
    private int touchDownY = 0;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // DOWN falls into MOVE with a zero delta, so it only clamps and applies the position.
        // Every event then reaches the gesture detector for tap detection, and returning true
        // keeps the rest of the gesture coming here.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = (int) event.getRawX();
                touchDownY = (int) event.getRawY();
                // 继续按移动处理
            case MotionEvent.ACTION_MOVE:
                int curX = (int) event.getRawX();
                int curY = (int) event.getRawY();
                int moveX = curX - touchDownX;
                int moveY = curY - touchDownY;
                // Clamped to the parent. For example, with parent width 1080, holder width 324 and
                // posX 900, posX becomes 1080 - 324 = 756.
                posX += moveX;
                if (posX < 0) {
                    posX = 0;
                }
                View parent = (View) getParent();
                if (posX + getWidth() > parent.getWidth()) {
                    posX = parent.getWidth() - getWidth();
                }
                posY += moveY;
                if (posY < 0) {
                    posY = 0;
                }
                if (posY + getHeight() > parent.getHeight()) {
                    posY = parent.getHeight() - getHeight();
                }
                touchDownX = curX;
                touchDownY = curY;
                applyPosition();
            default:
                gestureDetector.onTouchEvent(event);
                break;
        }
        return true;
    }

    public void relayout() {
        // Posted to the view's queue so the layout work runs on the UI thread, even when this is
        // triggered from a camera callback.
        post(new Runnable() {
            public void run() {
                if (((Activity) getContext()).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    applyLargeLayout();
                } else {
                    applySmallLayout();
                }
                resetPosition();
                setShown(true);
                scheduleHideBorder();
            }
        });
    }

    public void setLocalTextureVideoView() {
        LiveRoomManager.getInstance().setLocalVideoView(localVideoView);
    }

    public void setOrientation(int orientation) {
        localVideoView.setOrientation(orientation);
        if (LiveRoomManager.getInstance().isCameraOpen() && LiveRoomManager.getInstance().isSelfVideoActive()) {
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                applyLargeLayout();
            } else {
                applySmallLayout();
            }
            resetPosition();
        }
    }

    /**
     * When hiding while attached, the holder is first shrunk to 1×1 so it takes no room before
     * going GONE.
     */
    public void setShown(boolean visible) {
        if (!visible && getParent() != null) {
            LayoutParams lps = (LayoutParams) getLayoutParams();
            lps.width = 1;
            lps.height = 1;
            setLayoutParams(lps);
        }
        super.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void onCameraClosed() {
        // Posted so the view changes run on the UI thread; the reset runs before the collapse.
        post(new Runnable() {
            @Override
            public void run() {
                resetPosition();
                setShown(false);
            }
        });
    }

    @Override
    public void onCameraOpened() {
        relayout();
    }

    /**
     * Left and top margins of the holder in parent pixels. They stay -1 until resetPosition or a
     * drag sets them.
     */
    private int posX = - 1;
    private int posY = - 1;

    private class SingleTapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Toggles the border. Showing it also schedules the 3 s auto-hide, and returning false
            // leaves the tap unconsumed.
            if (closeBorder.getVisibility() != VISIBLE) {
                setCloseBorderVisible(true);
            } else {
                setCloseBorderVisible(false);
            }
            return false;
        }
    }

};

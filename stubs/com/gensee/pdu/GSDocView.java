// Stand-in for the Gensee live SDK's document view (com.gensee.pdu.GSDocView): shows the
// current page of a shared document. The stand-in room shares none, so it stays blank.
package com.gensee.pdu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;

public class GSDocView extends SurfaceView {
    private OnDocViewEventListener listener;
    private final GestureDetector gestures;

    public GSDocView(Context context) {
        this(context, null);
    }

    public GSDocView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return listener != null && listener.onSingleClicked(GSDocView.this);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return listener != null && listener.onDoubleClicked(GSDocView.this);
            }
        });
    }

    public void setOnDocViewClickedListener(OnDocViewEventListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    public void closeDoc() {
    }

    public void destroy() {
        listener = null;
    }

    public interface OnDocViewEventListener {
        boolean onSingleClicked(GSDocView view);

        boolean onDoubleClicked(GSDocView view);

        /** A swipe past the page's left (direction -1) or right (1) edge. */
        boolean onEndHDirection(GSDocView view, int direction, int page);
    }
}

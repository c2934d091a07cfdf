/*
 * Inflates the portrait top bar and maps its exit, share and full-screen buttons onto the matching
 * ControllerListener callbacks. Clicks are ignored until a listener is set through
 * setControllerListener.
 */
package com.zenronex.ikk.classroom.holder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.zenronex.ikk.classroom.R;
import com.zenronex.ikk.classroom.listener.ControllerListener;

public class RoomPortraitTopHolder extends FrameLayout implements View.OnClickListener {
    private ControllerListener controllerListener;

    public RoomPortraitTopHolder(Context context) {
        this(context, null);
    }

    public RoomPortraitTopHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.room_layout_portrait_top, this);
        // Each of the three buttons shares this view as listener; onClick tells them apart by id.
        findViewById(R.id.room_portrait_top_exit).setOnClickListener(this);
        findViewById(R.id.room_portrait_top_shared).setOnClickListener(this);
        findViewById(R.id.room_portrait_top_landscape).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Checked once up front, so no branch below needs its own null test.
        if (controllerListener == null) {
            return;
        }
        if (v.getId() == R.id.room_portrait_top_exit) {
            controllerListener.onExitClick();
        } else if (v.getId() == R.id.room_portrait_top_shared) {
            controllerListener.onShareClick();
        } else if (v.getId() == R.id.room_portrait_top_landscape) {
            controllerListener.onFullScreenClick();
        }
    }

    public void setControllerListener(ControllerListener listener) {
        this.controllerListener = listener;
    }
}

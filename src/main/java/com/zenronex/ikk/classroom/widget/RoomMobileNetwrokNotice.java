/*
 * Inflates a notice layout into itself, starts hidden, and hides itself again when its close
 * button is tapped; showing it is up to callers.
 */
package com.zenronex.ikk.classroom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.zenronex.ikk.classroom.R;

public class RoomMobileNetwrokNotice extends FrameLayout {
    private static final String TAG = "RoomMobileNetwrokNotice";

    public RoomMobileNetwrokNotice(Context context) {
        this(context, null);
    }

    public RoomMobileNetwrokNotice(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoomMobileNetwrokNotice(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View.inflate(getContext(), R.layout.room_widget_mobile_netwrok_notice, this);
        // The close button only hides the view; nothing else is notified.
        findViewById(R.id.mobile_netwrok_close_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
            }
        });
        setVisibility(GONE);
    }

}

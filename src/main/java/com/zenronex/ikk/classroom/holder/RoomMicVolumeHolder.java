/*
 * Wraps a microphone volume meter with a close button: the button asks LiveRoomManager to close
 * both the mic and the camera, and setVolume passes a level straight to the meter.
 */
package com.zenronex.ikk.classroom.holder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.zenronex.ikk.classroom.LiveRoomManager;
import com.zenronex.ikk.classroom.R;
import com.zenronex.ikk.classroom.widget.RoomMicVolumeView;

public class RoomMicVolumeHolder extends FrameLayout {

    private RoomMicVolumeView volumeView;

    public RoomMicVolumeHolder(Context context) {
        this(context, null);
    }

    public RoomMicVolumeHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();

    }

    private void initViews() {
        inflate(getContext(), R.layout.room_layout_mic_view, this);
        findViewById(R.id.room_mic_close).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                LiveRoomManager.getInstance().closeMic();
                LiveRoomManager.getInstance().closeCamera();
            }
        });
        volumeView = (RoomMicVolumeView) findViewById(R.id.room_mic_volume_view);
        // The meter is made visible as soon as it is inflated.
        volumeView.setVisibility(View.VISIBLE);
    }

    /**
     * The level goes to the meter unchanged; its meaning and range are defined by
     * RoomMicVolumeView.
     */
    public void setVolume(int volume) {
        volumeView.setVolumeLevel(volume);
    }

}

/*
 * Shows the teacher camera inside a switchable screen fragment. A MediaRoomScreenSharedView is
 * created and placed over the inflated FrameLayout, and it receives this fragment's resume, pause
 * and destroy calls. It is fed DataBlock payloads from one event code. Each small-window or
 * full-screen switch removes and re-adds the view with its media-overlay z-order set for the new
 * state; a tap on it toggles the host's title.
 */
package com.zenronex.ikk.mediaroom.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenronex.ikk.R;
import com.zenronex.ikk.mediaroom.MediaRoomActivity;
import com.zenronex.ikk.net.message.DataBlock;
import com.zenronex.ikk.view.custom.mediaroom.MediaRoomScreenSharedView;

public class RoomTeacherCameraFragment extends AbsRoomScreenSwitchableFragment implements View.OnClickListener {


    private MediaRoomScreenSharedView screenView2;
    private FrameLayout container;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (screenView2 != null) {
            screenView2.onResume();
            // After forwarding resume to the view, this asks the VM to run garbage collection.
            System.gc();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (screenView2 != null) {
            screenView2.onPause();
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout container1 = (FrameLayout) inflater.inflate(R.layout.fragment_media_room_teacher_camera, null);
        // The field must be set first, because initScreenView adds the view through
        // this.container, not through its argument.
        this.container = container1;
        initScreenView(container1);
        return this.container;
    }

    private void initScreenView(View container) {
        // 创建视图
        screenView2 = new MediaRoomScreenSharedView(getActivity());
        // 把第二视图放在第一视图之上
        this.container.addView(screenView2, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        screenView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MediaRoomActivity) getActivity()).toggleTitle(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    public void onEvent(int event, Object data) {
        switch (event) {
            // Non-null data for this code is cast to DataBlock and passed to the view. It is
            // dropped if the view does not exist yet.
            case 67436593: {
                if (data != null) {
                    DataBlock dataBlock = (DataBlock) data;
                    if (screenView2 != null) {
                        screenView2.putData(dataBlock);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (screenView2 != null) {
            screenView2.onDestroy();
        }
    }

    @Override
    public void showSmallWindow() {
        // Going small, the view is reattached above other media surfaces before the base switch;
        // going full screen, it is reattached without the overlay.
        reattachScreen(true);
        super.showSmallWindow();
    }

    @Override
    public void showFullScreen() {
        reattachScreen(false);
        super.showFullScreen();
    }

    @Override
    public void onSmallWindowHide() {
        // On the hide and show notifications the base class runs first, then the z-order is
        // reapplied.
        super.onSmallWindowHide();
        reattachScreen(false);
    }

    @Override
    public void onSmallWindowShow() {
        super.onSmallWindowShow();
        reattachScreen(true);
    }

    private void reattachScreen(boolean toTop) {
        // layer type
        container.removeView(screenView2);
        screenView2.setZOrderMediaOverlay(toTop);
        container.addView(screenView2, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

}

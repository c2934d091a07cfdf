/*
 * Hosts the room's splash overlay and two child fragments, one for courseware and one for the
 * teacher camera, in their own containers. When either child reports a small-window switch, this
 * class calls showSmallWindow on the other. onEvent passes every room event to both children, then
 * uses course state to decide splash visibility, camera container visibility and a permission
 * byte. That byte is stored in CourseManager and sent through NetCommand. onCreateView must run
 * first, because the event and type setters use the children and splash without checks.
 */
package com.zenronex.ikk.mediaroom.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenronex.ikk.R;
import com.zenronex.ikk.mediaroom.MediaRoomActivity;
import com.zenronex.ikk.mediaroom.listener.ScreenSwitchListener;
import com.zenronex.ikk.net.NetCommand;
import com.zenronex.ikk.net.message.CourseManager;
import com.zenronex.ikk.view.custom.mediaroom.MediaRoomSplashContainer;

public class RoomPlayerFragment extends Fragment {

    private MediaRoomSplashContainer splashContainer;

    private View coursewareContainer;
    private View teacherCameraContainer;

    private RoomCoursewareFragment coursewareFragment;
    private RoomTeacherCameraFragment teacherCameraFragment;

    /**
     * Set once onCreateView has created the children, so onResume touches coursewareFragment only
     * after it exists.
     */
    private boolean ready = false;
    /**
     * Set by setOnlineType and read in updateLiveState. Type 3 takes the bit-7 branch, and type 1
     * lets the camera container be shown.
     */
    private int onlineType;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_media_room_player, null);
        initViews(rootView);

        ready = true;
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onResume() {
        super.onResume();
        if (ready) {
            // Each resume puts the courseware back to full screen.
            coursewareFragment.showFullScreen();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (splashContainer != null) {
            splashContainer.removeUpdateHandler();
        }
    }

    private void initViews(View view) {
        splashContainer = (MediaRoomSplashContainer) view.findViewById(R.id.media_room_splash_container);
        // A tap on the splash shows or hides the title through the host activity's
        // toggleTitle(false).
        splashContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MediaRoomActivity) getActivity()).toggleTitle(false);
            }
        });
        setSplashHint("正在进入教室...");

        coursewareContainer = view.findViewById(R.id.room_courseware_container);
        teacherCameraContainer = view.findViewById(R.id.room_teacher_camera_container);

        // Children are added through the child manager, so their lifecycle follows this fragment.
        // Each receives its container through setScreenView before its transaction is committed.
        FragmentManager fragmentManager = getChildFragmentManager();

        coursewareFragment = new RoomCoursewareFragment();
        coursewareFragment.setScreenView(coursewareContainer);

        FragmentTransaction transaction1 = fragmentManager.beginTransaction();
        transaction1.replace(R.id.room_courseware_container, coursewareFragment, RoomCoursewareFragment.class.getSimpleName());
        transaction1.commit();

        teacherCameraFragment = new RoomTeacherCameraFragment();
        teacherCameraFragment.setScreenView(teacherCameraContainer);

        FragmentTransaction transaction2 = fragmentManager.beginTransaction();
        transaction2.replace(R.id.room_teacher_camera_container, teacherCameraFragment, RoomTeacherCameraFragment.class.getSimpleName());
        transaction2.commit();

        // The links cross over: a small-window switch from one child calls showSmallWindow on the
        // other. The full-screen callbacks are empty.
        coursewareFragment.setListener(new ScreenSwitchListener() {
            @Override
            public void onShowSmallWindow() {
                teacherCameraFragment.showSmallWindow();
            }

            @Override
            public void onShowFullScreen() {
            }
        });
        teacherCameraFragment.setListener(new ScreenSwitchListener() {
            @Override
            public void onShowSmallWindow() {
                coursewareFragment.showSmallWindow();
            }

            @Override
            public void onShowFullScreen() {
            }
        });
    }


    public void onEvent(int event, Object data) {
        // Both children see every event before this class handles it.
        coursewareFragment.onRoomEvent(event, data);
        teacherCameraFragment.onEvent(event, data);
        switch (event) {
            case 67371106: {
                // The data is cast to CourseManager without a type check. Only when getIndex() is
                // 0 is the start time shown, as getLevel() × 1000. Live state then comes from the
                // other user's timestamp, with splashOnly true, so no toast appears.
                CourseManager mgr = (CourseManager) data;
                if (mgr.getIndex() == 0) {
                    splashContainer.showClassStartTime(mgr.getLevel() * 1000L);
                    updateLiveState(mgr.getOtherUser().getTimestamp(), true);
                }
                break;
            }
            case 67371137: {
                // Reads the last update from the CourseManager singleton. splashOnly is false, so
                // close messages may appear.
                updateLiveState(CourseManager.getInstance().getLastUpdate(), false);
                break;
            }
        }
    }

    /**
     * value is a bit field. For type 3 only bit 7 matters: 0 shows the splash, plus the
     * live-closed notice unless splashOnly. Permissions are left untouched. Example: 0x80 gives
     * bit 7 = 1, so nothing happens; 0x00 shows the splash.
     */
    private void updateLiveState(long value, boolean splashOnly) {
        if (onlineType == 3) {
            long r = (value >> 7) & 0x1;    // 直播状态，1开始，0结束
            if (r != 1) {
                // 显示直播闪屏
                setSplashVisibility(View.VISIBLE);
                if (!splashOnly) {
                    // 显示直播结束提示
                    splashContainer.showLiveClose();
                }
            }
            return;
        }

        byte permission = CourseManager.getInstance().getPermissions();
        // The camera bit is 2^1 = 2. The mask 0xf − 2 = 13 (0b1101) clears bit 1 and also bits
        // 4–7; for example, 31 & 13 = 13.
        byte cameraPermission = (byte) Math.pow(2, 1);
        permission &= (byte) (0xf - cameraPermission);

        // Bit 0 set: bit 1 is added back (+2 is the same as OR, since it was just cleared), the
        // splash is hidden, and for type 1 the camera is shown. Bit 0 clear: a toast appears
        // unless splashOnly, the courseware goes full screen and the camera is hidden, leaving bit
        // 1 clear.
        long r = value & 0x1;
        if (r == 1) {
            permission += cameraPermission;
            setSplashVisibility(View.GONE);
            if (onlineType == 1) {
                teacherCameraContainer.setVisibility(View.VISIBLE);
            }
        } else {
            if (!splashOnly) {
                MediaRoomActivity activity = (MediaRoomActivity) getActivity();
                activity.showToast("同学们，老师已关闭小窗");
            }
            coursewareFragment.showFullScreen();
            teacherCameraContainer.setVisibility(View.GONE);
        }

        // The masked byte is stored and sent in both branches, even when it did not change.
        CourseManager.getInstance().setPermissions(permission);
        NetCommand.getInstance().sendMediaControl(permission);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    public void setSplashHint(String hint) {
        // Calls made before the view exists are no-ops.
        if (splashContainer != null) {
            splashContainer.setHint(hint);
        }
    }

    public void showLiveError() {
        if (splashContainer != null) {
            splashContainer.showLiveError();
        }
    }

    public void setOnlineType(int onlineType) {
        this.onlineType = onlineType;
        if (teacherCameraContainer != null) {
            // Type 3 hides the camera container if the views exist. The next two calls use the
            // splash and courseware without checks, so this method must be called after
            // onCreateView.
            if (this.onlineType == 3) {
                teacherCameraContainer.setVisibility(View.GONE);
            }
        }
        splashContainer.setOnlineType(onlineType);
        coursewareFragment.setVideoMode(onlineType);
    }

    public void setSplashVisibility(int visibility) {
        // Visibility is set only when it differs from the current value.
        if (splashContainer != null && splashContainer.getVisibility() != visibility) {
            splashContainer.setVisibility(visibility);
        }
    }

}

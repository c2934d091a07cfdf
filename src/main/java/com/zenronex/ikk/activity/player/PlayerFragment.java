/*
 * Wraps the view supplied by PlayerPresenter and forwards lifecycle events to it. It also answers
 * the presenter as its PlayerCallback, with course data, notes, fullscreen changes and loading
 * requests. The host supplies course data, then a class series through startPlay, which passes it
 * to the presenter's setPlayData. When autoRotate is on, an accelerometer listener is registered
 * once data is present and the requested orientation follows fullscreen state. A connectivity
 * receiver registered in onCreate asks the presenter to play when mobile data connects, until
 * onDestroyView unregisters it.
 */
package com.zenronex.ikk.activity.player;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zenronex.ikk.activity.abase.BaseFragment;
import com.zenronex.ikk.activity.course.CourseDetailActivity;
import com.zenronex.ikk.activity.course.CourseDetailManager;
import com.zenronex.ikk.activity.course.CourseView;
import com.zenronex.ikk.activity.player.view.PlayerClassSeries;
import com.zenronex.ikk.bean.ClassInfo;
import com.zenronex.ikk.bean.note.Note;
import com.zenronex.ikk.utils.Logger;
import com.zenretec.capsule.stat2.StatFacade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class PlayerFragment extends BaseFragment implements PlayerCallback {
    private static final String logTag = "PlayerFragment";

    private NetworkReceiver networkReceiver;
    private SensorManager sensorManager;
    private OrientationListener orientationListener;
    private PlayerPresenter playerHelper;

    /**
     * Series last passed to startPlay. playClass searches it, and registerSensor needs it to be
     * non-empty.
     */
    private PlayerClassSeries playData;
    /**
     * Set by the host through setNotes; may stay null.
     */
    private HashMap<Long, ArrayList<Note>> notesMap;
    /**
     * Must be set before startPlay for the accelerometer listener to register. getCourse also
     * returns it to the presenter.
     */
    private CourseDetailManager courseData;
    private boolean inBackground = false;  // 页面是否位于后台
    private boolean autoRotate = true;  // 是否自动切换屏幕
    /**
     * True from onCreateView until the end of the next onResume. It lets startPlay run in that
     * window. It also tells onResume to skip sensor registration on the first resume, since
     * startPlay registers the listener then.
     */
    private boolean viewCreated = false;
    /**
     * Set only through setFullscreen. While true, sensor events are ignored and back presses only
     * hide overlays.
     */
    private boolean fullscreen = false;
    private boolean backPressed;


    public void markBackground() {
        this.inBackground = true;
    }

    public void markForeground() {
        this.inBackground = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // FLAG_SECURE keeps the window content out of screenshots and off non-secure displays.
        getActivity().getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SECURE);

        // The native player libraries are loaded before the presenter is created.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        // Created here so onCreateView can return its root view; the activity is passed as its
        // context.
        playerHelper = new PlayerPresenter(getActivity(), this);
        sensorManager = (SensorManager) getActivity().getSystemService(
                Context.SENSOR_SERVICE);

        getActivity().getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetworkReceiver();
        // Registered on the activity, so it must be unregistered through the activity;
        // onDestroyView does that.
        getActivity().registerReceiver(networkReceiver, filter);


        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Nulling the field makes a second call skip the unregister.
        if (networkReceiver != null) {
            getActivity().unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    public void setCourseData(CourseDetailManager courseData) {
        this.courseData = courseData;
    }

    @Override
    public CourseDetailManager getCourse() {
        return this.courseData;
    }

    /**
     * Only true applies an orientation, locking to sensor landscape. false just stores the flag
     * and leaves the requested orientation as it is.
     */
    public void setAutoRotate(boolean autoRotate) {
        this.autoRotate = autoRotate;
        if (this.autoRotate) {
            applyOrientation(this.autoRotate);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        viewCreated = true;
        return playerHelper.getRootView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // On later resumes the listener is registered again, because onStop removed it.
        if (!viewCreated && autoRotate) {
            registerSensor();
        }
        viewCreated = false;

        playerHelper.onResume();
    }

    /**
     * Fragment and presenter method names do not line up. releasePlayer calls onPause, onPause and
     * suspendPlayer call onStop, and onStop calls pausePlayback.
     */
    public void releasePlayer() {
        playerHelper.onPause();
    }

    @Override
    public void onPause() {
        super.onPause();

        playerHelper.onStop();
    }


    @Override
    public void onStop() {
        super.onStop();

        if (this.autoRotate) {
            unregisterSensor();
        }

        playerHelper.pausePlayback();
    }

    public void suspendPlayer() {
        playerHelper.onStop();
    }

    @Override
    public void onDestroy() {
        // The presenter is torn down before the fragment's own destroy.
        playerHelper.onDestroy();
        super.onDestroy();

    }

    /**
     * Calls made while the view is not created and the fragment is not resumed are dropped, not
     * queued. Otherwise the previous series is replaced.
     */
    public void startPlay(PlayerClassSeries playerClassSeries, boolean preparePlay, int playingIndex) {
        Logger.debug(logTag, "startPlay playDataSize:" + playerClassSeries.getClassCount() + " index:" + playerClassSeries.getSelectedIndex());
        if (!viewCreated && !isResumed()) {
            return;
        }

        PlayerClassSeries oldData = this.playData;
        this.playData = playerClassSeries;

        playerHelper.setPlayData(playerClassSeries, preparePlay, playingIndex);

        // Registration succeeds only if courseData was set and the series has at least one class.
        if (this.autoRotate) {
            registerSensor();
        }
    }


    /**
     * Unlike openVideoDetail, this does not check isResumed and sends no stat event.
     */
    public void playIndex(int index) {
        playerHelper.playClassIndex(index);
    }

    /**
     * Ignored unless the fragment is resumed; each accepted call also sends a stat event.
     */
    public void openVideoDetail(int curClassIndex) {
        if (!isResumed()) {
            return;
        }

        playerHelper.playClassIndex(curClassIndex);
        StatFacade.sendActEvent("OpenClassVideoDetail", 1044);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {

        Logger.debug(logTag, "configuration orientation：" + newConfig.orientation);
        // Configuration changes reach the presenter only when auto-rotation is on.
        if (autoRotate) {
            playerHelper.onConfigurationChanged(newConfig);
        }

        int orientation = newConfig.orientation;
        Logger.debug(logTag, "configuration orientation end");
        super.onConfigurationChanged(newConfig);
    }

    private void registerSensor() {
        // Because of this guard, a host that sets course data after startPlay gets no orientation
        // listener until the next onResume.
        if (this.courseData == null || playData == null
                || playData.getClassCount() <= 0) {
            Logger.debug(logTag, "播放器数据为空，没有注册屏幕切换监听");
            return;
        }

        // Below Gingerbread no listener is registered.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            return;
        }
        // An existing listener is reused, keeping its lastAngle.
        if (orientationListener == null) {
            orientationListener = new OrientationListener();
        }
        sensorManager.registerListener(orientationListener,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    private void unregisterSensor() {
        if (sensorManager != null && orientationListener != null) {
            sensorManager.unregisterListener(orientationListener);
            // Dropping the listener means the next registration creates a new one with lastAngle
            // 0.
            orientationListener = null;
        }
    }

    @SuppressLint("InlinedApi")
    private void applyOrientation(boolean isLandscape) {
        if (getActivity() == null) {
            return;
        }
        if (isLandscape) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                getActivity().setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                getActivity().setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

    }

    @Override
    public boolean onBackPressed() {
        Logger.debug(logTag, "onBackPressed...");
        backPressed = true;
        if (!playerHelper.hideOverlays()) {
            if (fullscreen) {
                return true;
            }
            if (autoRotate) {
                int screenOrientation = getResources().getConfiguration().orientation;
                if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    getActivity().setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    getActivity().finish();
                }
            } else {
                getActivity().finish();
            }
        }
        return true;
    }

    /**
     * Turns accelerometer readings into a release of any fixed orientation. Once the reading moves
     * by 5 or more, it requests SCREEN_ORIENTATION_SENSOR, undoing a lock requested by
     * applyOrientation or onBackPressed.
     */
    class OrientationListener implements SensorEventListener {

        private int lastAngle = 0;

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Ignored while marked background, or while the last setFullscreen call passed
            // true.
            if (inBackground || fullscreen) {
                return;
            }

            handleAngle(event.values[0], 0.0F, 0.0F);
        }

        private void handleAngle(float x, float y, float z) {
            // x is the x-axis acceleration from values[0] in m/s², truncated and made positive.
            // Example: lastAngle 0 and x = -6.3 give 6, a change of 6, so lastAngle becomes 6 and
            // orientation is released. A later x = 3 differs by 3 and is ignored.
            int new_index = Math.abs((int) x);
            if (lastAngle - 5 >= new_index || lastAngle + 5 <= new_index) {
                lastAngle = new_index;
                if (getActivity() != null) {
                    getActivity().setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }
        }
    }

    /**
     * While fullscreen, sensor events are ignored, so the landscape lock requested here holds
     * until setFullscreen(false) hands orientation back to the sensor.
     */
    @Override
    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        if (this.autoRotate) {
            applyOrientation(fullscreen);
        }
    }

    public void setNotes(HashMap<Long, ArrayList<Note>> notes) {
        this.notesMap = notes;
    }


    @Override
    public List<Note> getNotes(long cid) {
        // Looks up an exact key. Returns null when no notes were set or none match cid.
        return notesMap != null ? notesMap.get(cid) : null;
    }

    /**
     * Only a CourseDetailActivity host reacts; other hosts ignore it.
     */
    @Override
    public void showClassInfo(ClassInfo classInfo) {
        FragmentActivity activity = getActivity();
        if (activity instanceof CourseDetailActivity) {
            ((CourseDetailActivity) activity).refreshContent(classInfo);
        }
    }

    @Override
    public void showLoading() {
        // Forwarded only to a host implementing CourseView.
        FragmentActivity activity = getActivity();
        if (!(activity instanceof CourseView)) {
            return;
        }
        ((CourseView) activity).showLoading();
    }

    /**
     * 播放指定大纲
     */
    public boolean playClass(ClassInfo classInfo) {
        // Always returns false. Plays only when the class is in the current series and the
        // fragment is resumed.
        if (playData != null) {
            int index = playData.indexOfClass(classInfo);
            if (index != -1) {
                openVideoDetail(index);
            }
        }
        return false;
    }

    /**
     * Only a connected mobile network triggers requestPlay; other broadcasts are logged and
     * ignored.
     */
    class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.debug(logTag, "网络连接发生变化");
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                if (mobileInfo != null && mobileInfo.isConnected()) {
                    playerHelper.requestPlay();
                }
            }
        }
    }
}

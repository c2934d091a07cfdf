/*
 * Bottom control strip of the player: play/pause button, seek bar with current and total time
 * labels, orientation switch, and aspect-ratio and speed toggles. It plays nothing itself and
 * turns each tap and drag into a call on one BottomBarControlListener. Progress flows in through
 * updateProgress, setPosition and setDuration. autoRefresh is shared between the drag callbacks
 * and updateProgress, so periodic updates stop while the user holds the thumb. Orientation decides
 * which toggles show and which seek bar padding applies.
 */
package com.zenretec.capsule.video.view;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.player.view.TimeFormatter;

public class PlayerBottomBar extends FrameLayout implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    private Context context;

    private ImageButton startButton;

    private ImageButton screenSwitcher;

    private TextView currentTime;

    private TextView durationText;

    private SeekBar seekBar;

    private View ratioToggle;

    private TextView speedToggle;

    /**
     * Cleared for the length of a drag and by setAutoRefresh; while false, updateProgress does
     * nothing.
     */
    private boolean autoRefresh = true;

    /**
     * Only 0 and 3 are kept; setAspectRatio turns any other value into 0.
     */
    private int ratio = 0;

    /**
     * Last state passed to setPlaying. It starts false, so a first setPlaying(false) returns early
     * and leaves the image from the layout.
     */
    private boolean playing;

    /**
     * Cycled by the speed toggle through 1.25, 1.50, 1.75, 2.00 and back to 1.00.
     */
    float speed = 1f; // 播放速度初始值

    /**
     * Starts at 0, so setDuration(0) before any other value changes nothing.
     */
    private int duration;

    private View bottomContainer;

    private BottomBarControlListener controlListener;

    public PlayerBottomBar(Context context) {
        this(context, null);
    }

    public PlayerBottomBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerBottomBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        initViews();
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    /**
     * Returns -1 only when the seek bar was not found in the inflated layout.
     */
    public int getMax() {
        if (seekBar != null) {
            return seekBar.getMax();
        }
        return -1;
    }

    private void initViews() {
        View.inflate(context, R.layout.xk_video_view_player_bottom_bar, this);
        bottomContainer = findViewById(R.id.video_player_bottom_container);
        startButton = (ImageButton) findViewById(R.id.video_player_start);
        screenSwitcher = (ImageButton) findViewById(R.id.video_player_screen_switcher);
        currentTime = (TextView) findViewById(R.id.video_player_current_time);
        durationText = (TextView) findViewById(R.id.video_player_duration);
        seekBar = (SeekBar) findViewById(R.id.video_player_seek_bar);
        ratioToggle = findViewById(R.id.video_player_toggle_ratio);
        speedToggle = (TextView) findViewById(R.id.video_player_toggle_speed);
        // bind listeners
        seekBar.setOnSeekBarChangeListener(this);
        ratioToggle.setOnClickListener(this);
        speedToggle.setOnClickListener(this);
        startButton.setOnClickListener(this);
        screenSwitcher.setOnClickListener(this);

        // Applies the current orientation once at construction, since onConfigurationChanged
        // otherwise runs only on later changes.
        onConfigurationChanged(getContext().getResources().getConfiguration());
    }

    public void setScreenLocked(boolean locked) {
        // While locked, the play button is removed from layout and dragging is disabled; the other
        // toggles stay as they are.
        startButton.setVisibility(locked ? GONE : VISIBLE);
        seekBar.setEnabled(locked ? false : true);
    }

    public void setPlaying(boolean playing) {
        if (this.playing == playing)
            return;
        this.playing = playing;
        if (playing) {
            startButton.setImageResource(R.drawable.player_control_video_play);
        } else {
            startButton.setImageResource(R.drawable.player_control_video_puase);
        }
    }

    public void setDuration(int duration) {
        // Skipping equal values avoids reformatting the label on each periodic refresh, which
        // passes the same duration every time.
        if (duration == this.duration) {
            return;
        }
        this.duration = duration;
        if (seekBar != null) {
            seekBar.setMax(duration);
        }
        if (durationText != null) {
            String text = TimeFormatter.formatDuration(duration);
            if (!TextUtils.isEmpty(text)) {
                // Prefixed with a slash so the label reads as the total after the current-time
                // label; if the formatter returns empty, the old label stays.
                text = "/" + text;
                durationText.setText(text);
            }
        }
        invalidate();
    }

    public void updateProgress(int currentTime, int duration) {
        if (!autoRefresh) {
            return;
        }
        // Position is set first, and SeekBar clamps progress to its current max. On a first
        // refresh with max still 0, a position of 5000 is held at 0 until the next call, after
        // setDuration has raised the max, although the time label already shows 5000.
        setPosition(currentTime);
        setDuration(duration);
    }

    public void setSecondaryProgress(int secondaryProgress) {
        if (seekBar != null) {
            // Adds 10 to the given value before setting it, e.g. 80000 becomes 80010.
            seekBar.setSecondaryProgress(secondaryProgress + 10);
        }
    }

    public void setPosition(int position) {
        if (seekBar != null) {
            seekBar.setProgress(position);
        }
        if (currentTime != null) {
            String text = TimeFormatter.formatDuration(position);
            if (!TextUtils.isEmpty(text)) {
                currentTime.setText(text);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        setPosition(progress);
        if (controlListener != null) {
            controlListener.onSeekProgressChanged(seekBar, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops updateProgress from pulling the thumb back to the playing position while the user
        // drags.
        autoRefresh = false;

        if (controlListener != null) {
            controlListener.onSeekStart(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Refresh is re-enabled before onSeekStop reaches the listener.
        autoRefresh = true;

        if (controlListener != null) {
            controlListener.onSeekStop(seekBar);
        }
    }

    @Override
    public void onClick(View view) {
        // Without a listener, every click is ignored, including speed and ratio, and the local
        // speed and ratio stay unchanged.
        if (controlListener == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.video_player_start:
                controlListener.onPlayPauseClick();
                break;
            case R.id.video_player_screen_switcher:
                controlListener.onScreenSwitchClick();
                break;
            case R.id.video_player_toggle_speed:
                // Steps of 0.25 from 1.0 give 1.25, 1.5, 1.75 and 2.0; the next step gives 2.25,
                // which is over 2 and wraps to 1.0.
                speed = speed + 0.25f;
                if (speed > 2) {
                    speed = 1f;
                }
                // Two decimals plus "x", e.g. "1.25x".
                String sps = String.format("%.2f", speed) + "x";
                speedToggle.setText(sps);
                controlListener.setSpeed(speed);
                break;
            case R.id.video_player_toggle_ratio:
                // Flips between the only two kept values, 0 and 3.
                if (ratio == 0) {
                    setAspectRatio(3);
                } else {
                    setAspectRatio(0);
                }
                break;
        }
    }

    /**
     * Any value other than 3 is stored and reported as 0. The listener is told even when the value
     * did not change, so external calls also reach the player.
     */
    public void setAspectRatio(int ratio) {
        this.ratio = ratio;
        if (this.ratio == 3) {
            ratioToggle.setBackgroundResource(R.drawable.player_aspect_match_parent);
        } else {
            this.ratio = 0;
            ratioToggle.setBackgroundResource(R.drawable.player_aspect_fit_parent);
        }
        if (controlListener != null) {
            controlListener.onRatioChanged(this.ratio);
        }
    }

    public void setBottomBarControlListener(BottomBarControlListener controlListener) {
        this.controlListener = controlListener;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Landscape hides the orientation switch and shows the ratio and speed toggles; portrait
        // does the reverse. Each uses its own seek bar padding.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenSwitcher.setVisibility(GONE);
            int seekbarPading = getPixelSize(R.dimen.player_control_bottom_bar_seekbar_landscape_pading);
            seekBar.setPadding(seekbarPading, 0, seekbarPading, 0);
            ratioToggle.setVisibility(VISIBLE);
            speedToggle.setVisibility(VISIBLE);
        } else {
            screenSwitcher.setVisibility(VISIBLE);
            int seekbarPading = getPixelSize(R.dimen.player_control_bottom_bar_seekbar_portrait_pading);
            seekBar.setPadding(seekbarPading, 0, seekbarPading, 0);
            ratioToggle.setVisibility(GONE);
            speedToggle.setVisibility(GONE);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Showing the bar also re-shows the inner container if it was hidden; hiding the bar
        // leaves the container as it is.
        if (visibility == View.VISIBLE && bottomContainer.getVisibility() != VISIBLE) {
            bottomContainer.setVisibility(visibility);
        }
    }

    private int getPixelSize(int resource) {
        return getResources().getDimensionPixelSize(resource);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // intercept touch events
        return true;
    }

    /**
     * Implemented by the owner of the bar; every method is a callback from this view's seek bar or
     * buttons.
     */
    public interface BottomBarControlListener {
        void onSeekStart(SeekBar seekBar);

        void onSeekProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onSeekStop(SeekBar seekBar);

        void setSpeed(float speed);

        void onPlayPauseClick();

        void onScreenSwitchClick();

        void onRatioChanged(int ratio);
    }
}

/*
 * Bottom control bar of the player with play, full-screen switch, seek bar, current and total
 * time, aspect-ratio toggle and speed toggle. Clicks and seek-bar events are forwarded to a
 * BottomBarControlListener. Progress pushed from the player through updateProgress is ignored
 * while the user drags the seek bar, so the drag is not overwritten. The ratio and speed controls
 * appear only in landscape; this layout is applied at construction and on each configuration
 * change. The bar consumes every touch on it.
 */
package com.zenronex.ikk.activity.player.view;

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
import com.zenronex.ikk.stat.SkeletonHelper;
import com.zenronex.ikk.utils.DimensionUtil;

public class PlayerControlBottomBar extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private View bottomContainer;
    private ImageButton startButton;
    private ImageButton screenSwitcher;
    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView durationText;
    /**
     * Last duration applied, used by setDuration to skip repeated updates.
     */
    private int duration;
    /**
     * Cleared between onStartTrackingTouch and onStopTrackingTouch; while false, updateProgress
     * does nothing.
     */
    private boolean autoRefresh = true;
    /**
     * Last state given to setPlayBtnImage, so the image resource is only swapped when the state
     * changes.
     */
    private boolean playing;
    private View ratioButton;
    // 0: 适应屏幕, 3: 铺满屏幕
    private int ratio = 0;
    private TextView speedButton;
    /**
     * Playback speed, cycled by the speed button in steps of 0.25 from 1.0 up to 2.0 and back to
     * 1.0.
     */
    float speed = 1.0f;
    private BottomBarControlListener listener;
    private Context context;

    public interface BottomBarControlListener {
        void onSeekStop(SeekBar seekBar);

        void onScreenSwitch();

        void onSeekStart(SeekBar seekBar);

        void onSeekProgress(SeekBar seekBar, int progress, boolean fromUser);

        void onPlayClicked();

        void onRatioChanged(int newRatio);

        void setSpeed(float speed);
    }

    public PlayerControlBottomBar(Context context) {
        this(context, null);
    }

    public PlayerControlBottomBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerControlBottomBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public int getMax() {
        // -1 means the seek bar was not found. Otherwise the result is the seek bar's max, which
        // setDuration sets to the duration.
        int max = -1;
        if (seekBar != null) {
            max = seekBar.getMax();
        }

        return max;
    }

    private void initViews() {
        View.inflate(context, R.layout.v2_player_control_bottom_bar, this);
        bottomContainer = findViewById(R.id.player_bottom_container);
        startButton = (ImageButton) findViewById(R.id.player_control_start);
        screenSwitcher = (ImageButton) findViewById(R.id.player_control_screen_switcher);
        currentTimeText = (TextView) findViewById(R.id.player_control_bottombar_current_time);
        durationText = (TextView) findViewById(R.id.player_control_bottombar_duration);
        seekBar = (SeekBar) findViewById(R.id.player_control_bottombar_seekbar);
        ratioButton = findViewById(R.id.player_control_toggle_ratio);
        speedButton = (TextView) findViewById(R.id.player_control_toggle_speed);

        seekBar.setOnSeekBarChangeListener(this);
        ratioButton.setOnClickListener(this);
        speedButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        screenSwitcher.setOnClickListener(this);

        // Applies the orientation layout once at construction; afterwards the framework calls
        // onConfigurationChanged only when the configuration changes.
        onConfigurationChanged(getContext().getResources().getConfiguration());
    }

    public void setOtherClassMode(boolean isOtherClass) {
        // Hides the playback controls but keeps their space, since INVISIBLE is used rather than
        // GONE. The screen switch, ratio and speed controls stay as they are.
        if (isOtherClass) {
            seekBar.setVisibility(View.INVISIBLE);
            startButton.setVisibility(View.INVISIBLE);
            durationText.setVisibility(View.INVISIBLE);
            currentTimeText.setVisibility(View.INVISIBLE);
        } else {
            seekBar.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.VISIBLE);
            durationText.setVisibility(View.VISIBLE);
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    public void setShowPlayBtn(boolean showPlayBtn) {
    }

    /**
     * Locking hides the play button and disables seeking; unlocking restores both.
     */
    public void setScreenIsLocked(boolean isLocked) {
        setPlayBtnVisibility(isLocked);

        if (isLocked) {
            seekBar.setEnabled(false);
        } else {
            seekBar.setEnabled(true);
        }
    }

    public void setShowSeekBar(boolean showSeekBar) {
    }

    private void setPlayBtnVisibility(boolean disable) {
        startButton.setVisibility(disable ? View.INVISIBLE : View.VISIBLE);
    }

    public void setPlayBtnImage(boolean playing) {
        if (this.playing == playing)
            return;
        this.playing = playing;
        if (playing) {
            this.startButton.setImageResource(R.drawable.player_control_video_play);
        } else {
            this.startButton.setImageResource(R.drawable.player_control_video_puase);
        }
    }

    public void setDuration(int duration) {
        // An unchanged duration returns before touching the views, so updateProgress can call this
        // on every tick cheaply. The seek bar max uses the same units as the positions passed to
        // setPosition.
        if (duration == this.duration)
            return;
        this.duration = duration;
        if (seekBar != null) {
            seekBar.setMax(duration);
        }

        if (durationText != null) {
            String d = TimeFormatter.formatDuration(duration);
            if (!TextUtils.isEmpty(d)) {
                // The leading slash lets the total follow the current time as current/total. An
                // empty formatted string leaves the previous text.
                durationText.setText("/" + d);
            }
        }
        invalidate();
    }

    public void updateProgress(int position, int duration) {
        if (!autoRefresh)
            return;
        setPosition(position);
        setDuration(duration);
    }

    public void setPosition(int position) {
        if (seekBar != null) {
            seekBar.setProgress(position);
            // The secondary progress is kept 10 units ahead of the position, e.g. 5000 shows 5010.
            seekBar.setSecondaryProgress(position + 10);
        }

        if (currentTimeText != null) {
            String formated = TimeFormatter.formatDuration(position);
            if (!TextUtils.isEmpty(formated)) {
                currentTimeText.setText(formated);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Also runs for programmatic setProgress calls, with fromUser false. Calling setPosition
        // here keeps the current-time text following the thumb while dragging.
        setPosition(progress);
        if (listener != null) {
            listener.onSeekProgress(seekBar, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        autoRefresh = false;
        if (listener != null) {
            listener.onSeekStart(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        autoRefresh = true;
        if (listener != null) {
            listener.onSeekStop(seekBar);
        }
    }

    @Override
    public void onClick(View v) {
        // Without a listener every click is ignored, including the ratio and speed toggles, so
        // their state does not change.
        if (listener == null) {
            return;
        }
        switch (v.getId()) {

            case R.id.player_control_screen_switcher:
                listener.onScreenSwitch();
                break;

            case R.id.player_control_start:
                listener.onPlayClicked();
                break;

            case R.id.player_control_toggle_ratio:
                // Toggles between 0 (fit screen) and 3 (fill screen), matching the ratio field's
                // meaning.
                if (ratio == 0) {
                    SkeletonHelper.noopI(context,"视频播放页_满屏播放_开click");
                    setAspectRatio(3);
                } else {
                    SkeletonHelper.noopI(context,"视频播放页_满屏播放_关click");
                    setAspectRatio(0);
                }
                break;

            case R.id.player_control_toggle_speed:
                // Cycles 1.0, 1.25, 1.5, 1.75, 2.0, then back to 1.0. The button shows two
                // decimals, e.g. 1.25x, formatted with the default locale.
                speed += 0.25f;
                if (speed > 2.0f) {
                    speed = 1.0f;
                }
                listener.setSpeed(speed);
                String speedtext = String.format("%.2f", speed);
                speedButton.setText(speedtext + "x");
                break;
        }
    }

    /**
     * Any value other than 3 is stored as 0, so the listener only ever receives 0 or 3. The
     * listener must be set before this is called, since it is used without a null check.
     */
    public void setAspectRatio(int ratio) {
        this.ratio = ratio;
        if (ratio == 3) {
            this.ratioButton.setBackgroundResource(R.drawable.player_aspect_match_parent);
        } else {
            this.ratio = 0;
            this.ratioButton.setBackgroundResource(R.drawable.player_aspect_fit_parent);
        }
        listener.onRatioChanged(this.ratio);
    }

    public void setBottomBarControlListener(BottomBarControlListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Landscape shows the ratio and speed buttons and hides the screen switcher; portrait does
        // the reverse. Paddings come from the matching landscape or portrait dimensions.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            startButton.setPadding(getDimenPixel(R.dimen.player_control_bottom_bar_landscape_padding), 0, DimensionUtil.dpToPx(10f), 0);
            screenSwitcher.setVisibility(View.GONE);
            int padding = getDimenPixel(R.dimen.player_control_bottom_bar_seekbar_landscape_pading);
            seekBar.setPadding(padding, 0, padding, 0);
            ratioButton.setVisibility(View.VISIBLE);
            speedButton.setVisibility(View.VISIBLE);
        } else {
            ratioButton.setVisibility(View.GONE);
            speedButton.setVisibility(View.GONE);
            startButton.setPadding(getDimenPixel(R.dimen.player_control_bottom_bar_portrait_padding), 0, DimensionUtil.dpToPx(10f), 0);
            screenSwitcher.setVisibility(View.VISIBLE);
            int padding = getDimenPixel(R.dimen.player_control_bottom_bar_seekbar_portrait_pading);
            seekBar.setPadding(padding, 0, padding, 0);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Showing the bar also shows bottomContainer if it was hidden on its own. Hiding the bar
        // leaves bottomContainer's visibility untouched.
        if (visibility == View.VISIBLE && bottomContainer.getVisibility() != View.VISIBLE) {
            bottomContainer.setVisibility(visibility);
        }
    }

    private int getDimenPixel(int dimenId) {
        return getResources().getDimensionPixelSize(dimenId);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}

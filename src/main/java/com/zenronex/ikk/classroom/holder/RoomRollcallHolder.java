/*
 * Roll-call panel that counts down after LiveRoomManager announces a roll call and lets the user
 * answer it. onRollcall posts to the UI thread, where startRollcall resets the panel to the
 * counting state. A java.util.Timer ticks every second and posts each decrement back to the UI
 * thread, so remainingSeconds changes only there. refreshTimer redraws the "mm : ss" text, pulses
 * it during the last ten seconds and switches to the finished state at zero. Answering sends an
 * acknowledgement and hides the panel. Detaching cancels the timer, and reattaching reschedules it
 * while a count is still running.
 */
package com.zenronex.ikk.classroom.holder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenronex.ikk.classroom.LiveRoomManager;
import com.zenronex.ikk.classroom.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 点名面板
 */
public class RoomRollcallHolder extends LinearLayout implements View.OnClickListener, LiveRoomManager.RollcallListener {
    private TextView titleView;
    private ImageView closeView;
    private RelativeLayout goingLayout;
    private TextView timerText;
    private Button pollButton;
    private RelativeLayout finishLayout;

    /**
     * Seconds left in the current roll call; onAttachedToWindow reads it to decide whether to
     * resume ticking.
     */
    private int remainingSeconds;
    private Timer timer;
    private TimerTask timerTask;

    public RoomRollcallHolder(Context context) {
        this(context, null);
    }

    public RoomRollcallHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.room_layout_rollcall, this);
        titleView = (TextView) findViewById(R.id.rollcall_title_tv);
        closeView = (ImageView) findViewById(R.id.rollcall_close_iv);
        closeView.setOnClickListener(this);

        goingLayout = (RelativeLayout) findViewById(R.id.rollcall_going_rl);
        timerText = (TextView) findViewById(R.id.rollcall_goint_time_tv);
        pollButton = (Button) findViewById(R.id.rollcall_poging_roll_btn);
        pollButton.setOnClickListener(this);

        finishLayout = (RelativeLayout) findViewById(R.id.rollcall_finish_ly);
    }

    /**
     * 消失
     */
    private void hide() {
        // Only visibility changes here. The close button uses this path, so it neither sends an
        // acknowledgement nor touches the timer.
        if (getVisibility() != GONE) {
            setVisibility(GONE);
        }
    }

    @Override
    public void onRollcall(final int seconds) {
        // Posted because startRollcall updates widgets and the timer state on the UI thread.
        post(new Runnable() {
            @Override
            public void run() {
                startRollcall(seconds);
            }
        });
    }

    /**
     * 定时器
     */
    private String getTimerStr() {
        // Zero-padded to two digits on each side: 65 gives "01 : 05" and 605 gives "10 : 05".
        // Minutes are not capped, so 6000 gives "100 : 00".
        int minutes = remainingSeconds / 60;
        int seconds = remainingSeconds % 60;
        String timerStr = "";
        if (minutes < 10) {
            timerStr += "0";
        }
        timerStr += minutes + " : ";
        if (seconds < 10) {
            timerStr += "0";
        }
        timerStr += seconds;
        return timerStr;
    }

    /**
     * 结束点名
     */
    private void endRollcall() {
        // The acknowledgement is sent first. The timer is then cancelled so no tick runs after the
        // panel is hidden.
        LiveRoomManager.getInstance().sendRollcallAck();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        hide();
    }

    /**
     * 开始点名
     */
    private void startRollcall(int seconds) {
        // Any earlier countdown is cancelled, so a new roll call never runs two timers
        // decrementing the same counter.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        titleView.setText(getContext().getString(R.string.room_rollcall_going));
        setVisibility(VISIBLE);
        finishLayout.setVisibility(GONE);
        goingLayout.setVisibility(VISIBLE);

        remainingSeconds = seconds;
        // Stops a pulse left over from the end of a previous round.
        timerText.clearAnimation();
        // Shows the starting value at once; the first decrement comes one second later.
        refreshTimer();

        scheduleTimer();
    }

    private void scheduleTimer() {
        // Each call creates a new Timer thread, so callers cancel and null the old one first, as
        // startRollcall does and as the null check in onAttachedToWindow requires.
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        remainingSeconds--;
                        refreshTimer();
                    }
                });
            }
        };
        // First tick after 1000 ms, then every 1000 ms, matching one decrement per second.
        timer.schedule(timerTask, 1000, 1000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes only in the counting state with time left. The count continues from the stored
        // value, so time spent detached is not subtracted.
        if (timer == null && remainingSeconds > 0 && goingLayout.getVisibility() == VISIBLE) {
            scheduleTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelled before detaching, so the Timer thread stops posting into a view that has left
        // the window.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * 显示结束状态
     */
    private void showFinished() {
        // Cancelled first, so no tick decrements the counter after the finished state is shown.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        titleView.setText(getContext().getString(R.string.room_rollcall_finish));
        finishLayout.setVisibility(VISIBLE);
        goingLayout.setVisibility(GONE);
    }

    /**
     * 每秒刷新定时器
     */
    private void refreshTimer() {
        // In the last ten seconds each tick starts a one-second pulse. The text grows to 1.2x over
        // 100 ms, then scales by 1/1.2 over the remaining 900 ms, back to its normal size, and it
        // is fake-bold while the animation runs.
        if (remainingSeconds <= 10) {
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    timerText.getPaint().setFakeBoldText(true);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    timerText.getPaint().setFakeBoldText(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            ScaleAnimation scaleAnimation1 = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation1.setInterpolator(new AccelerateInterpolator());
            scaleAnimation1.setDuration(100);
            ScaleAnimation scaleAnimation2 = new ScaleAnimation(1.0f, 1.0f / 1.2f, 1.0f, 1.0f / 1.2f, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation2.setInterpolator(new DecelerateInterpolator());
            animationSet.addAnimation(scaleAnimation1);
            animationSet.addAnimation(scaleAnimation2);
            scaleAnimation2.setDuration(900);
            scaleAnimation2.setStartOffset(100);

            timerText.startAnimation(animationSet);
        }
        timerText.setText(getTimerStr());
        // Zero or below ends the count. showFinished cancels the timer, so this is the last
        // regular tick.
        if (remainingSeconds <= 0) {
            timerText.clearAnimation();
            showFinished();
        }
    }

    @Override
    public void onClick(View v) {
        // The close icon only hides the panel; the answer button acknowledges the roll call
        // through endRollcall.
        int resId = v.getId();
        if (resId == R.id.rollcall_close_iv) {
            hide();
        } else if (resId == R.id.rollcall_poging_roll_btn) {
            endRollcall();
        }
    }
}

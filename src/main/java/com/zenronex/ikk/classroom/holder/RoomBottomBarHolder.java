/*
 * A bottom bar with a chat entry and a hand-raise toggle. A chat click is forwarded to the
 * controller listener if one is set. The first hand-raise click selects the toggle, starts a 60 s
 * countdown shown in the label and calls roomHandup. A second click or the timeout calls
 * resetHandup, which stops the countdown, restores the icon and label and calls roomHanddown. Hand
 * raising starts disabled until setHandEnable(true).
 */
package com.zenronex.ikk.classroom.holder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenronex.ikk.classroom.LiveRoomManager;
import com.zenronex.ikk.classroom.R;
import com.zenronex.ikk.classroom.listener.ControllerListener;

public class RoomBottomBarHolder extends LinearLayout implements View.OnClickListener {

    private TextView chatRequestView;

    private TextView handupCountText;
    private ImageView handupIcon;
    private View handupContainer;

    /**
     * Seconds left before a raised hand times out.
     */
    private int countdown = 0;

    private boolean textChatEnable = true;

    /**
     * Runs once a second. The first run, posted with no delay, shows 59; the run showing 0 is
     * followed one second later by the else branch, which resets with a timeout toast, about 60 s
     * after the click.
     */
    private Runnable countdownTask = new Runnable() {

        @Override
        public void run() {
            if (countdown > 0) {
                countdown--;
                handupCountText.setText(countdown + "");
                postDelayed(countdownTask, 1000);
            } else {
                resetHandup();
                Toast.makeText(getContext(), "举手超时", Toast.LENGTH_LONG).show();
            }
        }
    };

    public RoomBottomBarHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RoomBottomBarHolder(Context context) {
        this(context, null);
    }

    private void initViews() {
        inflate(getContext(), R.layout.room_layout_bottom, this);
        chatRequestView = (TextView) findViewById(R.id.room_bottom_request_chat_tv);
        handupContainer = findViewById(R.id.room_bottom_handup_container);
        handupIcon = (ImageView) findViewById(R.id.room_bottom_handup_iv);
        handupCountText = (TextView) findViewById(R.id.room_bottom_handup_tv);
        chatRequestView.setOnClickListener(this);
        handupContainer.setOnClickListener(this);
        handupContainer.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.room_bottom_request_chat_tv) {
            if (controllerListener != null) {
                controllerListener.onChatInputClick();
            }
        } else if (v.getId() == R.id.room_bottom_handup_container) {
            // The selected state is the raised-hand flag; a click while raised lowers the hand.
            handupContainer.setSelected(!handupContainer.isSelected());
            if (handupContainer.isSelected()) {
                handupIcon.setImageResource(R.drawable.room_icon_handed);
                countdown = 60;
                post(countdownTask);
                LiveRoomManager.getInstance().getSdk().roomHandup("", null);
            } else {
                resetHandup();
            }
        }
    }

    /**
     * Removing the callbacks first stops further ticks. roomHanddown is sent on every call,
     * whether or not a hand was raised.
     */
    public void resetHandup() {
        removeCallbacks(countdownTask);
        handupContainer.setSelected(false);
        handupIcon.setImageResource(R.drawable.room_icon_handup);
        handupCountText.setText(R.string.room_handup);
        LiveRoomManager.getInstance().getSdk().roomHanddown(false, null);
    }

    /**
     * The state is remembered so setHandEnable can reapply it to the chat entry.
     */
    public void setTextChatEnable(boolean enable) {
        if (enable) {
            chatRequestView.setText("快来和老师互动吧~");
        } else {
            chatRequestView.setText("教室中已经禁止发送文本内容，请专心听课吧！");
        }
        textChatEnable = enable;
        chatRequestView.setEnabled(enable);
    }

    public void setHandEnable(boolean enable) {
        handupContainer.setEnabled(enable);
        // The chat entry follows the last setTextChatEnable state.
        chatRequestView.setEnabled(textChatEnable);
    }

    /**
     * May be null, in which case chat clicks do nothing.
     */
    private ControllerListener controllerListener;

    public void setControllerListener(ControllerListener listener) {
        this.controllerListener = listener;
    }

}

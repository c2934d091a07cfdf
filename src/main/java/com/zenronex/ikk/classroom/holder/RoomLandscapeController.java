/*
 * Landscape overlay for the live room. It has a title bar that toggles on tap and hides itself
 * after five seconds, a chat list filled from ChatManager message callbacks, and buttons that
 * either forward to a ControllerListener or drive a hand-raise with a 60-second countdown. A touch
 * on the overlay toggles the title at most once per 500 ms, and each setTitleVisible(true)
 * restarts the auto-hide timer. The hand-raise state is held in requestVoiceIcon's selected flag
 * and in handupCountdown, and cancelHandup resets both and sends a hand-down through the SDK.
 */
package com.zenronex.ikk.classroom.holder;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenronex.ikk.classroom.ClassroomUtils;
import com.zenronex.ikk.classroom.LiveRoomManager;
import com.zenronex.ikk.classroom.R;
import com.zenronex.ikk.classroom.adapter.ControllerChatAdapter;
import com.zenronex.ikk.classroom.chat.ChatManager;
import com.zenronex.ikk.classroom.listener.ControllerListener;
import com.zenronex.ikk.classroom.chat.message.ChatMessage;

import java.util.List;

public class RoomLandscapeController extends RelativeLayout implements
        View.OnClickListener, ChatManager.ChatListener {

    private View titleContainer;
    private ImageView teacherIcon, hideChatIcon, requestVoiceIcon,
            requestChatIcon;
    private TextView nameText, membersText, collectText, handupText;
    private View shareButton, toVerticalButton;
    private ListView chatListView;

    private Animation showAnimation, hideAnimation;
    /**
     * Target state of the title bar; it can differ from the bar's actual visibility while the hide
     * animation runs.
     */
    private boolean titleVisible = true;
    /**
     * Time of the last touch toggle, used to ignore touches less than 500 ms apart.
     */
    private long lastToggleTime = 0;

    private ControllerListener controllerListener;
    private ControllerChatAdapter chatAdapter;

    public RoomLandscapeController(Context context) {
        this(context, null);
    }

    public RoomLandscapeController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.room_layout_controller, this);
        initAnimations();

        titleContainer = findViewById(R.id.room_title_container);
        toVerticalButton = findViewById(R.id.room_controller_to_vertical);
        teacherIcon = (ImageView) findViewById(R.id.room_teacher_icon);
        nameText = (TextView) findViewById(R.id.room_name);
        membersText = (TextView) findViewById(R.id.room_mebers_count);
        collectText = (TextView) findViewById(R.id.room_collect);
        shareButton = findViewById(R.id.room_share);
        hideChatIcon = (ImageView) findViewById(R.id.room_controller_hide_chat_msg);
        requestVoiceIcon = (ImageView) findViewById(R.id.room_controller_requet_voice);
        handupText = (TextView) findViewById(R.id.room_controller_handup_tv);
        requestChatIcon = (ImageView) findViewById(R.id.room_controller_requet_chat);
        chatListView = (ListView) findViewById(R.id.room_controll_chat_lsit_view);

        ViewGroup.LayoutParams layoutParams = chatListView.getLayoutParams();
        // The width is half the longer screen side, which is half the landscape width whatever the
        // current orientation: a 1080 x 1920 display gives 960 px.
        layoutParams.width = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels) / 2;
        chatListView.setLayoutParams(layoutParams);

        requestChatIcon.setOnClickListener(this);
        requestVoiceIcon.setOnClickListener(this);
        hideChatIcon.setOnClickListener(this);
        toVerticalButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        collectText.setOnClickListener(this);

        // A blank 40 dp header sits above the messages; onMessages counts it through
        // getHeaderViewsCount when scrolling.
        View headView = new View(getContext());
        chatListView.addHeaderView(headView);
        headView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, ClassroomUtils.dpToPx(getResources(), 40)));
        chatAdapter = new ControllerChatAdapter(getContext());
        chatListView.setAdapter(chatAdapter);

        this.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (System.currentTimeMillis() - lastToggleTime > 500) {
                        lastToggleTime = System.currentTimeMillis();
                        setTitleVisible(!titleVisible);
                    }
                }
                // Returning false leaves the touch unconsumed, so the view's normal touch handling
                // still runs after the toggle.
                return false;
            }
        });
    }

    /**
     * Hiding only starts the out-animation; the animation listener sets GONE when it ends. Showing
     * removes any pending auto-hide and posts a new one for 5000 ms, so only one is ever queued.
     */
    public void setTitleVisible(boolean visible) {
        titleVisible = visible;
        if (!titleVisible) {
            if (titleContainer.getVisibility() == View.VISIBLE) {
                titleContainer.startAnimation(hideAnimation);
            }
        } else {
            if (titleContainer.getVisibility() != View.VISIBLE) {
                titleContainer.startAnimation(showAnimation);
                titleContainer.setVisibility(View.VISIBLE);
            }
            titleContainer.removeCallbacks(autoHideRunnable);
            titleContainer.postDelayed(autoHideRunnable, 5000);
        }
    }


    public void setTextChatEnable(boolean enable) {
        requestChatIcon.setEnabled(enable);
    }


    /**
     * Hides the title five seconds after it was last shown.
     */
    private Runnable autoHideRunnable = new Runnable() {

        @Override
        public void run() {
            setTitleVisible(false);
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.room_controller_to_vertical) {
            if (controllerListener != null) {
                controllerListener.onExitFullScreenClick();
            }
            return;
        }

        if (id == R.id.room_collect) {
            if (controllerListener != null) {
                controllerListener.onCollectClick();
            }
            return;
        }

        if (id == R.id.room_share) {
            if (controllerListener != null) {
                controllerListener.onShareClick();
            }
            return;
        }

        // The selected flag is the hand-raise state. Raising clears the icon image, starts a
        // countdown from 60 that handupText displays, and sends the raise through the SDK; a
        // second tap cancels it.
        if (id == R.id.room_controller_requet_voice) {
            requestVoiceIcon.setSelected(!requestVoiceIcon.isSelected());
            if (requestVoiceIcon.isSelected()) {
                // 发送举手信号
                requestVoiceIcon.setImageDrawable(null);

                handupCountdown = 60;
                post(countdownRunnable);

                LiveRoomManager.getInstance().getSdk()
                        .roomHandup("", null);
                return;
            } else {
                cancelHandup();
            }
            return;
        }

        // Toggles the chat list together with the voice and chat buttons, and swaps the toggle's
        // icon to match.
        if (id == R.id.room_controller_hide_chat_msg) {
            if (chatListView.getVisibility() == View.VISIBLE) {
                hideChatIcon.setImageResource(R.drawable.room_controller_hide_chat);
                chatListView.setVisibility(View.GONE);
                requestVoiceIcon.setVisibility(View.GONE);
                requestChatIcon.setVisibility(View.GONE);
            } else {
                hideChatIcon.setImageResource(R.drawable.room_controller_show_chat);
                chatListView.setVisibility(View.VISIBLE);
                requestVoiceIcon.setVisibility(View.VISIBLE);
                requestChatIcon.setVisibility(View.VISIBLE);
            }
            return;
        }

        if (id == R.id.room_controller_requet_chat) {
            if (controllerListener != null) {
                controllerListener.onChatInputClick();
            }
            return;
        }

    }

    /**
     * Marks the school as collected: the button is disabled, its text changed, its parent greyed,
     * and its drawables removed.
     */
    public void setCollected() {
        collectText.setEnabled(false);
        collectText.setText("已收藏该校");
        ((View) collectText.getParent()).setBackgroundColor(Color.rgb(0x99, 0x99, 0x99));
        collectText.setCompoundDrawablePadding(0);
        collectText.setCompoundDrawables(null, null, null, null);
    }


    /**
     * ("12", "30") gives "12人在线    30人报名"; a null members value leaves out the sign-up part.
     */
    public void setOnlineCount(String online, String members) {
        membersText.setText(online + "人在线" + (members == null ? "" : "    " + members + "人报名"));
    }

    public void setCourseName(String name) {
        nameText.setText(name);
    }

    public ImageView getAvartView() {
        return teacherIcon;
    }

    private void initAnimations() {
        showAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.room_title_container_in);
        hideAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.room_title_container_out);

        hideAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                titleContainer.setVisibility(View.GONE);
            }
        });
    }

    public void setControllerListener(ControllerListener controllerListener) {
        this.controllerListener = controllerListener;
    }

    @Override
    public boolean isMessagesHandled() {
        return false;
    }

    @Override
    public boolean isExtraMessagesHandled() {
        return false;
    }


    public void setHandEnable(boolean enable) {
        requestVoiceIcon.setEnabled(enable);
    }


    /**
     * Seconds left on the current hand-raise; it starts at 60 and is counted down by
     * countdownRunnable.
     */
    private int handupCountdown = 0;

    /**
     * Each run takes one second off, shows the number and reschedules itself after 1000 ms. After
     * 60 ticks the count reaches 0, and the next run cancels the hand-raise and shows a timeout
     * toast.
     */
    private Runnable countdownRunnable = new Runnable() {

        @Override
        public void run() {
            if (handupCountdown > 0) {
                handupCountdown--;

                handupText.setText(handupCountdown + "");

                postDelayed(countdownRunnable, 1000);
            } else {
                cancelHandup();
                Toast.makeText(getContext(), "举手超时", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Public so callers can also end a hand-raise. It removes pending ticks before resetting the
     * icon, so the countdown cannot fire again afterwards.
     */
    public void cancelHandup() {
        removeCallbacks(countdownRunnable);
        requestVoiceIcon.setSelected(false);
        requestVoiceIcon.setImageResource(R.drawable.room_icon_handup);
        handupText.setText("");
        LiveRoomManager.getInstance().getSdk().roomHanddown(false, null);
    }

    @Override
    public void onExtraMessages(List<ChatMessage> msgs, boolean needUpdate) {
    }

    /**
     * Replaces the list's contents on the UI thread, then scrolls to the last message; its
     * position counts the header view, and the -500 offset puts that row's top 500 px above the
     * list's top edge.
     */
    @Override
    public void onMessages(final List<ChatMessage> msgs, final boolean needUpdate) {
        post(new Runnable() {

            @Override
            public void run() {
                chatAdapter.replaceItems(msgs);
                chatListView.setSelectionFromTop(chatListView.getHeaderViewsCount() + chatAdapter.getCount() - 1, -500);
            }
        });
    }

}

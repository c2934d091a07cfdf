/*
 * Runs the overlay shown over the media room player: a title bar that hides itself, a chat list,
 * and buttons to request voice, open chat input, hide chat, switch to portrait, collect and share.
 * Clicks go either to the callbacks set by the caller or to the host, which must be a
 * MediaRoomActivity. toggleTitle and the handler share the title bar's visibility. Showing the bar
 * posts message 0, which plays the out animation three seconds later, and that animation's
 * listener sets the bar to GONE. onCreateView must run before any setter or event method, because
 * they all use the views without checks, and setMode must come before setSpeakEnabled.
 */
package com.zenronex.ikk.mediaroom.fragment;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.R;
import com.zenronex.ikk.stat.SkeletonHelper;
import com.zenronex.ikk.mediaroom.MediaRoomActivity;
import com.zenronex.ikk.mediaroom.adapter.ChatAdapterBase;
import com.zenronex.ikk.mediaroom.adapter.RoomChatAdapter;
import com.zenronex.ikk.mediaroom.listener.ChatInputCallback;
import com.zenronex.ikk.mediaroom.listener.SpeakAnchorCallback;
import com.zenronex.ikk.net.message.ContactItem;
import com.zenronex.ikk.utils.DimensionUtil;

public class RoomPlayerController extends Fragment implements View.OnClickListener {

    private View titleContainer;
    private View verticalButton;
    private ImageView teacherIcon;
    private TextView roomName;
    private TextView membersCount;

    private TextView collectView;
    private View shareView;

    private ImageView hideChatView;
    private ImageView voiceView;
    private ImageView chatView;

    private ListView chatList;
    private ChatAdapterBase adapter;

    private SpeakAnchorCallback voiceListener;
    private ChatInputCallback chatListener;

    private Animation inAnimation;
    private Animation outAnimation;
    /**
     * Handles only the delayed message 0 posted by toggleTitle. If the bar is still visible it
     * starts the out animation; the bar becomes GONE later, in the animation listener, not here.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (titleContainer.getVisibility() == View.VISIBLE) {
                titleContainer.startAnimation(outAnimation);
            }
        }

    };

    /**
     * Read by the voice button in onClick. It changes only through setSpeakEnabled, and only while
     * mode is 1, so in any other mode it stays false.
     */
    private boolean voiceEnabled = false;

    /**
     * Defaults to 0 until setMode is called. It is compared with 1 in setSpeakEnabled and with 3
     * in the voice click handler.
     */
    private int mode;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with no parent, so the container's layout params are not applied
        // to its root.
        View rootView = inflater.inflate(R.layout.fragment_media_room_controller, null);
        initAnimations();
        initViews(rootView);
        return rootView;
    }

    /**
     * 自动隐藏标题栏
     * @param toVisible   true，标题栏初始状态为显示，在3s后自动隐藏
     */
    public void toggleTitle(boolean toVisible) {
        // Drops any pending auto-hide, so each call restarts the three-second timer instead of
        // stacking several hides.
        handler.removeMessages(0);
        if (toVisible) {
            // set visible
            titleContainer.startAnimation(inAnimation);
            titleContainer.setVisibility(View.VISIBLE);
            // handler message and auto hide it after 3s
            handler.sendEmptyMessageDelayed(0, 3 * 1000);
        } else {
            // With false the method acts as a toggle. If the bar is visible it animates out at
            // once; if hidden it is shown and hidden again after 3000 ms. Example: a tap on a
            // hidden bar shows it, and a second tap within three seconds hides it before the timer
            // fires.
            if (titleContainer.getVisibility() == View.VISIBLE) {
                titleContainer.startAnimation(outAnimation);
            } else {
                // set visible
                titleContainer.startAnimation(inAnimation);
                titleContainer.setVisibility(View.VISIBLE);
                // handler message and auto hide it after 3s
                handler.sendEmptyMessageDelayed(0, 3 * 1000);
            }
        }
    }

    private void initViews(View rootView) {
        titleContainer = rootView.findViewById(R.id.room_title_container);
        verticalButton = rootView.findViewById(R.id.room_controller_to_vertical);
        teacherIcon = (ImageView) rootView.findViewById(R.id.room_teacher_icon);
        roomName = (TextView) rootView.findViewById(R.id.room_name);
        membersCount = (TextView) rootView.findViewById(R.id.room_mebers_count);

        collectView = (TextView) rootView.findViewById(R.id.room_collect);
        shareView = rootView.findViewById(R.id.room_share);

        hideChatView = (ImageView) rootView.findViewById(R.id.room_controller_hide_chat_msg);
        voiceView = (ImageView) rootView.findViewById(R.id.room_controller_requet_voice);
        chatView = (ImageView) rootView.findViewById(R.id.room_controller_requet_chat);

        chatList = (ListView) rootView.findViewById(R.id.room_controll_chat_lsit_view);
        ViewGroup.LayoutParams params = chatList.getLayoutParams();
        // The list's width is half of AppConfig.screenHeight; for example, 1080 gives 540 px.
        params.width = AppConfig.screenHeight / 2;
        chatList.setLayoutParams(params);

        chatView.setOnClickListener(this);
        voiceView.setOnClickListener(this);
        hideChatView.setOnClickListener(this);
        verticalButton.setOnClickListener(this);
        shareView.setOnClickListener(this);
        collectView.setOnClickListener(this);

        // An empty header 40 dp tall pads the top of the list. It is added before setAdapter,
        // which older platform versions of ListView require. appendMessage counts it through
        // getHeaderViewsCount.
        View vHeaderView = new View(getActivity());
        chatList.addHeaderView(vHeaderView);
        vHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DimensionUtil.dpToPx(40f)));
        adapter = new RoomChatAdapter(getActivity());
        chatList.setAdapter(adapter);
    }

    public ImageView getVoiceView() {
        return voiceView;
    }

    public void setVoiceListener(SpeakAnchorCallback voiceListener) {
        this.voiceListener = voiceListener;
    }

    public void setChatListener(ChatInputCallback chatListener) {
        this.chatListener = chatListener;
    }

    public void setChatEnabled(boolean enabled) {
        // This only sets the enabled state; a disabled view does not deliver clicks, so
        // onChatInput is not called.
        chatView.setEnabled(enabled);
    }

    public void setSpeakEnabled(boolean enabled) {
        // Calls made in any mode other than 1 are ignored, which leaves both voiceEnabled and the
        // icon unchanged.
        if (mode != 1) {
            return;
        }
        voiceEnabled = enabled;
        if (enabled) {
            voiceView.setImageResource(R.drawable.room_controller_request_speak);
        } else {
            voiceView.setImageResource(R.drawable.room_controller_request_speak_disable);
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void appendMessage(ContactItem item) {
        adapter.add(item);
        // The target is headers + items − 1, the last message; with one header and 5 items that is
        // position 5. The offset of −500 px places that row's top above the list's top edge,
        // pulling the view toward the row's end.
        chatList.setSelectionFromTop(chatList.getHeaderViewsCount() + adapter.getCount() - 1, -500);
    }

    /**
     * One event code appends a ContactItem (null or other data is ignored), and another clears the
     * list. All other codes do nothing.
     */
    public void onEvent(int event, Object data) {
        switch (event) {
            case 67371170:
                if (data != null && data instanceof ContactItem) {
                    appendMessage((ContactItem) data);
                }
                break;
            case 67371106:
                adapter.clear();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.room_controller_to_vertical:
                // 跳转到竖屏全屏页面
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case R.id.room_controller_hide_chat_msg:
                // 切换文字消息显示和隐藏
                if (chatList.getVisibility() == View.VISIBLE) {
                    SkeletonHelper.noopS(getActivity(), "全屏-消息隐藏的点击");
                    hideChatView.setImageResource(R.drawable.room_controller_hide_chat);
                    chatList.setVisibility(View.GONE);
                    voiceView.setVisibility(View.GONE);
                    chatView.setVisibility(View.GONE);
                } else {
                    SkeletonHelper.noopS(getActivity(), "全屏-消息显示的点击");
                    hideChatView.setImageResource(R.drawable.room_controller_show_chat);
                    chatList.setVisibility(View.VISIBLE);
                    voiceView.setVisibility(View.VISIBLE);
                    chatView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.room_controller_requet_voice:
                // 请求语音对话
                if (mode == 3) {
                    ((MediaRoomActivity) getActivity()).showToast("live直播暂未开通该功能");
                } else if (voiceEnabled) {
                    if (voiceListener != null) {
                        voiceListener.onSpeakAnchor(v);
                    }
                } else {
                    ((MediaRoomActivity) getActivity()).showToast("老师未开启该功能");
                }
                break;
            case R.id.room_controller_requet_chat:
                if (chatListener != null) {
                    chatListener.onChatInput();
                }
                break;
            case R.id.room_collect:
                ((MediaRoomActivity) getActivity()).collectSchool();
                SkeletonHelper.noopS(getActivity(), "全屏-收藏学校的点击");
                break;
            case R.id.room_share:
                ((MediaRoomActivity) getActivity()).shareCourse();
                break;
        }
    }

    /**
     * Disables the collect view, changes its label, greys its parent with rgb(153,153,153) and
     * removes its icons. Nothing here reverses this.
     */
    public void markCollected() {
        collectView.setEnabled(false);
        collectView.setText("已收藏该校");
        ((View) collectView.getParent()).setBackgroundColor(Color.rgb(153, 153, 153));
        collectView.setCompoundDrawablePadding(0);
        collectView.setCompoundDrawables(null, null, null, null);
    }

    public void setMembersText(CharSequence text) {
        membersCount.setText(text);
    }

    public void setRoomName(String roomName) {
        this.roomName.setText(roomName);
    }

    public ImageView getTeacherIcon() {
        return teacherIcon;
    }

    /**
     * Both animations need an attached activity. The out animation's end listener is the only
     * place in this class that sets the title bar to GONE.
     */
    private void initAnimations() {
        // create anims
        inAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.media_room_title_container_in);
        outAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.media_room_title_container_out);
        // listen anim
        outAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                titleContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

}

/*
 * Private chat panel that shows the conversation with one partner and lets its messages be copied.
 * setToUser picks the partner, titles the panel by whether LiveRoomManager still finds that user
 * online, and asks ChatManager to start the private chat. The close button stops the chat, clears
 * the partner and hides the panel. Message batches and online or offline events are posted to the
 * view before they touch widgets. The inner adapter draws each message in the "me" container or
 * the partner container by comparing its sender with the local user's id.
 */
package com.zenronex.ikk.classroom.holder;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenronex.ikk.classroom.LiveRoomManager;
import com.zenronex.ikk.classroom.R;
import com.zenronex.ikk.classroom.adapter.BaseListAdapter;
import com.zenronex.ikk.classroom.chat.ChatManager;
import com.zenronex.ikk.classroom.chat.message.ChatMessage;
import com.zenronex.ikk.classroom.chat.message.PrivateChatMessage;
import com.gensee.routine.UserInfo;
import com.gensee.view.MyTextViewEx;

import java.util.List;

/**
 * 私聊面板
 */
public class RoomPrivateChatHolder extends LinearLayout implements View.OnTouchListener, AdapterView.OnItemLongClickListener, ChatManager.PrivateChatListener {
    private TextView titleView;
    private ListView messageListView;
    private PrivateChatAdapter messageAdapter;

    /**
     * The current partner, or null when no private chat is open; the title methods and the online
     * and offline handlers all read it.
     */
    private UserInfo toUser;
    private PopupWindow copyPopup;
    private int touchX;
    private int touchY;

    public RoomPrivateChatHolder(Context context) {
        this(context, null);
    }

    public RoomPrivateChatHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.room_layout_private_chat, this);
        titleView = (TextView) findViewById(R.id.private_chat_to_title_tv);
        findViewById(R.id.private_chat_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearToUser();
                setVisibility(GONE);
            }
        });

        messageListView = (ListView) findViewById(R.id.private_chat_list_view);
        messageListView.setOnItemLongClickListener(this);
        messageAdapter = new PrivateChatAdapter(getContext());
        messageListView.setAdapter(messageAdapter);

        ChatManager.getInstance().registerPrivateChatListener(this);
    }

    public void clearToUser() {
        // ChatManager is told to stop before the partner is dropped, so no further private
        // messages target this panel.
        ChatManager.getInstance().stopPrivateChat();
        toUser = null;
    }

    public long getToUserId() {
        if (toUser != null) {
            // Returns -1 when there is no partner.
            return toUser.getId();
        }
        return -1;
    }

    /**
     * Events for other users are ignored. The title change is posted so it runs on the UI thread,
     * and is made only if the panel still chats with the user then (a close clears the partner).
     */
    public void onUserOnline(final UserInfo user) {
        if (toUser != null && toUser.getId() == user.getId()) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (toUser != null && toUser.getId() == user.getId()) {
                        showOnlineTitle();
                    }
                }
            });
        }
    }

    /**
     * Mirrors onUserOnline: the partner id is checked on arrival and again inside the posted
     * runnable, because a close may have cleared toUser in between.
     */
    public void onUserOffline(final UserInfo user) {
        if (toUser != null && toUser.getId() == user.getId()) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (toUser != null && toUser.getId() == user.getId()) {
                        showOfflineTitle();
                    }
                }
            });
        }
    }

    public static String ellipsize(String text) {
        // 处理名字过长的情况
        if (text != null && text.length() > 12) {
            text = text.substring(0, 12) + "...";
        }
        return text;
    }

    /**
     * 设定聊天的人
     */
    public void setToUser(UserInfo user) {
        if (user == null) {
            return;
        }

        // Stored before the title is drawn, because showOnlineTitle and showOfflineTitle read the
        // name from toUser.
        toUser = user;

        UserInfo online = LiveRoomManager.getInstance().getUserById(toUser.getId());
        if (online != null) {   // 在线
            showOnlineTitle();
        } else {                // 离线
            showOfflineTitle();
        }

        UserInfo selfInfo = LiveRoomManager.getInstance().getSelfInfo();
        // Without the local user's info no private chat is started, although the title is still
        // updated.
        if (selfInfo != null && toUser != null) {
            ChatManager.getInstance().startPrivateChat(selfInfo.getId(), toUser.getId());
        }
    }

    /**
     * 在线标题
     */
    private void showOnlineTitle() {
        // Needs a non-null toUser; the name is shortened with ellipsize before formatting.
        String text = String.format("正在和 %s 私聊", ellipsize(toUser.getName()));
        titleView.setText(text);
    }

    /**
     * 离线标题
     */
    private void showOfflineTitle() {
        String text = ellipsize(toUser.getName()) + " [离线]";
        titleView.setText(text);
    }

    @Override
    public void onPrivateMessages(final List<ChatMessage> messages, boolean hasInit, long newId) {
        // Posted so the adapter and list are touched only on the UI thread. Each batch replaces
        // the whole list rather than appending.
        post(new Runnable() {
            @Override
            public void run() {
                messageAdapter.replaceItems(messages);
                // Scrolls to the last message with its top placed 500 px above the list's top
                // edge, which brings the lower part of a tall last message into view.
                messageListView.setSelectionFromTop(messageAdapter.getCount() - 1, -500);
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Raw screen coordinates, which showCopyPopup compares with getLocationOnScreen.
        touchX = (int) event.getRawX();
        touchY = (int) event.getRawY();

        return false;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        ChatMessage message = messageAdapter.getItem(position);
        String content = message.getContent();
        if (TextUtils.isEmpty(content)) {
            return true;
        }

        // The popup anchors on the bubble that is visible in this row: the partner bubble by
        // default, or the "me" bubble when self sent the message.
        int messageId = R.id.room_private_chat_to_msg;
        UserInfo selfInfo = LiveRoomManager.getInstance().getSelfInfo();
        if (selfInfo != null && selfInfo.getId() == message.getSenderId()) {
            messageId = R.id.room_private_chat_me_msg;
        }

        // Same unwrapping as in the public chat: 6 and 7 are the lengths of "<span>" and
        // "</span>".
        String text = Html.fromHtml(content).toString();
        if (text.startsWith("<span>") && text.endsWith("</span>")) {
            text = text.substring(6, text.length() - 7);
        }

        showCopyPopup(view.findViewById(messageId), false, touchX, touchY, text);

        return true;
    }

    /**
     * Same popup as the public chat's: 50 by 35 dp, focusable, and dismissed by an outside tap.
     * copyPopup is replaced on each call so the copy button can dismiss the popup it belongs to.
     */
    public void showCopyPopup(final View v, boolean isToRight, int touchX, int touchY, final String text) {

        LinearLayout copyContainerView = new LinearLayout(getContext());
        TextView copyView = new TextView(getContext());
        copyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        copyView.setText("拷贝");
        copyView.setBackgroundResource(R.drawable.ic_chat_copy_bg);
        copyView.setGravity(Gravity.CENTER);
        copyView.setTextColor(Color.WHITE);
        copyView.setTextSize(12);
        copyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                copyPopup.dismiss();
                ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("copy", text);
                cmb.setPrimaryClip(clip);
            }
        });
        copyContainerView.addView(copyView);

        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getContext().getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getContext().getResources().getDisplayMetrics());
        copyPopup = new PopupWindow(copyContainerView, width, height, true);
        copyPopup.setBackgroundDrawable(new BitmapDrawable());
        copyPopup.setOutsideTouchable(true);

        int[] location = new int[2];
        v.getLocationOnScreen(location);
        v.getLocationInWindow(new int[2]);

        int x;
        // Centred on the touch if it falls within the view's horizontal span, otherwise on the
        // view. The popup is lifted by its own height so its bottom edge sits on the view's top
        // edge.
        if (touchX <= location[0] + v.getWidth() && touchX >= location[0]) {
            x = touchX - copyPopup.getWidth() / 2;
        } else {
            x = location[0] + v.getWidth() / 2 - copyPopup.getWidth() / 2;
        }
        int y = location[1] - copyPopup.getHeight();

        copyPopup.showAtLocation(v, Gravity.NO_GRAVITY, x, y);
    }

    @Override
    public boolean isPrivateMessagesHandled() {
        return false;
    }

    /**
     * 私聊的消息列表
     */
    private class PrivateChatAdapter extends BaseListAdapter<ChatMessage> {

        public PrivateChatAdapter(Context context) {
            super(context);
        }

        @Override
        protected View createItemView() {
            // Inflated with a null root, so the item's root layout attributes are not applied
            // here; the ListView supplies its own params when it adds the row.
            return LayoutInflater.from(RoomPrivateChatHolder.this.getContext()).inflate(R.layout.room_item_private_chat_item, null);
        }

        @Override
        protected BaseViewHolder createHolder(View convertView) {
            return new PrivateChatItemHolder(convertView);
        }

        private class PrivateChatItemHolder extends BaseViewHolder {

            private View toContainer;
            private TextView toNicknameView;
            private MyTextViewEx toMessageView;
            private View meContainer;
            private TextView meNicknameView;
            private MyTextViewEx meMessageView;

            public PrivateChatItemHolder(View convertView) {
                super();
                bindViews(convertView);
            }

            @Override
            public void bind(int position) {
                // Every item is expected to be a PrivateChatMessage; any other type would throw a
                // ClassCastException at this cast.
                PrivateChatMessage message = (PrivateChatMessage) PrivateChatAdapter.this.getItem(position);

                UserInfo selfInfo = LiveRoomManager.getInstance().getSelfInfo();
                // If the local user is unknown, neither container is touched and the row is left
                // as it was.
                if (selfInfo != null) {
                    if (selfInfo.getId() == message.getSenderId()) {
                        meContainer.setVisibility(View.VISIBLE);
                        toContainer.setVisibility(View.GONE);

                        // Own messages get a fixed label instead of a name; the partner's name is
                        // shortened with ellipsize.
                        meNicknameView.setText("我");
                        meMessageView.setChatContent(message.getContent(), message.getRichContent());
                    } else {
                        meContainer.setVisibility(View.GONE);
                        toContainer.setVisibility(View.VISIBLE);

                        toNicknameView.setText(RoomPrivateChatHolder.ellipsize(message.getSenderName()));
                        toMessageView.setChatContent(message.getContent(), message.getRichContent());
                    }
                }
            }

            /**
             * Called once from the constructor, so binding only fills these cached views.
             */
            public void bindViews(View convertView) {
                toContainer = convertView.findViewById(R.id.room_private_chat_to_container);
                toNicknameView = (TextView) convertView.findViewById(R.id.room_private_chat_to_nickname);
                toMessageView = (MyTextViewEx) convertView.findViewById(R.id.room_private_chat_to_msg);

                meContainer = convertView.findViewById(R.id.room_private_chat_me_container);
                meNicknameView = (TextView) convertView.findViewById(R.id.room_private_chat_me_nickname);
                meMessageView = (MyTextViewEx) convertView.findViewById(R.id.room_private_chat_me_msg);
            }
        }
    }
}

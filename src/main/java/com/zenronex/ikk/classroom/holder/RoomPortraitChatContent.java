/*
 * Shows the public chat list in portrait mode and drives copy and private-chat actions from it.
 * The view registers itself with ChatManager on construction. Each message batch goes to
 * messageHandler, which replaces the adapter's items on the handler's thread, and the same batch
 * is forwarded to the landscape holder, which must be set before messages arrive. Tapping a
 * message opens the private chat panel on the other party when the permission check passes. A long
 * press shows a small copy popup placed over the message, using the last raw touch point recorded
 * by onTouch.
 */
package com.zenronex.ikk.classroom.holder;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenronex.ikk.classroom.LiveRoomManager;
import com.zenronex.ikk.classroom.R;
import com.zenronex.ikk.classroom.adapter.RoomChatAdapter;
import com.zenronex.ikk.classroom.chat.ChatController;
import com.zenronex.ikk.classroom.chat.ChatManager;
import com.zenronex.ikk.classroom.chat.message.ChatMessage;
import com.zenronex.ikk.classroom.chat.message.PrivateChatMessage;
import com.zenronex.ikk.classroom.chat.message.PublicChatMessage;
import com.gensee.routine.UserInfo;
import com.gensee.user.UserManager;

import java.util.List;

public class RoomPortraitChatContent extends RelativeLayout implements View.OnTouchListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ChatManager.ChatListener {
    private ListView chatListView;
    private RoomChatAdapter chatAdapter;
    /**
     * Raw screen coordinates of the latest touch on the list, written by onTouch and used by
     * onItemLongClick to place the copy popup.
     */
    private int touchX;
    private int touchY;
    private PopupWindow popupWindow;
    private ChatController chatImpl;
    private RoomPrivateChatHolder privateChatHolder;
    private RoomLandscapeController landscapeChatHolder;

    private long lastTimestamp = -1000;

    public RoomPortraitChatContent(Context context) {
        this(context, null);
    }

    public RoomPortraitChatContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        ChatManager.getInstance().registerChatListener(this);
        inflate(getContext(), R.layout.room_fragment_chat, this);
        chatListView = (ListView) findViewById(R.id.root_chat_lsit_view);
        chatListView.setOnTouchListener(this);
        chatListView.setOnItemClickListener(this);
        chatListView.setOnItemLongClickListener(this);
        chatAdapter = new RoomChatAdapter(getContext());
        chatListView.setAdapter(chatAdapter);
    }

    public void setChatImpl(ChatController chatImpl) {
        this.chatImpl = chatImpl;
    }

    @Override
    public void onMessages(List<ChatMessage> messages, boolean hasInit) {
        // what = 1 is the only code handleMessage acts on, and it means "replace all items". The
        // list is passed by reference, not copied.
        Message msg = messageHandler.obtainMessage();
        msg.obj = messages;
        msg.what = 1;
        messageHandler.sendMessage(msg);
        landscapeChatHolder.onMessages(messages, hasInit);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this view, so
     * adapter updates run there even when onMessages is called from another thread.
     */
    public Handler messageHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                chatAdapter.replaceItems((List<ChatMessage>) msg.obj);
            }
        }

        ;
    };

    /**
     * Builds a one-button popup, 50 by 35 dp. Tapping the button dismisses the popup and puts text
     * on the clipboard as plain text. Each call replaces popupWindow, which the click listener
     * reads to dismiss the popup.
     */
    @SuppressWarnings("deprecation")
    public void showCopyPopup(final View v, boolean isToRight, int touchX, int touchY,
                              final String text) {

        LinearLayout copyContainerView = new LinearLayout(getContext());
        TextView copyView = new TextView(getContext());
        copyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        copyView.setText("拷贝");
        copyView.setBackgroundResource(R.drawable.ic_chat_copy_bg);
        copyView.setGravity(Gravity.CENTER);
        copyView.setTextColor(Color.WHITE);
        copyView.setTextSize(12);
        copyView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(
                        Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("copy", text);
                cmb.setPrimaryClip(clip);
            }
        });
        copyContainerView.addView(copyView);
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getContext()
                .getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getContext()
                .getResources().getDisplayMetrics());
        // Focusable, with a background drawable and outside touch enabled, so a tap outside the
        // popup dismisses it.
        popupWindow = new PopupWindow(copyContainerView, width, height, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);

        int[] location = new int[2];
        v.getLocationOnScreen(location);
        v.getLocationInWindow(new int[2]);

        int x;
        // When the touch lies within the view's horizontal span, the popup is centred on the
        // touch; otherwise it is centred on the view. Example: a view at x = 100 with width 300
        // and a 150 px popup; a touch at 250 gives 250 - 75 = 175, and a touch at 50 gives 100 +
        // 150 - 75 = 175.
        if (touchX <= location[0] + v.getWidth() && touchX >= location[0]) {
            x = touchX - popupWindow.getWidth() / 2;
        } else {
            x = location[0] + v.getWidth() / 2 - popupWindow.getWidth() / 2;
        }
        // The popup's bottom edge sits on the view's top edge, so it appears just above the
        // message.
        int y = location[1] - popupWindow.getHeight();

        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, x, y);
    }

    /**
     * 开始私聊
     */
    public void openPrivateChat(UserInfo user) {
        // A null user means no counterpart was resolved, for example when the user taps their own
        // public message.
        if (user == null) {
            return;
        }
        // Without an injected holder the request is silently ignored.
        if (privateChatHolder != null) {
            privateChatHolder.setVisibility(View.VISIBLE);
            privateChatHolder.setToUser(user);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (chatAdapter == null || chatImpl == null) {
            return;
        }
        // Resolves the counterpart. For a private message it is whichever party is not self, and
        // it stays null if self is neither. For a public message from someone else it is the
        // sender. Own public messages, messages that fail the permission check, or an unknown self
        // open nothing.
        ChatMessage message = chatAdapter.getItem(position);
        UserInfo to = null;
        UserInfo selfInfo = LiveRoomManager.getInstance().getSelfInfo();
        if (message instanceof PrivateChatMessage && hasPrivateChatPermission(message)) {
            if (selfInfo != null) {
                // Self sent this one, so the receiver's name comes from PrivateChatMessage, which
                // carries it explicitly.
                if (message.getSenderId() == selfInfo.getId()) {
                    to = new UserInfo();
                    to.setId(message.getReceiverId());
                    to.setName(((PrivateChatMessage) message).getReceiverName());
                } else if (message.getReceiverId() == selfInfo.getId()) {
                    to = new UserInfo();
                    to.setId(message.getSenderId());
                    to.setName(message.getSenderName());
                }
            }
        } else if (message instanceof PublicChatMessage && hasPrivateChatPermission(message)
                && selfInfo != null && message.getSenderId() != selfInfo.getId()) {
            to = new UserInfo();
            to.setId(message.getSenderId());
            to.setName(message.getSenderName());
        }
        openPrivateChat(to);
    }

    /**
     * Allowed when self is host, the chat mode is 101, or either party is a host or panelist.
     * This needs chatImpl to be set.
     */
    private boolean hasPrivateChatPermission(ChatMessage message) {
        // Both parties are looked up by id in UserManager. A party it cannot find counts as
        // neither host nor panelist.
        UserInfo sender = UserManager.getIns().getUserByUserId(message.getSenderId());
        UserInfo receiver = UserManager.getIns().getUserByUserId(message.getReceiverId());
        return LiveRoomManager.getInstance().isHost()
                || this.chatImpl.getChatMode() == 101 || (sender != null
                && (sender.IsPanelist() || sender.IsHost()) || (receiver != null && (receiver.IsHost() || receiver
                .IsPanelist())));
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The content may be HTML; an empty one shows no popup, but the press is still consumed.
        String text = chatAdapter.getItem(position).getContent();
        if (TextUtils.isEmpty(text)) {
            return true;
        }
        // After HTML rendering, literal span tags can remain in the text. The 6 and 7 are the
        // lengths of "<span>" and "</span>", so "<span>hi</span>" (length 15) becomes substring(6,
        // 8) = "hi".
        String copyText = Html.fromHtml(text).toString();
        if (copyText.startsWith("<span>") && copyText.endsWith("</span>")) {
            copyText = copyText.substring(6, copyText.length() - 7);
        }
        // Returning true consumes the long press, so no item click follows it.
        showCopyPopup(view.findViewById(R.id.room_chat_msg1), false, touchX, touchY, copyText);
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Raw coordinates match getLocationOnScreen in showCopyPopup. Returning false lets the
        // list keep handling scrolling and clicks.
        touchX = (int) event.getRawX();
        touchY = (int) event.getRawY();
        return false;
    }

    @Override
    public boolean isMessagesHandled() {
        return false;
    }

    @Override
    public boolean isExtraMessagesHandled() {
        return false;
    }

    @Override
    public void onExtraMessages(List<ChatMessage> messages, boolean hasInit) {

    }

    /**
     * Target of openPrivateChat; it may stay null, in which case taps on messages do nothing.
     */
    public void setPrivateChatHolder(RoomPrivateChatHolder holder) {
        this.privateChatHolder = holder;
    }

    /**
     * Must be set before the first onMessages call, which forwards to it without a null check.
     */
    public void setLandscapeChatHolder(RoomLandscapeController holder) {
        this.landscapeChatHolder = holder;
    }

}

package com.zenronex.ikk.classroom.chat;

import com.zenronex.ikk.classroom.LiveRoomManager;
import com.zenronex.ikk.classroom.chat.message.PrivateChatMessage;
import com.zenronex.ikk.classroom.chat.message.PublicChatMessage;
import com.zenronex.ikk.classroom.chat.message.SystemNoticeMessage;
import com.gensee.callback.IChatCallBack;
import com.gensee.routine.UserInfo;

/**
 * 教室聊天的SDK回调：把收到的公聊、私聊转成消息交给 ChatManager
 */
public class ChatController implements IChatCallBack {

    public interface ChatStateListener {
        void onChatStateChanged(int state);
    }

    public interface ChatListener {
    }

    public interface ChatCallback {
    }

    private ChatStateListener chatStateListener;
    private ChatListener chatListener;
    private ChatCallback chatCallback;
    private int chatMode;

    public void setChatStateListener(ChatStateListener listener) {
        this.chatStateListener = listener;
    }

    public void setChatListener(ChatListener listener) {
        this.chatListener = listener;
    }

    public void setChatCallback(ChatCallback callback) {
        this.chatCallback = callback;
    }

    public int getChatMode() {
        return chatMode;
    }

    public void addSystemMessage(String text) {
        ChatManager.getInstance().addMessage(new SystemNoticeMessage(text));
    }

    public void release() {
        chatStateListener = null;
        ChatManager.getInstance().release();
    }

    @Override
    public void onChatJoinConfirm(boolean joined) {
        onChatEnable(joined);
    }

    @Override
    public void onChatWithPublic(long senderId, String senderName, int senderRole, String text, String richText) {
        ChatManager.getInstance().addMessage(new PublicChatMessage(senderId, senderName, text, richText));
    }

    @Override
    public void onChatWithPersion(long senderId, String senderName, int senderRole, String text, String richText) {
        UserInfo self = LiveRoomManager.getInstance().getSelfInfo();
        ChatManager.getInstance().addMessage(new PrivateChatMessage(senderId, senderName, self == null ? 0 : self.getId(),
                self == null ? null : self.getName(), text, richText));
    }

    @Override
    public void onChatEnable(boolean enabled) {
        if (chatStateListener != null) {
            chatStateListener.onChatStateChanged(enabled ? 1 : 0);
        }
    }
}

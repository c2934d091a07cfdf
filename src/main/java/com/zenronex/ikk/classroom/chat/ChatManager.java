package com.zenronex.ikk.classroom.chat;

import com.zenronex.ikk.classroom.chat.message.ChatMessage;
import com.zenronex.ikk.classroom.chat.message.PrivateChatMessage;
import com.zenronex.ikk.classroom.data.ChatDataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * 教室聊天记录的管理：保存消息，并把公聊列表和当前私聊的消息交给监听者
 */
public class ChatManager {

    public interface ChatListener {
        void onMessages(List<ChatMessage> messages, boolean hasInit);

        void onExtraMessages(List<ChatMessage> messages, boolean hasInit);

        boolean isMessagesHandled();

        boolean isExtraMessagesHandled();
    }

    public interface PrivateChatListener {
        void onPrivateMessages(List<ChatMessage> messages, boolean hasInit, long newId);

        boolean isPrivateMessagesHandled();
    }

    private static final ChatManager instance = new ChatManager();

    private ChatDataSource dataSource;
    private long classId;
    private long selfId, toId;
    private final List<ChatListener> chatListeners = new ArrayList<ChatListener>();
    private final List<PrivateChatListener> privateListeners = new ArrayList<PrivateChatListener>();

    public static ChatManager getInstance() {
        return instance;
    }

    public synchronized void setDataSource(ChatDataSource dataSource, long classId) {
        this.dataSource = dataSource;
        this.classId = classId;
    }

    public synchronized void registerChatListener(ChatListener listener) {
        chatListeners.add(listener);
    }

    public synchronized void registerPrivateChatListener(PrivateChatListener listener) {
        privateListeners.add(listener);
    }

    public synchronized void startPrivateChat(long selfId, long toId) {
        this.selfId = selfId;
        this.toId = toId;
        List<ChatMessage> messages = dataSource.findPrivate(classId, selfId, toId);
        for (PrivateChatListener l : privateListeners) {
            l.onPrivateMessages(messages, true, toId);
        }
    }

    public synchronized void stopPrivateChat() {
        toId = 0;
    }

    /** Stores a message and hands the updated lists to the listeners. */
    public synchronized void addMessage(ChatMessage message) {
        if (dataSource == null) {
            return;
        }
        dataSource.add(classId, message);
        List<ChatMessage> all = dataSource.findAll(classId);
        for (ChatListener l : chatListeners) {
            l.onMessages(all, false);
        }
        if (message instanceof PrivateChatMessage && toId != 0
                && (message.getSenderId() == toId || message.getReceiverId() == toId)) {
            List<ChatMessage> conversation = dataSource.findPrivate(classId, selfId, toId);
            for (PrivateChatListener l : privateListeners) {
                l.onPrivateMessages(conversation, false, toId);
            }
        }
    }

    /** Drops the listeners of the room that closes. */
    public synchronized void release() {
        chatListeners.clear();
        privateListeners.clear();
        toId = 0;
        if (dataSource != null) {
            dataSource.close();
            dataSource = null;
        }
    }
}

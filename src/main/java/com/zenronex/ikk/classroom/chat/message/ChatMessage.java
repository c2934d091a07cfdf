package com.zenronex.ikk.classroom.chat.message;

/**
 * 教室聊天消息
 */
public abstract class ChatMessage {

    private final long senderId;
    private final String senderName;
    private final long receiverId;
    private final String content;
    private final String richContent;
    private boolean displayed;

    protected ChatMessage(long senderId, String senderName, long receiverId, String content, String richContent) {
        this.senderId = senderId;
        this.senderName = senderName;
        this.receiverId = receiverId;
        this.content = content;
        this.richContent = richContent;
    }

    public long getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public long getReceiverId() {
        return receiverId;
    }

    public String getContent() {
        return content;
    }

    public String getRichContent() {
        return richContent;
    }

    public void markDisplayed() {
        displayed = true;
    }
}

package com.zenronex.ikk.classroom.chat.message;

/**
 * 私聊消息
 */
public class PrivateChatMessage extends ChatMessage {

    private final String receiverName;

    public PrivateChatMessage(long senderId, String senderName, long receiverId, String receiverName, String content, String richContent) {
        super(senderId, senderName, receiverId, content, richContent);
        this.receiverName = receiverName;
    }

    public String getReceiverName() {
        return receiverName;
    }
}

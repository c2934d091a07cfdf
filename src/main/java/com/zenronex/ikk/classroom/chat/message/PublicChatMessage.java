package com.zenronex.ikk.classroom.chat.message;

/**
 * 公聊消息
 */
public class PublicChatMessage extends ChatMessage {

    public PublicChatMessage(long senderId, String senderName, String content, String richContent) {
        super(senderId, senderName, 0, content, richContent);
    }
}

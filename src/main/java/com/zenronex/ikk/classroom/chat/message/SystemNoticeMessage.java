package com.zenronex.ikk.classroom.chat.message;

/**
 * 系统通知，如人员进出教室
 */
public class SystemNoticeMessage extends ChatMessage {

    public SystemNoticeMessage(String content) {
        super(0, null, 0, content, content);
    }
}

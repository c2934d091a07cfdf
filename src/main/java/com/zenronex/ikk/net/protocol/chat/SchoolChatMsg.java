/*
 * One school chat message: school, course, chat and user ids, send time, text, type and optional
 * question data. Styling arrives as pipe-separated key=value pairs, and parseExtras copies these
 * into the FontStyle in extras. The text is split into rich-text parts once, on first request.
 * isSelfSent and equals work only from the uid, time and text fields set on the message.
 */
package com.zenronex.ikk.net.protocol.chat;

import android.text.TextUtils;

import com.zenronex.ikk.net.message.FontStyle;
import com.zenronex.ikk.utils.RichTextSegment;

import java.util.ArrayList;

/**
 * 聊天消息体
 * 
 */
public class SchoolChatMsg {

	public static enum MsgType {
		NOMAL_MSG(0),// 普通的聊天消息
		STAT_MSG(1),// 课程信息，统计信息
		AUTO_MSG(3), // 自动回复
		QUESTION_MSG(4), // 常见问题
		ANSWER_MSG(5), // 问题解答
		WEL_MSG(6); // 欢迎语

		int index;

		private MsgType(int index) {
			this.index = index;
		}

		public int getIndex() {
			return index;
		}

		/**
		 * An index with no constant, such as 2 or 7, falls back to NOMAL_MSG.
		 */
		public static MsgType indexOf(int index) {
			switch (index) {
			case 0:
				return NOMAL_MSG;
			case 1:
				return STAT_MSG;
			case 3:
				return AUTO_MSG;
			case 4:
				return QUESTION_MSG;
			case 5:
				return ANSWER_MSG;
			case 6:
				return WEL_MSG;
			}
			return NOMAL_MSG;
		}
	}

	private long sid;
	private long courseId;
	private int sentTime;
	private long chatId;
	private long sourceUid;
	private long targetUid;
	private long sponsorUid;// 发起会话的uid
	private String chatMsg;
	private String rawMsg;
	private long logedUid;
	private ChatCourseInfo statisInfo;
	private MsgType msgType = MsgType.NOMAL_MSG;
	private ArrayList<SchoolChatMsg.Question> questions;
	private SchoolChatMsg.Question question;
	private ArrayList<RichTextSegment> contentParts;
	/**
	 * Filled by parseExtras; fields whose key is absent keep their current values.
	 */
	FontStyle extras = new FontStyle();

	public static class Question {
		public long questionId;
		public String question;
		public long answerId;
		public String answer;

		@Override
		public String toString() {
			return "{question=" + question + "}";
		}
	}

	public boolean isSelfSent() {
		// Traced: with logedUid 5 and sponsorUid 5, sourceUid 9 gives true and sourceUid 5 gives
		// false. With sponsorUid 7 and logedUid 5, the result is true only for sourceUid 7.
		if (sponsorUid == logedUid) {
			return sponsorUid != sourceUid;
		} else {
			return sponsorUid == sourceUid;
		}
	}

	public ArrayList<RichTextSegment> getContentParts() {
		// The parts are parsed once and cached, so a later setChatMsg does not refresh them.
		if (contentParts == null) {
			contentParts = RichTextSegment.parse(getChatMsg());
		}
		return contentParts;
	}

	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof SchoolChatMsg) {
			SchoolChatMsg msg = (SchoolChatMsg) o;
			// A matching chatId is enough, so any two messages whose chatId is still 0 compare
			// equal. Otherwise sender, send time and non-null text must all match.
			if (chatId == msg.chatId) {
				return true;
			} else {
				if (sourceUid == msg.sourceUid && sentTime == msg.sentTime && chatMsg != null && msg.chatMsg != null) {
					return chatMsg.equals(msg.chatMsg);
				}
			}
		}
		return false;
	}

	public void setSid(long sid) {
		this.sid = sid;
	}

	public void setCourseId(long courseId) {
		this.courseId = courseId;
	}

	public void setSentTime(int sentTime) {
		this.sentTime = sentTime;
	}

	public long getChatId() {
		return chatId;
	}

	public void setChatId(long chatId) {
		this.chatId = chatId;
	}

	public long getSourceUid() {
		return sourceUid;
	}

	public void setSourceUid(long sourceUid) {
		this.sourceUid = sourceUid;
	}

	public long getTargetUid() {
		return targetUid;
	}

	public void setTargetUid(long targetUid) {
		this.targetUid = targetUid;
	}

	public long getSid() {
		return sid;
	}

	public void setSponsorUid(long sponsorUid) {
		this.sponsorUid = sponsorUid;
	}

	public long getCourseId() {
		return courseId;
	}

	public void setLogedUid(long logedUid) {
		this.logedUid = logedUid;
	}

	public int getSentTime() {
		return sentTime;
	}
	
	public void parseExtras(String content) {
		// A null or empty string returns before rawMsg or extras are touched.
		if (TextUtils.isEmpty(content))
			return;
		rawMsg = content;
		String[] arr = content.split("\\|");
		// The first two pipe-separated segments are skipped. For "a|b|ft=Arial|hi=12|bd=1" this
		// sets fontFamily to Arial, fontSize to 12 and bold to true.
		for (int i = 2; i < arr.length; i++) {
			// A matching key with no '=' makes style[1] throw, and a non-numeric hi, bd, it or ul
			// value throws NumberFormatException. Neither exception is caught here.
			String[] style = arr[i].split("=");
			if (style[0].equals("ft")) {
				extras.fontFamily = style[1];
			}
			if (style[0].equals("hi")) {
				extras.fontSize = Short.valueOf(style[1]);
			}

			if (style[0].equals("bd")) {
				// Only the value 1 turns a flag on; any other number turns it off.
				extras.bold = (Byte.valueOf(style[1])) == 1 ? true : false;
			}
			if (style[0].equals("it")) {
				extras.italic = Byte.valueOf(style[1]) == 1 ? true : false;
			}
			if (style[0].equals("ul")) {
				extras.underline = Byte.valueOf(style[1]) == 1 ? true : false;
			}
		}
	}

	public void setChatMsg(String chatMsg) {
		this.chatMsg = chatMsg;
	}

	public long getSponsorUid() {
		return sponsorUid;
	}

	public String getRawMsg() {
		return rawMsg;
	}

	public String getChatMsg() {
		return chatMsg;
	}

	public ChatCourseInfo getStatisInfo() {
		return statisInfo;
	}

	public void setStatisInfo(ChatCourseInfo statisInfo) {
		this.statisInfo = statisInfo;
	}

	public MsgType getMsgType() {
		return msgType;
	}

	public void setMsgType(MsgType msgType) {
		this.msgType = msgType;
	}

	public ArrayList<Question> getQuestions() {
		return questions;
	}

	public void setQuestions(ArrayList<Question> questions) {
		this.questions = questions;
	}

	public SchoolChatMsg.Question getQuestion() {
		return question;
	}

	public void setQuestion(SchoolChatMsg.Question question) {
		this.question = question;
	}

	@Override
	public String toString() {
		// chatId is printed whole and then as two halves. >>> 32 gives the high 32 bits and
		// (chatId << 32) >> 32 gives the low 32 bits sign-extended, so 0x00000005FFFFFFFF shows as
		// 5 -1.
		return "SchoolChatMsg [msgType=" + msgType + ", logedUID=" + logedUid + ", sponsorUID=" + sponsorUid + ", consultationChatId=" + chatId + ", chatID=" + ((chatId >>> 32)) + " "
				+ ((chatId << 32) >> 32) + ", sourceUID=" + sourceUid + ", targetUID=" + targetUid + ", sid=" + sid + ", courseId=" + courseId + ", sentTime=" + sentTime + ",chatMsg=" + chatMsg
				+ ", statisInfo=" + statisInfo + "]";
	}

}

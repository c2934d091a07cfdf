/*
 * Callbacks for one newly received chat message and for a loaded page of history with its refresh
 * and success flags.
 */
package com.zenronex.ikk.net.protocol.chat;

import java.util.ArrayList;

public interface ChatMsgListener {

	public void onMessageReceived(SchoolChatMsg message);

	public void onHistoryLoaded(long sid, long courseId, ArrayList<SchoolChatMsg> arrayList, boolean isRefresh, boolean isSuccess);

}

package com.zenronex.ikk.callback;

/** 教室事件的监听者：eventId为事件号，param为事件带来的对象 */
public interface RoomEventListener {
	int onEvent(int eventId, Object param);
}

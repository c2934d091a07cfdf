/*
 * Provides one shared default EventBus and the LoginEvent posted on it; the QQ listeners post type
 * 2 on success.
 */
package com.zenronex.ikk.login;

import org.greenrobot.eventbus.EventBus;

public class LoginEvents {
	private static final EventBus eventBus = EventBus.getDefault();

	public static EventBus getEventBus() {
		return eventBus;
	}

	public static class LoginEvent {
		public int type;

		public LoginEvent(int type) {
			this.type = type;
		}
	}

}

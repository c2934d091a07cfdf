package com.zenretec.capsule.event;

/**
 * 登录状态变更事件，经EventBus发出
 */
public class LoginEvent {
    private final boolean loggedIn;

    public LoginEvent(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }
}

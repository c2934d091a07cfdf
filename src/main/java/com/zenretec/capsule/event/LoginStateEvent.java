package com.zenretec.capsule.event;

/**
 * 登录页发出的登录状态事件；订阅LoginEvent的界面同样收到
 */
public class LoginStateEvent extends LoginEvent {

    public LoginStateEvent(boolean loggedIn) {
        super(loggedIn);
    }
}

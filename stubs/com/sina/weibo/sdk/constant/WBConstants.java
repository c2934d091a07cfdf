// Stand-in for the Weibo SDK's constants (com.sina.weibo.sdk.constant.WBConstants).
package com.sina.weibo.sdk.constant;

public final class WBConstants {
    /** The action of the intent that brings a share result back to the app. */
    public static final String ACTIVITY_REQ_SDK = "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY";

    private WBConstants() {
    }

    public interface ErrorCode {
        int ERR_OK = 0;
        int ERR_CANCEL = 1;
        int ERR_FAIL = 2;
    }
}

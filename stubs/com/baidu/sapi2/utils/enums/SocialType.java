// Stand-in for the Baidu passport SDK's social sign-in kinds (com.baidu.sapi2.utils.enums.SocialType):
// the kinds the app names, each with a display name and the number SapiWebView puts in the
// message it hands to the app's social-login handler.
package com.baidu.sapi2.utils.enums;

public enum SocialType {
    SINA_WEIBO(2, "新浪微博"),
    QQ(15, "QQ"),
    QQ_SSO(22, "QQ"),
    WEIXIN(42, "微信"),
    ZENRONEX(51, "传课");

    private final int type;
    private final String name;

    SocialType(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The kind with that number, or null. */
    public static SocialType getSocialType(int type) {
        for (SocialType t : values()) {
            if (t.type == type) {
                return t;
            }
        }
        return null;
    }
}

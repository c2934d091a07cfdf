package com.baidu.magihands.push.common;

/**
 * 推送渠道
 */

public class PushType {

    /**
     * 个推
     */
    public static final String Getui = "Getui";

    /**
     * 百度云推送
     */
    public static final String BDCloud = "BDCloud";

    /**
     * 华为推送
     */
    public static final String HuaWei = "HuaWei";

    /**
     * 小米推送
     */
    public static final String XIAOMI = "XIAOMI";

}

/*
 * Holds string constants for push callback kinds and push channel keys, which the Getui service
 * passes as statistic labels.
 */
package com.baidu.magihands.push.common;

/**
 * 模块内常量
 */
public final class ModelConfig {

    public interface MethodType {
        /**
         * 通知到达
         */
        String NOTIFICATION_ARRIVED = "notification_arrived";
        /**
         * 通知点击
         */
        String NOTIFICATION_CLICKED = "notification_clicked";
        /**
         * 消息到达
         */
        String MESSAGE = "message";
    }

    /**
     * These are lowercase keys, unlike the capitalised names in the separate PushType class.
     */
    public interface PushType {
        String BDCLOUD = "bdcloud";
        String GETUI = "getui";
    }
}

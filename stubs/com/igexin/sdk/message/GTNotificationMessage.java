// Stand-in for the Getui push SDK's notification message (com.igexin.sdk.message.GTNotificationMessage).
package com.igexin.sdk.message;

import java.io.Serializable;

public class GTNotificationMessage implements Serializable {
    public GTNotificationMessage(String title, String content) {
    }
}

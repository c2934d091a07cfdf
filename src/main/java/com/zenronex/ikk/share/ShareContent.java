/*
 * Serializable holder for one share's fields; shareType 2 makes ShareChannelPopupWindow show
 * showTitle and showDesc.
 */
package com.zenronex.ikk.share;

import java.io.Serializable;

public class ShareContent implements Serializable {

    public byte[] imgBytes;
    public String imgPath;
    public String targetUrl;

    public String title;
    public String summary;

    // 新浪微博内容
    public String weiboSummary;

    public int shareType;

    public String showTitle;
    public String showDesc;


}

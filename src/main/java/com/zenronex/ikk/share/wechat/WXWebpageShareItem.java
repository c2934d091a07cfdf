/*
 * Webpage share item that passes the content's title, summary, imgBytes and targetUrl straight
 * through, with share way 3, so WXShareManager sends a webpage message using the compressed image
 * as its thumbnail.
 */
package com.zenronex.ikk.share.wechat;

import com.zenronex.ikk.share.ShareContent;

public class WXWebpageShareItem extends WXShareItem {

    public WXWebpageShareItem(ShareContent content) {
        super(content);
    }

    @Override
    protected String getTitle() {
        return content.title;
    }

    @Override
    protected String getSummary() {
        return content.summary;
    }

    @Override
    protected byte[] getImageBytes() {
        return content.imgBytes;
    }

    @Override
    protected String getTargetUrl() {
        return content.targetUrl;
    }

    @Override
    protected int getShareWay() {
        return 3;
    }
}

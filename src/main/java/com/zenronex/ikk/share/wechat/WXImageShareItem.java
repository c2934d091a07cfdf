/*
 * Image-only share item: it supplies the content's raw imgBytes and share way 2, which
 * WXShareManager routes to shareImage; the text getters return null because that path reads only
 * the image.
 */
package com.zenronex.ikk.share.wechat;

import com.zenronex.ikk.share.ShareContent;

/**
 * 微信图片
 *
 */
public class WXImageShareItem extends WXShareItem {

    public WXImageShareItem(ShareContent content) {
        super(content);
    }

    @Override
    protected byte[] getImageBytes() {
        return content.imgBytes;
    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    protected String getSummary() {
        return null;
    }

    @Override
    protected String getTargetUrl() {
        return null;
    }

    @Override
    protected int getShareWay() {
        return 2;
    }
}

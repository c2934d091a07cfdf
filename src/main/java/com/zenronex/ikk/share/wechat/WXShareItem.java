/*
 * Base for WeChat share items: it wraps a ShareContent and exposes what WXShareManager reads, and
 * getShareWay selects text (1), image (2) or webpage (3) sending.
 */
package com.zenronex.ikk.share.wechat;

import com.zenronex.ikk.share.ShareContent;

/**
 * 微信分享条目
 */
public abstract class WXShareItem {

    protected ShareContent content;
    
    public WXShareItem(ShareContent content) {
        this.content = content;
    }
    
    /** 获取注入数据 */
    protected abstract String getTitle(); 
    
    protected abstract String getSummary();
    
    protected abstract byte[] getImageBytes();
    
    protected abstract String getTargetUrl();
    
    protected abstract int getShareWay();
}

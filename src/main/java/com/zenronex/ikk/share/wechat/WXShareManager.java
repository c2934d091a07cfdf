/*
 * Lazily created singleton that registers the app with the WeChat API and sends text, image or
 * webpage share requests. ShareManager.appContext and ShareManager.weixinAppId must be set before
 * the first getInstance call, because the created instance is kept and not rebuilt. share checks
 * readiness and whether WeChat is installed, stores the caller's listener for getCallback, and
 * dispatches on the item's share way. Each sender builds a SendMessageToWX.Req with a timestamped
 * transaction and uses the given scene as the target.
 */
package com.zenronex.ikk.share.wechat;

import android.app.Application;
import android.util.Log;
import android.widget.Toast;

import app.log.AppLogger;

import com.zenronex.ikk.share.OnceShareListener;
import com.zenronex.ikk.share.ShareManager;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;

/**
 * 微信分享统一管理器。
 */
public class WXShareManager {

    private static WXShareManager instance;
    
    /**
     * Built on first call from ShareManager.appContext, and the same instance is returned
     * afterwards.
     */
    public static WXShareManager getInstance() {
        if (instance == null) {
            instance = new WXShareManager(ShareManager.appContext);
        }
        return instance;
    }
    
    private IWXAPI api;
    private Application appContext;
    /**
     * Copied once when the class initializes, so the id has to be set on ShareManager before this
     * class is first touched.
     */
    private static final String weixinAppId = ShareManager.weixinAppId;

    /**
     * When the context or the id is null, it returns with appContext and api left null, so isReady
     * stays false and every share call only logs.
     */
    private WXShareManager(Application appContext) {
        if (appContext == null) {
            AppLogger.error("SocialShare Not initialized");
            return;
        } else if (weixinAppId == null) {
            AppLogger.error("weixinAppId Can't be null");
            return;
        }
        this.appContext = appContext;
        registerWithWeChat();
    }

    private void registerWithWeChat() {
        api = WXAPIFactory.createWXAPI(appContext, weixinAppId);
        api.registerApp(weixinAppId);
    }
    
    public IWXAPI getApi() {
        if (api == null) {
            AppLogger.error("SocialShare Not initialized");
        }
        return api;
    }
    
    private String buildTransaction(String type) {
        // Gives the prefix followed by the current time in milliseconds, for example "webpage"
        // plus those digits; a null prefix yields just the digits.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    
    private boolean isReady() {
        return appContext != null && api != null;
    }
    
    private OnceShareListener shareCallback;

    public OnceShareListener getCallback() {
        return shareCallback;
    }
    
    /**
     * @param item               要分享的条目
     * @param shareType          WXSceneSession -> 好友；WXSceneTimeline -> 朋友圈
     * @param callback           回调函数
     */
    public void share(WXShareItem item, int shareType, OnceShareListener callback) {
        if (!isReady()) {
            AppLogger.error("SocialShare Not initialized");
            return;
        } else if (!getApi().isWXAppInstalled()) {
            Toast.makeText(appContext, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // Set only after the checks pass, so a call that fails them leaves the previous listener
        // in place; each successful call replaces it.
        shareCallback = callback;
        Log.i("weixinShareMgr", "ShareWay:" + item.getShareWay() + ",shareType:" + shareType);
        // A share way outside 1 to 3 matches no case and nothing is sent.
        switch (item.getShareWay()) {
        case 1:
            shareText(shareType, item);
            break;
        case 2:
            shareImage(shareType, item);
            break;
        case 3:
            shareWebpage(shareType, item);
            // Only the webpage path fires these events, right after sending rather than on the
            // result; a scene other than 0 or 1 fires neither.
            if (callback != null) {
                // 0：好友；1：朋友圈
                if (shareType == 0) callback.notifyEventOne();
                else if (shareType == 1) callback.notifyEventTwo();
            }
            break;
        }
    }
    
    /**
     * 纯文本分享
     * 
     * @param shareType  好友(WXScene.SESSION) or 朋友圈(WXScene.TIMELINE)  
     * @param item       分享内容
     */
    private void shareText(int shareType, WXShareItem item) {
        // The summary serves as both the text body and the message description.
        String summary = item.getSummary();
        WXTextObject textObj = new WXTextObject();
        textObj.text = item.getSummary();

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = summary;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("textshare");
        req.message = msg;
        req.scene = shareType;
        api.sendReq(req);
    }
    
    /**
     * 纯图片分享
     * 
     * @param shareType  好友(WXScene.SESSION) or 朋友圈(WXScene.TIMELINE)
     * @param item       分享内容
     */
    private void shareImage(int shareType, WXShareItem item) {
        WXImageObject imgObj = new WXImageObject();
        // The bytes go out as given, without the compression the webpage thumbnail gets.
        imgObj.imageData = item.getImageBytes();

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("imgshareappdata");
        req.message = msg;
        req.scene = shareType;
        api.sendReq(req);
    }
    
    /**
     * 网页分享
     * 
     * <p>
     * 标题：title
     * 简述：summary
     * 封面：imgBytes
     * 分享的url：targetUrl
     * 
     * @see {@link ShareManager}
     */
    private void shareWebpage(int shareType, WXShareItem item) {
        WXWebpageObject webpage = new WXWebpageObject(item.getTargetUrl());
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = webpage;

        msg.title = item.getTitle();
        msg.description = item.getSummary();
        // If compression fails, the error is logged and the message is sent without a thumbnail.
        if (item.getImageBytes() != null) {
            try {
                msg.thumbData = ImageCompressor.compressToDefaultSize(item.getImageBytes());
            } catch (IOException e) {
                Log.e("weixinShareMgr", "errorMsg:" + e.getMessage());
            }
        }
        
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = shareType;
        Log.i("weixinShareMgr", "msg:" + msg + ",shareType:" + shareType + ":transaction:" + req.transaction);
        // isWXAppSupportAPI is called only for this log line and does not affect the send.
        Log.i("weixinShareMgr", "AppSupportAPI:" + weixinAppId + ":" + webpage.webpageUrl + ":" + api.isWXAppSupportAPI());
        api.sendReq(req);
    }
}

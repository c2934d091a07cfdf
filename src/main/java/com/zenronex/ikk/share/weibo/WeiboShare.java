/*
 * Lazily created singleton that wraps the Weibo share SDK. The constructor creates and registers
 * the SDK API once. share builds a text-and-image message and sends it, and the response activity
 * later reads the stored listener through getCallback. share is the only place callback is set, so
 * it must run before a response arrives, and each call replaces the previous listener. When the
 * Weibo client is not installed, the request goes through the SDK's authorisation flow instead,
 * reusing a stored token if it is still valid and saving a newly granted one.
 */
package com.zenronex.ikk.share.weibo;

import android.app.Activity;
import android.app.Application;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.evrira.doyao.common.widget.ToastUtil;
import com.zenronex.ikk.share.OnceShareListener;
import com.zenronex.ikk.share.ShareContent;
import com.zenronex.ikk.share.ShareManager;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import logging.util.AppLogger;

/**
 * 微博分享
 */

public class WeiboShare {
    private static WeiboShare instance;

    /**
     * Copied from ShareManager.sinaAppId when the class initialises, so changing that field
     * afterwards does not reach this class.
     */
    private static final String appId = ShareManager.sinaAppId;
    private Application application;
    private IWeiboShareAPI shareApi;
    private OnceShareListener callback;

    /**
     * The instance is built from ShareManager.appContext on the first call and is never rebuilt.
     * If that context was still null then, shareApi stays null for the life of the process.
     */
    public static WeiboShare getInstance() {
        if (instance == null) {
            instance = new WeiboShare(ShareManager.appContext);
        }
        Log.e("shareContent", instance.toString());
        return instance;
    }

    /**
     * 私有构造函数
     *
     * @param application
     */
    private WeiboShare(Application application) {
        this.application = application;

        if (null == application) {
            AppLogger.error("SocialShare Not initialized");
            return;
        }

        if (null == appId) {
            AppLogger.error("weixinAppId Can't be null");
            return;
        }

        initShareApi();

    }

    /**
     * Runs only from the constructor once both checks pass; registerApp follows right after
     * creating the API and before any sendRequest.
     */
    private void initShareApi() {

        // 创建微博 SDK 接口实例
        shareApi = WeiboShareSDK.createWeiboAPI(application, appId);

        // 注册到新浪微博
        shareApi.registerApp();
        Log.e("shareContent", "isWeiboAppSupportAPI:" + shareApi.isWeiboAppSupportAPI());
    }

    /**
     * 判断手机是否安装了新浪微博客户端
     *
     * @return
     */
    private boolean isWeiboAppInstalled() {
        if (shareApi != null) {
            return shareApi.isWeiboAppInstalled();
        }
        return false;
    }

    /**
     * @获取微博的 API
     */
    public IWeiboShareAPI getShareApi() {
        // Returns null rather than throwing when initialisation failed, and the response activity
        // calls methods on the result directly.
        if (null == shareApi) {
            AppLogger.error("SocialShare Not initialized");
        }
        return shareApi;
    }

    /**
     * 返回分享的回调函数
     *
     * @return
     */
    public OnceShareListener getCallback() {
        return callback;
    }

    /**
     * @类说明：分享微博消息
     */
    public void share(final Activity activity, ShareContent shareContent, OnceShareListener callback) {
        if (shareApi == null) {
            AppLogger.error("SocialShare Not initialized");
            return;
        }
        // Fallback text is summary followed by targetUrl, with each null treated as empty; e.g.
        // summary "Hi " and a null targetUrl give "Hi ".
        String defaultSummary = (shareContent.summary == null ? "" : shareContent.summary)
                + (shareContent.targetUrl == null ? "" : shareContent.targetUrl);

        // Stored before sending so the response activity can reach it through getCallback; it
        // stays set after the share completes.
        this.callback = callback;
        Log.e("shareContent", "shareContent:" + shareContent.weiboSummary);
        // 创建微博分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        Log.e("shareContent", "imagePath:" + shareContent.imgPath);
        if (shareContent.weiboSummary != null) {
            // A non-null weiboSummary takes precedence over the fallback text, with targetUrl
            // appended to it.
            weiboMessage.textObject = buildTextObject(shareContent.weiboSummary + shareContent.targetUrl);
        } else {
            weiboMessage.textObject = buildTextObject(defaultSummary);
        }
        // A null imgBytes still yields an ImageObject, just without a bitmap.
        weiboMessage.imageObject = buildImageObject(shareContent.imgBytes);

        // 用transaction唯一标识一个请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current millisecond timestamp serves as the transaction id of the request.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        // 优先使用客户端分享，如果没有安装微博客户端，则使用授权分享
        if (isWeiboAppInstalled()) {
            shareApi.sendRequest(activity, request);
        } else {
            // 构造授权信息
            AuthInfo authInfo = new AuthInfo(activity, appId, "https://api.weibo.com/oauth2/default.html",
                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
            // 读取token
            Oauth2AccessToken token = TokenStore.readToken(application);
            String tokenString = "";
            // A missing or expired stored token is replaced by an empty string before the request
            // is sent.
            if (token != null && token.isSessionValid()) {
                tokenString = token.getToken();
            }

            shareApi.sendRequest(activity, request, authInfo, tokenString,
                    new WeiboAuthListener() {
                        @Override
                        public void onComplete(Bundle bundle) {
                            Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(bundle);

                            // A valid token from authorisation is persisted for the next share; an
                            // invalid one only shows a toast, with the returned code appended when
                            // present.
                            if (token.isSessionValid()) {
                                // 保存token
                                TokenStore.saveToken(application, token);
                            } else {
                                String code = bundle.getString("code");
                                Log.e("shareContent", "code:" + code);
                                String message = "微博认证失败";
                                if (!TextUtils.isEmpty(code)) {
                                    message = message + "\nCode: " + code;
                                }
                                ToastUtil.show(activity, message);
                            }

                        }

                        // Neither cancelling authorisation nor an SDK exception reaches the share
                        // listener; the exception message is only logged.
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onWeiboException(WeiboException e) {
                            Log.e("shareContent", "arg0:" + e.getMessage());
                        }
                    });
        }
    }

    /**
     * 创建文本消息对象
     *
     * @return 文本消息对象。
     */
    private TextObject buildTextObject(String content) {
        TextObject textObject = new TextObject();
        // Null or empty content becomes a single space, so the text object always has some text.
        if (content != null && !content.isEmpty()) {
            textObject.text = content;
        } else {
            textObject.text = " ";
        }

        return textObject;
    }

    /**
     * 创建图片消息对象。
     *
     * @return 图片消息对象。
     */
    private ImageObject buildImageObject(byte[] data) {
        ImageObject imageObject = new ImageObject();
        // Decodes the whole array; BitmapFactory returns null for bytes it cannot decode, and that
        // null is what gets set.
        if (null != data) {
            imageObject.setImageObject(BitmapFactory.decodeByteArray(data, 0, data.length));
        }

        return imageObject;
    }

}

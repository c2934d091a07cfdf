/*
 * Process-wide holder of the share app IDs, plus entry points that open the channel popup, share
 * to Weibo with a picture read from disk, or send image content straight to WeChat. The first
 * getInstance call creates the single instance and copies the WeChat, QQ and Weibo IDs from
 * resources into static fields that other share classes read, so it must come before any of them.
 */
package com.zenronex.ikk.share;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.Gravity;
import android.widget.PopupWindow;

import com.zenronex.ikk.share.wechat.WXImageShareItem;
import com.zenronex.ikk.share.wechat.WXShareManager;
import com.zenronex.ikk.share.weibo.WeiboShare;
import com.zenronex.ikk.utils.FileUtil;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import java.io.File;

public class ShareManager {
    public static Application appContext;
    private static ShareManager instance;

    /**
     * Later calls return the first instance, whatever Application they pass.
     */
    public static ShareManager getInstance(Application app) {
        if (instance == null) {
            instance = new ShareManager(app);
        }
        return instance;
    }

    /**
     * ShareActivity's page: its share type does not change the manager. weiboHandler hands the
     * Weibo client's answers to the page.
     */
    public static ShareManager getInstance(Context context, int shareType) {
        // Each call, not only the first, replaces weiboHandler with the share API WeiboShare holds
        // at that moment.
        ShareManager manager = getInstance((Application) context.getApplicationContext());
        manager.weiboHandler = WeiboShare.getInstance().getShareApi();
        return manager;
    }

    /** A Weibo sign-in in progress; the Weibo share signs in through WeiboShare, so it stays null. */
    public SsoHandler weiboApi;
    public IWeiboShareAPI weiboHandler;

    public static String qqAppId;
    public static String sinaAppId;
    public static String weixinAppId;

    /**
     * appContext and the three IDs are static, so they stay set for the rest of the process once
     * this runs.
     */
    private ShareManager(Application app) {
        appContext = app;
        weixinAppId = app.getString(R.string.config_share_weixin_app_id);
        qqAppId = app.getString(R.string.config_share_qq_app_id);
        sinaAppId = app.getString(R.string.config_share_sina_weibo_app_id);
    }

    protected void showSharePopup(final Activity activity, ShareContent shareContent, OnceShareListener shareListener) {
        // The window is built before the activity check, so for a finishing activity it is created
        // but never shown.
        ShareChannelPopupWindow popupWindow = new ShareChannelPopupWindow(activity, shareContent, shareListener);
        if (activity == null || activity.isFinishing())
            return;
        // The dimming applied after showing is undone only here, so the window must close through
        // dismiss for the host to regain full brightness.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                ShareChannelPopupWindow.setWindowAlpha(activity.getWindow(), 1f);
            }
        });
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        ShareChannelPopupWindow.setWindowAlpha(activity.getWindow(), 0.3f);
    }

    /**
     * Shares the text (weiboSummary, then the link) and the picture at imgPath to Weibo through
     * WeiboShare; without a readable picture only the text goes.
     */
    public void share(Activity activity, String title, String summary, String weiboSummary, String imgPath, String targetUrl) {
        ShareContent shareContent = new ShareContent();
        shareContent.title = title;
        shareContent.summary = summary;
        shareContent.weiboSummary = weiboSummary;
        shareContent.imgPath = imgPath;
        shareContent.targetUrl = targetUrl;
        // Any exception from building the File or reading it, including a null imgPath, is printed
        // and leaves imgBytes null before the Weibo call. No listener is passed, so the caller
        // never gets a result.
        try {
            shareContent.imgBytes = FileUtil.readFileBytes(new File(imgPath));
        } catch (Exception e) {
            e.printStackTrace();
        }
        WeiboShare.getInstance().share(activity, shareContent, null);
    }

    protected void shareToWeChat(int scene, ShareContent shareContent, OnceShareListener shareListener) {
        // Scene 1 sends the value 1 and scene 2 sends 0, matching the timeline and session
        // buttons. Any other scene sends nothing, and the listener never hears back.
        if (scene == 1) {
            WXImageShareItem imageShareItem = new WXImageShareItem(shareContent);

            WXShareManager.getInstance().share(imageShareItem, 1, shareListener);
        } else if (scene == 2) {
            WXImageShareItem imageShareItem = new WXImageShareItem(shareContent);

            WXShareManager.getInstance().share(imageShareItem, 0, shareListener);
        }
    }

}

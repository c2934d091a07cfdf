package com.zenronex.ikk.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenronex.ikk.share.wechat.WXShareManager;
import com.zenronex.ikk.share.wechat.WXWebpageShareItem;

import java.io.ByteArrayOutputStream;

/**
 * 把课程或学校页面以网页形式分享给微信好友或朋友圈，交给WXShareManager发送
 */
public class WeixinShareManager {

    private static WeixinShareManager instance;

    private WeixinShareManager() {
    }

    public static WeixinShareManager getInstance(Context context, int shareType) {
        if (instance == null) {
            instance = new WeixinShareManager();
        }
        return instance;
    }

    /**
     * @param timeline true：朋友圈；false：好友
     */
    public void share(String title, String description, String url, String imagePath, boolean timeline) {
        ShareContent content = new ShareContent();
        content.title = title;
        content.summary = description;
        content.targetUrl = url;
        content.imgPath = imagePath;
        // 本地图片作为网页的缩略图，无法解码时不带缩略图
        Bitmap bitmap = imagePath == null ? null : BitmapFactory.decodeFile(imagePath);
        if (bitmap != null) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            content.imgBytes = outputStream.toByteArray();
        }
        WXShareManager.getInstance().share(new WXWebpageShareItem(content), timeline ? 1 : 0, null);
    }
}

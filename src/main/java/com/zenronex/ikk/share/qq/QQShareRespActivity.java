/*
 * Runs a QQ friend or Qzone share and reports the outcome through the static listener. Callers
 * build the launch Intent with createQzoneIntent (type 1) or createQQIntent (type 2). onCreate
 * reads the content and type, checks them, starts the share and fires the matching notify method
 * at once. The final result comes through the inline IUiListener in each share method or through
 * onActivityResult, and each path finishes the activity. The listener is static, so it is shared
 * by every instance and has to be set before launching.
 */
package com.zenronex.ikk.share.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import app.log.AppLogger;

import com.zenronex.ikk.share.ShareContent;
import com.zenronex.ikk.share.ShareManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * QQ分享“回复”Activity。用于进行分享操作并收集分享结果。
 */
public class QQShareRespActivity extends Activity {

    /**
     * 分享结果回调
     */
    public static QQShareCallback listener;

    /**
     * 腾讯OpenAPI
     */
    private Tencent tencent;
    
    /** 要分享的内容 */
    private ShareContent shareContent;

    /**
     * 创建分享到QQ空间的Intent
     */
    public static Intent createQzoneIntent(Activity context, ShareContent shareContent) {
        // onCreate reads the content back with getSerializableExtra and takes type 1 as Qzone.
        return new Intent(context, QQShareRespActivity.class).putExtra("extra_share_content", shareContent).putExtra("extra_share_type", 1);
    }

    /**
     * 创建分享到QQ好友或群的Intent
     */
    public static Intent createQQIntent(Activity context, ShareContent shareContent) {
        // Type 2 is also what onCreate falls back to when the extra is missing.
        return new Intent(context, QQShareRespActivity.class).putExtra("extra_share_content", shareContent).putExtra("extra_share_type", 2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shareContent = (ShareContent) getIntent().getSerializableExtra("extra_share_content");
        // Created before the checks so that tencent is set when onDestroy runs, even after an
        // early finish.
        tencent = Tencent.createInstance(ShareManager.qqAppId, this);

        if (shareContent == null) {
            showErrorAndFinish("分享内容不能为空");
            return;
        } else if (!tencent.isSupportSSOLogin(this)) {
            showErrorAndFinish("您还未安装QQ客户端或QQ客户端版本过低");
            Toast.makeText(this, "您还未安装QQ客户端或版本过低", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // Any value other than 1 takes the QQ friend path.
        int shareType = getIntent().getIntExtra("extra_share_type", 2);
        if (shareType == 1) {
            shareToQzone();
            // These fire as soon as the request is launched, not when the user finishes; Qzone
            // maps to notifyEventFour and QQ friend to notifyEventThree.
            if (listener != null) listener.notifyStart();
        } else {
            shareToQQ();
            if (listener != null) listener.notifyComplete();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The returned data is handed to the listener to turn into complete, error or cancel; the
        // activity finishes even when no listener is set.
        if (listener != null) Tencent.handleResultData(data, listener);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Depends on tencent being non-null, which onCreate ensures by creating it first.
        tencent.releaseResource();
    }

    /**
     * 分享给QQ好友
     */
    public void shareToQQ() {
        Bundle params = new Bundle();
        params.putString("title", shareContent.title);
        params.putString("summary", shareContent.summary);
        params.putString("targetUrl", shareContent.targetUrl);
        // A path starting with "http" goes out as a remote image URL and anything else as a local
        // file; a null path sends no image.
        if (shareContent.imgPath != null) {
            if (shareContent.imgPath.startsWith("http")) params.putString("imageUrl", shareContent.imgPath);
            else params.putString("imageLocalUrl", shareContent.imgPath);
        }
        
        // Whichever outcome arrives, it is forwarded and the activity is closed.
        tencent.shareToQQ(this, params, new IUiListener() {
            @Override
            public void onComplete(Object data) {
                if (listener != null) listener.onComplete(data);
                finish();
            }
            @Override
            public void onError(UiError error) {
                if (listener != null) listener.onError(error);
                finish();
            }
            @Override
            public void onCancel() {
                if (listener != null) listener.onCancel();
                finish();
            }
        });
    }
    
    /**
     * 分享到QQ空间
     */
    public void shareToQzone() {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", shareContent.title);
        params.putString("summary", shareContent.summary);
        params.putString("targetUrl", shareContent.targetUrl);

        // Qzone takes a list of images; a null imgPath leaves the list empty and only logs a
        // warning, and the share still goes ahead.
        ArrayList<String> imageUrls = new ArrayList<String>();        
        if (shareContent.imgPath != null) imageUrls.add(shareContent.imgPath);
        else AppLogger.warn("QZone share image can not be null");
        params.putStringArrayList("imageUrl", imageUrls);
        
        tencent.shareToQzone(this, params, new IUiListener() {
            @Override
            public void onComplete(Object data) {
                if (listener != null) listener.onComplete(data);
                finish();
            }
            @Override
            public void onError(UiError error) {
                if (listener != null) listener.onError(error);
                finish();
            }
            @Override
            public void onCancel() {
                if (listener != null) listener.onCancel();
                finish();
            }
        });
    }
    
    /**
     * Sends the message through the listener's error path, then closes without sharing.
     */
    private void showErrorAndFinish(String msg) {
        if (listener != null) listener.notifyErrorMessage(msg);
        finish();
    }
}

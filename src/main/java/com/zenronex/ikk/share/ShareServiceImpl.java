/*
 * Implements ShareApi by turning link and image requests into a ShareContent and opening
 * ShareChannelPopupWindow through ShareManager, first turning any given image into JPEG bytes.
 * Link shares take one of three routes by image path: none, a remote URL loaded by Glide behind a
 * progress dialog, or a local file decoded directly. Every link route ends in showSharePopup with
 * a fresh OnceShareListener. Byte shares skip the popup and go straight to WeChat. The progress
 * dialog is the only state kept between calls.
 */
package com.zenronex.ikk.share;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.share.ShareApi;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ShareServiceImpl implements ShareApi {

    /**
     * Holds only the dialog from the latest showProgress call; dismissProgress acts on that one.
     */
    private Dialog progressDialog;

    private void dismissProgress() {
        // Does nothing when no dialog was created or it is no longer showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    private void showProgress(Activity activity) {
        // The dialog is always created and stored, but shown only while the activity is alive. For
        // a finishing activity, the later dismiss finds it not showing and skips it.
        progressDialog = HoldTargetProgressDialog.create(activity, "分享处理中");
        if (activity != null && !activity.isFinishing()) {
            progressDialog.show();
        }
    }


    private void dispatchShare(Activity activity, String imgUrl, ShareContent shareContent, ShareApi.ShareListener shareListener) {
        // Any path starting with "http", https included, is fetched remotely; anything else is
        // decoded as a local file. Without an image (an H5 page with no share picture) the link
        // is shared without one.
        if (imgUrl == null) {
            ShareManager.getInstance(Skeleton.getApplication()).showSharePopup(activity, shareContent, OnceShareListener.wrap(shareListener));
        } else if (imgUrl.startsWith("http")) {
            shareRemoteImage(activity, imgUrl, shareContent, shareListener);
        } else {
            shareLocalImage(activity, imgUrl, shareContent, shareListener);
        }
    }

    private void shareLocalImage(Activity activity, String imgUrl, ShareContent shareContent, ShareApi.ShareListener shareListener) {
        // If the path does not name a decodable image, decodeFile returns null and the link is
        // shared without one.
        Bitmap bitmap = BitmapFactory.decodeFile(imgUrl);
        if (bitmap == null) {
            ShareManager.getInstance(Skeleton.getApplication()).showSharePopup(activity, shareContent, OnceShareListener.wrap(shareListener));
            return;
        }
        // The bitmap is re-encoded as JPEG at quality 100, so ShareContent carries JPEG bytes
        // whatever the file's format, alongside the original path.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        byte[] bytes = outputStream.toByteArray();
        try {
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        shareContent.imgBytes = bytes;
        shareContent.imgPath = imgUrl;

        ShareManager.getInstance(Skeleton.getApplication()).showSharePopup(activity, shareContent, OnceShareListener.wrap(shareListener));
    }

    private void shareRemoteImage(final Activity activity, final String imgUrl, final ShareContent shareContent
            , final ShareApi.ShareListener shareListener) {
        // Loading through the application context ties the request to the app's lifetime rather
        // than the activity's. The 350 by 350 target sets the size Glide loads the bitmap for, and
        // skipMemoryCache bypasses Glide's memory cache.
        Glide.with(activity.getApplicationContext())
                .load(imgUrl)
                .asBitmap()
                .skipMemoryCache(true)
                .into(new SimpleTarget<Bitmap>(350, 350) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // The dialog from onLoadStarted is closed before encoding; the bytes and
                        // URL then go into the same ShareContent the caller built.
                        dismissProgress();
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        resource.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                        byte[] bytes = outputStream.toByteArray();
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        shareContent.imgBytes = bytes;
                        shareContent.imgPath = imgUrl;

                        ShareManager.getInstance(Skeleton.getApplication()).showSharePopup(activity, shareContent
                                , OnceShareListener.wrap(shareListener));
                    }

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                        // The dialog appears only once Glide reports that the load has begun, and
                        // both outcomes close it.
                        showProgress(activity);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // On failure the dialog closes and the link is shared without an image.
                        dismissProgress();
                        ShareManager.getInstance(Skeleton.getApplication()).showSharePopup(activity, shareContent
                                , OnceShareListener.wrap(shareListener));
                    }
                });

    }


    @Override
    public void shareLink(Activity activity, String title, String summary, String imgUrl, String targetUrl
            , String weiboSummary, ShareApi.ShareListener shareListener) {
        // weiboSummary is kept for the Weibo channel, and shareType stays 0, so the popup hides
        // its extra panel.
        ShareContent shareContent = new ShareContent();
        shareContent.title = title;
        shareContent.summary = summary;
        shareContent.targetUrl = targetUrl;
        shareContent.weiboSummary = weiboSummary;

        dispatchShare(activity, imgUrl, shareContent, shareListener);
    }

    @Override
    public void shareWithExtras(Activity activity, String extraTitle, String extraDesc, String title
            , String summary, String imgUrl, String targetUrl, String weiboSummary, ShareApi.ShareListener listener) {
        ShareContent shareContent = new ShareContent();
        shareContent.title = title;
        shareContent.summary = summary;
        shareContent.targetUrl = targetUrl;
        shareContent.weiboSummary = weiboSummary;
        // shareType 2 makes the popup show extraTitle and extraDesc above the channel buttons.
        shareContent.shareType = 2;

        shareContent.showTitle = extraTitle;
        shareContent.showDesc = extraDesc;


        dispatchShare(activity, imgUrl, shareContent, listener);
    }

    @Override
    public void shareBytes(int toScene, byte[] bytes, ShareApi.ShareListener shareListener) {
        // The ShareContent carries only imgBytes. toScene must be 1 or 2, since shareToWeChat
        // sends nothing for other values.
        ShareContent shareContent = new ShareContent();
        shareContent.imgBytes = bytes;
        ShareManager.getInstance(Skeleton.getApplication()).shareToWeChat(toScene, shareContent, OnceShareListener.wrap(shareListener));
    }
}

package com.evrira.doyao.skeleton.share;

import android.app.Activity;

/**
 * 分享接口
 */

public interface ShareApi {

  /***
   * 分享接口
   * @param context 上下文
   * @param title 标题
   * @param desc 描述
   * @param imgUrl 分享图片
   * @param targetUrl 目标URL
   * @param appName 名字
   * @param shareListener 监听
   */
  void shareLink(Activity context, final String title, final String desc, final String imgUrl, final String targetUrl, final String appName, final ShareListener shareListener);

  /**
   * Callbacks for one share attempt. The method names are used exactly as spelled here.
   */
  interface ShareListener {
    void onSuccess();
    void onError(String error);
    void onCancel();
  }

  void shareBytes(int target, final byte[] shareData, ShareListener shareListener);

  /**
   * A ShareProgressListener can be passed wherever a ShareListener is accepted. Progress is an
   * extra callback on top of the three outcomes.
   */
  interface ShareProgressListener extends ShareListener{
    void onProgress(int progress);
  }

  void shareWithExtras(Activity context, final String title, final String desc, final String imgUrl,
      final String targetUrl, final String appLink, final String appName, final String extra, final ShareListener shareListener);
}

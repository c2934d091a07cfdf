package com.zenretec.capsule.h5interface.bridge;

/**
 * 页面加载过程的回调，由H5WebViewClient发出
 */
public interface PageListener {

    void onLoadStart();

    void onLoadFinished();

    void onLoadFailed();
}
